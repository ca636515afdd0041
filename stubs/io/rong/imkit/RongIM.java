// Stand-in for the RongCloud IM kit's RongIM: connects with a token of the web service
// replacement's RYchat ("rc-<username>-<random>") and opens conversations at the kit's
// rong://<package>/conversation/<type>?targetId=..&title=.. address.
package io.rong.imkit;

import java.util.Locale;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {
	private static final RongIM instance = new RongIM();
	private static Context appContext;
	private static ConversationBehaviorListener behaviorListener;
	// read by the kit's chat screens, which the app replaces with its own
	private static GetUserInfoProvider userInfoProvider;
	private boolean userInfoAttached;
	private UserInfo currentUserInfo;

	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

		boolean onMessageClick(Context context, Message message);

		boolean onMessageLongClick(Context context, Message message);

		boolean onConversationItemClick(Context context, UiConversation uiConversation);

		boolean onConversationLongClick(Context context, UiConversation uiConversation);
	}

	public interface GetUserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static RongIM getInstance() {
		return instance;
	}

	/** Answers on the main thread, as the SDK does: the token's username, or a refusal. */
	public static void connect(String token, final RongIMClient.ConnectCallback callback) {
		int end = token == null ? -1 : token.lastIndexOf('-');
		final String userId = token != null && token.startsWith("rc-") && end > 3 ? token.substring(3, end) : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (userId != null) {
					callback.onSuccess(userId);
				} else {
					callback.onError(RongIMClient.ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR);
				}
			}
		});
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		behaviorListener = listener;
	}

	/** The kit's conversation list: a tap on a row goes to the app's behaviour listener. */
	public static void conversationClicked(Context context, UiConversation conversation) {
		if (behaviorListener != null) {
			behaviorListener.onConversationItemClick(context, conversation);
		}
	}

	public static void setGetUserInfoProvider(GetUserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
	}

	public void setUserInfoAttachedState(boolean state) {
		userInfoAttached = state;
	}

	public void setCurrentUserInfo(UserInfo userInfo) {
		currentUserInfo = userInfo;
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Uri.Builder uri = new Uri.Builder().scheme("rong").authority(context.getPackageName())
				.appendPath("conversation").appendPath(type.name().toLowerCase(Locale.US))
				.appendQueryParameter("targetId", targetId);
		if (title != null) {
			uri.appendQueryParameter("title", title);
		}
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
	}

	public void startPrivateChat(Context context, String targetId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
	}
}
