/*
 * Covers the message-centre tab and the detail screen it opens. messages waits until the list
 * adapter holds more than the pull header and footer. row maps an adapter position to the visible
 * child, and mark reads which drawable resource a row's read mark was built from. The tests check
 * row text, date headers, read marks after a refresh, paging past the end, and a detail screen
 * opened with the Info and Info2 extras that PushService's notifications carry.
 */
package com.control.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belnotec.base.WebViewActivity;
import com.velravex.activity.InfoCenterDetailActivity;
import com.velravex.activity.R;
import com.velravex.activity.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Tab 2, the message centre, and the message it opens. */
@RunWith(RobolectricTestRunner.class)
public class SecondFragmentTest {
	@Rule
	public final Screens.Shop shop = new Screens.Shop();

	private static ListView messages(SecondFragment tab) throws InterruptedException {
		ListView list = (ListView) tab.getView().findViewById(R.id.fragment_vipcenter_listview);
		// The header and footer always count, so more than 2 means at least one message row has
		// arrived.
		Screens.waitFor(() -> list.getAdapter().getCount() > 2);
		// 50 ms of main-looper time lets the list lay out its rows before callers read children.
		Tab.later(50);
		return list;
	}

	/** The row of a message (position 1 is the first: the pull header is row 0). */
	private static View row(ListView list, int position) {
		// getChildAt indexes visible children only, so the first visible position is subtracted;
		// with nothing scrolled, position 1 is child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The read mark's drawable. */
	private static int mark(ListView list, int position) {
		// Robolectric's drawable shadow records the resource id the drawable was created from.
		return shadowOf(((ImageView) row(list, position).findViewById(R.id.isread)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheMessagesAndOpensOne() throws Exception {
		SecondFragment tab = Tab.show(SecondFragment.class);
		ListView list = messages(tab);
		String texts = Screens.texts(tab.getActivity());
		assertTrue(texts, texts.contains("五一活动通知 | 五一期间全场满三千减三百，欢迎到店选购。 | 09:30"));
		assertTrue(texts, texts.contains("2024-04-29"));

		// Position 1, the first message, is 401 in the served data.
		list.performItemClick(row(list, 1), 1, 0);
		Intent open = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals("401", open.getStringExtra("Info"));
		InfoCenterDetailActivity detail = Screens.open(InfoCenterDetailActivity.class, open);
		Screens.waitFor(() -> Screens.texts(detail).contains("查看更多"));
		assertTrue(Screens.texts(detail).contains("五一期间全场满三千减三百"));
		assertEquals(View.GONE, detail.findViewById(R.id.look).getVisibility());

		// The clickable text sits inside the text3 container, so it is looked up there.
		detail.findViewById(R.id.text3).findViewById(R.id.textview3).performClick();
		Activity page = Screens.follow(detail);
		assertTrue(page instanceof WebViewActivity);
		assertEquals("http://static.example/pages/activity.html",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void aDateHeaderOnlyWhereTheDateChanges() throws Exception {
		ListView list = messages(Tab.show(SecondFragment.class));
		// 401 on 04-29, then 402 and 404 both on 04-20
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.dateLayout).getVisibility());
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.dateLayout).getVisibility());
		assertEquals(View.GONE, row(list, 3).findViewById(R.id.dateLayout).getVisibility());
	}

	@Test
	public void aReadMessageIsMarkedAfterARefresh() throws Exception {
		SecondFragment tab = Tab.show(SecondFragment.class);
		ListView list = messages(tab);
		// An unread message starts with the pressed drawable.
		assertEquals(R.drawable.vipcenter_message_pressed, mark(list, 1));

		list.performItemClick(row(list, 1), 1, 0);
		InfoCenterDetailActivity detail = (InfoCenterDetailActivity) Screens.follow(tab.getActivity());
		Screens.waitFor(() -> Screens.texts(detail).contains("五一活动通知"));

		// After the pull, the second messages call waits for rows again before reading them.
		Tab.pull(list, 1000);
		list = messages(tab);
		// The adapter count minus header and footer is still the three messages 401, 402 and 404.
		assertEquals(3, list.getAdapter().getCount() - 2);
		// Once 401 has been opened, its row carries the normal drawable.
		assertEquals(R.drawable.vipcenter_message_normal, mark(list, 1));
	}

	@Test
	public void loadMorePastTheLastPageKeepsTheRows() throws Exception {
		SecondFragment tab = Tab.show(SecondFragment.class);
		ListView list = messages(tab);
		((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		Screens.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		// Loading past the last page leaves the three rows in place.
		assertEquals(3, list.getAdapter().getCount() - 2);
	}

	@Test
	public void aMessageWithAnOrderShowsLook() throws Exception {
		// opened as a push opens it: Info the message id, Info2 its url
		InfoCenterDetailActivity detail = Screens.open(InfoCenterDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				InfoCenterDetailActivity.class).putExtra("Info", "403").putExtra("Info2", ""));
		// The look button becomes visible only after the message loads, so the test waits for it;
		// the more link stays absent for this message.
		Screens.waitFor(() -> detail.findViewById(R.id.look).getVisibility() == View.VISIBLE);
		assertFalse(Screens.texts(detail).contains("查看更多"));
	}
}
