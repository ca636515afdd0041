/*
 * A Scroller that ignores the duration it is asked for and uses mDuration instead, 250 ms unless
 * setmDuration changes it. Placed in a ViewPager, every page change then animates for that fixed
 * time.
 */
package com.belnotec.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all take the same time, for ViewPager's mScroller.
 */
public class FixedSpeedScroller extends Scroller {
	private int mDuration = 250;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	/**
	 * Affects only scrolls started after the call.
	 */
	public void setmDuration(int time) {
		mDuration = time;
	}
}
