/*
 * Drives ProductActivity against the class-wide Shop rule, covering what each opening extra loads,
 * a row tap and badge recycling, the filter popup, paging, and the price and sales sort cycles.
 * The open helper builds the screen and blocks until listItems holds a page, so every assertion
 * reads loaded rows. column joins one field of each row with spaces, so a whole page compares as
 * one string such as "101 102 103". A sort tap reloads the list, which is why sort waits on
 * listItems as well.
 */
package com.control.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velravex.activity.R;
import com.velravex.activity.Screens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The goods list: filters, paging, sorts and the filter popup. */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
	/**
	 * As a ClassRule the field is static, so one Shop serves every test in this class.
	 */
	@ClassRule
	public static final Screens.Shop shop = new Screens.Shop();

	/** Opens the list as the app does, with one extra, and waits for its first page. */
	private static ProductActivity open(String key, String value) throws Exception {
		ProductActivity screen = Screens.open(ProductActivity.class, new Intent().putExtra(key, value));
		// Blocks until the first page has landed in listItems, so callers can assert on the rows
		// straight away.
		Screens.waitFor(() -> !screen.listItems.isEmpty());
		return screen;
	}

	/** One field of every row shown, in order. */
	private static String column(ProductActivity screen, String key) {
		StringBuilder s = new StringBuilder();
		// Each value gets a leading space and the first one is trimmed off at the end; a row
		// without the key adds "null".
		for (int i = 0; i < screen.listItems.size(); i++) s.append(' ').append(screen.listItems.get(i).get(key));
		return s.toString().trim();
	}

	/** Taps a sort and waits for the reloaded rows. */
	private static void sort(ProductActivity screen, int layout) throws Exception {
		// layout is the id of a sort tab's view, and its click starts the reload.
		screen.findViewById(layout).performClick();
		Screens.waitFor(() -> !screen.listItems.isEmpty());
	}

	private static int arrow(TextView sort) {
		// Index 2 of getCompoundDrawables is the right-hand drawable; its shadow reports the
		// resource it came from, so it can be compared with R.drawable ids.
		return shadowOf(sort.getCompoundDrawables()[2]).getCreatedFromResId();
	}

	@Test
	public void goodsOfACategoryOpenTheirDetails() throws Exception {
		// Category 11 holds exactly three products, 101 to 103, in this order.
		ProductActivity screen = open("catid", "11");
		assertEquals("101 102 103", column(screen, "itemid"));
		assertTrue(Screens.texts(screen).contains("北欧布艺三人沙发 | 高回弹海绵坐垫，可拆洗布套。 | ￥2680.00 | 已售35"));
		// row 0 of the list is its pull header
		screen.mListView.performItemClick(null, 2, 2);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("102", next.getStringExtra("Info"));
		// a row recycled for a product without a badge shows none
		View badged = screen.adapter.getView(0, null, screen.mListView);
		screen.listItems.get(1).put("recommend", "");
		assertNull(((ImageView) screen.adapter.getView(1, badged, screen.mListView).findViewById(R.id.recommend)).getDrawable());
	}

	@Test
	public void recommendAndTheFilterPopup() throws Exception {
		ProductActivity screen = open("recommend", "1");
		TextView label = screen.findViewById(R.id.classificationTextView);
		assertEquals("新品上市", label.getText().toString());
		// Five rows load for recommend 1, and every one of them carries that value.
		assertEquals("1 1 1 1 1", column(screen, "recommend"));
		screen.findViewById(R.id.classificationLayout).performClick();
		// The popup is found through the application shadow, which keeps the latest PopupWindow
		// shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView rows = popup.getContentView().findViewById(R.id.listView1);
		assertEquals(4, rows.getAdapter().getCount());
		// Choosing position 2 of the four entries reloads with recommend 2, giving four rows and a
		// label ending in a space; the popup then closes.
		rows.performItemClick(null, 2, 2);
		Screens.waitFor(() -> !screen.listItems.isEmpty());
		assertEquals("热卖商品 ", label.getText().toString());
		assertEquals("2 2 2 2", column(screen, "recommend"));
		assertTrue(!popup.isShowing());
	}

	@Test
	public void loadMoreAppendsAndRefreshReplaces() throws Exception {
		// An empty catid lists all products, and a page holds ten.
		ProductActivity screen = open("catid", "");
		assertEquals(10, screen.listItems.size());
		String first = column(screen, "itemid");
		screen.onLoadMore();
		// Twelve rows means the next page brought two more and the first ten kept their order.
		Screens.waitFor(() -> screen.listItems.size() == 12);
		assertTrue(column(screen, "itemid").startsWith(first + " "));
		screen.onRefresh();
		// A refresh puts back only the first page of ten.
		Screens.waitFor(() -> screen.listItems.size() == 10);
		// The extra 200 ms lets pending main-thread work run before the order is compared.
		Screens.idle(200);
		assertEquals(first, column(screen, "itemid"));
	}

	@Test
	public void sortsCycleDescAscWithTheirArrows() throws Exception {
		ProductActivity screen = open("catid", "11");
		TextView price = screen.findViewById(R.id.priceTextView);
		// The first tap sorts descending with a down arrow, the second ascending with an up arrow
		// and the third descending again; prices go 6980, 2680, 399 and then the reverse.
		sort(screen, R.id.priceLayout);
		assertEquals("￥6980.00 ￥2680.00 ￥399.00", column(screen, "price1"));
		assertEquals(R.drawable.activity_product_pressed_down, arrow(price));
		sort(screen, R.id.priceLayout);
		assertEquals("￥399.00 ￥2680.00 ￥6980.00", column(screen, "price1"));
		assertEquals(R.drawable.activity_product_pressed_up, arrow(price));
		sort(screen, R.id.priceLayout);
		assertEquals(R.drawable.activity_product_pressed_down, arrow(price));
		TextView sales = screen.findViewById(R.id.saleTextView);
		// Moving to the sales sort starts it at descending, whatever state the price sort was left
		// in.
		sort(screen, R.id.saleLayout);
		assertEquals(R.drawable.activity_product_pressed_down, arrow(sales));
		sort(screen, R.id.saleLayout);
		assertEquals(R.drawable.activity_product_pressed_up, arrow(sales));
	}
}
