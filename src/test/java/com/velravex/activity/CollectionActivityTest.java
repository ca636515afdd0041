/*
 * Tests the favourites screen over twelve favourites that setup adds through the service: paging
 * of ten then two, a row opening its product, long-press delete mode with check boxes and select
 * all, deleting the checked rows, and back leaving delete mode before the screen. Setup logs in,
 * then adds items 101 to 112 one at a time, waiting for each reply, so the list order is fixed
 * with the newest, 112, at row 0. The helpers unwrap the XListView's HeaderViewListAdapter and
 * shift positions by one for the pull header.
 */
package com.velravex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belnotec.tools.Datalib;
import com.belnotec.widget.XListView;
import com.control.adapter.CollectionListView;
import com.control.fragment.Tab;
import com.control.product.ProductDetailActivity;
import com.control.vipcenter.CollectionActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** CollectionActivity, opened from the member centre when logged in, over the demo user's 12 favourites (101 first, 112 last). */
public class CollectionActivityTest extends AccountTest {
	private CollectionActivity collection;
	private XListView list;

	@Before
	public void logInAddFavouritesAndOpen() throws Exception {
		logIn(DEMO, "123456");
		AtomicInteger replies = new AtomicInteger();
		// Counts each reply on the main looper; the callback returns true, marking the message as
		// handled.
		Handler count = new Handler(Looper.getMainLooper(), msg -> replies.incrementAndGet() > 0);
		for (int item = 101; item <= 112; item++) {
			// the product screen's favourite call, one after another so that the order is known
			Datalib.getInstance().AddFavorite(null, DEMO, "sell", String.valueOf(item), prefs().getString("token", ""), count);
			// done is the reply count expected after this item, e.g. 1 after 101 and 12 after 112.
			int done = item - 100;
			Screens.waitFor(() -> replies.get() == done);
		}
		collection = open(CollectionActivity.class);
		list = (XListView) collection.findViewById(R.id.activity_collection_listview);
		Screens.waitFor(() -> rows().getCount() > 0);
	}

	private ListAdapter rows() {
		// XListView wraps its adapter to add header and footer, and the wrapped one holds only the
		// favourites.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private CollectionListView row(int index) {
		return (CollectionListView) rows().getItem(index);
	}

	/** The row's checkbox as the list shows it. */
	private CheckBox box(int index) {
		// A fresh view each time, so the box shows the adapter's state for that row.
		return (CheckBox) rows().getView(index, null, list).findViewById(R.id.item_cb);
	}

	/** A tap on the row at that index (the pull header is the list's first position). */
	private void tap(int index) {
		list.performItemClick(null, index + 1, index + 1);
	}

	/** A finger held on the row past the long-press timeout, then lifted. */
	private void longPress(int index) {
		// Child indexes count from the first visible position, and the +1 skips the header.
		View row = list.getChildAt(index + 1 - list.getFirstVisiblePosition());
		// The touch lands at x 10 and the row's vertical centre.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Holding twice the system long-press timeout makes sure the press counts as long before
		// the finger lifts.
		Tab.later(2 * ViewConfiguration.getLongPressTimeout());
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		Tab.later(100);
	}

	private boolean inDeleteMode() {
		return collection.findViewById(R.id.main_delete_rl).getVisibility() == View.VISIBLE;
	}

	@Test
	public void favouritesArePagedAndARowOpensItsProduct() throws Exception {
		// The first page holds ten, newest first.
		assertEquals(10, rows().getCount());
		assertEquals("112", row(0).getItemid());
		// The footer's clickable view is the parent of its content view. One click loads the last
		// two, and a second one only toasts and leaves twelve.
		View footer = (View) collection.findViewById(R.id.xlistview_footer_content).getParent();
		footer.performClick();
		Screens.waitFor(() -> rows().getCount() == 12);
		assertEquals("101", row(11).getItemid());
		footer.performClick();
		Screens.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows().getCount());

		// Row 11 is the oldest favourite, 101.
		tap(11);
		Intent product = shadowOf(collection).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("101", product.getStringExtra("Info"));
	}

	@Test
	public void longPressEntersDeleteModeWhereTapsCheckAndSelectAllToggles() throws Exception {
		// A long press enters delete mode and checks the pressed row; the other rows show
		// unchecked boxes.
		longPress(1);
		assertTrue(inDeleteMode());
		assertTrue(box(1).isChecked());
		assertEquals(View.VISIBLE, box(0).getVisibility());
		assertFalse(box(0).isChecked());
		// In delete mode a tap toggles the box and starts nothing.
		tap(0);
		assertTrue(box(0).isChecked());
		assertNull(shadowOf(collection).getNextStartedActivity());

		TextView selectAll = (TextView) collection.findViewById(R.id.tv_select_all);
		// Select all checks every row and swaps its label; the next click clears them all, and
		// delete mode stays on.
		selectAll.performClick();
		assertEquals("清空全选", selectAll.getText().toString());
		for (int i = 0; i < rows().getCount(); i++) assertTrue(box(i).isChecked());
		selectAll.performClick();
		assertEquals("全部选中", selectAll.getText().toString());
		for (int i = 0; i < rows().getCount(); i++) assertFalse(box(i).isChecked());
		assertTrue(inDeleteMode());
	}

	@Test
	public void deleteRemovesTheCheckedOnesOnTheServerAndReloads() throws Exception {
		// Rows 0 and 2, items 112 and 110, are checked, so after the delete the reload starts 111,
		// 109.
		longPress(0);
		tap(2);
		collection.findViewById(R.id.main_delete_rl).performClick();
		assertFalse(inDeleteMode());
		Screens.waitFor(() -> rows().getCount() == 10 && "111".equals(row(0).getItemid()));
		assertEquals("109", row(1).getItemid());
	}

	@Test
	public void backLeavesDeleteModeBeforeTheScreen() throws Exception {
		longPress(0);
		// The first back only leaves delete mode and hides the boxes, so a tap opens a product
		// again; the second back closes the screen.
		pressBack();
		assertFalse(inDeleteMode());
		assertEquals(View.GONE, box(0).getVisibility());
		assertFalse(collection.isFinishing());
		tap(0);
		assertEquals("112", shadowOf(collection).getNextStartedActivity().getStringExtra("Info"));
		pressBack();
		assertTrue(collection.isFinishing());
	}

	private void pressBack() throws InterruptedException {
		// Both down and up are sent because back is acted on at key up; the idle then runs the
		// work it posts.
		collection.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		collection.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Screens.idle(0);
	}
}
