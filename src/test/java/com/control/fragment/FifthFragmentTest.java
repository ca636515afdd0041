/*
 * Exercises the more tab's module buttons. Each one either fetches a page address from the shop
 * server and opens WebViewActivity with the title in Info and the address in Info2, or opens
 * another screen. The Shop rule provides the server, and stopping it shows that a cached address
 * is served without a request. Logged-out users are sent to login, and notes needs a username and
 * token in the shared preferences.
 */
package com.control.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnotec.base.MyController;
import com.belnotec.base.WebViewActivity;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.MsgTip;
import com.control.menu.NewsActivity;
import com.control.menu.StoreActivity;
import com.control.registerlogin.LoginActivity;
import com.velravex.activity.R;
import com.velravex.activity.Screens;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Tab 5, more: its modules, the pages they open in WebViewActivity, news and stores. */
@RunWith(RobolectricTestRunner.class)
public class FifthFragmentTest {
	@Rule
	public final Screens.Shop shop = new Screens.Shop();

	/** Taps a module and waits until it starts a screen. */
	private static Intent tap(FifthFragment tab, int module) throws InterruptedException {
		// The click may answer asynchronously after a server request, hence the wait below instead
		// of an immediate read.
		tab.getView().findViewById(module).performClick();
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the short-circuit on next[0]
		// stops the lambda from calling it again once an intent is captured. The one-element array
		// lets the lambda store its result.
		Screens.waitFor(() -> next[0] != null || (next[0] = shadowOf(tab.getActivity()).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void aPageIsFetchedOnceThenTakenFromTheCache() throws Exception {
		FifthFragment tab = Tab.show(FifthFragment.class);
		Intent page = tap(tab, R.id.module1);
		assertEquals("关于我们", page.getStringExtra("Info"));
		assertEquals("http://static.example/pages/aboutus.html", page.getStringExtra("Info2"));
		// The fetched address is cached in the shared preferences under aboutus, and the second
		// tap relies on that.
		assertEquals("http://static.example/pages/aboutus.html", MyController.getShared(tab.getActivity()).getString("aboutus", ""));

		Activity web = Screens.open(WebViewActivity.class, page);
		assertEquals("关于我们", ((TextView) web.findViewById(R.id.titleText)).getText());
		assertEquals("http://static.example/pages/aboutus.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		shop.server.stop(); // the second tap asks nobody
		tab.getView().findViewById(R.id.module1).performClick();
		// Read without any wait: with the server stopped, the intent must already have been
		// started from the cache during the click.
		Intent again = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals("http://static.example/pages/aboutus.html", again.getStringExtra("Info2"));
	}

	@Test
	public void customerSendsALoggedOutUserToLogin() throws Exception {
		FifthFragment tab = Tab.show(FifthFragment.class);
		tab.getView().findViewById(R.id.module4).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(tab.getActivity()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notesOpensWithTheLoginsToken() throws Exception {
		MsgTip[] login = new MsgTip[1];
		// A real login against the Shop server supplies the token; the handler runs on the main
		// looper and stores the reply for the wait below.
		Datalib.getInstance().Login("13800138000", "", "123456", new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				login[0] = (MsgTip) msg.obj;
			}
		});
		Screens.waitFor(() -> login[0] != null);
		FifthFragment tab = Tab.show(FifthFragment.class);
		// commit() writes synchronously, so username and token are in place before module5 is
		// tapped.
		MyController.getShared(tab.getActivity()).edit().putString("username", "13800138000")
				.putString("token", new JSONObject(login[0].msg).getString("token")).commit();
		Intent page = tap(tab, R.id.module5);
		assertEquals("通讯录", page.getStringExtra("Info"));
		assertEquals("http://static.example/pages/notes.html", page.getStringExtra("Info2"));
	}

	@Test
	public void newsAndStoresOpenTheirScreens() throws Exception {
		FifthFragment tab = Tab.show(FifthFragment.class);
		// tap waits for each start in turn, so the second assertion reads the store screen's
		// intent, not the news screen's.
		assertEquals(NewsActivity.class.getName(), tap(tab, R.id.module3).getComponent().getClassName());
		assertEquals(StoreActivity.class.getName(), tap(tab, R.id.module9).getComponent().getClassName());
	}
}
