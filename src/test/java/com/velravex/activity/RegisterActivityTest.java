/*
 * Each test opens login, taps its register link and follows to RegisterActivity, with real
 * CountDownTimers on for the test. sendCode types a mobile, taps get-code and waits for any toast;
 * callers then check its text. The tests cover refusing a short mobile, the button's 60-second
 * lock, registering with the code the server holds, which logs in, and a wrong code.
 */
package com.velravex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import java.time.Duration;

import com.control.registerlogin.LoginActivity;
import com.control.registerlogin.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** RegisterActivity as the login screen's link opens it: the SMS code and its countdown, registering. */
public class RegisterActivityTest extends AccountTest {
	private static final String MOBILE = "13900139000";
	private RegisterActivity register;

	@Before
	public void openRegister() throws Exception {
		// Real CountDownTimers let the button's countdown advance as idleFor moves the main
		// looper's clock; the @After method clears the property again.
		System.setProperty("robolectric.useRealCountDownTimer", "true");
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.register).performClick();
		register = (RegisterActivity) Screens.follow(login); // the link closes login
	}

	@After
	public void fakeCountDownTimers() {
		System.clearProperty("robolectric.useRealCountDownTimer");
	}

	private void sendCode(String mobile) throws InterruptedException {
		type(register, R.id.mobile, mobile);
		register.findViewById(R.id.getcode).performClick();
		// Any toast counts as the answer, and the wait fails after 10 s (500 rounds of 20 ms) if
		// none appears.
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void codeIsSentOnlyForAnElevenCharacterMobile() throws Exception {
		sendCode("1390013900");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// A 10-digit number fails the eleven-character check, so the server holds no code for it.
		assertNull(shop.server.smsCode("1390013900"));
	}

	@Test
	public void sentCodeLocksTheButtonFor60Seconds() throws Exception {
		sendCode(MOBILE);
		assertEquals("获取成功，请稍等", ShadowToast.getTextOfLatestToast());
		Button getcode = (Button) register.findViewById(R.id.getcode);
		// After 1000 ms the label reads 59 seconds and the button is locked. 59500 ms more makes
		// 60500 ms in all, past 60 s, which restores the label and clickability.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("获取验证码(59秒)", getcode.getText().toString());
		assertFalse(getcode.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(59500));
		assertEquals("获取验证码", getcode.getText().toString());
		assertTrue(getcode.isClickable());
	}

	@Test
	public void registeringWithThePrintedCodeLogsIn() throws Exception {
		sendCode(MOBILE);
		// The code typed is the one the server recorded for this mobile.
		type(register, R.id.code, shop.server.smsCode(MOBILE));
		type(register, R.id.password, "abc123");
		register.findViewById(R.id.register).performClick();
		Screens.waitFor(register::isFinishing);
		assertEquals(MOBILE, prefs().getString("username", ""));
		assertEquals(32, prefs().getString("token", "").length());
		assertTrue(ControlApplication.LoginStatus);
		Screens.waitFor(() -> ControlApplication.isInit);
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		sendCode(MOBILE);
		// The code chosen can never match: 000000, unless that is the server's code, in which case
		// 111111.
		type(register, R.id.code, "000000".equals(shop.server.smsCode(MOBILE)) ? "111111" : "000000");
		type(register, R.id.password, "abc123");
		register.findViewById(R.id.register).performClick();
		Screens.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		Screens.idle(1000);
		assertFalse(register.isFinishing());
		assertEquals("", prefs().getString("username", ""));
	}
}
