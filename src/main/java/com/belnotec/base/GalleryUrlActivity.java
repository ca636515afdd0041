/*
 * A full-screen pager over the image URLs passed as the imagelist extra, opening at the position
 * extra. Each page is an ImageView filled by the shared ImageLoader. A row of dots, one per URL,
 * marks the current page through setPage. The save button reloads the current URL as a bitmap and
 * writes it as a JPEG under external storage.
 */
package com.belnotec.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnotec.tools.WcToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velravex.activity.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 查看大图：从 position 开始翻看 imagelist，可保存当前图片
 */
public class GalleryUrlActivity extends MyBaseActivity {
	private ViewPager viewer;
	private LinearLayout page_Layout;
	/**
	 * Must be present: onCreate reads its length without a null check.
	 */
	private String[] imagelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_galleryurl);
		imagelist = getIntent().getStringArrayExtra("imagelist");
		int position = getIntent().getIntExtra("position", 0);
		viewer = (ViewPager) findViewById(R.id.viewer);
		page_Layout = (LinearLayout) findViewById(R.id.page_Layout);
		// One dot per image, so dot index i matches page i in setPage.
		for (int i = 0; i < imagelist.length; i++) {
			ImageView dot = new ImageView(this);
			dot.setPadding(5, 0, 5, 0);
			page_Layout.addView(dot);
		}
		viewer.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imagelist.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are the ImageViews themselves, as returned from instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(GalleryUrlActivity.this);
				ImageLoader.getInstance().displayImage(imagelist[position], image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewer.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setPage(position);
			}
		});
		viewer.setCurrentItem(position);
		// Covers position 0, where setCurrentItem changes nothing and so reports no selection.
		setPage(position);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves whichever page is showing at the moment of the tap.
				save(imagelist[viewer.getCurrentItem()]);
			}
		});
	}

	private void setPage(int position) {
		// Example: with three images and position 1, dots 0 and 2 turn gray and dot 1 red.
		for (int i = 0; i < page_Layout.getChildCount(); i++) {
			((ImageView) page_Layout.getChildAt(i)).setImageResource(
					i == position ? R.drawable.circle_red_spot : R.drawable.cricle_gray_spot);
		}
	}

	// 保存到 MyControlApplication/image/ 下
	private void save(final String url) {
		// The saved file is the decoded bitmap re-encoded, not the downloaded bytes.
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				File dir = new File(Environment.getExternalStorageDirectory().getPath()
						+ "/MyControlApplication/image/");
				dir.mkdirs();
				// Named by the current time in milliseconds, so saving one image twice gives two
				// files.
				File file = new File(dir, System.currentTimeMillis() + ".jpg");
				try {
					FileOutputStream fos = new FileOutputStream(file);
					// Quality 100 is the highest JPEG quality.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					WcToast.Shortshow(GalleryUrlActivity.this, "图片已保存到" + file.getPath());
				} catch (Exception e) {
					// Any failure to open or write the file ends here with a short toast, and no
					// file path is shown.
					WcToast.Shortshow(GalleryUrlActivity.this, "图片保存失败");
				}
			}
		});
	}
}
