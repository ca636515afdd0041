/*
 * Static helpers shared by the activities: the private control preferences file, a connectivity
 * check with a prompt to open wireless settings, and a refresh of the category cache stored in
 * those preferences. Small view helpers cover compound drawables, screen size and the soft
 * keyboard. getCacheData sends the stored time stamp through Datalib and, on a result, stores the
 * returned category list and its new time stamp back in the same preferences.
 */
package com.belnotec.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.belnotec.tools.Datalib;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcToast;
import com.libs.widget.CustomProgressDialog;
import com.velravex.activity.ControlApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共方法
 */
public class MyController {

	/** 程序的配置文件 */
	public static SharedPreferences getShared(Context context) {
		// getCacheData reads and writes through this same file, so the cached category list is
		// shared between screens.
		return context.getSharedPreferences("control", Context.MODE_PRIVATE);
	}

	/** 是否有网络连接 */
	public static boolean isConn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, which counts as not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 提示打开网络设置，返回时 requestCode 为 0x0101 */
	public static void setNetworkMethod(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("网络设置提示");
		builder.setMessage("网络连接不可用，是否进行设置？");
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0x0101);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/** 更新分类缓存，isShow 为 true 时显示加载框 */
	public static void getCacheData(final Activity activity, final boolean isShow) {
		if (isShow) {
			CustomProgressDialog.startProgressDialog(activity);
		}
		// Defaults to an empty string before the first successful update.
		String catFileTime = getShared(activity).getString(ControlApplication.CATFILETIME, "");
		// A Handler built this way binds to the calling thread, so the reply runs there and that
		// thread must have a Looper.
		Datalib.getInstance().GetCacheData(catFileTime, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isShow) {
					CustomProgressDialog.stopProgressDialog();
				}
				MsgTip mtp = (MsgTip) msg.obj;
				// Only a non-zero code with flag 1 carries a result in msg; any other reply leaves
				// the stored cache unchanged.
				if (mtp.code != 0 && mtp.flag == 1) {
					try {
						JSONObject obj = new JSONObject(mtp.msg);
						// Both keys go in one commit, so the list and its time stamp stay in step.
						getShared(activity).edit()
								.putString(ControlApplication.CATFILEINFO, obj.getJSONArray("catFileInfo").toString())
								.putString(ControlApplication.CATFILETIME, obj.getString("catFileTime"))
								.commit();
					} catch (JSONException e) {
						// A malformed reply is passed to WcToast.l and the old cache stays.
						WcToast.l(e);
					}
				}
			}
		});
	}

	/** 给TextView设置图片，side: 1左 2上 3右 4下 */
	public static void setButtonDraw(Activity activity, int drawable, TextView textView, int side) {
		Drawable d = activity.getResources().getDrawable(drawable);
		// Drawables given to setCompoundDrawables need explicit bounds; this uses the drawable's
		// minimum size.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		// Any side value other than 1 to 4 clears all four drawables.
		textView.setCompoundDrawables(side == 1 ? d : null, side == 2 ? d : null,
				side == 3 ? d : null, side == 4 ? d : null);
	}

	/** 屏幕尺寸，1 宽 2 高 */
	public static int getTH(Context context, int type) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Any type other than 1 returns the height.
		return type == 1 ? dm.widthPixels : dm.heightPixels;
	}

	/** 显示或隐藏软键盘 */
	public static void setSoftInput(Activity activity, boolean show) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			// This toggles, so calling with show true while the keyboard is already up hides it.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		} else if (activity.getCurrentFocus() != null) {
			// Runs only when a view has focus, since hiding needs its window token.
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}
}
