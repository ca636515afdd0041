/*
 * Checks the news and store list screens opened from the more tab. open starts a screen with an
 * empty Info extra and waits until the list adapter holds exactly the expected rows besides its
 * pull header and footer. pageAndRefresh shows that asking for another page leaves the rows alone
 * and that a pull empties the list and reloads it. The store test places the device with the
 * Geocoding shadow and checks distance ordering plus the call and page buttons. Another test swaps
 * the Datalib singleton for one that replies with an incomplete row.
 */
package com.control.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.belnotec.base.WebViewActivity;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.MsgTip;
import com.control.fragment.Tab;
import com.velravex.activity.R;
import com.velravex.activity.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The news and store lists that the more tab opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.Geocoding.class)
public class NewsStoreTest {
	@Rule
	public final Screens.Shop shop = new Screens.Shop();

	/** Opens the screen as the more tab does (WcIntent.startActivity) and waits for its first page of rows. */
	private static <T extends Activity> T open(Class<T> screen, int listId, int rows) throws InterruptedException {
		T activity = Screens.open(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("Info", ""));
		ListView list = (ListView) activity.findViewById(listId);
		// Exact equality, so a screen showing more rows than expected would never satisfy the
		// wait.
		Screens.waitFor(() -> list.getAdapter().getCount() - 2 == rows); // less the pull header and the footer
		Tab.later(50);
		return activity;
	}

	/** Asks for the next page with the footer, then pulls to refresh; each time the rows stay those of page 1. */
	private static void pageAndRefresh(Activity screen, ListView list, int rows) throws InterruptedException {
		((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		// The footer click asks for the next page; the test waits for the end-of-data toast.
		Screens.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(rows, list.getAdapter().getCount() - 2);
		Tab.pull(list, 1000);
		// Checked right after the pull: the rows are already gone before the reload arrives.
		assertEquals(0, list.getAdapter().getCount() - 2);
		// The first page then comes back with the same row count.
		Screens.waitFor(() -> list.getAdapter().getCount() - 2 == rows);
	}

	@Test
	public void pagedNewsOpeningAnArticle() throws Exception {
		NewsActivity news = open(NewsActivity.class, R.id.activity_news_ListView, 3);
		ListView list = (ListView) news.findViewById(R.id.activity_news_ListView);
		String texts = Screens.texts(news); // newest first
		assertTrue(texts, texts.contains("五一家具促销开启 | 全场满三千减三百。 | 2024-04-29 | 智能家居展会开幕"));
		pageAndRefresh(news, list, 3);
		Tab.later(50);
		// Child 1 is the first article, after the pull header.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent article = shadowOf(news).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("新闻资讯", article.getStringExtra("Info"));
		assertEquals("http://static.example/pages/news202.html", article.getStringExtra("Info2"));
	}

	@Test
	public void aRowLackingAKeyLeavesTheRowsBeforeItShown() throws Exception {
		// Replaces the Datalib singleton through its static instance field with one whose Lists
		// answers at once with code 1 and flag 1.
		ReflectionHelpers.setStaticField(Datalib.class, "instance", new Datalib() {
			@Override
			public void Lists(String module, String catid, String keyword, String recommend, String priceSort, String salesSort,
					String page, String prompt, double longitude, double latitude, Handler handler) {
				MsgTip reply = new MsgTip();
				reply.code = 1;
				reply.flag = 1;
				// Two rows: the first has every key the list reads, the second only itemid and
				// title.
				reply.msg = "[{\"itemid\":\"1\",\"title\":\"新店开业\",\"thumb\":\"\",\"content\":\"\",\"addtime\":\"2024-05-01\",\"url\":\"\"},"
						+ "{\"itemid\":\"2\",\"title\":\"无链接\"}]";
				handler.sendMessage(handler.obtainMessage(0, reply));
			}
		});
		try {
			// Exactly one row is expected, because the row before the incomplete one stays shown.
			assertTrue(Screens.texts(open(NewsActivity.class, R.id.activity_news_ListView, 1)).contains("新店开业"));
		} finally {
			// Restored in finally so the replacement does not carry over into later tests, even
			// when the assertion fails.
			ReflectionHelpers.setStaticField(Datalib.class, "instance", null);
		}
	}

	@Test
	public void storesByDistanceFromTheDevice() throws Exception {
		Screens.locate(39.98, 116.32, "北京市"); // near Zhongguancun
		StoreActivity stores = open(StoreActivity.class, R.id.activity_store_ListView, 4);
		// The navigation engine fails to start here, yet the list still loads, and the failure
		// toast is expected.
		assertTrue(ShadowToast.showedToast("百度导航引擎初始化失败"));
		String texts = Screens.texts(stores);
		// The nearest store shows its distance in metres from the located point.
		assertTrue(texts, texts.contains("北京海淀体验店 | 北京市海淀区中关村大街27号 | 离您526m"));
		// Index order in the joined text checks sorting by distance: Haidian before Chaoyang
		// before Shanghai.
		assertTrue(texts, texts.indexOf("海淀") < texts.indexOf("朝阳") && texts.indexOf("朝阳") < texts.indexOf("上海"));

		ListView list = (ListView) stores.findViewById(R.id.activity_store_ListView);
		// Child 1 is the nearest store's row, since the header is child 0.
		list.getChildAt(1).findViewById(R.id.contactus).performClick();
		Intent call = shadowOf(stores).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// The contact button opens the dialer with the store's number rather than placing the
		// call.
		assertEquals("tel:010-62501234", call.getDataString());
		list.getChildAt(1).findViewById(R.id.gotowhere).performClick();
		Intent page = shadowOf(stores).getNextStartedActivity();
		assertEquals("北京海淀体验店", page.getStringExtra("Info"));
		assertEquals("http://static.example/pages/store302.html", page.getStringExtra("Info2"));

		// Stores page and refresh like the news list, keeping their four rows.
		pageAndRefresh(stores, list, 4);
	}
}
