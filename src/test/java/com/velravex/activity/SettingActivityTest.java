/*
 * Robolectric tests of the settings screen for a logged-in demo account. Each test first logs in,
 * stores login info and an about-us page address in the preferences, and opens SettingActivity.
 * One path goes through the change-password form, using the SMS code read back through
 * shop.server.smsCode. The other confirms the logout dialog. Both then check the toast, the next
 * started screen, the stored preference values and ControlApplication.LoginStatus.
 */
package com.velravex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.control.registerlogin.ChangepasswordActivity;
import com.control.registerlogin.LoginActivity;
import com.control.vipcenter.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** SettingActivity, opened from the member centre when logged in: changing the password and logging out. */
public class SettingActivityTest extends AccountTest {
	private SettingActivity setting;

	@Before
	public void logInAndOpenSetting() throws Exception {
		logIn(DEMO, "123456");
		// These values start non-empty so the tests can see them emptied. commit() writes them
		// before it returns, so the screen opened on the next line already reads them.
		prefs().edit().putString("logininfo", "{\"username\":\"" + DEMO + "\"}").putString("aboutus", "http://static.example/page/aboutus.html").commit();
		setting = open(SettingActivity.class);
	}

	/** Opens 修改密码 and has a code sent to the demo mobile. */
	private ChangepasswordActivity openChangePassword() throws Exception {
		setting.findViewById(R.id.changepassword).performClick();
		ChangepasswordActivity change = (ChangepasswordActivity) Screens.follow(setting);
		assertEquals("修改密码", ((TextView) change.findViewById(R.id.titleText)).getText().toString());
		type(change, R.id.mobile, DEMO);
		change.findViewById(R.id.getcode).performClick();
		// The code has to be requested and acknowledged before a test can read it from the server,
		// so the helper waits for this toast.
		Screens.waitFor(() -> "获取成功，请稍等".equals(ShadowToast.getTextOfLatestToast()));
		type(change, R.id.password, "654321");
		return change;
	}

	/**
	 * Missing keys read as "x" rather than "", so an empty result means each key is still stored
	 * and holds "". For example, username "" with token absent gives "x" and fails the check.
	 */
	private static String stored(String... keys) {
		StringBuilder values = new StringBuilder();
		for (String key : keys) values.append(prefs().getString(key, "x"));
		return values.toString();
	}

	@Test
	public void changedPasswordClearsTheLoginAndOpensLogin() throws Exception {
		ChangepasswordActivity change = openChangePassword();
		// This is the code the server last made for the demo mobile, so the change is accepted.
		type(change, R.id.code, shop.server.smsCode(DEMO));
		type(change, R.id.checkpassword, "654321");
		change.findViewById(R.id.submit).performClick();
		Screens.waitFor(change::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		// The password change empties the username, token and login info but does not touch
		// aboutus. The logout test checks that key too.
		assertEquals("", stored("username", "token", "logininfo"));
		assertFalse(ControlApplication.LoginStatus);
		// Logging in with the new password proves the server now holds it.
		logIn(DEMO, "654321");
		assertEquals(DEMO, prefs().getString("username", ""));
	}

	@Test
	public void changePasswordRefusesAnEmptyFieldAndAWrongCode() throws Exception {
		ChangepasswordActivity change = openChangePassword();
		// This picks a code that cannot match the real one. If the server's code is 000000 it
		// types 111111, otherwise 000000.
		type(change, R.id.code, "000000".equals(shop.server.smsCode(DEMO)) ? "111111" : "000000");
		// The confirmation field is still empty here, so the submit stops at this prompt.
		change.findViewById(R.id.submit).performClick();
		assertEquals("请输入确认密码", popup());
		type(change, R.id.checkpassword, "654321");
		change.findViewById(R.id.submit).performClick();
		// With the confirmation filled in, the refusal now comes from the code check.
		Screens.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());
		assertEquals(DEMO, prefs().getString("username", ""));
	}

	@Test
	public void logoutAfterTheDialogClearsTheLoginAndPages() throws Exception {
		setting.findViewById(R.id.logout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定注销登录吗？", shadowOf(dialog).getMessage().toString());
		// The first dialog is left unanswered, and the positive button is pressed on the newest
		// dialog shown.
		setting.findViewById(R.id.logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(setting::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		// Unlike the password change, logout also empties aboutus.
		assertEquals("", stored("username", "token", "logininfo", "aboutus"));
		assertFalse(ControlApplication.LoginStatus);
	}
}
