/*
 * Runs the home screen against a fresh shop server for each test, resetting the app's static
 * login, chat and download flags first. home() opens HomepageActivity directly, and footerTap
 * starts it through the welcome launch. The tests cover footer and pager staying in step, home
 * data from the server and its cached copy, pull-to-refresh inside the scrolling grid, the
 * buttons' target screens, and the update dialog. startDownload leads into two download paths,
 * foreground and DownloadService, each ending in a refused package check.
 * updateIsCheckedOncePerDay checks that a stored update_date equal to today suppresses the dialog.
 */
package com.velravex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotec.base.DownloadService;
import com.belnotec.base.MyController;
import com.belnotec.base.WebViewActivity;
import com.belnotec.tools.UpdateManager;
import com.control.fragment.Tab;
import com.control.product.ProductActivity;
import com.control.product.ProductDetailActivity;

import java.io.File;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen: its tabs, the home tab's data and buttons, and the daily update check with its download. */
@RunWith(RobolectricTestRunner.class)
public class HomepageActivityTest {
	@Rule
	public final Screens.Shop shop = new Screens.Shop();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// statics of the app outlive one test in this JVM
		ControlApplication.LoginStatus = false;
		ControlApplication.isInit = false;
		UpdateManager.loading_process = 0;
	}

	/** Opens home with the intent WelcomeActivity builds and lets the home tab's delayed first load run. */
	private HomepageActivity home() throws InterruptedException {
		HomepageActivity home = Screens.open(HomepageActivity.class, new Intent(app, HomepageActivity.class));
		Tab.later(200);
		return home;
	}

	/** The home tab's own view (tab 5 reuses the module ids). */
	private static View firstTab(HomepageActivity home) {
		// Searching from the refresh view's parent makes ids shared with tab 5 resolve to the home
		// tab's views, not whichever copy the activity finds first.
		return (View) home.findViewById(R.id.fragment_first_refreshview).getParent();
	}

	private static GridView grid(HomepageActivity home, int id) {
		return (GridView) firstTab(home).findViewById(id);
	}

	private static void assertTab(HomepageActivity home, int selected) {
		// Four parallel arrays are indexed by tab position 0 to 4. Only the selected tab may show
		// its pressed icon and the module1_theme_color label; every other tab shows the normal
		// icon and titlebar_textcolor.
		int[] images = { R.id.main_footer01_image, R.id.main_footer02_image, R.id.main_footer03_image, R.id.main_footer04_image, R.id.main_footer05_image };
		int[] texts = { R.id.main_footer01_text, R.id.main_footer02_text, R.id.main_footer03_text, R.id.main_footer04_text, R.id.main_footer05_text };
		int[] pressed = { R.drawable.homepage_bottom01_pressed, R.drawable.homepage_bottom02_pressed, R.drawable.homepage_bottom03_pressed, R.drawable.homepage_bottom04_pressed, R.drawable.homepage_bottom05_pressed };
		int[] normal = { R.drawable.homepage_bottom01_normal, R.drawable.homepage_bottom02_normal, R.drawable.homepage_bottom03_normal, R.drawable.homepage_bottom04_normal, R.drawable.homepage_bottom05_normal };
		assertEquals(selected, HomepageActivity.viewPager.getCurrentItem());
		for (int i = 0; i < 5; i++) {
			ImageView image = (ImageView) home.findViewById(images[i]);
			assertEquals(i == selected ? pressed[i] : normal[i], shadowOf(image.getDrawable()).getCreatedFromResId());
			int color = home.getResources().getColor(i == selected ? R.color.module1_theme_color : R.color.titlebar_textcolor);
			assertEquals(color, ((TextView) home.findViewById(texts[i])).getCurrentTextColor());
		}
	}

	@Test
	public void footerTapAndSwipeKeepFooterAndPagerInStep() throws Exception {
		// A stored count of 1 makes the screen the welcome launch starts be home, as the cast
		// requires.
		MyController.getShared(app).edit().putInt("count", 1).commit();
		HomepageActivity home = (HomepageActivity) Screens.follow(WelcomeActivityTest.launch());
		assertTab(home, 0);
		home.findViewById(R.id.main_footer03).performClick();
		assertTab(home, 2);
		ViewPager pager = HomepageActivity.viewPager;
		// Dragging right to left from 10 px short of the right edge to x=10 moves the pager one
		// page, from 2 to 3, and the footer must follow.
		Tab.drag(pager, pager.getWidth() - 10, 100, 10, 100);
		Screens.idle(0);
		assertTab(home, 3);
	}

	@Test
	public void loggedOutStartShowsHomeDataAndOffersTheUpdate() throws Exception {
		HomepageActivity home = home();
		// Six goods mark the first load as done. texts joins every visible non-empty TextView with
		// " | ", so a category title 家具 followed by its count view （7） reads "家具 | （7）".
		Screens.waitFor(() -> grid(home, R.id.fragment_first_goods_gridview).getCount() == 6);
		String texts = Screens.texts(home);
		assertTrue(texts, texts.contains("家具 | （7）") && texts.contains("灯具 | （3）") && texts.contains("￥699.00/盏"));
		assertEquals(3, ((ViewPager) home.findViewById(R.id.adv_pager)).getAdapter().getCount());
		// The home response is kept under homepage_share; laterOpenShowsTheCache depends on this
		// cached copy.
		assertTrue(MyController.getShared(app).getString("homepage_share", "").contains("\"goods\""));
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals("设置", menu.getItem(0).getTitle().toString());

		// The update dialog appears a few seconds after start because no update_date matches
		// today. Afterwards update_date holds today's day of month, which
		// updateIsCheckedOncePerDay relies on.
		Tab.later(5000);
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("1.修复若干问题"));
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), MyController.getShared(app).getInt("update_date", 0));
		// no profile, no chat account for a guest
		assertFalse(ControlApplication.LoginStatus);
		assertEquals("", MyController.getShared(app).getString("logininfo", ""));
	}

	@Test
	public void laterOpenShowsTheCacheFirstAndKeepsItWithoutNetwork() throws Exception {
		HomepageActivity first = home();
		Screens.waitFor(() -> grid(first, R.id.fragment_first_classification_gridview).getCount() == 3);
		first.finish();
		// With the server stopped every request fails, so the second home can only show the
		// homepage_share cache, both at once and after the net_error toast.
		shop.server.stop();
		HomepageActivity home = Screens.open(HomepageActivity.class, new Intent(app, HomepageActivity.class));
		// before any request is sent
		assertTrue(Screens.texts(home).contains("家具 | （7）"));
		Tab.later(200);
		Screens.waitFor(() -> ShadowToast.showedToast(home.getString(R.string.net_error)));
		assertEquals(3, grid(home, R.id.fragment_first_classification_gridview).getCount());
		assertTrue(Screens.texts(home).contains("极简线条吊灯"));
	}

	@Test
	public void pullToRefreshReplacesTheItems() throws Exception {
		HomepageActivity home = home();
		Screens.waitFor(() -> grid(home, R.id.fragment_first_goods_gridview).getCount() == 6);
		// A 300 px downward drag from y=150 to y=450 opens the refresh header. Its 更新于: text shows
		// while loading, and the loading dialog closing marks the reload as done.
		Tab.drag(home.findViewById(R.id.fragment_first_refreshview), 100, 150, 100, 450);
		Tab.later(200);
		assertTrue(Screens.texts(home).contains("更新于:"));
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, grid(home, R.id.fragment_first_classification_gridview).getCount());
		assertEquals(6, grid(home, R.id.fragment_first_goods_gridview).getCount());
	}

	@Test
	public void scrolledGoodsAreDraggedBackBeforeARefresh() throws Exception {
		HomepageActivity home = home();
		GridView goods = grid(home, R.id.fragment_first_goods_gridview);
		Screens.waitFor(() -> goods.getCount() == 6 && goods.getChildCount() > 1);
		View refresh = home.findViewById(R.id.fragment_first_refreshview);
		int[] grid = new int[2], view = new int[2];
		goods.getLocationInWindow(grid);
		refresh.getLocationInWindow(view);
		// The coordinates are taken relative to the refresh view: x at the grid's centre, top 5 px
		// below the grid's top, bottom 5 px above its bottom. This keeps every drag inside the
		// grid.
		float x = grid[0] - view[0] + goods.getWidth() / 2f, top = grid[1] - view[1] + 5, bottom = top + goods.getHeight() - 10;
		Tab.drag(refresh, x, bottom, x, top);
		Tab.later(1000);
		// The upward drag scrolled the goods, so a downward drag must first bring the grid back to
		// item 0 without opening the header. Only the next downward drag, with the grid at the
		// top, starts a refresh.
		assertTrue(goods.getFirstVisiblePosition() > 0);
		Tab.drag(refresh, x, top, x, bottom);
		Tab.later(1000);
		assertEquals(0, goods.getFirstVisiblePosition());
		assertFalse(Screens.texts(home).contains("更新于:"));
		Tab.drag(refresh, x, top, x, bottom);
		Tab.later(200);
		assertTrue(Screens.texts(home).contains("更新于:"));
	}

	@Test
	public void buttonsOpenTheirScreens() throws Exception {
		HomepageActivity home = home();
		View tab = firstTab(home);
		tab.findViewById(R.id.module1).performClick();
		// module1 starts its page only after some delay, so the test waits for the started intent.
		Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("优惠活动", page.getStringExtra("Info"));
		assertEquals("http://static.example/pages/activity.html", page.getStringExtra("Info2"));

		// The modules are visited in the order module2, module4, module3 so that recommend reads
		// 1, 2, 3. For example, 热卖 on module4 is the second visit and must send "2".
		int[] modules = { R.id.module2, R.id.module4, R.id.module3 };
		String[] labels = { "新品", "热卖", "低价" };
		for (int i = 0; i < 3; i++) {
			assertEquals(labels[i], ((TextView) tab.findViewById(modules[i])).getText().toString());
			tab.findViewById(modules[i]).performClick();
			Intent list = shadowOf(home).getNextStartedActivity();
			assertEquals(ProductActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(String.valueOf(i + 1), list.getStringExtra("recommend"));
		}
		tab.findViewById(R.id.leftButton).performClick();
		assertEquals(ClassificationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		tab.findViewById(R.id.toSearch).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void categoryAndGoodOpenTheirLists() throws Exception {
		HomepageActivity home = home();
		GridView categories = grid(home, R.id.fragment_first_classification_gridview);
		GridView goods = grid(home, R.id.fragment_first_goods_gridview);
		Screens.waitFor(() -> goods.getCount() == 6 && goods.getChildCount() > 1);
		// 灯具 (itemid 2) is the second category; 岩板餐桌一桌六椅 (itemid 106) the second newest good
		assertEquals("灯具", ((TextView) categories.getChildAt(1).findViewById(R.id.title)).getText().toString());
		// performItemClick at position 1 fires the grid's item listener as a tap would. catid
		// carries that category's itemid, 2, as a string.
		categories.performItemClick(categories.getChildAt(1), 1, 0);
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("2", list.getStringExtra("catid"));
		assertEquals("岩板餐桌一桌六椅", ((TextView) goods.getChildAt(1).findViewById(R.id.title)).getText().toString());
		goods.performItemClick(goods.getChildAt(1), 1, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("106", detail.getStringExtra("Info"));
	}

	/** Waits for the update dialog of a home opened with a different stored day and presses 立即更新. */
	private AlertDialog startDownload() throws InterruptedException {
		HomepageActivity home = home();
		Tab.later(5000);
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Pressing the positive button replaces the update alert with the progress alert once
		// idle(0) runs the pending posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(0);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下载进度提示", shadowOf(progress).getTitle().toString());
		return progress;
	}

	@Test
	public void downloadedPackageSignedOtherwiseIsRefused() throws Exception {
		AlertDialog progress = startDownload();
		// The served package fails the check: progress reaches 100%, the dialog closes, the
		// 20480-byte file stays in external storage, and no ACTION_VIEW install intent is started.
		Screens.waitFor(() -> ShadowToast.showedToast("安装包校验失败"));
		assertEquals("已为您加载了：100%", ((TextView) shadowOf(progress).getView().findViewById(R.id.tv)).getText().toString());
		assertFalse(progress.isShowing());
		File apk = new File(Environment.getExternalStorageDirectory(), "MyControlApplication/app/BelnoTec");
		assertEquals(20480, apk.length());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertTrue(next == null || !Intent.ACTION_VIEW.equals(next.getAction()));
	}

	@Test
	public void backgroundDownloadGoesOnInTheNotification() throws Exception {
		// The negative button moves the download to DownloadService. Robolectric only records
		// started services, so the service is built from the recorded intent and given a start
		// command by hand.
		startDownload().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle(0);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		assertEquals(R.drawable.ic_launcher, started.getIntExtra("IconResource", 0));
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Screens.waitFor(() -> ShadowToast.showedToast("安装包校验失败"));
		Tab.later(500);
		// After the same failed check the service stops itself and leaves no notification.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void updateIsCheckedOncePerDay() throws Exception {
		// Writing today's day as update_date makes the check skip, so no alert exists even after
		// waiting past its delay.
		MyController.getShared(app).edit().putInt("update_date", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).commit();
		home();
		Tab.later(5000);
		Screens.idle(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
