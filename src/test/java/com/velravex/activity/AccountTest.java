package com.velravex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.belnotec.base.MyController;
import com.control.registerlogin.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the account screens' tests share: the web service replacement, logged out at the start, and a few steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTest {
	static final String DEMO = "13800138000";
	@Rule
	public final Screens.Shop shop = new Screens.Shop();

	@Before
	public void setUp() {
		ControlApplication.LoginStatus = false;
		ControlApplication.isInit = false;
	}

	static SharedPreferences prefs() {
		return MyController.getShared(RuntimeEnvironment.getApplication());
	}

	/** Opens a screen as WcIntent.startActivity(activity, type) does. */
	static <T extends Activity> T open(Class<T> type) {
		return Screens.open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("Info", ""));
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Logs in through the login screen; returns once it has closed. */
	static LoginActivity logIn(String account, String password) throws InterruptedException {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.account, account);
		type(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
		Screens.waitFor(login::isFinishing);
		return login;
	}

	/** The text of the Decidenull popup showing, or null. */
	static String popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup == null || !popup.isShowing() ? null : ((TextView) popup.getContentView().findViewById(R.id.decidenull_popupwindow_text)).getText().toString();
	}
}
