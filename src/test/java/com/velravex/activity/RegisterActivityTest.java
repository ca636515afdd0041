package com.velravex.activity;

import static com.velravex.activity.LoginActivityTest.idle;
import static com.velravex.activity.LoginActivityTest.prefs;
import static com.velravex.activity.LoginActivityTest.type;
import static com.velravex.activity.LoginActivityTest.waitFor;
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
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopws.ShopServer;

/** RegisterActivity as the login screen's link opens it: the SMS code and its countdown, registering. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private static final String MOBILE = "13900139000";
	private ShopServer server;
	private LoginActivity login;
	private RegisterActivity register;

	@Before
	public void openRegister() throws Exception {
		server = ShopServer.start();
		System.setProperty("robolectric.useRealCountDownTimer", "true");
		ControlApplication.LoginStatus = false;
		ControlApplication.isInit = false;
		login = LoginActivityTest.openLogin();
		login.findViewById(R.id.register).performClick();
		register = (RegisterActivity) Screens.follow(login); // the link closes login
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Moves the main looper's clock on, with no real wait (nothing runs on other threads meanwhile). */
	private static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void sendCode(String mobile) throws InterruptedException {
		type(register, R.id.mobile, mobile);
		register.findViewById(R.id.getcode).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void codeIsSentOnlyForAnElevenCharacterMobile() throws Exception {
		sendCode("1390013900");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(server.smsCode("1390013900"));
	}

	@Test
	public void sentCodeLocksTheButtonFor60Seconds() throws Exception {
		sendCode(MOBILE);
		assertEquals("获取成功，请稍等", ShadowToast.getTextOfLatestToast());
		Button getcode = (Button) register.findViewById(R.id.getcode);
		later(1000);
		assertEquals("获取验证码(59秒)", getcode.getText().toString());
		assertFalse(getcode.isClickable());
		later(59500);
		assertEquals("获取验证码", getcode.getText().toString());
		assertTrue(getcode.isClickable());
	}

	@Test
	public void registeringWithThePrintedCodeLogsInAndClosesLoginAndRegister() throws Exception {
		sendCode(MOBILE);
		type(register, R.id.code, server.smsCode(MOBILE));
		type(register, R.id.password, "abc123");
		register.findViewById(R.id.register).performClick();
		waitFor(register::isFinishing);
		assertEquals(MOBILE, prefs().getString("username", ""));
		assertEquals(32, prefs().getString("token", "").length());
		assertTrue(ControlApplication.LoginStatus);
		waitFor(() -> ControlApplication.isInit);
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		sendCode(MOBILE);
		type(register, R.id.code, "000000".equals(server.smsCode(MOBILE)) ? "111111" : "000000");
		type(register, R.id.password, "abc123");
		register.findViewById(R.id.register).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		idle(1000);
		assertFalse(register.isFinishing());
		assertEquals("", prefs().getString("username", ""));
	}
}
