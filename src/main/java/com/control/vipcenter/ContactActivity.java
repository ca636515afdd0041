/*
 * Shows a contact screen whose three contact fields are loaded once, by the service-info request
 * sent from onCreate, and then read by the click handler. The call button dials the loaded mobile
 * number, the leave-message button opens ReportActivity, and the customer-service button opens a
 * RongIM private chat with the loaded username and true name. The fields start as empty strings,
 * so a click before the response arrives, or after a failed one, works with empty values.
 */
package com.control.vipcenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.control.registerlogin.LoginActivity;
import com.belnotec.base.MyBaseActivity;
import com.belnotec.base.MyController;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.libs.widget.CustomProgressDialog;
import com.velravex.activity.ControlApplication;
import com.velravex.activity.R;

import io.rong.imkit.RongIM;

import org.json.JSONObject;

public class ContactActivity extends MyBaseActivity implements View.OnClickListener {
	private Activity instance;
	/**
	 * Written only by initData's response handler; each stays "" until a flag-1 response parses.
	 */
	private String mobile="";
	private String truename="";
	private String username="";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		instance = this;
		initLayout();
	}


	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.call).setOnClickListener(this);
		findViewById(R.id.kefu).setOnClickListener(this);
		findViewById(R.id.leavemessage).setOnClickListener(this);
		this.initData();
	}


	private void initData() {
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().getServiceInfo(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				// A code of 0 is treated as a network failure; any other code is then split by
				// flag, where 0 shows the server message and 1 carries the JSON payload.
				if (mtp.code == 0) {
					WcToast.Shortshow(instance, R.string.net_error);
				} else {
					switch (mtp.flag) {
					case 0:
						WcToast.Shortshow(instance, mtp.msg);
						break;
					case 1:
						try {
							// getString throws on a missing key, and the catch keeps whatever was
							// already assigned: if "username" is absent, mobile and truename are
							// set but username stays "".
							JSONObject jsonObject = Datalib.GetObjByJson(mtp.msg);
							mobile = jsonObject.getString("mobile");	
							truename  = jsonObject.getString("truename");
							username = jsonObject.getString("username");
						} catch (Exception e) {	
							e.printStackTrace();
						}
						break;
					}
				}
				// Runs for every outcome so the dialog started in initData is always dismissed.
				CustomProgressDialog.stopProgressDialog();
			}
		});
		
		
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.call:
			WcIntent.startCallActivity(instance, mobile);
			break;
		case R.id.leavemessage:
			WcIntent.startActivity(instance, ReportActivity.class);
			break;
		case R.id.kefu:
			// The chat needs three things in order: a stored login username, the chat SDK's init
			// flag, and a non-empty loaded service username; failing the first or third leads to
			// the login screen.
			String localUsername = MyController.getShared(instance).getString("username", "");
			if(Decidenull.decidenotnull(localUsername)){
				if (ControlApplication.isInit) {
					if(Decidenull.decidenotnull(username)){
						RongIM.getInstance().startPrivateChat(instance, username, truename);
					}else{
						WcToast.Shortshow(instance, R.string.login);
						WcIntent.startActivity(instance, LoginActivity.class);
					}
				} else {
					WcToast.Longshow(instance, "聊天服务注册失败，请重启后再试");
				}
			}else{
				WcToast.Shortshow(instance,getResources().getString(R.string.login));
				WcIntent.startActivity(instance, LoginActivity.class);
			}
			break;
		}
	}

}
