/*
 * Sets up a three-page ViewPager from the page1 to page3 layouts and a row of three dots,
 * highlighting the dot whose index matches the selected page. Tapping the last page stores count=1
 * in shared preferences, starts HomepageActivity and finishes this screen.
 */
package com.velravex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnotec.base.MyController;

import java.util.ArrayList;

/**
 * First-run guide: three pages with a dot each. The last page enters HomepageActivity and stores
 * a non-zero "count", so WelcomeActivity goes straight home next time.
 */
public class PagesActivity extends Activity {
	private ViewPager viewPager;
	private ImageView[] dots;
	private ArrayList<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pages);
		initLayout();
	}

	private void initLayout() {
		viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		// Dot order matches page order; setDot highlights the dot whose index equals the selected
		// page.
		dots = new ImageView[]{(ImageView) findViewById(R.id.page0),
				(ImageView) findViewById(R.id.page1), (ImageView) findViewById(R.id.page2)};
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.page1, null));
		views.add(inflater.inflate(R.layout.page2, null));
		View last = inflater.inflate(R.layout.page3, null);
		// 最后一页：点击进入首页
		last.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// commit writes synchronously, so the flag is stored before the next screen
				// starts.
				MyController.getShared(PagesActivity.this).edit().putInt("count", 1).commit();
				startActivity(new Intent(PagesActivity.this, HomepageActivity.class));
				finish();
			}
		});
		views.add(last);
		// adapter is a field initialized before onCreate, but its methods read views only when the
		// pager calls them, after views is filled above.
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setDot(position);
			}
		});
		// onPageSelected does not fire for the initial page, so the first dot is set by hand.
		setDot(0);
	}

	private void setDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.circle_red_spot : R.drawable.cricle_gray_spot);
		}
	}

	private PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are returned as their own keys, so an identity check matches a page to its
			// view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pre-inflated page views are reused; each is added when the pager needs it and
			// removed again in destroyItem.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	};
}
