package com.control.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.robolectric.Robolectric;

/** Home-screen tabs without the home screen: a tab is hosted and made visible as HomepageActivity's pager does. */
public final class Tab {

	private Tab() {
	}

	/** Adds the tab to a FragmentActivity, then tells it that it shows (the pager's setUserVisibleHint) and waits out its 200 ms delay. */
	public static <F extends Fragment> F show(F tab) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		tab.setUserVisibleHint(true);
		later(200);
		return tab;
	}

	/** Runs the main looper's tasks due within that many ms. */
	public static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A finger pulling the view down by dy px (dy < 0: up) and letting go. */
	public static void pull(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 10 + dy / 2, 10 + dy, 10 + dy };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 10, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
