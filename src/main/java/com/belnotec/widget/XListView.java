/*
 * Extends ListView with two drag gestures, both tracked in onTouchEvent. Dragging down at the top
 * grows an added header row. Releasing it past its measured natural height enters the refreshing
 * state and calls the listener's onRefresh. Dragging up at the end of the list adds up upward
 * travel, and releasing after more than PULL_LOAD_MORE_DELTA pixels, or tapping the footer, calls
 * onLoadMore. mPullRefreshing and mPullLoading block a second request until the owner calls
 * stopRefresh or stopLoadMore. The header does nothing until setHeader adds it, and the footer
 * reacts only after setPullLoadEnable(true).
 */
package com.belnotec.widget;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velravex.activity.R;

/**
 * A ListView with a pull-down header that asks for a refresh and a footer that asks for more rows
 * when tapped or pulled up at the end of the list.
 */
public class XListView extends ListView {
	/**
	 * Upward travel in pixels, summed from raw Y deltas, that a release must exceed to trigger a
	 * load; 51 counts, exactly 50 does not.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private LinearLayout mHeaderView;
	private View mHeaderContainer, mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	/**
	 * Natural height of the header content, measured once in the constructor. It is both the
	 * refresh threshold on release and the height the header is held at while refreshing.
	 */
	private int mHeaderHeight;
	private View mFooterView, mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;

	/**
	 * Previous raw Y of the current gesture, or -1 between gestures, so a MOVE that arrives
	 * without a DOWN seeds it instead of producing a huge delta.
	 */
	private float mLastY = -1;
	/**
	 * Upward drag summed at the list end, never below 0; reset on DOWN and after each release.
	 */
	private int mPullUp;
	/**
	 * Guards the header branch of onTouchEvent, so pulling down does nothing until setHeader has
	 * run.
	 */
	private boolean mHeaderAdded;
	private boolean mEnablePullRefresh = true, mPullRefreshing;
	private boolean mEnablePullLoad, mPullLoading;
	private IXListViewListener mListener;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header row is a wrapper whose inner container grows as it is pulled (0 when closed).
		mHeaderView = new LinearLayout(context);
		mHeaderContainer = LayoutInflater.from(context).inflate(R.layout.xlistview_header, mHeaderView, false);
		mHeaderView.addView(mHeaderContainer);
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// measure(0, 0) passes UNSPECIFIED specs, which yields the content's natural height even
		// though nothing is laid out yet.
		mHeaderContent.measure(0, 0);
		mHeaderHeight = mHeaderContent.getMeasuredHeight();

		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer row is always in the list but shows nothing until pull-load is enabled.
		mFooterContent.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Added as a non-selectable row, so it does not fire the list's item-click listener; its
		// own click listener handles taps.
		addFooterView(mFooterView, null, false);
	}

	/** Adds the pull header as the list's first row. */
	public void setHeader() {
		// Header rows take adapter positions, so after this call item clicks arrive offset by one
		// (SecondFragment subtracts 1).
		addHeaderView(mHeaderView, null, false);
		mHeaderAdded = true;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only hides the arrow and texts; mEnablePullRefresh is what stops the drag branch.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Resets any in-progress load state and the footer hint, so this also clears a load that
		// stopLoadMore was never called for.
		mPullLoading = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** Closes the header after a refresh and notes the time. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// The time is formatted as month-day and 24-hour time, and it stays in the header text
			// for the next pull.
			mHeaderTime.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
			// Runs after mPullRefreshing is cleared, so setHeaderHeight also puts the arrow and
			// hint back to their normal state.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// Delta since the previous event, positive when the finger moves down.
			int dy = (int) (ev.getRawY() - mLastY);
			mLastY = ev.getRawY();
			int height = getHeaderHeight();
			// Runs only at the top, and only while the header is open or the finger moves down, so
			// an upward scroll with a closed header falls through. E.g. with the header at 40 px,
			// dy -10 gives 30.
			if (mHeaderAdded && mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || dy > 0)) {
				setHeaderHeight(height + dy);
				// Keeps the list pinned at position 0 while the header grows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mPullUp > 0 || dy < 0)) {
				// dy is negative moving up, so subtracting adds travel, and moving down shrinks it
				// to no less than 0. E.g. moves of -30 then -25 give 55, past the delta, so the
				// hint switches to ready.
				mPullUp = Math.max(mPullUp - dy, 0);
				mFooterHint.setText(mPullUp > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// On release an open header either commits, if taller than its natural height, or
			// collapses to 0. While already refreshing it is left as it is.
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					// mPullRefreshing is set first, so setHeaderHeight leaves alone the arrow,
					// progress and hint that are set below.
					setHeaderHeight(mHeaderHeight);
					mHeaderArrow.setVisibility(View.INVISIBLE);
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (mPullUp > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		// The event still goes to ListView, so scrolling and clicks work normally alongside the
		// pull tracking.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Both the footer tap and a released pull land here. The flags make repeated triggers do
		// nothing until stopLoadMore or setPullLoadEnable clears mPullLoading.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.INVISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		// The container's layout-params height doubles as the current pull distance.
		return mHeaderContainer.getLayoutParams().height;
	}

	// Sets the visible height of the header and its hint: release past its full height to refresh.
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = mHeaderContainer.getLayoutParams();
		// A negative height from an upward drag is clamped to 0.
		params.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(params);
		if (!mPullRefreshing) {
			// For example, if mHeaderHeight were 120, a height of 121 shows the ready arrow and
			// hint, while 120 still shows normal.
			boolean ready = params.height > mHeaderHeight;
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderArrow.setImageResource(ready ? R.drawable.ic_pulltorefresh_arrow_up : R.drawable.ic_pulltorefresh_arrow);
			mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}
	}

	/**
	 * Callbacks from the list; the owner does the work and then calls stopRefresh or stopLoadMore.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
