package shopws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belnotec.tools.Datalib;
import com.belnotec.tools.MsgTip;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The replacement web service's rules, as the app reads them through Datalib and the ksoap2 stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebServiceTest {

	private static final String DEMO = "13800138000"; // the data file's account, password 123456

	private ShopServer server;

	interface Call {
		void send(Handler handler);
	}

	@Before
	public void start() throws Exception {
		server = ShopServer.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Makes the Datalib call with a main-looper Handler and waits for its MsgTip. */
	private static MsgTip await(Call call) throws InterruptedException {
		final MsgTip[] got = new MsgTip[1];
		call.send(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = (MsgTip) msg.obj;
			}
		});
		for (int i = 0; got[0] == null && i < 500; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertNotNull("no answer from the web service", got[0]);
		assertEquals("answered, not a network failure: " + got[0].msg, 1, got[0].code);
		return got[0];
	}

	private static String token() throws Exception {
		MsgTip login = await(h -> Datalib.getInstance().Login(DEMO, "dev-1", "123456", h));
		return new JSONObject(login.msg).getString("token");
	}

	private static MsgTip goods(String priceSort, String page) throws Exception {
		return await(h -> Datalib.getInstance().Lists("goodsInfo", "", "", "", priceSort, "", page, "", 0.0, 0.0, h));
	}

	// ---- accounts ----

	@Test
	public void loginWithAWrongPasswordIsRefused() throws Exception {
		MsgTip wrong = await(h -> Datalib.getInstance().Login(DEMO, "dev-1", "654321", h));
		assertEquals(0, wrong.flag);
		assertEquals("密码错误", wrong.msg);
		assertEquals(DEMO, new JSONObject(await(h -> Datalib.getInstance().Login(DEMO, "dev-1", "123456", h)).msg).getString("username"));
	}

	@Test
	public void registerNeedsThePrintedSmsCode() throws Exception {
		final String mobile = "13900000002";
		assertEquals(1, await(h -> Datalib.getInstance().Sms(null, mobile, h)).flag);
		MsgTip wrong = await(h -> Datalib.getInstance().Register(null, mobile, "abcdef", "pw", "dev-2", h));
		assertEquals(0, wrong.flag);
		assertEquals("验证码错误", wrong.msg);
		MsgTip right = await(h -> Datalib.getInstance().Register(null, mobile, server.smsCode(mobile), "pw", "dev-2", h));
		assertEquals(1, right.flag);
		assertEquals(mobile, new JSONObject(right.msg).getString("username"));
	}

	// ---- favourites ----

	@Test
	public void addFavoriteTogglesTheFavourite() throws Exception {
		final String token = token();
		assertEquals("收藏成功", await(h -> Datalib.getInstance().AddFavorite(null, DEMO, "sell", "101", token, h)).msg);
		assertEquals("1", new JSONObject(await(h -> Datalib.getInstance().Details(DEMO, "goodsInfo", "101", h)).msg).getString("isFavorite"));
		assertEquals("已取消收藏", await(h -> Datalib.getInstance().AddFavorite(null, DEMO, "sell", "101", token, h)).msg);
		assertEquals("0", new JSONObject(await(h -> Datalib.getInstance().Details(DEMO, "goodsInfo", "101", h)).msg).getString("isFavorite"));
	}

	// ---- lists ----

	@Test
	public void pagingPastTheLastPageGivesFlag0() throws Exception {
		MsgTip last = goods("", "2");
		assertEquals(1, last.flag);
		assertEquals(2, new JSONArray(last.msg).length()); // 12 goods, 10 a page
		assertEquals(0, goods("", "3").flag);
	}

	@Test
	public void goodsAreSortedByPrice() throws Exception {
		for (String order : new String[] { "asc", "desc" }) {
			JSONArray rows = new JSONArray(goods(order, "1").msg);
			for (int i = 1; i < rows.length(); i++) {
				double before = rows.getJSONObject(i - 1).getDouble("price1"), now = rows.getJSONObject(i).getDouble("price1");
				assertTrue(order + " at row " + i, order.equals("asc") ? before <= now : before >= now);
			}
		}
	}

	@Test
	public void storesComeNearestFirst() throws Exception {
		// beside the Haidian store in Beijing
		JSONArray rows = new JSONArray(await(h -> Datalib.getInstance().Lists("storeInfo", "", "", "", "", "", "1", "", 116.32, 39.98, h)).msg);
		assertEquals("302", rows.getJSONObject(0).getString("itemid"));
		for (int i = 1; i < rows.length(); i++) {
			assertTrue("row " + i, meters(rows.getJSONObject(i - 1).getString("distance")) <= meters(rows.getJSONObject(i).getString("distance")));
		}
	}

	private static double meters(String distance) {
		return distance.endsWith("km") ? Double.parseDouble(distance.replace("km", "")) * 1000 : Double.parseDouble(distance.replace("m", ""));
	}
}
