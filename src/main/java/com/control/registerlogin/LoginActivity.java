/*
 * Signs the user in and then connects to the RongIM chat service. Login() checks both fields and
 * sends them with a device ID kept in shared preferences. On success, after 500 ms it saves the
 * username and token and sets the logged-in flag. After another 350 ms, mHandler closes the screen
 * and, when external storage is mounted, calls getRYtoken(). getRYtoken() reuses a stored chat
 * token, or asks Datalib.RYchat for one using the saved profile or a tourist profile, then stores
 * it and connects. The screen also links to the terms page, password recovery and registration.
 */
package com.control.registerlogin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belnotec.activity.rong.RongCloudEvent;
import com.belnotec.base.MyBaseActivity;
import com.belnotec.base.MyController;
import com.belnotec.base.WebViewActivity;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.ClearEditText;
import com.libs.widget.CustomProgressDialog;
import com.velravex.activity.ControlApplication;
import com.velravex.activity.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends MyBaseActivity implements View.OnClickListener{

	/**
	 * Public and static; it is set in onCreate and used as the Context by every Handler and
	 * callback below.
	 */
	public static Activity instance;
	private ClearEditText account,password;

	/**
	 * Any message triggers this; its content is ignored. getRYtoken still runs after finish()
	 * because the rest of the method continues.
	 */
	private Handler mHandler = new Handler(){//登录完成后关闭页面并获取融云账号
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			finish();
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				getRYtoken();//获取融云账号
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instance = this;
		initLayout();
	}
	private void initLayout() {
		account=(ClearEditText)findViewById(R.id.account);
		password=(ClearEditText)findViewById(R.id.password);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.findbackpassword).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.rule).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回
			finish();
			break;
		case R.id.rule://使用条款
			Datalib.getInstance().GetPage("terms", new Handler(){
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					MsgTip mtp = (MsgTip) msg.obj;
					if(mtp.code != 0)// 当出现网络异常时，无法连接服务器的情况
					{
						switch (mtp.flag) {
						case 0:// 请求失败
							WcToast.Longshow(instance, mtp.msg);
							break;
						case 1:// 请求成功
							WcIntent.startActivityForResult(instance, WebViewActivity.class, "使用条款", mtp.msg);
							break;
						}
					}else{
						WcToast.Shortshow(instance, R.string.net_error);
					}
				};
				});
			break;
		case R.id.findbackpassword://忘记密码
			// ChangepasswordActivity sets its title from WcIntent.getStringInfo.
			WcIntent.startActivity(instance, ChangepasswordActivity.class, "找回密码");
			break;
		case R.id.login://登录
			Login();
			break;
		case R.id.register://注册
			WcIntent.startActivity(instance, RegisterActivity.class);
			// Registration replaces this screen rather than stacking on top of it.
			finish();
			break;
		}
	}
	/**
	 * 登录
	 */
	private void Login() {
		if(Decidenull.decidenotnull(instance, account.getText().toString(),account, "账号")
			 && Decidenull.decidenotnull(instance, password.getText().toString(),password, "密码")){
			MyController.setSoftInput(instance, false);
			CustomProgressDialog.startProgressDialog(instance);
			// The device ID is read from the "zhinengjiaju" preferences and is an empty string if
			// none was saved.
			SharedPreferences sharedPreferences = getSharedPreferences("zhinengjiaju", Activity.MODE_PRIVATE);
			String id=sharedPreferences.getString("deviceID", "");
			Datalib.getInstance().Login(account.getText().toString(), id, password.getText().toString(), new Handler(){
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						MsgTip mtp = (MsgTip) msg.obj;
						if(mtp.code != 0)// 当出现网络异常时，无法连接服务器的情况
						{
							switch (mtp.flag) {
							case 0:// 请求失败
								WcToast.Longshow(instance, mtp.msg);
								break;
							case 1:// 请求成功
								WcToast.Shortshow(instance, "登录成功");
					    		// The parsed reply is read later, inside the delayed Runnable.
					    		JSONObject jsonObject=Datalib.GetObjByJson(mtp.msg);
								new Handler().postDelayed(new Runnable() {
									public void run() {
										try {
											// Both puts share one try block. A missing "username"
											// throws before the token is saved, yet LoginStatus is
											// still set true afterwards.
											MyController.getShared(instance).edit().putString("username",jsonObject.getString("username")).commit();
											MyController.getShared(instance).edit().putString("token",jsonObject.getString("token")).commit();
										} catch (JSONException e) {
											e.printStackTrace();
										}
										ControlApplication.LoginStatus = true;
										// With this 350 ms delay, the screen closes about 850 ms
										// after the success reply.
										mHandler.sendEmptyMessageDelayed(0, 350);
									}
								}, 500);
								break;
							}
						}else{
							WcToast.Shortshow(instance, R.string.net_error);
						}
						CustomProgressDialog.stopProgressDialog();
					};});}
	}

	/**
	 * These fields are filled before the delayed RYchat call and are read by the user info
	 * provider, which therefore sees their values at the moment it is called.
	 */
	String truename = "";
	String username = "";
	String avatar = "";
	/**
	 *获取融云账号
	 */
	private void getRYtoken() {

		String rytoken = MyController.getShared(instance).getString("rytoken",
				"");
		// 注册融云
		if (Decidenull.decidenotnull(rytoken)) {
			initRongIM(rytoken);
			WcToast.l("获取融云账号1");
		} else {
			try {

				String strJson = MyController.getShared(instance).getString(
						"logininfo", "");
				if (Decidenull.decidenotnull(strJson)) {
					// "logininfo" is the profile JSON. ChangepasswordActivity clears it after a
					// password change, which leads to the tourist branch.
					JSONObject jsonObject = Datalib.GetObjByJson(strJson);
					truename = jsonObject.getString("truename");
					username = jsonObject.getString("username");
					avatar = jsonObject.getString("avatar");
					// The provider ignores the requested id and always returns the current user's
					// name and avatar.
					RongIM.setGetUserInfoProvider(
							new RongIM.GetUserInfoProvider() {

								@Override
								public UserInfo getUserInfo(String arg0) {

									Uri u = Uri.parse(avatar);
									UserInfo userinfo = new UserInfo(username, truename, u);

									return userinfo;
								}
							}, false);
					WcToast.l("获取融云账号2");

				} else {
					// In the tourist case no user info provider is registered here.
					username = "tourist";
					truename = "游客";
					avatar = "http://images.example/image/member-logo.png";
				}
				// The token request waits 2000 ms before it is sent.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						Datalib.getInstance().RYchat(username, truename,
								avatar, new Handler() {
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										MsgTip mtp = (MsgTip) msg.obj;
										if (mtp.code != 0)// 当出现网络异常时，无法连接服务器的情况
										{
											switch (mtp.flag) {
											case 0:// 请求失败
												WcToast.Longshow(instance,
														mtp.msg);
												break;
											case 1:// 请求成功
												JSONObject jsonObject;
												try {
													jsonObject = Datalib
															.GetObjByJson(mtp.msg);

													// Only a body code of 200 stores and uses the token;
													// any other code is ignored without a message.
													if (jsonObject.getInt("code") == 200) {
														String token = jsonObject
																.getString("token");
														MyController
																.getShared(
																		instance)
																.edit()
																.putString(
																		"rytoken",
																		token)
																.commit();
														initRongIM(token);
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
												break;
											}
										} else {
											WcToast.Shortshow(instance,
													R.string.net_error);
										}
									};
								});
					}
				}, 2000);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * 连接融云服务器
	 */
	private void initRongIM(String token){
		 RongIM.connect(token, new RongIMClient.ConnectCallback() {

		      @Override
		      public void onError(final RongIMClient.ErrorCode errorCode) {
		          // A user or password error clears the stored token, so getRYtoken takes the
		          // request branch and fetches a new one. Every such error repeats this cycle.
		          if (errorCode == RongIMClient.ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR){
		        	  MyController.getShared(instance).edit().putString("rytoken","").commit();
		        	  getRYtoken();
		          }else if(errorCode == RongIMClient.ErrorCode.RC_CONN_ACK_TIMEOUT){
		        	  WcToast.Shortshow(instance, "连接聊天服务器超时");
		          }
		      }

		      @Override
		      public void onSuccess(String userId) {
		          // The current user is set with only its id, with a null name and portrait.
		          // ControlApplication.isInit then records that the chat connection is up.
		          RongIM.getInstance().setUserInfoAttachedState( true );
		          RongIM.getInstance().setCurrentUserInfo(new UserInfo(userId, null,null));
		          RongCloudEvent.getInstance().setOtherListener();
		          ControlApplication.isInit= true;
		      }
		  });
	 }
	
}
