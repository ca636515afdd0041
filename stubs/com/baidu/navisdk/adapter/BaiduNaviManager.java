// Stand-in for the Baidu navigation SDK's BaiduNaviManager: a navigation engine without a key
// server. init() calls initStart, then onAuthResult with a refused key (status 1), then
// initFailed, as an engine whose key was refused does not start; all on the calling thread.
package com.baidu.navisdk.adapter;

import android.app.Activity;

public class BaiduNaviManager {

	public interface NaviInitListener {

		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	private static BaiduNaviManager instance;

	public static synchronized BaiduNaviManager getInstance() {
		if (instance == null) {
			instance = new BaiduNaviManager();
		}
		return instance;
	}

	// The stand-in loads no native library.
	public void setNativeLibraryPath(String path) {
	}

	public void init(Activity activity, String sdcardPath, String folderName, NaviInitListener listener, Object outerCallback) {
		listener.initStart();
		listener.onAuthResult(1, "无法连接key校验服务器");
		listener.initFailed();
	}
}
