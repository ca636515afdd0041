package com.velravex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.belnotec.base.MyController;
import com.belnotec.base.WebViewActivity;
import com.control.registerlogin.ChangepasswordActivity;
import com.control.registerlogin.LoginActivity;
import com.control.registerlogin.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopws.ShopServer;

/** LoginActivity as the member centre opens it: the refused fields, a good and a wrong login, terms and links. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	static final String DEMO = "13800138000";
	private ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopServer.start();
		ControlApplication.LoginStatus = false;
		ControlApplication.isInit = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static SharedPreferences prefs() {
		return MyController.getShared(RuntimeEnvironment.getApplication());
	}

	/** LoginActivity as WcIntent.startActivity(activity, LoginActivity.class) starts it. */
	static LoginActivity openLogin() {
		return Screens.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("Info", ""));
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Logs in through the login screen, as a user does; returns once it has closed. */
	static LoginActivity logIn(String account, String password) throws InterruptedException {
		LoginActivity login = openLogin();
		type(login, R.id.account, account);
		type(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		return login;
	}

	/** Like Screens.waitFor, but the main looper's clock moves on with real time, so delayed posts run as on a phone. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Runs the main looper for that real time, its clock moving on with it. */
	static void idle(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The text of the Decidenull popup shown last, or null when none shows. */
	static String popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup == null || !popup.isShowing() ? null : ((TextView) popup.getContentView().findViewById(R.id.decidenull_popupwindow_text)).getText().toString();
	}

	@Test
	public void emptyAccountOrPasswordIsRefusedAtItsField() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入账号", popup());
		assertTrue(login.findViewById(R.id.account).isFocused());
		type(login, R.id.account, DEMO);
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入密码", popup());
		idle(1200);
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goodLoginStoresTheLoginClosesAndConnectsTheChat() throws Exception {
		logIn(DEMO, "123456");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(DEMO, prefs().getString("username", ""));
		assertEquals(32, prefs().getString("token", "").length());
		assertTrue(ControlApplication.LoginStatus);
		waitFor(() -> ControlApplication.isInit);
		assertTrue(prefs().getString("rytoken", "").startsWith("rc-"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = openLogin();
		type(login, R.id.account, DEMO);
		type(login, R.id.password, "654321");
		login.findViewById(R.id.login).performClick();
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		idle(1000);
		assertFalse(login.isFinishing());
		assertEquals("", prefs().getString("token", ""));
	}

	@Test
	public void termsOpenInTheWebView() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.rule).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Activity terms = Screens.follow(login);
		assertTrue(terms instanceof WebViewActivity);
		assertEquals("使用条款", terms.getIntent().getStringExtra("Info"));
		assertTrue(terms.getIntent().getStringExtra("Info2").startsWith("http://"));
	}

	@Test
	public void linksOpenFindPasswordAndRegister() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.findbackpassword).performClick();
		Intent find = shadowOf(login).getNextStartedActivity();
		assertEquals(ChangepasswordActivity.class.getName(), find.getComponent().getClassName());
		assertEquals("找回密码", find.getStringExtra("Info"));
		login.findViewById(R.id.register).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}
}
