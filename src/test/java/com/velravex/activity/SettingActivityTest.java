package com.velravex.activity;

import static com.velravex.activity.LoginActivityTest.DEMO;
import static com.velravex.activity.LoginActivityTest.popup;
import static com.velravex.activity.LoginActivityTest.prefs;
import static com.velravex.activity.LoginActivityTest.type;
import static com.velravex.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.control.registerlogin.ChangepasswordActivity;
import com.control.registerlogin.LoginActivity;
import com.control.vipcenter.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopws.ShopServer;

/** SettingActivity, opened from the member centre when logged in: changing the password and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private ShopServer server;
	private SettingActivity setting;

	@Before
	public void logInAndOpenSetting() throws Exception {
		server = ShopServer.start();
		LoginActivityTest.logIn(DEMO, "123456");
		prefs().edit().putString("logininfo", "{\"username\":\"" + DEMO + "\"}").putString("aboutus", "http://static.example/page/aboutus.html").commit();
		setting = Screens.open(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("Info", ""));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private ChangepasswordActivity openChangePassword() throws Exception {
		setting.findViewById(R.id.changepassword).performClick();
		ChangepasswordActivity change = (ChangepasswordActivity) Screens.follow(setting);
		assertEquals("修改密码", ((TextView) change.findViewById(R.id.titleText)).getText().toString());
		type(change, R.id.mobile, DEMO);
		change.findViewById(R.id.getcode).performClick();
		waitFor(() -> "获取成功，请稍等".equals(ShadowToast.getTextOfLatestToast()));
		return change;
	}

	@Test
	public void changedPasswordClearsTheLoginAndOpensLogin() throws Exception {
		ChangepasswordActivity change = openChangePassword();
		type(change, R.id.code, server.smsCode(DEMO));
		type(change, R.id.password, "654321");
		type(change, R.id.checkpassword, "654321");
		change.findViewById(R.id.submit).performClick();
		waitFor(change::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", prefs().getString("username", "x") + prefs().getString("token", "x") + prefs().getString("logininfo", "x"));
		assertFalse(ControlApplication.LoginStatus);
		LoginActivityTest.logIn(DEMO, "654321");
		assertEquals(DEMO, prefs().getString("username", ""));
	}

	@Test
	public void changePasswordRefusesAnEmptyFieldAndAWrongCode() throws Exception {
		ChangepasswordActivity change = openChangePassword();
		change.findViewById(R.id.submit).performClick();
		assertEquals("请输入验证码", popup());
		type(change, R.id.code, "000000".equals(server.smsCode(DEMO)) ? "111111" : "000000");
		type(change, R.id.password, "654321");
		change.findViewById(R.id.submit).performClick();
		assertEquals("请输入确认密码", popup());
		type(change, R.id.checkpassword, "654321");
		change.findViewById(R.id.submit).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());
		assertEquals(DEMO, prefs().getString("username", ""));
	}

	@Test
	public void logoutAfterTheDialogClearsTheLoginAndPages() throws Exception {
		setting.findViewById(R.id.logout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定注销登录吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		LoginActivityTest.idle(500);
		assertEquals(DEMO, prefs().getString("username", ""));

		setting.findViewById(R.id.logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(setting::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", prefs().getString("username", "x") + prefs().getString("token", "x") + prefs().getString("logininfo", "x") + prefs().getString("aboutus", "x"));
		assertFalse(ControlApplication.LoginStatus);
	}
}
