/*
 * Covers ClassificationActivity, which fills a parent list and a child grid from the category tree
 * cached in shared preferences, and SearchActivity, whose suggestions, keyboard search and saved
 * history each lead to ProductActivity. rows builds each item through its adapter's getView and
 * joins one text view, so assertions compare what a user would read. The tree test first opens the
 * screen with nothing cached, then caches the tree through MyController.getCacheData and opens it
 * again. The history is kept as a JSON array string under "SearchActivity_keyword".
 */
package com.velravex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotec.base.MyController;
import com.belnotec.widget.ClearEditText;
import com.control.product.ProductActivity;

import org.json.JSONArray;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The category tree (from the cached catFileInfo) and the search screen with its history. */
@RunWith(RobolectricTestRunner.class)
public class ClassificationSearchTest {
	/**
	 * A static ClassRule, so one Shop serves the whole class.
	 */
	@ClassRule
	public static final Screens.Shop shop = new Screens.Shop();

	/** The texts of a list's rows, as its adapter shows them. */
	private static String rows(AdapterView<?> list, int textId) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// With a null convertView each call inflates a new row, so the text comes from the
			// adapter's current data.
			s.append(' ').append(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText());
		}
		return s.toString().trim();
	}

	@Test
	public void treeFromTheCacheOpensProductsOfAChild() throws Exception {
		// opened before the tree is cached, the screen shows no categories
		assertEquals(0, Screens.open(ClassificationActivity.class, new Intent()).<ListView>findViewById(R.id.classification_listview).getCount());
		// the tree the start caches (WelcomeActivity calls getCacheData)
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		// Any activity will do as the context here.
		MyController.getCacheData(any, false);
		// Waits until the tree has been written under CATFILEINFO.
		Screens.waitFor(() -> MyController.getShared(any).contains(ControlApplication.CATFILEINFO));
		ClassificationActivity screen = Screens.open(ClassificationActivity.class, new Intent());
		ListView left = screen.findViewById(R.id.classification_listview);
		AdapterView<?> grid = screen.findViewById(R.id.classification_gridview);
		// The first parent is selected at first, so the grid shows its children.
		assertEquals("家具 灯具 智能家居", rows(left, R.id.text));
		assertEquals("沙发 床 餐桌", rows(grid, R.id.text));
		// Position 1 selects the second parent, and child 1 of its grid opens products with catid
		// 22.
		left.performItemClick(null, 1, 1);
		assertEquals("吊灯 台灯", rows(grid, R.id.text));
		grid.performItemClick(null, 1, 1);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("22", next.getStringExtra("catid"));
		screen.findViewById(R.id.toSearch).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void suggestionOpensItsProductsAndIsSavedOnce() throws Exception {
		SearchActivity screen = Screens.open(SearchActivity.class, new Intent());
		ClearEditText box = screen.findViewById(R.id.keyword);
		ListView suggestions = screen.findViewById(R.id.activity_search_info_listview);
		// The second edit comes before the first reply, so two requests are in flight.
		box.setText("沙");
		box.setText("沙发"); // typed on before the first answer: only the answer for the box's text shows
		Screens.waitFor(() -> suggestions.getAdapter().getCount() > 0);
		// The extra 500 ms lets a late reply for the first text arrive, so the check below would
		// catch a stale list.
		Screens.idle(500);
		assertEquals("沙发", rows(suggestions, R.id.title));
		// The history view is hidden while suggestions show and comes back once the box is
		// emptied.
		assertEquals(View.GONE, screen.findViewById(R.id.search_view).getVisibility());
		suggestions.performItemClick(null, 0, 0);
		assertEquals("11", shadowOf(screen).getNextStartedActivity().getStringExtra("catid"));
		// A second tap on the same suggestion still leaves a single entry in the history.
		suggestions.performItemClick(null, 0, 0);
		assertEquals(1, new JSONArray(MyController.getShared(screen).getString("SearchActivity_keyword", "")).length());
		box.setText("");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.search_view).getVisibility());

		// the history shows on the next visit and opens the same category
		SearchActivity again = Screens.open(SearchActivity.class, new Intent());
		ListView history = again.findViewById(R.id.activity_search_listview);
		assertEquals("沙发", rows(history, R.id.title));
		history.performItemClick(null, 0, 0);
		assertEquals("11", shadowOf(again).getNextStartedActivity().getStringExtra("catid"));
	}

	@Test
	public void keyboardSearchOpensProductsWithTheKeyword() throws Exception {
		SearchActivity screen = Screens.open(SearchActivity.class, new Intent());
		ClearEditText box = screen.findViewById(R.id.keyword);
		box.setText("沙发");
		// The search key opens ProductActivity with the typed keyword in place of a catid.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("沙发", next.getStringExtra("keyword"));
	}

	@Test
	public void deleteAllEmptiesTheHistoryAndCancelCloses() throws Exception {
		// Seeds a history of one entry before the screen opens.
		MyController.getShared(Robolectric.buildActivity(Activity.class).get()).edit()
				.putString("SearchActivity_keyword", "[{\"itemid\":\"21\",\"catname\":\"吊灯\"}]").commit();
		SearchActivity screen = Screens.open(SearchActivity.class, new Intent());
		ListView history = screen.findViewById(R.id.activity_search_listview);
		assertEquals("吊灯", rows(history, R.id.title));
		screen.findViewById(R.id.delete_all).performClick();
		assertEquals(0, history.getAdapter().getCount());
		// Deleting all stores an empty string; the key is not removed, or the null default would
		// come back.
		assertEquals("", MyController.getShared(screen).getString("SearchActivity_keyword", null));
		screen.findViewById(R.id.cancel).performClick();
		assertTrue(screen.isFinishing());
	}
}
