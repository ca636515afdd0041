/*
 * A banner pager in which setImageResources rebuilds the dots and adapter for a list of URLs,
 * leaving image loading and clicks to the caller's listener. Every page selection, whether by
 * swipe or by the timer, redraws the dots and restarts a three-second wait. A manual swipe
 * therefore also delays the next automatic step. Detaching from the window removes any pending
 * step.
 */
package com.belnotec.widget;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.velravex.activity.R;

/**
 * A banner: pages through images, one dot per image, and moves on by itself when asked to.
 */
public class ImageCycleView extends FrameLayout {
	private static final int CYCLE_DELAY = 3000;

	private ViewPager mViewPager;
	private LinearLayout mGroup;
	private ImageView[] mDots;
	/**
	 * Read by startCycle; replaced each time images are supplied.
	 */
	private boolean mAutoCycle;
	private Handler mHandler = new Handler();
	private Runnable mCycle = new Runnable() {
		@Override
		public void run() {
			// mDots holds one entry per URL, so its length is the page count; with no images
			// nothing moves.
			int count = mDots.length;
			if (count > 0) {
				// Wraps after the last page: with 4 images, page 3 goes to (3+1)%4 = 0. The page
				// selection that results calls startCycle, which schedules the next step.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count);
			}
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.image_cycle_view, this);
		mViewPager = (ViewPager) findViewById(R.id.adv_pager);
		mGroup = (LinearLayout) findViewById(R.id.viewGroup);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
				startCycle();
			}
		});
	}

	public void setImageResources(final ArrayList<String> urls, final ImageCycleViewListener listener,
			boolean autoCycle, boolean showSpots, final ScaleType scaleType) {
		mAutoCycle = autoCycle;
		// Old dots go before new ones are added, so a second call with a new list does not stack
		// rows.
		mGroup.removeAllViews();
		mGroup.setVisibility(showSpots ? View.VISIBLE : View.GONE);
		mDots = new ImageView[urls.size()];
		for (int i = 0; i < mDots.length; i++) {
			mDots[i] = new ImageView(getContext());
			mGroup.addView(mDots[i]);
		}
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(scaleType);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is the index into urls, fixed when the page was created.
						listener.onImageClick(position, v);
					}
				});
				container.addView(imageView);
				// The caller decides how the URL is loaded into the view.
				listener.displayImage(urls.get(position), imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Page 0 may already be selected and so report no selection; the dot and timer are set
		// directly below.
		mViewPager.setCurrentItem(0);
		showDot(0);
		startCycle();
	}

	private void showDot(int position) {
		for (int i = 0; i < mDots.length; i++) {
			mDots[i].setImageResource(i == position ? R.drawable.banner_dian_focus : R.drawable.banner_dian_blur);
		}
	}

	// (Re)starts the wait before the next page, when cycling.
	private void startCycle() {
		// Removing first means at most one step is pending at any time.
		mHandler.removeCallbacks(mCycle);
		if (mAutoCycle) {
			mHandler.postDelayed(mCycle, CYCLE_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops a pending step from running after the view has left the window.
		mHandler.removeCallbacks(mCycle);
		super.onDetachedFromWindow();
	}

	public interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(int position, View imageView);
	}
}
