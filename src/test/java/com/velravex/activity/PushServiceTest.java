/*
 * Runs the push path against the in-process broker from PushBroker, started before each test with
 * push.broker set to its address and stopped after. The welcome launch must start PushService. The
 * test then publishes a retained JSON push on the topic named by the device's ANDROID_ID and
 * creates the service from the recorded intent. It expects exactly one notification whose content
 * intent opens InfoCenterDetailActivity with the push's id and url. It also expects a logged
 * received report carrying the same ANDROID_ID and id.
 */
package com.velravex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

/** The pushes: PushService, started by the app's start, subscribes to the device's topic on the broker. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	@Rule
	public final Screens.Shop shop = new Screens.Shop();
	private Server broker;

	@Before
	public void setUp() throws Exception {
		broker = PushBroker.start();
	}

	@After
	public void tearDown() {
		broker.stopServer();
	}

	@Test
	public void pushBecomesANotificationOpeningTheMessageAndIsReported() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// This ANDROID_ID is both the topic the push goes to and the UUID the received report must
		// carry.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		WelcomeActivityTest.launch();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), start.getComponent().getClassName());

		// the shop's push to this device, retained by the broker before the service subscribes, so no race can lose it
		String push = new JSONObject().put("id", "401").put("title", "五一活动通知").put("url", "http://static.example/pages/activity.html").toString();
		broker.internalPublish(MqttMessageBuilders.publish().topicName("a1b2c3d4").retained(true).qos(MqttQoS.AT_LEAST_ONCE)
				.payload(Unpooled.copiedBuffer(push, StandardCharsets.UTF_8)).build(), "shop");
		// Robolectric only records started services, so the service is created here from the
		// recorded start intent.
		PushService service = Robolectric.buildService(PushService.class, start).create().get();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Screens.waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("五一活动通知", n.extras.getString(Notification.EXTRA_TITLE));
		// getSavedIntent returns the intent wrapped in the notification's PendingIntent, so its
		// extras can be compared.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(InfoCenterDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("401", open.getStringExtra("Info"));
		assertEquals("http://static.example/pages/activity.html", open.getStringExtra("Info2"));
		// `received` sent for this device and push, and the web service's answer (Datalib logs both)
		Screens.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("\"msg\":\"已接收\"")));
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("{\"UUID\":\"a1b2c3d4\",\"id\":\"401\"")));
		// onDestroy is called by hand before tearDown stops the broker.
		service.onDestroy();
	}
}
