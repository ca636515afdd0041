// Stand-in for the RongCloud IM kit's UiConversation: a row of the kit's conversation list.
package io.rong.imkit;

public class UiConversation {
	private String title;
	private String targetId;

	public UiConversation(String title, String targetId) {
		this.title = title;
		this.targetId = targetId;
	}

	public String getUiConversationTitle() {
		return title;
	}

	public String getConversationTargetId() {
		return targetId;
	}
}
