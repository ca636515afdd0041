/*
 * Robolectric tests of where the launcher screen goes once its splash ends. Each test builds
 * WelcomeActivity through launch(), then reads the activity it started from its shadow. With no
 * stored "count" it goes to the guide pager, and clicking the guide's page at index 2 opens the
 * home page and stores count 1. A seeded count of 1 sends it straight home. With no active network
 * it shows a dialog whose positive button opens the wireless settings for a result.
 */
package com.velravex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.belnotec.base.MyController;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The start's routing: WelcomeActivity waits out its splash, then opens the guide, home or the network prompt. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	@ClassRule
	public static final Screens.Shop shop = new Screens.Shop();

	/** Launches the app's launcher screen and waits out its 2.5 s splash. */
	static WelcomeActivity launch() throws InterruptedException {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// 2700 ms covers the 2500 ms splash with 200 ms to spare, so the screen has already moved
		// on when the test looks.
		Screens.idle(2700);
		return welcome;
	}

	@Test
	public void firstRunOpensTheGuideWhoseLastPageGoesHome() throws Exception {
		WelcomeActivity welcome = launch();
		assertTrue(welcome.isFinishing());
		PagesActivity guide = (PagesActivity) Screens.follow(welcome);
		ViewPager pager = guide.findViewById(R.id.whatsnew_viewpager);
		// The test treats index 2 as the guide's last page.
		pager.setCurrentItem(2);
		// This runs the queued main-looper work so the pager has settled on item 2 before its
		// focused child is clicked.
		Screens.idle(0);
		pager.getFocusedChild().performClick();
		assertEquals(HomepageActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// The guide leaves count at 1, the value laterRunGoesHome seeds to skip the guide.
		assertEquals(1, MyController.getShared(guide).getInt("count", 0));
	}

	@Test
	public void laterRunGoesHome() throws Exception {
		// This is written and committed before launch so WelcomeActivity already sees the app as
		// run once.
		MyController.getShared(RuntimeEnvironment.getApplication()).edit().putInt("count", 1).commit();
		Intent next = shadowOf(launch()).getNextStartedActivity();
		assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(ShadowLog.getLogsForTag("stetho").isEmpty()); // no debug inspector outside a debuggable build
	}

	@Test
	public void noNetworkAsksToOpenTheSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, ConnectivityManager reports no connection, which makes the
		// screen show its prompt.
		shadowOf(cm).setActiveNetworkInfo(null);
		WelcomeActivity welcome = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// This runs what the click queued, so the started settings screen is recorded on the
		// shadow.
		Screens.idle(0);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(welcome).getNextStartedActivityForResult().intent.getAction());
	}
}
