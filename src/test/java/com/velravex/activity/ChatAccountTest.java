/*
 * Checks that HomepageActivity, opened with a stored username, fetches the profile and then, after
 * a 2 s delayed step, gets a chat token into "rytoken", connects, sets LoginStatus, and turns a
 * received message into a notification that opens a conversation. setUp resets the static login
 * flags and the static receive listener before each test, because static state would otherwise
 * carry over between tests. The second test seeds a rejected token and expects it to be cleared
 * and a new one fetched.
 */
package com.velravex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.belnotec.activity.rong.ChatScreensTest;
import com.belnotec.activity.rong.ConversationActivity;
import com.belnotec.base.MyController;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/** The chat account on the home start of a logged-in user: its token from RYchat, the connection, and received messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatAccountTest {
	/**
	 * Not static, so each test gets its own Shop.
	 */
	@Rule
	public final Screens.Shop shop = new Screens.Shop();
	private SharedPreferences shared;

	@Before
	public void setUp() throws Exception {
		shared = MyController.getShared(RuntimeEnvironment.getApplication());
		// commit writes synchronously, so the home screen sees the username as soon as it opens.
		shared.edit().putString("username", "13800138000").commit();
		ControlApplication.LoginStatus = false;
		ControlApplication.isInit = false;
		// Drops a listener that an earlier test's home screen may have set.
		RongIMClient.setOnReceiveMessageListener(null);
	}

	/** Opens the home screen and lets the profile answer come (getRYtoken then runs). */
	private HomepageActivity home() throws InterruptedException {
		HomepageActivity home = Screens.open(HomepageActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomepageActivity.class));
		// The "logininfo" key appears once the profile answer has been stored.
		Screens.waitFor(() -> shared.contains("logininfo"));
		return home;
	}

	/** Runs out getRYtoken's 2 s delay, then waits for the token and the connection. */
	private void tokenRequested() throws InterruptedException {
		// Moves the main looper's clock 2000 ms forward so that the delayed post runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// The token is expected to start with "rc-", then the username, then "-"; isInit turns
		// true once the connection is up.
		Screens.waitFor(() -> shared.getString("rytoken", "").startsWith("rc-13800138000-") && ControlApplication.isInit);
	}

	@Test
	public void homeStartConnectsAndTurnsMessagesIntoNotifications() throws Exception {
		home();
		tokenRequested();
		assertTrue(ControlApplication.LoginStatus);
		// deliver hands the message in as if it had been received, and exactly one notification
		// should follow.
		RongIMClient.deliver(new Message("service", "您好，有什么可以帮您？"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's PendingIntent is turned back into the intent it wraps and resolved to
		// the screen it opens.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		Activity chat = ChatScreensTest.resolve(open);
		assertTrue(chat instanceof ConversationActivity);
		assertTrue(Screens.texts(chat).contains("service"));
	}

	@Test
	public void rejectedTokenIsDroppedAndANewOneAskedFor() throws Exception {
		shared.edit().putString("rytoken", "expired").commit();
		home();
		// The default "x" keeps a missing key from passing; only a stored empty string counts as
		// dropped.
		Screens.waitFor(() -> shared.getString("rytoken", "x").isEmpty());
		tokenRequested();
	}
}
