/*
 * Offers two settings actions: changing the password, which opens ChangepasswordActivity with a
 * title string, and logging out. Logout happens in two stages. A confirm dialog comes first, and
 * its positive button calls logout(), which sends the stored username and a device ID to the
 * Logout request. Only a flag-1 response clears the stored session and cached content keys, resets
 * the application's login flag and moves to LoginActivity.
 */
package com.control.vipcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.control.registerlogin.ChangepasswordActivity;
import com.control.registerlogin.LoginActivity;
import com.belnotec.base.MyBaseActivity;
import com.belnotec.base.MyController;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.velravex.activity.ControlApplication;
import com.velravex.activity.R;

public class SettingActivity extends MyBaseActivity implements
		View.OnClickListener {

	private Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		instance = this;
		initLayout();
	}

	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.changepassword).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.changepassword:
			WcIntent.startActivity(instance, ChangepasswordActivity.class,
					"修改密码");
			break;
		case R.id.logout:
			startCancelDialog();
			break;
			}
	}

	@SuppressLint("NewApi")
	private void startCancelDialog() {
		AlertDialog.Builder builder ;
		// Build.VERSION.SDK is the API level as a string. Below 11 the Holo theme constant and the
		// themed Builder constructor do not exist, so the plain constructor is used; the NewApi
		// suppression covers this guarded branch.
		if (Integer.parseInt(Build.VERSION.SDK) < 11 ){
		 builder = new AlertDialog.Builder(instance);
		}else{
		 builder = new AlertDialog.Builder(instance, AlertDialog.THEME_HOLO_LIGHT);
		}
		builder.setTitle("提示");
		builder.setMessage("确定注销登录吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SettingActivity.this.logout();
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	private void logout() {
		String username = MyController.getShared(instance).getString("username", "");
		// The device ID comes from a separate preferences file, not MyController's, and is "" when
		// absent.
		String deviceID = getSharedPreferences("zhinengjiaju", Activity.MODE_PRIVATE).getString("deviceID", "");
		Datalib.getInstance().Logout( username,deviceID, new Handler() {

			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				if (mtp.code == 0) {
					WcToast.Shortshow(instance, R.string.net_error);
				} else {
					// Only flag 1 is handled. Flag 0 and any other flag leave the session
					// untouched and show nothing, and there is no progress dialog to stop.
					switch (mtp.flag) {
					case 1:	
						// Each key gets its own edit and synchronous commit, and it is written as
						// "" rather than removed. Readers using a "" default therefore see the
						// same value as for a missing key, which is what ContactActivity's login
						// check relies on.
						MyController.getShared(instance).edit()
								.putString("username", "").commit();
						MyController.getShared(instance).edit()
								.putString("logininfo", "").commit();
						MyController.getShared(instance).edit()
								.putString("token", "").commit();
						MyController.getShared(instance).edit()
								.putString("aboutus", "").commit();
						MyController.getShared(instance).edit()
								.putString("culture", "").commit();
						MyController.getShared(instance).edit()
								.putString("shoping", "").commit();
						MyController.getShared(instance).edit()
								.putString("pay", "").commit();
						MyController.getShared(instance).edit()
								.putString("join", "").commit();
						MyController.getShared(instance).edit()
								.putString("customer", "").commit();
						MyController.getShared(instance).edit()
								.putString("notes", "").commit();
						MyController.getShared(instance).edit()
								.putString("bbs", "").commit();
						
						// Reset after the stored keys are cleared and before navigating away.
						ControlApplication.LoginStatus = false;//退出登陆
						
						WcIntent.startActivity(instance, LoginActivity.class);
						// Finishing removes the settings screen, so leaving LoginActivity does not
						// return to it.
						finish();
						break;
					}
				}
			}
		});
	}

}
