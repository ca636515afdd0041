/*
 * Keeps the application context of the one passed to init in a static field.
 */
package com.belnotec.activity.rong;

import android.content.Context;

/**
 * 聊天代码使用的应用上下文
 */
public class DemoContext {
	private static Context context;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}
}
