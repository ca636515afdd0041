/*
 * Keeps one loading dialog app-wide in a static field through its static methods. Starting closes
 * any open dialog, then shows a new one with a spinning image. Stopping dismisses and clears it,
 * so repeated stops do nothing.
 */
package com.libs.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.example.jrsearchlibs.R;

/**
 * 全局共用的加载框
 */
public class CustomProgressDialog extends Dialog {
	private static CustomProgressDialog progressDialog = null;

	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.customprogressdialog);
	}

	public static void startProgressDialog(Context context) {
		// Closing first means a second start replaces the dialog instead of stacking another.
		stopProgressDialog();
		progressDialog = new CustomProgressDialog(context);
		progressDialog.show();
		((ImageView) progressDialog.findViewById(R.id.loadingImageView))
				.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));
	}

	public static void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
