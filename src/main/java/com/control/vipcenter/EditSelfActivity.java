/*
 * Lets the logged-in user view and edit their profile. onCreate binds the views, then requests the
 * profile for the username stored in shared preferences, and the handler fills the header labels,
 * the editable fields and the avatar image. Submit checks four edit fields in order and, if all
 * pass, sends them with the stored token through ChangeUserInfo. Both requests report through a
 * Handler that receives a MsgTip carrying code, flag and msg, and the screen closes only on a
 * flag-1 save response.
 */
package com.control.vipcenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotec.base.MyBaseActivity;
import com.belnotec.base.MyController;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcToast;
import com.libs.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velravex.activity.R;

import org.json.JSONObject;

public class EditSelfActivity extends MyBaseActivity implements
		View.OnClickListener {
	private Activity instance;
	private ImageView head;
	private TextView name,mobile;
	private EditText truename,qq,email,address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editself);
		instance = this;
		initLayout();
	}

	
	private void initLayout() {
		head = (ImageView)findViewById(R.id.head);
		name = (TextView)findViewById(R.id.name);
		mobile = (TextView)findViewById(R.id.mobile);
		truename = (EditText)findViewById(R.id.truename);
		qq = (EditText)findViewById(R.id.qq);
		email = (EditText)findViewById(R.id.email);
		address = (EditText)findViewById(R.id.address);
		// initData is called after every view is bound because its response handler writes to
		// these fields.
		this.initData();
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}
	
	
	
	private void initData(){
		// Falls back to "" when no login is stored, and that empty name is still sent with the
		// request.
		String username = MyController.getShared(instance).getString(
				"username", "");
		Datalib.getInstance().UserInfo(instance,username, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				if (mtp.code == 0) {
					WcToast.Shortshow(instance, R.string.net_error);
				} else {
					switch (mtp.flag) {
					case 0:
						WcToast.Longshow(instance, mtp.msg);
						break;
					case 1:
						JSONObject jsonObject = Datalib.GetObjByJson(mtp.msg);
						try {
							String getname = jsonObject.getString("truename");
							// A blank truename shows a placeholder in the header label, while the
							// edit field below still receives the raw value.
							if(Decidenull.decidenotnull(getname)){
								name.setText(getname);
							}else{
								name.setText("姓名尚未填写");
							}
							mobile.setText(jsonObject.getString("mobile"));
							truename.setText(getname);
							qq.setText(jsonObject.getString("qq"));
							email.setText(jsonObject.getString("email"));
							address.setText(jsonObject.getString("address"));
							// The avatar string is handed to ImageLoader as the image URI. If any
							// earlier getString throws, the fields set before it stay filled and
							// the rest keep their layout text.
							ImageLoader.getInstance().displayImage(jsonObject.getString("avatar"), head);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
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
		case R.id.submit:
			String username = MyController.getShared(instance).getString(
					"username", "");
			String token = MyController.getShared(instance).getString("token", "");
			// Each check receives the text, its view and a label. The && chain stops at the first
			// check that returns false, so later fields are not examined and no request is sent.
			if(Decidenull.decidenotnull(instance, truename.getText().toString(),truename, "姓名")
					&&Decidenull.decidenotnull(instance, qq.getText().toString(),qq, "QQ")
					&&Decidenull.decidenotnull(instance, email.getText().toString(),email, "邮箱")
					&&Decidenull.decidenotnull(instance, address.getText().toString(),address, "地址")){
				
				CustomProgressDialog.startProgressDialog(instance);
				// Arguments are positional: the empty strings fill parameters this screen has no
				// field for, and address comes before email in this call.
				Datalib.getInstance().ChangeUserInfo(username, "", 
						truename.getText().toString(),qq.getText().toString(), "", "", 
						address.getText().toString(), email.getText().toString(), "", token, new Handler() {

							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								MsgTip mtp = (MsgTip) msg.obj;
								if (mtp.code == 0) {
									WcToast.Shortshow(instance, R.string.net_error);
								} else {
									switch (mtp.flag) {
									case 0:
										WcToast.Longshow(instance, mtp.msg);
										break;
									case 1:	
										WcToast.Shortshow(instance, mtp.msg);
										// Only flag 1 closes the screen; flag 0 leaves the entered
										// values in place so the user can retry.
										finish();
										break;
									}
								}
								CustomProgressDialog.stopProgressDialog();
							}
						});
			}
			
			break;
		}
	}

}
