package com.velravex.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import shopws.ShopServer;

/** Helpers the screen tests share: waiting for answers from other threads, and following the app from screen to screen. */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper, with short real sleeps for the app's worker threads, until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Runs the main looper for that real time, its clock moving on with it, so delayed posts run as on a phone. */
	public static void idle(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts an activity the way Android does for that intent, up to resumed and visible. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the screen the given one started last, as Android would; null when it started none. */
	public static Activity follow(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** The texts a screen shows, in layout order. */
	public static String texts(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.append(" | ").append(((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** The web service replacement for a test (a @Rule) or a test class (a @ClassRule): started before, stopped after. */
	public static final class Shop extends ExternalResource {
		public ShopServer server;

		@Override
		protected void before() throws Throwable {
			server = ShopServer.start();
		}

		@Override
		protected void after() {
			server.stop();
		}
	}
}
