/*
 * Exercises ProductDetailActivity with its picture slider, the GalleryUrlActivity viewer, the
 * seller contact and the favourite toggle across a login, then ProductDetailNewActivity with its
 * three pages, footer and cart link. Each detail screen is opened with the item id in the "Info"
 * extra, the same way the product list opens it, and the tests wait for its content before
 * asserting. The favourite test logs in through LoginActivity halfway through, so the same
 * screen's next tap goes to the service instead of starting the login screen.
 */
package com.control.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotec.base.GalleryUrlActivity;
import com.control.registerlogin.LoginActivity;
import com.velravex.activity.R;
import com.velravex.activity.Screens;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The two detail screens, the picture viewer and the cart screen. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {
	/**
	 * A static ClassRule, so one Shop serves all four tests.
	 */
	@ClassRule
	public static final Screens.Shop shop = new Screens.Shop();

	/** Opens the details as ProductActivity does (Info = itemid) and waits for them. */
	private static ProductDetailActivity details(String itemid) throws Exception {
		ProductDetailActivity screen = Screens.open(ProductDetailActivity.class, new Intent().putExtra("Info", itemid));
		// A non-empty title means the details have been bound to the views.
		Screens.waitFor(() -> ((TextView) screen.findViewById(R.id.title)).length() > 0);
		return screen;
	}

	@Test
	public void detailsAndAPictureOpenTheViewerThere() throws Exception {
		ProductDetailActivity screen = details("101");
		assertTrue(Screens.texts(screen).contains("北欧布艺三人沙发 | ￥2680.00/套 | 品牌： | 木语"));
		ViewPager slider = screen.findViewById(R.id.adv_pager);
		// Item 101 has three pictures.
		assertEquals(3, slider.getAdapter().getCount());
		// Jumps to picture 1 without animation; the idle lets the pager lay out its children.
		slider.setCurrentItem(1, false);
		Screens.idle(0);
		// The pager also keeps neighbouring pages as children, so only the child whose left edge
		// matches the scroll offset, the page on screen, is clicked.
		for (int i = 0; i < slider.getChildCount(); i++) {
			if (slider.getChildAt(i).getLeft() == slider.getScrollX()) slider.getChildAt(i).performClick();
		}
		GalleryUrlActivity gallery = (GalleryUrlActivity) Screens.follow(screen);
		ViewPager viewer = gallery.findViewById(R.id.viewer);
		ViewGroup dots = gallery.findViewById(R.id.page_Layout);
		// The viewer opens on the picture that was clicked, index 1 of 3.
		assertEquals(1, viewer.getCurrentItem());
		assertEquals(3, viewer.getAdapter().getCount());
		// On page 2, dot 2 takes the red spot and the dot left behind turns grey.
		viewer.setCurrentItem(2);
		assertEquals(R.drawable.circle_red_spot, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.cricle_gray_spot, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		// Saving writes the picture to a file and toasts a prefix followed by its path; stripping
		// the prefix leaves the path, whose file must not be empty.
		gallery.findViewById(R.id.save).performClick();
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(new File(ShadowToast.getTextOfLatestToast().replace("图片已保存到", "")).length() > 0);
	}

	@Test
	public void contactDialsTheSellerOrTellsThereIsNone() throws Exception {
		ProductDetailActivity screen = details("101");
		screen.findViewById(R.id.contact).performClick();
		Intent dial = shadowOf(screen).getNextStartedActivity();
		// The seller's number arrives as a tel: URI in an ACTION_DIAL intent, which opens the
		// dialer without placing a call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());

		// Item 999 is not known to the service; the screen toasts that, its contact only toasts,
		// and no activity is started.
		ProductDetailActivity unknown = Screens.open(ProductDetailActivity.class, new Intent().putExtra("Info", "999"));
		Screens.waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
		unknown.findViewById(R.id.contact).performClick();
		assertEquals("该商家未填写联系方式", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(unknown).getNextStartedActivity());
	}

	@Test
	public void favouriteNeedsALoginThenTogglesWithTheServer() throws Exception {
		ProductDetailActivity screen = details("101");
		TextView favourite = screen.findViewById(R.id.shoucang);
		// The first tap starts LoginActivity instead of calling the service; that intent is then
		// run with the demo account.
		favourite.performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		Activity login = Screens.open(LoginActivity.class, next);
		((TextView) login.findViewById(R.id.account)).setText("13800138000");
		((TextView) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		Screens.waitFor(login::isFinishing);

		favourite.performClick();
		// Once logged in, the same screen's tap adds the favourite, the label changes and a
		// success toast is shown.
		Screens.waitFor(() -> "已收藏".contentEquals(favourite.getText()));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// A freshly opened details screen for 101 reads the favourite state back from the service.
		assertEquals("已收藏", details("101").<TextView>findViewById(R.id.shoucang).getText().toString());
		favourite.performClick();
		Screens.waitFor(() -> "收藏商品".contentEquals(favourite.getText()));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newDetailsPagesFooterFavouriteAndCart() throws Exception {
		// The new details screen loads without a wait helper, so the test waits for its texts and
		// then checks the three pages.
		ProductDetailNewActivity screen = Screens.open(ProductDetailNewActivity.class, new Intent().putExtra("Info", "101"));
		ViewPager pager = screen.findViewById(R.id.main_body_viewpager);
		Screens.waitFor(() -> Screens.texts(screen).contains("北欧布艺三人沙发 | ￥2680.00/套 | 品   牌： | 木语"));
		assertEquals(3, pager.getAdapter().getCount());
		// The second footer item selects page 1.
		screen.findViewById(R.id.main_footer02).performClick();
		assertEquals(1, pager.getCurrentItem());
		Screens.waitFor(() -> Screens.texts(screen).contains("高回弹海绵坐垫，可拆洗布套。")); // its note is made off the main thread
		// a swipe moves the footer's mark too
		pager.setCurrentItem(2);
		// Only the footer item for the current page takes the theme colour.
		int theme = screen.getResources().getColor(R.color.module1_theme_color);
		assertEquals(theme, ((TextView) screen.findViewById(R.id.main_footer03_text)).getCurrentTextColor());
		assertTrue(theme != ((TextView) screen.findViewById(R.id.main_footer02_text)).getCurrentTextColor());

		// Here the favourite tap starts LoginActivity as well.
		screen.findViewById(R.id.shoucang).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.toShoppingCar).performClick();
		Activity cart = Screens.follow(screen);
		assertTrue(cart instanceof ShoppingCarActivity);
		// The cart screen's back button finishes it.
		cart.findViewById(R.id.back).performClick();
		assertTrue(cart.isFinishing());
	}
}
