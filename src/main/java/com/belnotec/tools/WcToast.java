/*
 * Static wrappers for logging and toasts. l writes a value at error level between two separator
 * lines, and Longshow and Shortshow show a long or short toast from text or from a string resource
 * id.
 */
package com.belnotec.tools;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class WcToast {
	public int id = 0;

	public WcToast(int id) {
		this.id = id;
	}

	/**
	 * 打印Log信息
	 * 
	 * @param info
	 */
	public static void l(Object info) {
		// Null and the empty string are skipped, so no separators are logged for them.
		if (info == null || info.equals("")) {
			return;
		}
		Log.e("Start Log", "---------------------------");
		Log.e("", String.format("%s", info.toString()));
		Log.e("End Log", "---------------------------");
	}

	public static void Longshow(Context context, String meessage) {
		Toast.makeText(context, meessage, Toast.LENGTH_LONG).show();
	}

	public static void Longshow(Activity activty, String message) {
		Toast.makeText(activty, message, Toast.LENGTH_LONG).show();
	}

	public static void Shortshow(Context activty, String message) {
		Toast.makeText(activty, message, Toast.LENGTH_SHORT).show();
	}

	public static void Shortshow(Activity activty, String message) {
		Toast.makeText(activty, message, Toast.LENGTH_SHORT).show();
	}

	public static void Longshow(Activity activity, int id) {
		// Resolves the resource id to text, then calls the Activity text overload.
		Longshow(activity, activity.getResources().getString(id));
	}

	public static void Shortshow(Activity activity, int id) {
		Shortshow(activity, activity.getResources().getString(id));
	}
}
