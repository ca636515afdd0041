/*
 * Collects a design project name, a contact name and a mobile number, and sends them with the
 * saved username and token when submit is tapped. onCreateView inflates the layout and initLayout
 * then binds the fields and the click listener, so the fields exist before onClick can run. The
 * reply arrives in a Handler that shows the server message, clears the form on success, and closes
 * the progress dialog in every branch.
 */
package com.control.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnotec.base.MyController;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.ClearEditText;
import com.libs.widget.CustomProgressDialog;
import com.velravex.activity.R;

// 联系我们
public class ThirdFragment extends Fragment implements View.OnClickListener{
	private View v;
	private Activity instance;
	
	private ClearEditText title,name,mobile;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_third, container, false);
		instance = getActivity();
		initLayout();
		return v;
	}
	
	private boolean isFirstIn = true;
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser&&isFirstIn) {
			isFirstIn=false;
        }
	}

	private void initLayout() {		
		title = (ClearEditText)v.findViewById(R.id.title);
		name = (ClearEditText)v.findViewById(R.id.name);
		mobile = (ClearEditText)v.findViewById(R.id.mobile);		
		v.findViewById(R.id.submit).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch(v.getId()){
			case R.id.submit:
				// Both values come from shared preferences and default to an empty string when
				// absent; they are sent as they are.
				String username = MyController.getShared(instance).getString("username", "");				
				String token = MyController.getShared(instance).getString("token", "");
				
				// Each check returns early on failure, and all three run before the progress
				// dialog starts, so a rejected field never leaves the dialog open.
				if(!Decidenull.decidenotnull(instance, title.getText().toString(), title, "您的设计项目名称")){return;}
				if(!Decidenull.decidenotnull(instance, name.getText().toString(), name, "您的称呼")){return;}
				if(!Decidenull.decidenotnull(instance, mobile.getText().toString(), mobile, "您的手机号码")){return;}
				
				CustomProgressDialog.startProgressDialog(instance);
				Datalib.getInstance().Message(username,title.getText().toString(), name.getText().toString(),mobile.getText().toString(),token,new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						MsgTip mtp=(MsgTip)msg.obj;
						// A non-zero code means the server answered: flag 1 is treated as success
						// and clears the form, flag 0 only shows the message, and any other flag
						// shows nothing but still closes the dialog.
						if(mtp.code!=0){
							switch (mtp.flag) {
								case 0:
									WcToast.Longshow(instance, mtp.msg);
									break;
								case 1:
									WcToast.Longshow(instance, mtp.msg);
									title.setText("");
									name.setText("");
									mobile.setText("");
									break;
							}
						}else{
							WcToast.Shortshow(instance, R.string.net_error);
						}						
						CustomProgressDialog.stopProgressDialog();
					}
				});
				
				break;
		}
	}
}
