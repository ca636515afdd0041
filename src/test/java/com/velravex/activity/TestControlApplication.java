package com.velravex.activity;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/** Robolectric starts this in place of ControlApplication: external storage is mounted before the app starts, as on a phone. */
public class TestControlApplication extends ControlApplication {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
