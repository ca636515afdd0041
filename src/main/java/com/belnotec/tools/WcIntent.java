/*
 * Starts activities from a Class or a class name, attaching text under "Info" and "Info2",
 * key/value pairs, a Serializable in a Bundle, or a position and image list for
 * GalleryUrlActivity. The reading side pairs with the starting side: getStringInfo reads "Info",
 * getintType reads "Type" with 0 as the default, and getSerializable reads the key used by
 * statrActivity. Result-returning starts use request code 273 unless a code is given. Other
 * helpers open the dialer or the home screen, or end the process.
 */
package com.belnotec.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belnotec.base.GalleryUrlActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 处理Intent的一个集合
 */
public class WcIntent {
	/***
	 * startActivity,按类名启动
	 * 
	 * @param activity
	 * @param ClassName
	 */
	public static void startActivity(Activity activity, String ClassName) {
		System.out.println(ClassName);
		Intent intent = null;
		try {
			intent = new Intent(activity, Class.forName(ClassName));
		} catch (ClassNotFoundException e) {
			// An unknown class name prints the trace and returns without starting anything.
			e.printStackTrace();
			return;
		}
		activity.startActivity(intent);
	}

	public static void startActivity(Context context, Class<?> classname) {
		Intent intent = new Intent(context, classname);
		// NEW_TASK allows starting from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, Class<?> classname, String To) {
		Intent intent = new Intent(context, classname);
		intent.putExtra("Info", To);
		context.startActivity(intent);
	}

	/***
	 * startActivityCall
	 * 
	 * @param activity
	 * @param number
	 *            : 打电话参数
	 */
	public static void startCallActivity(Context activity, String number) {
		if (Decidenull.decidenotnull(number)) {
			// ACTION_DIAL only fills the number into the dialer; the user still places the call.
			Intent intent = new Intent(Intent.ACTION_DIAL,
			// 用拨号程序打开
					Uri.parse("tel:" + number));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} else {
			WcToast.Longshow(activity, "该业务员号码不存在");
		}
	}

	/***
	 * startActivity,带Info参数
	 * 
	 * @param activity
	 * @param ClassName
	 */
	public static void startActivity(Activity activity, String ClassName,
			String To) {
		// StringTool.getClass yields null for an unknown name after printing its trace.
		Intent intent = new Intent(activity, StringTool.getClass(ClassName));
		intent.putExtra("Info", To);
		activity.startActivity(intent);
	}

	public static void startActivity(Activity activity, Class<?> classname,
			String[] key, String[] values) {
		Intent intent = new Intent(activity, classname);
		// Keys and values pair by index, so values must be at least as long as key or an
		// ArrayIndexOutOfBoundsException is thrown.
		for (int i = 0; i < key.length; i++) {
			intent.putExtra(key[i], values[i]);
		}
		activity.startActivity(intent);
	}

	public static void startActivity(Activity activity, Class<?> classname,
			String key, String value) {
		Intent intent = new Intent(activity, classname);
		intent.putExtra(key, value);
		activity.startActivity(intent);
	}

	public static void startActivity(Activity activity, Class<?> classname,
			String info) {
		Intent intent = new Intent(activity, classname);
		intent.putExtra("Info", info);
		activity.startActivity(intent);
	}

	public static String getStringInfo(Activity activity) {
		String stringInfo = activity.getIntent().getStringExtra("Info");
		return stringInfo;
	}

	public static int getintType(Activity activity) {
		int type = activity.getIntent().getIntExtra("Type", 0);
		return type;
	}

	public static void startActivityForResult(Activity activity,
			Class<?> classname, String info) {
		Intent intent = new Intent(activity, classname);
		intent.putExtra("Info", info);
		// The started activity's result comes back to the caller's onActivityResult with request
		// code 273.
		activity.startActivityForResult(intent, 273);
	}

	public static void startActivityForResult(Activity activity,
			Class<?> classname, String info, String info2) {
		Intent intent = new Intent(activity, classname);
		intent.putExtra("Info", info);
		intent.putExtra("Info2", info2);
		activity.startActivityForResult(intent, 273);
	}

	public static void startActivity(Activity activity, Class<?> classname) {
		// Passes "", so getStringInfo in the started activity returns "" rather than null.
		startActivity(activity, classname, "");
	}

	public static void startActivity(Activity activity, String Classname,
			Serializable serializable, String key) {
		statrActivity(activity, StringTool.getClass(Classname), serializable, key);
	}

	public static void statrActivity(Activity activity, Class<?> classname,
			Serializable serializable, String key) {
		Intent intent = new Intent(activity, classname);
		Bundle bundle = new Bundle();
		bundle.putSerializable(key, serializable);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public static Serializable getSerializable(Intent intent, String key) {
		Serializable serializable = null;
		// Returns null for a null intent or for a null or empty key.
		if (intent != null && (key != null && !key.equals(""))) {
			intent.getExtras();
			serializable = intent.getSerializableExtra(key);
		}
		return serializable;
	}

	public static void startActivtiyMainToModuleView(Activity activity,
			String string) {
		if (string != null) {
			// Text before the first '_' names the class, and the whole text goes along as Info.
			// For example, "a.B_list" starts a.B with Info "a.B_list". Without '_', the whole text
			// is the class name, and null starts nothing.
			int index = string.indexOf('_');
			if (index == -1) {
				startActivity(activity, string);
			} else {
				startActivity(activity, string.substring(0, index), string);
			}
		}
	}

	public static void startActivityHome(Activity activity) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		activity.startActivity(intent);
	}

	public static void closeActivity(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// Home is opened first, then this process is killed, ending every component running in it.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void startActivityForResult(Activity activity,
			Class<?> classname, int requestCode) {
		Intent intent = new Intent(activity, classname);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void setResult(Activity activtiy, Intent intent, int resultCode) {
		activtiy.setResult(resultCode, intent);
	}

	public static void startPicture(Activity activity, int position, String[] imagelist) {
		Intent intent = new Intent(activity, GalleryUrlActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("imagelist", imagelist);
		activity.startActivity(intent);
	}

	public static void startPicture(Activity activity, int position,
			ArrayList<String> imagelist) {
		Intent intent = new Intent(activity, GalleryUrlActivity.class);
		intent.putExtra("position", position);
		// Copied into a String[] so the gallery gets the same extra type as from the array
		// overload.
		String[] image = new String[imagelist.size()];
		for (int i = 0; i < imagelist.size(); i++) {
			image[i] = imagelist.get(i);
		}
		intent.putExtra("imagelist", image);
		activity.startActivity(intent);
	}

}
