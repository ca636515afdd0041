/*
 * Adds pull-to-refresh above and pull-to-load-more below one content view. The header is added in
 * the constructor with a negative top margin equal to its height, and the footer after inflation.
 * The children are therefore header, content, footer, and changing the header's top margin shifts
 * the whole column. onInterceptTouchEvent takes a drag once it passes the touch slop at the
 * content's top or end. onTouchEvent then moves the margin with the finger and, on release, either
 * starts a refresh and calls the matching listener or springs back. No new pull starts until the
 * caller calls the matching complete method.
 */
package com.belnotec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velravex.activity.R;

/**
 * A vertical layout around one content view, with a header above it (pull down to refresh) and a
 * footer below it (pull up to load more). The header's top margin moves the whole column.
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mHeaderView, mFooterView;
	private ImageView mHeaderImage, mFooterImage;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private TextView mHeaderText, mFooterText, mHeaderUpdated;
	/**
	 * Measured once; every margin threshold below derives from these two heights.
	 */
	private int mHeaderHeight, mFooterHeight;
	/**
	 * Raw screen Y of the last down event; each drag distance is measured from it.
	 */
	private int mDownY;
	/**
	 * 0 while no pull is active, else PULL_DOWN or PULL_UP; reset on each down and each release.
	 */
	private int mPull;
	/**
	 * Set when a refresh starts and cleared only by the complete methods, blocking new pulls
	 * meanwhile.
	 */
	private boolean mRefreshing;
	private boolean mEnablePullLoadMoreData = true;
	/**
	 * Minimum move before a drag counts as a pull, so taps and small moves still reach the
	 * content.
	 */
	private int mTouchSlop;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdated = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		// measure(0, 0) passes unspecified specs, giving the header's natural height before any
		// layout.
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// Hiding the header by its own height puts the content at the top edge; a 60 px header
		// rests at -60.
		params.topMargin = -mHeaderHeight;
		// Added before the layout's own children are inflated, so the header is child 0 and the
		// content child 1.
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterView.measure(0, 0);
		mFooterHeight = mFooterView.getMeasuredHeight();
		// Added after the inflated content, so it sits below it and shows only once the margin
		// drops under -mHeaderHeight.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			// A new gesture starts with no pull chosen.
			mPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the content once a pull starts.
			return startPull(y - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the down; returning true keeps the following moves coming
			// here.
			mDownY = y;
			mPull = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			int dy = y - mDownY;
			// Chooses the pull here when the down came straight to this view; below the slop the
			// move is consumed and ignored.
			if (mPull == 0 && !startPull(dy)) {
				return true;
			}
			if (mPull == PULL_DOWN) {
				// The margin follows the drag and is clamped at the rest position: with a 60 px
				// header, a 45 px drag gives -15 and a 70 px drag gives 10, which shows the
				// release text.
				int margin = setHeaderTopMargin(-mHeaderHeight + Math.max(dy, 0));
				mHeaderText.setText(margin >= 0 ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
				mHeaderImage.setImageResource(margin >= 0 ? R.drawable.ic_pulltorefresh_arrow_up : R.drawable.ic_pulltorefresh_arrow);
			} else {
				// With a 60 px header and 50 px footer, a -50 px drag gives -110, which reaches
				// the ready point.
				int margin = setHeaderTopMargin(-mHeaderHeight + Math.min(dy, 0));
				boolean ready = margin <= -mHeaderHeight - mFooterHeight;
				mFooterText.setText(ready ? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label);
				mFooterImage.setImageResource(ready ? R.drawable.ic_pulltorefresh_arrow : R.drawable.ic_pulltorefresh_arrow_up);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release compares the final margin with the same thresholds the move step used.
			int margin = getHeaderTopMargin();
			if (mPull == PULL_DOWN && margin >= 0) {
				headerRefreshing();
			} else if (mPull == PULL_UP && margin <= -mHeaderHeight - mFooterHeight) {
				footerRefreshing();
			} else if (mPull != 0) {
				// A gesture that never became a pull leaves the margin alone, so a running refresh
				// keeps its position.
				setHeaderTopMargin(-mHeaderHeight);
			}
			mPull = 0;
			return true;
		}
		return super.onTouchEvent(e);
	}

	// Decides from the distance moved whether a pull starts: down at the content's top, up at its end.
	private boolean startPull(int dy) {
		// No pull can start while a refresh or load is running.
		if (mRefreshing) {
			return false;
		}
		// dy is positive when the finger moves down.
		if (dy > mTouchSlop && contentAtTop()) {
			mPull = PULL_DOWN;
		} else if (dy < -mTouchSlop && mEnablePullLoadMoreData && contentAtBottom()) {
			mPull = PULL_UP;
		}
		return mPull != 0;
	}

	private boolean contentAtTop() {
		// A missing content view counts as being at its top.
		View content = getChildAt(1);
		return content == null || !canScrollUp(content);
	}

	// True while the view or anything in it (such as a grid in a layout) can still scroll up.
	private static boolean canScrollUp(View view) {
		// canScrollVertically(-1) is true while the view can still scroll toward its top.
		if (view.canScrollVertically(-1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (canScrollUp(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean contentAtBottom() {
		View content = getChildAt(1);
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			// The index of the last attached row, not an adapter position.
			int last = list.getChildCount() - 1;
			// At the end when the list shows no rows, or when its last item is visible and that
			// row ends within the list. A 500 px list whose last row ends at 520 is not yet there.
			return last < 0 || list.getLastVisiblePosition() == list.getCount() - 1 && list.getChildAt(last).getBottom() <= list.getHeight();
		}
		if (content instanceof ScrollView && ((ScrollView) content).getChildCount() > 0) {
			// At the end when the single child's height fits within the scroll offset plus the
			// visible height.
			return ((ScrollView) content).getChildAt(0).getHeight() <= content.getScrollY() + content.getHeight();
		}
		// Any other content, or an empty scroll view, counts as being at its end.
		return true;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/**
	 * Changing the layout params requests a new layout, which moves header, content and footer
	 * together.
	 */
	private int setHeaderTopMargin(int margin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = margin;
		mHeaderView.setLayoutParams(params);
		return margin;
	}

	private void headerRefreshing() {
		mRefreshing = true;
		// Margin 0 keeps the header fully in view during the refresh.
		setHeaderTopMargin(0);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			// Called synchronously; the listener or later code must call onHeaderRefreshComplete,
			// or pulls stay blocked.
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mRefreshing = true;
		// Holds the column shifted up by the footer height, keeping the footer in view.
		setHeaderTopMargin(-mHeaderHeight - mFooterHeight);
		mFooterImage.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			// onFooterRefreshComplete must follow, or pulls stay blocked.
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/** Closes the header after a refresh and shows when it happened. */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		mRefreshing = false;
		// Back to the rest position, with the header just above the top.
		setHeaderTopMargin(-mHeaderHeight);
		mHeaderImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		mHeaderUpdated.setText(lastUpdated);
		mHeaderUpdated.setVisibility(View.VISIBLE);
	}

	/** Closes the footer after loading more. */
	public void onFooterRefreshComplete() {
		mRefreshing = false;
		// The same rest margin as the header case, since the footer shows only through the
		// header's shift.
		setHeaderTopMargin(-mHeaderHeight);
		mFooterImage.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		mFooterImage.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
	}

	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		// When false, an upward drag never starts a pull, so the footer stays hidden.
		mEnablePullLoadMoreData = enable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
