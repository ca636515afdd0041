/*
 * Checks required text input. The four-argument form returns true for non-empty text. Otherwise it
 * shows a hint popup below the field, focuses the field and returns false, so a caller can stop at
 * the first empty field.
 */
package com.belnotec.tools;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velravex.activity.R;

/**
 * 判断字符串是否为空
 */
public class Decidenull {

	public static boolean decidenotnull(String str) {
		// Whitespace counts as content: a single space returns true.
		return str != null && !str.equals("");
	}

	/**
	 * 为空时在输入框下方提示用户输入 name
	 */
	public static boolean decidenotnull(Activity activity, String text, View field, String name) {
		if (decidenotnull(text)) {
			return true;
		}
		View view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_decidenull, null);
		((TextView) view.findViewById(R.id.decidenull_popupwindow_text)).setText("请输入" + name);
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Any touch reaching the popup closes it and is consumed.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.dismiss();
				return true;
			}
		});
		popupWindow.showAsDropDown(field);
		field.requestFocus();
		// 两秒后自动消失
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A touch may already have closed the popup before the two seconds pass.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		}, 2000);
		return false;
	}
}
