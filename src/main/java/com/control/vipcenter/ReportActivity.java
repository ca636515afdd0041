/*
 * Collects a free-text opinion and submits it through DoGuestBook with the username and token
 * stored in shared preferences. A progress dialog is shown while the request is pending. The
 * screen closes only when the response flag is 1.
 */
package com.control.vipcenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.belnotec.base.MyBaseActivity;
import com.belnotec.base.MyController;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcToast;
import com.libs.widget.CustomProgressDialog;
import com.velravex.activity.R;

public class ReportActivity extends MyBaseActivity implements View.OnClickListener {
	private Activity instance;
	private EditText opinion;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		instance = this;
		initLayout();
	}


	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		opinion = (EditText)findViewById(R.id.opinion);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			String username = MyController.getShared(instance).getString(
					"username", "");
			String token = MyController.getShared(instance).getString("token", "");
			// When the opinion fails the non-null check, no dialog is started and no request is
			// sent.
			if(Decidenull.decidenotnull(instance, opinion.getText().toString(),opinion, "意见")){
				CustomProgressDialog.startProgressDialog(instance);
				// The text is read again here rather than reused from the check; the two reads
				// happen back to back on the UI thread.
				Datalib.getInstance().DoGuestBook(username,opinion.getText().toString(), token,new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						MsgTip mtp = (MsgTip) msg.obj;
						if (mtp.code == 0) {
							WcToast.Shortshow(instance, R.string.net_error);
						} else {
							switch (mtp.flag) {
							case 0:
								WcToast.Shortshow(instance, mtp.msg);
								break;
							case 1:
								WcToast.Shortshow(instance, mtp.msg);
								finish();
								break;
							}
						}
						// Dismisses the dialog for every response, including a network failure and
						// flag 0, where the screen stays open for another try.
						CustomProgressDialog.stopProgressDialog();
					}
				});
			}
			
			break;

		}
	}

}
