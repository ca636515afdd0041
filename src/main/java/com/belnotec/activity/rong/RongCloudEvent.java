package com.belnotec.activity.rong;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.velravex.activity.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * 融云事件监听：收到的消息变成打开该会话的通知
 */
public class RongCloudEvent implements RongIMClient.OnReceiveMessageListener {
	/**
	 * Set once by init; later init calls keep the first instance and ignore their context.
	 */
	private static RongCloudEvent instance;
	private Context context;

	private RongCloudEvent(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (instance == null) {
			// Holds the application context rather than the caller's, so the listener does not
			// keep an activity alive.
			instance = new RongCloudEvent(context.getApplicationContext());
		}
	}

	public static RongCloudEvent getInstance() {
		return instance;
	}

	/** 连接成功后注册接收消息的监听 */
	public void setOtherListener() {
		RongIMClient.setOnReceiveMessageListener(this);
	}

	@Override
	public void onReceived(Message message, int left) {
		String targetId = message.getTargetId();
		Uri uri = new Uri.Builder().scheme("rong").authority(context.getPackageName())
				.appendPath("conversation").appendPath("private")
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", targetId).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Intents with different data URIs are distinct PendingIntents, so each conversation keeps
		// its own tap target even with request code 0.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_ryconversation);
		views.setTextViewText(R.id.title, targetId);
		views.setTextViewText(R.id.info, message.getContent());
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// API 26 and up post only through a channel; creating an existing channel again just
		// updates its name.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("chat", "聊天", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "chat");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContent(views).setContentIntent(pi).setAutoCancel(true);
		// one notification per conversation, the latest message shown
		nm.notify(targetId.hashCode(), builder.build());
	}
}
