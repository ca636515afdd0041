/*
 * Checks the member tab's weather card and entry buttons. The Geocoding shadow lets Screens.locate
 * set the device position and city name, and the Shop rule serves the weather. The fragment keeps
 * the last weather JSON under WEATHERINFO in the shared preferences and shows it when the server
 * cannot be reached. Entries need a stored username before they open their screens.
 */
package com.control.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.belnotec.base.MyController;
import com.control.registerlogin.LoginActivity;
import com.control.vipcenter.CollectionActivity;
import com.control.vipcenter.ContactActivity;
import com.control.vipcenter.EditSelfActivity;
import com.control.vipcenter.SettingActivity;
import com.velravex.activity.ControlApplication;
import com.velravex.activity.R;
import com.velravex.activity.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Tab 4, the member centre: the located city's weather and the member entries. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.Geocoding.class)
public class FourthFragmentTest {
	@Rule
	public final Screens.Shop shop = new Screens.Shop();

	private static String text(FourthFragment tab, int id) {
		// Reads a TextView from the tab's own view as a plain string.
		return ((TextView) tab.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void theLocatedCitysWeatherAndAPullForAnother() throws Exception {
		Screens.locate(39.91, 116.40, "北京市");
		FourthFragment tab = Tab.show(FourthFragment.class);
		// The located name ends in 市, but the card is expected to show the city without it.
		Screens.waitFor(() -> text(tab, R.id.city).equals("北京"));
		// Four fields joined with single spaces: temperature range, weather, wind and air.
		assertEquals("12℃~25℃ 晴 北风3级 良", text(tab, R.id.temp) + " " + text(tab, R.id.weather) + " "
				+ text(tab, R.id.wind) + " " + text(tab, R.id.air));
		assertTrue(MyController.getShared(tab.getActivity()).getString(ControlApplication.WEATHERINFO, "").contains("北京"));

		Screens.locate(31.23, 121.47, "上海市");
		// A 1000 px downward pull on the refresh view, followed by 200 ms of main-looper time so
		// delayed refresh work runs before the wait for the new city.
		Tab.pull(tab.getView().findViewById(R.id.fragment_fourth_refreshview), 1000);
		Tab.later(200);
		Screens.waitFor(() -> text(tab, R.id.city).equals("上海"));
		assertEquals("多云", text(tab, R.id.weather));
	}

	@Test
	public void theCachedWeatherShowsWhenTheServiceCannotBeReached() throws Exception {
		// The cached weather is written before the tab opens and the server is then stopped, so
		// the cache is the only source.
		MyController.getShared(RuntimeEnvironment.getApplication()).edit().putString(ControlApplication.WEATHERINFO,
				"{\"city\":\"广州\",\"temp\":\"22℃~30℃\",\"weather\":\"阵雨\",\"wind\":\"南风2级\",\"air\":\"优\",\"date\":\"2024-05-01\",\"img\":\"\"}").commit();
		shop.server.stop();
		FourthFragment tab = Tab.show(FourthFragment.class);
		// Asserted without waiting: the cached card shows as soon as the tab appears, before the
		// failed request's toast.
		assertEquals("阵雨", text(tab, R.id.weather));
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals("广州", text(tab, R.id.city));
	}

	@Test
	public void theEntriesOpenTheMemberScreensAfterALogin() throws Exception {
		FourthFragment tab = Tab.show(FourthFragment.class);
		tab.getView().findViewById(R.id.mycollection).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(tab.getActivity()).getNextStartedActivity().getComponent().getClassName());

		MyController.getShared(tab.getActivity()).edit().putString("username", "13800138000").commit();
		// Parallel arrays: the button at each index must open the screen at the same index.
		int[] ids = { R.id.self, R.id.mycollection, R.id.report, R.id.setting };
		Class<?>[] screens = { EditSelfActivity.class, CollectionActivity.class, ContactActivity.class, SettingActivity.class };
		for (int i = 0; i < ids.length; i++) {
			tab.getView().findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(tab.getActivity()).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
