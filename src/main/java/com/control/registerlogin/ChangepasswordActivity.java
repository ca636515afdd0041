/*
 * Lets a user reset their password by SMS code. Sms() asks the server to send a code to an
 * 11-character mobile number. Once the server confirms, TimeCount runs a 60-second countdown that
 * locks the code button. Submit() sends the stored username, mobile, code, new password and
 * confirmation. On success it wipes the stored login keys, marks the app logged out and opens
 * LoginActivity. Every server reply arrives on a Handler as a MsgTip: code 0 means the server
 * could not be reached, and flag 0 or 1 means failure or success.
 */
package com.control.registerlogin;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * 修改密码
 */
public class ChangepasswordActivity extends MyBaseActivity implements View.OnClickListener {
	private EditText mobile,code,password,checkpassword;
	private Button getcode,submit;
	/**
	 * One countdown shared by Sms() and TimeCount's callbacks. Its callbacks change getcode, so
	 * initLayout must create it after the layout is set.
	 */
	private TimeCount time ;
	/**
	 * This activity, kept so that the anonymous Handlers and the timer can pass it as the Context
	 * to the helper calls.
	 */
	protected Activity instance;
	private TextView titleText;
	private String title = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findbackpassword);
		instance = this;
		// The screen title comes from WcIntent.getStringInfo. LoginActivity opens this screen with
		// a title string.
		title = WcIntent.getStringInfo(instance);
		initLayout();
	}
	private void initLayout() {
		// The countdown lasts 60000 ms and ticks every 1000 ms. onTick divides by 1000 with
		// integer truncation, so a tick at 59,400 ms left shows 59.
		time = new TimeCount(60000, 1000);
		titleText = (TextView)findViewById(R.id.titleText);
		titleText.setText(title);
		
		mobile=(EditText)findViewById(R.id.mobile);
		code=(EditText)findViewById(R.id.code);
		password=(EditText)findViewById(R.id.password);
		checkpassword=(EditText)findViewById(R.id.checkpassword);

		getcode=(Button)findViewById(R.id.getcode);
		submit=(Button)findViewById(R.id.submit);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.rule).setOnClickListener(this);
		getcode.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
	switch (v.getId()) {
		case R.id.back:
		
			finish();
			break;
		case R.id.submit://提交
			Submit();
			break;
		case R.id.getcode://获取验证码
			Sms();
			break;
		case R.id.rule://使用条款
			// On flag 1, mtp.msg holds the terms content, which is opened in WebViewActivity. Flag
			// values other than 0 or 1 do nothing.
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
		}
	}
	/**
	 * 忘记密码
	 */
	private void Submit() {
		// The && chain stops at the first field that Decidenull rejects, so later fields are not
		// checked. Password and confirmation are not compared here; both are sent to the server.
		if(Decidenull.decidenotnull(instance, mobile.getText().toString(),mobile, "手机号")
			 && Decidenull.decidenotnull(instance, code.getText().toString(),code, "验证码")
			 && Decidenull.decidenotnull(instance, password.getText().toString(),password, "新密码")
			 && Decidenull.decidenotnull(instance, checkpassword.getText().toString(),checkpassword, "确认密码")){
			CustomProgressDialog.startProgressDialog(instance);
			// The username is read from shared preferences and is an empty string if it was never
			// saved.
			Datalib.getInstance().ChangePWD(instance, MyController.getShared(instance).getString("username", ""), mobile.getText().toString(), code.getText().toString(), password.getText().toString(), checkpassword.getText().toString(), new Handler(){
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
								WcToast.Longshow(instance, "密码修改成功");
								// Each key is cleared with its own edit/commit, and commit writes
								// synchronously. These three keys are the ones LoginActivity reads
								// for the user and chat profile.
								MyController.getShared(instance).edit().putString("username","").commit();
								MyController.getShared(instance).edit().putString("logininfo","").commit();
								MyController.getShared(instance).edit().putString("token","").commit();
								ControlApplication.LoginStatus = false;
								WcIntent.startActivity(instance, LoginActivity.class);
								finish();
								break;
							}
						}else{
							WcToast.Shortshow(instance, R.string.net_error);
							}
								// The dialog is stopped for every reply, including failures and
								// unreachable-server cases.
								CustomProgressDialog.stopProgressDialog();
						};});}
				}
	/**
	 * 获取验证码
	 */
	private void Sms() {
		// Only the length is checked: exactly 11 characters passes, whatever they are.
		if(mobile.getText().toString().length() == 11){
			String username = MyController.getShared(instance).getString("username", "");
			CustomProgressDialog.startProgressDialog(instance);
			// "dopwd" tells Datalib.Sms which purpose the code is for; the username may be empty.
			Datalib.getInstance().Sms(instance,username, mobile.getText().toString(), "dopwd", new Handler(){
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
							// The countdown starts only after the server confirms the send. Until
							// then the button stays in its normal state.
							time.start();
							WcToast.Longshow(instance, "获取成功，请稍等");
							break;
						}
					}else{
						WcToast.Shortshow(instance, R.string.net_error);
					}
					CustomProgressDialog.stopProgressDialog();
				};});
		}else{
			WcToast.Longshow(instance, "请输入正确的手机号码");
		}
	}
	/**
	 * 定义一个倒计时的内部类
	 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the button's label, clickability and orange style after 60 seconds.
			getcode.setText("获取验证码");
			getcode.setClickable(true);
			getcode.setBackgroundResource(R.drawable.button_register_code_style);
			getcode.setTextColor(getResources().getColor(R.color.orange));
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickability is turned off again on every tick, so the button stays locked for the
			// whole countdown.
			getcode.setClickable(false);
			getcode.setBackgroundResource(R.drawable.button_register_code_white_style);
			getcode.setTextColor(getResources().getColor(R.color.blue));
			getcode.setText("获取验证码(" + millisUntilFinished / 1000 + "秒)");
		}
	}
}
