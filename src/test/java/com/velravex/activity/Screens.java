package com.velravex.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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

	/**
	 * Puts the phone at that position, with that city as its geocoder's answer, and moves the clock on 30 minutes to the app's
	 * next location request; the test runs with @Config(shadows = Screens.Geocoding.class).
	 */
	public static void locate(double latitude, double longitude, String city) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		Geocoding.city = city;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
	}

	/** The phone's geocoder: the city that locate set, for any position. */
	@Implements(Geocoder.class)
	public static class Geocoding {
		static String city;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setLocality(city);
			return Collections.singletonList(address);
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
