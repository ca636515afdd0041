/*
 * Hosts the conversation list layout and, while alive, installs a process-wide RongIM behavior
 * listener that opens a private chat when a list item is tapped; onDestroy removes it again. The
 * listener is set through a static method, so it outlives this activity unless cleared.
 */
package com.belnotec.activity.rong;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velravex.activity.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.UiConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class ConversationListActivity extends FragmentActivity{
	private Activity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rong_conversation_list);
		instance=this;
		initLayout();
	}
	
	private void initLayout(){
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Every callback except the item click returns false, so this listener does not claim
		// those events.
		RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
			@Override
			public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
				return false;
			}
			
			@Override
			public boolean onMessageLongClick(Context context, Message message) {
				return false;
			}
			
			@Override
			public boolean onMessageClick(Context context, Message message) {
				return false;
			}
			
			@Override
			public boolean onConversationLongClick(Context context, UiConversation uiConversation) {
				return false;
			}
			
			@Override
			public boolean onConversationItemClick(Context context, UiConversation uiConversation) {
				uiConversation.getUiConversationTitle();
				// The target id serves as both the conversation id and the title passed to
				// startConversation, rather than the item's display title.
				String username=uiConversation.getConversationTargetId();
				RongIM.getInstance().startConversation(instance, Conversation.ConversationType.PRIVATE, username, username);
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static listener drops its reference to this activity.
		RongIM.setConversationBehaviorListener(null);
	}
}
