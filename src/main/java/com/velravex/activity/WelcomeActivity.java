/*
 * Shows a splash screen, using a cached launcher image when one is stored, then after 2.5 seconds
 * checks connectivity on the main thread. When online, it opens PagesActivity if the stored
 * "count" is 0 (after MyController.getCacheData), otherwise HomepageActivity; it then finishes
 * itself and registers for push. Registration saves the ANDROID_ID, starts PushService, reports
 * the device through Datalib.DeviceBook and, once that reply arrives, calls getCacheData. When
 * offline, MyController.setNetworkMethod is called instead, and a result for request code 0x0101
 * reruns the routing.
 */
package com.velravex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.ImageView;

import com.belnotec.base.MyController;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends Activity {

	/**
	 * Static and set in onCreate; used as the Context by the handlers and callbacks.
	 */
	public static Activity instance;
	private ImageView welcome;

	private String mDeviceID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		instance = this;

		/** umeng sdk */
		MobclickAgent.setDebugMode(true);
		// Automatic activity duration tracking is turned off, so page time comes from the
		// onPageStart and onPageEnd calls in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);

		Init();
	}

	private void Init() {

		welcome = (ImageView) findViewById(R.id.welcome);
		String imgUrl = MyController.getShared(instance).getString(
				"LauncherImage", "");

		if (Decidenull.decidenotnull(imgUrl)) {
			welcome.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(imgUrl, welcome);
		}

		// The wait runs on a plain thread so the splash is not blocked; messageHandler was created
		// on the main thread, so the routing runs there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If the sleep is interrupted, no message is sent and the splash stays up.
					Thread.sleep(2500);
					messageHandler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (MyController.isConn(instance)) {
				gotowhere();
			} else {
				MyController.setNetworkMethod(instance);
			}
		}

	};

	private void gotowhere() {
		// Missing "count" reads as 0 and takes the PagesActivity path, which also calls
		// getCacheData before initPush calls it again.
		int count = MyController.getShared(instance).getInt("count", 0);

		if (count == 0) {
			MyController.getCacheData(instance, false);
			WcIntent.startActivity(this, PagesActivity.class);
			finish();
		} else {
			Intent intent = new Intent(this, HomepageActivity.class);
			startActivity(intent);
			finish();
		}

		/** 初始化推送服务 */
		initPush();
	}
	/**
	 * Runs getCacheData after the DeviceBook reply, whether that request succeeded or not.
	 */
	private Handler xmessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			MyController.getCacheData(instance, false);
		}

	};

	private void initPush() {
		// deviceID
		mDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// The device id goes into a separate preferences file rather than the one
		// MyController.getShared returns.
		SharedPreferences sp = getSharedPreferences("zhinengjiaju", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("deviceID", mDeviceID);
		editor.commit();

		PushService.actionStart(getApplicationContext());

		String username = MyController.getShared(instance).getString("username", "");
		Datalib.getInstance().DeviceBook(instance, username, mDeviceID,new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				// A non-zero code needs no action; only a failed request (code 0) shows a toast.
				if (mtp.code != 0) {
					switch (mtp.flag) {
					default:
						break;
					}
				} else {
					WcToast.Shortshow(instance, R.string.net_error);
				}
				xmessageHandler.sendEmptyMessage(0);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0x0101:
			gotowhere();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause in onPause, so each visible stretch is reported as the
		// "welcome" page.
		MobclickAgent.onPageStart("welcome");
		MobclickAgent.onResume(instance);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("welcome");
		MobclickAgent.onPause(instance);
	}

}
