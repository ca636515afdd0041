/*
 * Exercises LoginActivity through AccountTest's open, type, popup and logIn helpers. An empty
 * account, then an empty password, is refused at its field by a popup before any request. A good
 * login stores the username and a 32-character token and sets LoginStatus, then isInit with a chat
 * token starting with rc-. A wrong password shows the server's message and stores no token. The
 * last tests check the screens that the terms, find-password and register taps start.
 */
package com.velravex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belnotec.base.WebViewActivity;
import com.control.registerlogin.ChangepasswordActivity;
import com.control.registerlogin.LoginActivity;
import com.control.registerlogin.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity as the member centre opens it: the refused fields, a good and a wrong login, terms and links. */
public class LoginActivityTest extends AccountTest {

	@Test
	public void emptyAccountOrPasswordIsRefusedAtItsField() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入账号", popup());
		// Focus moves to the empty account field so the user can type there at once.
		assertTrue(login.findViewById(R.id.account).isFocused());
		type(login, R.id.account, DEMO);
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入密码", popup());
		// After 1.2 s there is still no progress dialog and no toast, which shows the refused form
		// never sent a request.
		Screens.idle(1200);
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
		Screens.waitFor(() -> ControlApplication.isInit);
		assertTrue(prefs().getString("rytoken", "").startsWith("rc-"));
		// Every log line of the run is scanned so that the password never appears in the logs.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("123456"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.account, DEMO);
		type(login, R.id.password, "654321");
		login.findViewById(R.id.login).performClick();
		Screens.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		Screens.idle(1000);
		// The screen stays open and the token stays empty, so a refused login leaves no stored
		// login behind.
		assertFalse(login.isFinishing());
		assertEquals("", prefs().getString("token", ""));
	}

	@Test
	public void termsOpenInTheWebView() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.rule).performClick();
		Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// The terms page is started for a result with request code 273.
		assertEquals(273, shadowOf(login).getNextStartedActivityForResult().requestCode);
		Activity terms = Screens.follow(login);
		assertTrue(terms instanceof WebViewActivity);
		assertEquals("使用条款", terms.getIntent().getStringExtra("Info"));
		assertTrue(terms.getIntent().getStringExtra("Info2").startsWith("http://"));
	}

	@Test
	public void linksOpenFindPasswordAndRegister() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.findbackpassword).performClick();
		Intent find = shadowOf(login).getNextStartedActivity();
		assertEquals(ChangepasswordActivity.class.getName(), find.getComponent().getClassName());
		assertEquals("找回密码", find.getStringExtra("Info"));
		login.findViewById(R.id.register).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The register link also closes login, which RegisterActivityTest relies on when it
		// follows the link.
		assertTrue(login.isFinishing());
	}
}
