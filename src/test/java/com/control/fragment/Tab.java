package com.control.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.velravex.activity.HomepageActivity;
import com.velravex.activity.R;
import com.velravex.activity.Screens;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/** Home-screen tabs reached as a user reaches them: the home screen opened, the tab's footer entry tapped. */
public final class Tab {
	private static final int[] FOOTERS = { R.id.main_footer01, R.id.main_footer02, R.id.main_footer03, R.id.main_footer04, R.id.main_footer05 };

	private Tab() {
	}

	/**
	 * Opens HomepageActivity with WelcomeActivity's intent, taps the footer entry of the pager's page of that class (the pager
	 * then calls its setUserVisibleHint), waits out the tab's 200 ms delay and gives back that page.
	 */
	public static <F extends Fragment> F show(Class<F> type) {
		HomepageActivity home = Screens.open(HomepageActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomepageActivity.class));
		for (int i = 0; i < FOOTERS.length; i++) {
			// the tag FragmentPagerAdapter gives its pages (r7 has no getFragments())
			Fragment page = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_body_viewpager + ":" + i);
			if (type.isInstance(page)) {
				home.findViewById(FOOTERS[i]).performClick();
				later(200);
				return type.cast(page);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " in the home screen's pager");
	}

	/** Runs the main looper's tasks due within that many ms. */
	public static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A finger pulling the view down by dy px (dy < 0: up) and letting go. */
	public static void pull(View view, int dy) {
		drag(view, 10, 10, 10, 10 + dy);
	}

	/** A finger drag from (x1, y1) to (x2, y2) on the view. */
	public static void drag(View view, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x2, y2, 0));
	}
}
