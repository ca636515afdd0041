/*
 * Keeps a device-specific MQTT subscription open while the service runs and turns each pushed
 * message into a notification. onCreate reads the stored device ID and uses it both as the Paho
 * client ID and as the single topic. It connects asynchronously and subscribes with QoS 1 only
 * after the connect succeeds. messageArrived runs on Paho's threads: it parses the JSON payload,
 * posts a notification whose tap opens InfoCenterDetailActivity with the message id and url, then
 * reports the receipt through Datalib. onDestroy disconnects whatever client onCreate built.
 */
package com.velravex.activity;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.belnotec.tools.Datalib;

/**
 * 推送服务：订阅本设备（主题为设备ID）的MQTT推送，每条推送变成打开消息详情的通知
 */
public class PushService extends Service implements MqttCallback {
	/**
	 * Stays null when no device ID is stored, which is why onDestroy checks it.
	 */
	private MqttAsyncClient client;
	private String deviceID;

	public static void actionStart(Context context) {
		context.startService(new Intent(context, PushService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A missing key yields the empty default, so an unregistered device takes the early return
		// below and never opens a connection.
		deviceID = getSharedPreferences("zhinengjiaju", Context.MODE_PRIVATE).getString("deviceID", "");
		// no device id, no topic to subscribe to
		if (TextUtils.isEmpty(deviceID)) {
			return;
		}
		// The push.broker system property can set the broker; without it the client targets port
		// 1883 on the local host.
		String broker = System.getProperty("push.broker", "tcp://127.0.0.1:1883");
		try {
			// With memory persistence, in-flight QoS 1 state does not outlive the process.
			client = new MqttAsyncClient(broker, deviceID, new MemoryPersistence());
			// Set before connecting so that a message delivered right after the subscribe already
			// has a callback to reach.
			client.setCallback(this);
			// paho connects and subscribes on its own threads
			client.connect(null, new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken token) {
					try {
						// Subscribing here, once connect has succeeded, keeps the subscribe from
						// running on a client that is not yet connected. QoS 1 can deliver the
						// same message more than once.
						client.subscribe(deviceID, 1);
					} catch (MqttException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(IMqttToken token, Throwable e) {
					e.printStackTrace();
				}
			});
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (client != null) {
				client.disconnect();
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		try {
			// The payload must be UTF-8 JSON with string fields id, title and url. A missing field
			// throws JSONException, so that message gets neither a notification nor a receipt
			// report.
			JSONObject obj = new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8));
			String id = obj.getString("id");
			showNotification(id, obj.getString("title"), obj.getString("url"));
			// The handler is bound to the main looper, so Datalib's reply is handled on the UI
			// thread rather than on the Paho thread running this method.
			Datalib.getInstance().Received(deviceID, id, new Handler(Looper.getMainLooper()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showNotification(String id, String title, String url) {
		Intent intent = new Intent(this, InfoCenterDetailActivity.class);
		intent.putExtra("Info", id);
		intent.putExtra("Info2", url);
		// Needed because the activity is started from a service, not from an activity's task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using the id's hash as the request code gives each message its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes the extras when the same id arrives again.
		PendingIntent pi = PendingIntent.getActivity(this, id.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Channels exist from API 26 on; creating the existing push channel again does not add a
		// second one.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("push", "推送", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, "push");
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentIntent(pi).setAutoCancel(true);
		// Uses the same hash as the request code, so a repeated message id, such as a QoS 1
		// redelivery, replaces its earlier notification instead of adding another.
		nm.notify(id.hashCode(), builder.build());
	}

	@Override
	public void connectionLost(Throwable cause) {
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}
