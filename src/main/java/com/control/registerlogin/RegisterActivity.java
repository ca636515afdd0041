/*
 * Drives phone-number sign-up. The code button requests an SMS code and starts a 60-second
 * countdown that blocks repeat requests. The register button posts the mobile number, code,
 * password and stored deviceID through Datalib. Each reply arrives as a MsgTip on a Handler: code
 * 0 is shown as a network error, flag 0 carries a message to toast, and flag 1 carries the
 * payload. After a successful registration the returned username and token are saved and the login
 * flag is set. Then this screen and LoginActivity's instance are closed, and a chat token is
 * fetched to connect RongIM.
 */
package com.control.registerlogin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnotec.activity.rong.RongCloudEvent;
import com.belnotec.base.MyBaseActivity;
import com.belnotec.base.MyController;
import com.belnotec.base.WebViewActivity;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.libs.widget.CustomProgressDialog;
import com.velravex.activity.ControlApplication;
import com.velravex.activity.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends MyBaseActivity implements View.OnClickListener{
	
	/**
	 * Holds this activity so the anonymous Handler and Runnable callbacks can pass it as the
	 * Context for toasts, preferences, dialogs and intents.
	 */
	private Activity instance;
	private String toActivity="";
	private TimeCount time;
	private Button getcode,register;
	private EditText mobile,code,password;
	/**
	 * Runs only after a successful registration; the message content is ignored. It closes this
	 * screen and LoginActivity's instance, then fetches the chat token only when external storage
	 * reports MEDIA_MOUNTED.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			finish();
			LoginActivity.instance.finish();
			//获取融云token
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				getRYtoken();
			}
		};
	};
	/**
	 * These are fields rather than locals because the user-info provider and the delayed RYchat
	 * runnable in getRYtoken read them after that method returns; each getRYtoken call that takes
	 * the fetch branch overwrites them.
	 */
	String truename="";
	String username="";
	String avatar="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		instance=this;
		initLayout();
		toActivity=getIntent().getStringExtra("Info");
	}
	
	private void initLayout() {
		// Runs for 60 s with 1 s ticks; each tick shows millisUntilFinished / 1000, so 42500 ms
		// left reads 42秒.
		time=new TimeCount(60000, 1000);
		getcode=(Button)findViewById(R.id.getcode);
		register=(Button)findViewById(R.id.register);
		mobile=(EditText)findViewById(R.id.mobile);
		code=(EditText)findViewById(R.id.code);
		password=(EditText)findViewById(R.id.password);
		getcode.setOnClickListener(this);
		register.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.rule).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rule:
			// Loads the terms page. A flag-1 reply opens WebViewActivity titled 使用条款 with mtp.msg
			// passed on as its content; flag 0 only toasts the message.
			Datalib.getInstance().GetPage("terms", new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					MsgTip mtp=(MsgTip) msg.obj;
					if (mtp.code!=0) {
						switch (mtp.flag) {
						case 0:
							WcToast.Longshow(instance, mtp.msg);
							break;
						case 1:
							WcIntent.startActivityForResult(instance, WebViewActivity.class, "使用条款",mtp.msg);
							break;
						default:
							break;
						}
					}else{
						WcToast.Shortshow(instance, R.string.net_error);	
					}
				}
				
			});
			break;
		case R.id.getcode:
			//获取验证码
			Sms();
			break;
		case R.id.register:
			//注册
			register();
			break;
		default:
			break;
		}
	}
	
	
	private void register() {
		CustomProgressDialog.startProgressDialog(instance);
		// The device ID is read from the "zhinengjiaju" preferences file; when it was never stored
		// the empty default is still sent.
		SharedPreferences sp = getSharedPreferences("zhinengjiaju",Activity.MODE_PRIVATE);
		String UUID = sp.getString("deviceID", "");
		// Field values are sent as typed, so any rejection of them comes back as a flag-0 message
		// that is toasted below.
		Datalib.getInstance().Register(instance, mobile.getText().toString(), code.getText().toString(), password.getText().toString(), UUID, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MsgTip mtp=(MsgTip) msg.obj;
				if (mtp.code!=0) {
					switch (mtp.flag) {
					case 0:
						WcToast.Longshow(instance, mtp.msg);
						break;
					case 1:	
						WcToast.Longshow(instance, "注册成功，正在登陆...");
						// The flag-1 payload must be a JSON object holding "username" and "token";
						// both are read inside the delayed runnable.
						final JSONObject jsonObject = Datalib.GetObjByJson(mtp.msg);
						// Waits 500 ms while the success toast shows, then saves and sets the
						// login flag; mHandler fires 350 ms later, so the screens close about 850
						// ms after the reply.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									// If "username" is missing, the exception also skips saving
									// the token, but LoginStatus is still set and the screens
									// still close.
									MyController.getShared(instance).edit().putString("username", jsonObject.getString("username")).commit();
									MyController.getShared(instance).edit().putString("token", jsonObject.getString("token")).commit();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ControlApplication.LoginStatus=true;
								mHandler.sendEmptyMessageDelayed(0, 350);
							}
						}, 500);
						break;
					default:
						break;
					}
				}else{
					WcToast.Shortshow(instance, R.string.net_error);	
				}
				// Runs for every reply, so the dialog is gone before the delayed save and close
				// happen.
				CustomProgressDialog.stopProgressDialog();
			}
		});
	}
	
	private void Sms() {
		// Only input of exactly 11 characters is sent; a 10-digit entry gets the 请输入正确的手机号码 toast
		// and no request.
		if (mobile.getText().toString().length()==11) {
			Datalib.getInstance().Sms(instance, "", mobile.getText().toString(), "", new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					MsgTip mtp=(MsgTip) msg.obj;
					if (mtp.code!=0) {
						switch (mtp.flag) {
						case 0:
							WcToast.Longshow(instance, mtp.msg);
							break;
						case 1:
							// The countdown starts only on flag 1, so a failed or rejected request
							// leaves the button clickable for another try.
							time.start();
							WcToast.Longshow(instance, "获取成功，请稍等");
							break;
						default:
							break;
						}
					}else{
						WcToast.Shortshow(instance, R.string.net_error);	
					}
					CustomProgressDialog.stopProgressDialog();
				}
				
			});
		}else{
			WcToast.Longshow(instance, "请输入正确的手机号码");
		}
	}
	
	/**
	 * 获取融云账号
	 */
	private void getRYtoken() {
		// A stored chat token is used to connect at once. Otherwise an identity is built from the
		// saved "logininfo" JSON, or from tourist defaults when it is absent, and a new token is
		// requested two seconds later.
		String rytoken =MyController.getShared(instance).getString("rytoken", "");
		//通过融云token去获取融云账号
		if (Decidenull.decidenotnull(rytoken)) {
			initRongIM(rytoken);
			WcToast.l("获取融云账号1");
		} else {
			try {
				//请求成功，获取到融云token后，去链接融云服务器
				String strJson=MyController.getShared(instance).getString("logininfo", "");
				if (Decidenull.decidenotnull(strJson)) {
					JSONObject jsonObject=Datalib.GetObjByJson(strJson);
					truename=jsonObject.getString("truename");
					username= jsonObject.getString("username");
					
					avatar= jsonObject.getString("avatar");
					// The provider ignores the requested userId and returns the same current user
					// for every ID.
					RongIM.setGetUserInfoProvider(new RongIM.GetUserInfoProvider() {
						@Override
						public UserInfo getUserInfo(String userId) {
							Uri avatarUri = Uri.parse(avatar);
							UserInfo userInfo = new UserInfo(username, truename, avatarUri);
							return userInfo;
						}
					},false);
					WcToast.l("获取融云账号2");
				} else {
					// With no saved login info, a fixed tourist identity is used for the chat
					// token request.
					username = "tourist";
					truename = "游客";
					avatar = "http://static.example/image/member-logo.png";
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						//聊天接口
						Datalib.getInstance().RYchat(username, truename, avatar,new Handler() {
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								MsgTip mtp = (MsgTip) msg.obj;
								if (mtp.code != 0) {
									switch (mtp.flag) {
									case 0:
										WcToast.Longshow(instance, mtp.msg);
										break;
									case 1:
										try {
											JSONObject obj = Datalib.GetObjByJson(mtp.msg);
											// The JSON has its own inner code; only 200 stores the
											// token and connects, and any other value is dropped
											// without a message.
											if (obj.getInt("code") == 200) {
												String token = obj.getString("token");
												MyController.getShared(instance).edit().putString("rytoken", token).commit();
												initRongIM(token);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										break;
									default:
										break;
									}
								} else {
									WcToast.Shortshow(instance, R.string.net_error);
								}
							}
						});
					}
				}, 2000);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 初始化融云
	 * 
	 * @param token
	 */
	private void initRongIM(String token) {
		// Connects the chat client; on success it attaches user info to messages, records the
		// connected user ID, registers RongCloudEvent's listeners and sets
		// ControlApplication.isInit.
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onSuccess(String userid) {
				RongIM.getInstance().setUserInfoAttachedState(true);
				RongIM.getInstance().setCurrentUserInfo(new UserInfo(userid, null, null));
				RongCloudEvent.getInstance().setOtherListener();
				ControlApplication.isInit = true;
			}

			@Override
			public void onError(RongIMClient.ErrorCode status) {
				// 帐号不存在，刷新token，再次初始化融云
				if (status == RongIMClient.ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR) {
					// Clearing the stored token makes the getRYtoken call below take the fetch
					// branch. Each later credential error repeats this clear-and-fetch cycle.
					MyController.getShared(instance).edit().putString("rytoken", "").commit();
					getRYtoken();
				}
				// 超时连接超时
				else if (status == RongIMClient.ErrorCode.RC_CONN_ACK_TIMEOUT) {
					// Error codes other than these two are ignored.
					WcToast.Shortshow(instance, "连接聊天服务器超时");
				}
			}
		});
	}
	
	/**
	 * 倒计时
	 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {//计时完毕时触发
			getcode.setText("获取验证码");
			getcode.setClickable(true);
			getcode.setBackgroundResource(R.drawable.button_register_code_style);
			getcode.setTextColor(getResources().getColor(R.color.module1_theme_color));
		}

		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示
			// Every tick disables the button and greys it out; onFinish restores the clickable
			// state, colours and original label.
			getcode.setClickable(false);
			getcode.setBackgroundResource(R.drawable.button_register_code_white_style);
			getcode.setTextColor(getResources().getColor(R.color.second_gray));
			getcode.setText("获取验证码(" + millisUntilFinished / 1000 + "秒)");
		}
	}
	
	
}
