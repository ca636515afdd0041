/*
 * Turns a single SOAP web service into a set of asynchronous calls. Each public request method
 * starts its own thread and packs its arguments, plus ACCOUNT_ID and ENCRYPT_CODE, into a
 * JSONObject. It then passes the serialized text and a function name to Action, which sends both
 * as the func and args properties of one doAct SOAP operation and returns the reply as a string,
 * or null on any failure. The worker thread parses that reply with GetObjByJson, copies its msg,
 * flag and code into a new MsgTip, and posts the MsgTip as the obj of a Message to the caller's
 * Handler. Only those three reply fields reach the Handler, and the caller reads them in
 * handleMessage on the Handler's own thread.
 */
package com.belnotec.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Keeps no per-request state. Apart from the two constants and the shared instance, every request
 * builds its own JSONObject and MsgTip inside its own thread, so concurrent calls share no mutable
 * data held by this class. Calls finish in whatever order the server answers, so Handler messages
 * can arrive in a different order from the calls that caused them.
 */
public class Datalib {

	/**
	 * Copied into the accountid key of every request body built in this class, before the body is
	 * logged and sent.
	 */
	private static final String ACCOUNT_ID = "YOUR_ACCOUNT_ID";
	/**
	 * Sent as the encryptCode key in every request. Only password fields are masked before
	 * logging, so this value appears in the text each method hands to WcToast.l.
	 */
	private static final String ENCRYPT_CODE = "YOUR_ENCRYPT_CODE";

	/**
	 * Shared object returned by getInstance. Every request thread calls Action through it rather
	 * than through this. In methods whose parameter is also named instance, that name refers to
	 * the Activity parameter inside the method, not to this field.
	 */
	private static Datalib instance;
	
	/**
	 * Public and empty, so callers may create separate objects besides the shared one. Since there
	 * are no instance fields, any such object behaves exactly like the shared one.
	 */
	public Datalib(){
		
	}
	
	/**
	 * Creates the shared object on the first call and returns that same object on every later
	 * call.
	 */
	public static Datalib getInstance(){
		if (instance==null){
			instance = new Datalib();
		}
		return instance;
	}
	
	/**
	 * 登录
	 */
	public void Login(final String username, final String UUID, final String password,final Handler handler){
		// Runs the whole exchange on a fresh thread because Action blocks on network I/O for up to
		// its 10000 ms timeout. The caller returns at once and learns the outcome only through
		// handler. There is no way to cancel a started request.
		new Thread(new Runnable() {
			public void run() {
			   JSONObject headParam = new JSONObject();
			   // Created before the try so that the handler still receives a MsgTip when building,
			   // sending or parsing fails. In that case its fields keep whatever MsgTip's
			   // constructor gave them.
			   MsgTip mtp = new MsgTip();
			   try {
				   headParam.put("username", username);
				   headParam.put("password", password);
				   headParam.put("UUID", UUID);
				   headParam.put("device", "android");
				   headParam.put("accountid", ACCOUNT_ID);
				   headParam.put("encryptCode", ENCRYPT_CODE);
				   // Logs the body with the password masked. JSONObject.quote turns a password abc
				   // into "abc" with its quotes, and every such quoted occurrence in the
				   // serialized body becomes "***". Because the match is on the whole quoted
				   // string, any other field with the same value, such as a username equal to the
				   // password, is masked as well.
				   WcToast.l(headParam.toString().replace(JSONObject.quote(password), "\"***\""));
				   // Blocks here until the SOAP call returns or fails. The func name login selects
				   // the server operation, and the body travels as one JSON string.
				   String StrJson = Datalib.getInstance().Action("login", headParam.toString());
				   WcToast.l(StrJson);
				   // Decidenull.decidenotnull gates parsing of the reply. Action returns null
				   // whenever the call throws, so a network failure skips straight to posting the
				   // untouched MsgTip.
				   if(Decidenull.decidenotnull(StrJson)){
					   // GetObjByJson returns null for text that is not a JSON object. The
					   // getString call below then throws NullPointerException, which the second
					   // catch absorbs.
					   JSONObject obj = Datalib.GetObjByJson(StrJson);
					   // All three keys are read before any is stored. A reply missing flag or
					   // code therefore raises JSONException and leaves mtp entirely unchanged
					   // rather than half filled. A non-numeric flag or code also throws here.
					   String msg = obj.getString("msg");
					   int flag = obj.getInt("flag");
					   int code = obj.getInt("code");
					   mtp.code = code;
					   mtp.flag = flag;
					   mtp.msg = msg;
				   }
			   } catch (JSONException e) {
				   // A JSONException from put or from reading the reply ends up here. The stack
				   // trace is printed, and the Message is still posted below.
				   e.printStackTrace();
			   } catch (NullPointerException e) {
				   e.printStackTrace();
			   }
			   // Reached on success and after either caught exception, so each call posts one
			   // Message. A runtime exception other than NullPointerException would end the thread
			   // before this point.
			   Message msg = new Message();
			   msg.obj = mtp;
			   // sendMessage queues the Message on the Handler's looper. handleMessage then runs
			   // on that Handler's thread, not on this worker thread, so the Handler must be
			   // created on the thread that should see the result.
			   handler.sendMessage(msg);
			}
		}).start();		
	}
	
	/**
	 * 登出
	 */
	public void Logout(final String username, final String UUID,final Handler handler){
		// Same flow as Login, using func logout. No password is sent, so the whole body is logged
		// unmasked.
		new Thread(new Runnable() {
			public void run() {
			   JSONObject headParam = new JSONObject();
			   MsgTip mtp = new MsgTip();
			   try {
				   headParam.put("username", username);
				   headParam.put("UUID", UUID);
				   headParam.put("device", "android");
				   headParam.put("accountid", ACCOUNT_ID);
				   headParam.put("encryptCode", ENCRYPT_CODE);
				   WcToast.l(headParam.toString());
				   String StrJson = Datalib.getInstance().Action("logout", headParam.toString());
				   WcToast.l(StrJson);
				   if(Decidenull.decidenotnull(StrJson)){
					   JSONObject obj = Datalib.GetObjByJson(StrJson);
					   String msg = obj.getString("msg");
					   int flag = obj.getInt("flag");
					   int code = obj.getInt("code");
					   mtp.code = code;
					   mtp.flag = flag;
					   mtp.msg = msg;
				   }
			   } catch (JSONException e) {
				   e.printStackTrace();
			   } catch (NullPointerException e) {
				   e.printStackTrace();
			   }
			   Message msg = new Message();
			   msg.obj = mtp;
			   handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 检测更新
	 */
	public void Upgrade(final Activity instance,final Handler handler){
		// Reports the installed app's version to func upgrade. The Activity parameter named
		// instance shadows the static field here, so getVersionName receives the Activity.
		new Thread(new Runnable() {
			public void run() {
			   JSONObject headParam = new JSONObject();
			   MsgTip mtp = new MsgTip();
			   try {
				   // getVersionName falls back to an empty string if the package lookup fails. The
				   // request is still sent in that case.
				   headParam.put("version", getVersionName(instance));
				   headParam.put("os", "android");
				   headParam.put("intro", "yes");
				   headParam.put("accountid", ACCOUNT_ID);
				   headParam.put("encryptCode", ENCRYPT_CODE);
				   // Unlike most request methods in this class, the body is not logged before
				   // sending. Only the reply is logged.
				   String StrJson = Datalib.getInstance().Action("upgrade", headParam.toString());
				   WcToast.l(StrJson);
				   if(Decidenull.decidenotnull(StrJson)){
					   JSONObject obj = Datalib.GetObjByJson(StrJson);
					   String msg = obj.getString("msg");
					   int flag = obj.getInt("flag");
					   int code = obj.getInt("code");
					   mtp.code = code;
					   mtp.flag = flag;
					   mtp.msg = msg;
				   }
			   } catch (JSONException e) {
				   e.printStackTrace();
			   } catch (NullPointerException e) {
				   e.printStackTrace();
			   }
			   Message msg = new Message();
			   msg.obj = mtp;
			   handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 用户信息
	 */
	public void UserInfo(final Activity instance, final String username,final Handler handler){
		// Sends username under func userInfo. Only msg, flag and code from the reply are forwarded
		// to handler.
		new Thread(new Runnable() {
			public void run() {
			   JSONObject headParam = new JSONObject();
			   MsgTip mtp = new MsgTip();
			   try {
				   headParam.put("username",username);
				   headParam.put("accountid", ACCOUNT_ID);
				   headParam.put("encryptCode", ENCRYPT_CODE);
				   // Hands the JSONObject itself to WcToast.l, rather than its string form as the
				   // other methods do.
				   WcToast.l(headParam);
				   String StrJson = Datalib.getInstance().Action("userInfo", headParam.toString());
				   WcToast.l(StrJson);
				   if(Decidenull.decidenotnull(StrJson)){
					   JSONObject obj = Datalib.GetObjByJson(StrJson);
					   String msg = obj.getString("msg");
					   int flag = obj.getInt("flag");
					   int code = obj.getInt("code");
					   mtp.code = code;
					   mtp.flag = flag;
					   mtp.msg = msg;
				   }
			   } catch (JSONException e) {
				   e.printStackTrace();
			   } catch (NullPointerException e) {
				   e.printStackTrace();
			   }
			   Message msg = new Message();
			   msg.obj = mtp;
			   handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 短信验证码
	 */
	public void Sms(final Activity instance, final String mobile, final Handler handler){
		// Requests a code for mobile through func sms with no username or do key. The
		// five-argument overload below uses the same func and adds optional fields.
		new Thread(new Runnable() {
			public void run() {
			   JSONObject headParam = new JSONObject();
			   MsgTip mtp = new MsgTip();
			   try {
				   headParam.put("mobile",mobile);
				   headParam.put("accountid", ACCOUNT_ID);
				   headParam.put("encryptCode", ENCRYPT_CODE);
				   WcToast.l(headParam.toString());
				   String StrJson = Datalib.getInstance().Action("sms", headParam.toString());
				   WcToast.l(StrJson);
				   if(Decidenull.decidenotnull(StrJson)){
					   JSONObject obj = Datalib.GetObjByJson(StrJson);
					   String msg = obj.getString("msg");
					   int flag = obj.getInt("flag");
					   int code = obj.getInt("code");
					   mtp.code = code;
					   mtp.flag = flag;
					   mtp.msg = msg;
				   }
			   } catch (JSONException e) {
				   e.printStackTrace();
			   } catch (NullPointerException e) {
				   e.printStackTrace();
			   }
			   Message msg = new Message();
			   msg.obj = mtp;
			   handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 短信验证码（修改密码）
	 */
	public void Sms(final Activity instance, final String username, final String mobile,final String type, final Handler handler){
		new Thread(new Runnable() {
			public void run() {
			   JSONObject headParam = new JSONObject();
			   MsgTip mtp = new MsgTip();
			   try {
				   // username is added only when Decidenull.decidenotnull accepts it. Otherwise
				   // the key is absent from the body.
				   if(Decidenull.decidenotnull(username)){
					   headParam.put("username", username);
				   }
				   // The content of type is never sent. Any value that passes the check adds
				   // do=findPWD, so both "1" and "x" produce the same body, and a rejected value
				   // sends no do key at all.
				   if(Decidenull.decidenotnull(type)){
					   headParam.put("do", "findPWD");
				   }
				   headParam.put("mobile",mobile);
				   headParam.put("accountid", ACCOUNT_ID);
				   headParam.put("encryptCode", ENCRYPT_CODE);
				   WcToast.l(headParam.toString());
				   String StrJson = Datalib.getInstance().Action("sms", headParam.toString());
				   WcToast.l(StrJson);
				   if(Decidenull.decidenotnull(StrJson)){
					   JSONObject obj = Datalib.GetObjByJson(StrJson);
					   String msg = obj.getString("msg");
					   int flag = obj.getInt("flag");
					   int code = obj.getInt("code");
					   mtp.code = code;
					   mtp.flag = flag;
					   mtp.msg = msg;
				   }
			   } catch (JSONException e) {
				   e.printStackTrace();
			   } catch (NullPointerException e) {
				   e.printStackTrace();
			   }
			   Message msg = new Message();
			   msg.obj = mtp;
			   handler.sendMessage(msg);
			}
		}).start();
	}
	 
	 /**
	  * 注册
	  */
	 public void Register(final Activity instance, final String mobile,final String code, final String password, final String UUID, final Handler handler){
			// Sends mobile, the SMS code, the password and the device UUID under func register,
			// with device fixed to android.
			new Thread(new Runnable() {
				public void run() {
				   JSONObject headParam = new JSONObject();
				   MsgTip mtp = new MsgTip();
				   try {
					   headParam.put("mobile", mobile);
					   headParam.put("code", code);
					   headParam.put("password", password);
					   headParam.put("device", "android");
					   headParam.put("UUID", UUID);
					   headParam.put("accountid", ACCOUNT_ID);
					   headParam.put("encryptCode", ENCRYPT_CODE);
					   // Only the password is masked here. The SMS code and mobile number appear
					   // in the log as sent.
					   WcToast.l(headParam.toString().replace(JSONObject.quote(password), "\"***\""));
					   String StrJson = Datalib.getInstance().Action("register", headParam.toString());
					   WcToast.l(StrJson);
					   if(Decidenull.decidenotnull(StrJson)){
						   JSONObject obj = Datalib.GetObjByJson(StrJson);
						   String msg = obj.getString("msg");
						   int flag = obj.getInt("flag");
						   // The reply's code is stored in code1, a separate variable from the
						   // code parameter already placed in the body.
						   int code1 = obj.getInt("code");
						   mtp.code = code1;
						   mtp.flag = flag;
						   mtp.msg = msg;
					   }
				   } catch (JSONException e) {
					   e.printStackTrace();
				   } catch (NullPointerException e) {
					   e.printStackTrace();
				   }
				   Message msg = new Message();
				   msg.obj = mtp;
				   handler.sendMessage(msg);
				}
			}).start();
		}
	 		 
	 /**
	  * 修改密码
	  */
	public void ChangePWD(final Activity instance, final String username, final String mobile, final String code, final String password, final String rePassword,final Handler handler){
		// Sends username, mobile, SMS code and both password fields under func ChangePWD. This
		// func name starts with a capital letter, unlike most others.
		new Thread(new Runnable() {
			public void run() {
			   JSONObject headParam = new JSONObject();
			   MsgTip mtp = new MsgTip();
			   try {
				   headParam.put("username", username);
				   headParam.put("mobile", mobile);
				   headParam.put("code", code);
				   headParam.put("password", password);
				   headParam.put("rePassword", rePassword);
				   headParam.put("accountid", ACCOUNT_ID);
				   headParam.put("encryptCode", ENCRYPT_CODE);
				   // Masks both password and rePassword. When the two match, the first replace
				   // already covers both occurrences and the second finds nothing further to
				   // replace.
				   WcToast.l(headParam.toString().replace(JSONObject.quote(password), "\"***\"").replace(JSONObject.quote(rePassword), "\"***\""));
				   String StrJson = Datalib.getInstance().Action("ChangePWD", headParam.toString());
				   WcToast.l(StrJson);
				   if(Decidenull.decidenotnull(StrJson)){
					   JSONObject obj = Datalib.GetObjByJson(StrJson);
					   String msg = obj.getString("msg");
					   int flag = obj.getInt("flag");
					   int code1 = obj.getInt("code");
					   mtp.code = code1;
					   mtp.flag = flag;
					   mtp.msg = msg;
				   }
			   } catch (JSONException e) {
				   e.printStackTrace();
			   } catch (NullPointerException e) {
				   e.printStackTrace();
			   }
			   Message msg = new Message();
			   msg.obj = mtp;
			   handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 推送接口（开启推送）
	 */
	public void DeviceBook(final Activity instance, final String username, final String UUID,final Handler handler){
		// Sends username and UUID to func deviceBook. This method always sends PhoneType as the
		// string "1".
		new Thread(new Runnable() {
			public void run() {
			   JSONObject headParam = new JSONObject();
			   MsgTip mtp = new MsgTip();
			   try {
				   headParam.put("username", username);
				   headParam.put("UUID", UUID);
				   headParam.put("PhoneType", "1");
				   headParam.put("accountid", ACCOUNT_ID);
				   headParam.put("encryptCode", ENCRYPT_CODE);
				   WcToast.l(headParam.toString());
				   String StrJson = Datalib.getInstance().Action("deviceBook", headParam.toString());
				   WcToast.l(StrJson);
				   if(Decidenull.decidenotnull(StrJson)){
					   JSONObject obj = Datalib.GetObjByJson(StrJson);
					   String msg = obj.getString("msg");
					   int flag = obj.getInt("flag");
					   int code = obj.getInt("code");
					   mtp.code = code;
					   mtp.flag = flag;
					   mtp.msg = msg;
				   }
			   } catch (JSONException e) {
				   e.printStackTrace();
			   } catch (NullPointerException e) {
				   e.printStackTrace();
			   }
			   Message msg = new Message();
			   msg.obj = mtp;
			   handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 *	用户留言
	 */
	public void DoGuestBook(final String username, final String message,final String token,final Handler handler){
		// Sends a user message with the session token under func doGuestBook, and also tags the
		// body with do=guestBook.
		new Thread(new Runnable() {
			public void run() {
			   JSONObject headParam = new JSONObject();
			   MsgTip mtp = new MsgTip();
			   try {
				   headParam.put("do", "guestBook");
				   headParam.put("username", username);
				   headParam.put("message", message);
				   headParam.put("token", token);
				   headParam.put("accountid", ACCOUNT_ID);
				   headParam.put("encryptCode", ENCRYPT_CODE);
				   WcToast.l(headParam.toString());
				   String StrJson = Datalib.getInstance().Action("doGuestBook", headParam.toString());
				   WcToast.l(StrJson);
				   if(Decidenull.decidenotnull(StrJson)){
					   JSONObject obj = Datalib.GetObjByJson(StrJson);
					   String msg = obj.getString("msg");
					   int flag = obj.getInt("flag");
					   int code = obj.getInt("code");
					   mtp.code = code;
					   mtp.flag = flag;
					   mtp.msg = msg;
				   }
			   } catch (JSONException e) {
				   e.printStackTrace();
			   } catch (NullPointerException e) {
				   e.printStackTrace();
			   }
			   Message msg = new Message();
			   msg.obj = mtp;
			   handler.sendMessage(msg);
			}
		}).start();
	}
	
	 
	 /**
	  * 融云聊天接口
	  */
	 public void RYchat(final String username, final String nickName,final String avatar,final Handler handler){
			// Sends username, nickName and avatar under func RYchat. Any reply field beyond msg,
			// flag and code is dropped before the handler sees it.
			new Thread(new Runnable() {
				public void run() {
				   JSONObject headParam = new JSONObject();
				   MsgTip mtp = new MsgTip();
				   try {
					   headParam.put("username", username);
					   headParam.put("nickName", nickName);
					   headParam.put("avatar", avatar);
					   headParam.put("accountid", ACCOUNT_ID);
					   headParam.put("encryptCode", ENCRYPT_CODE);
					   WcToast.l(headParam.toString());
					   String StrJson = Datalib.getInstance().Action("RYchat", headParam.toString());
					   WcToast.l(StrJson);
					   if(Decidenull.decidenotnull(StrJson)){
						   JSONObject obj = Datalib.GetObjByJson(StrJson);
						   String msg = obj.getString("msg");
						   int flag = obj.getInt("flag");
						   int code = obj.getInt("code");
						   mtp.code = code;
						   mtp.flag = flag;
						   mtp.msg = msg;
					   }
				   } catch (JSONException e) {
					   e.printStackTrace();
				   } catch (NullPointerException e) {
					   e.printStackTrace();
				   }
				   Message msg = new Message();
				   msg.obj = mtp;
				   handler.sendMessage(msg);
				}
			}).start();
		}
	 
	 //上报设备已接收
	 public void Received(final String UUID, final String id,final Handler handler){
			// Reports the given id against the device UUID through func received. Both values are
			// sent as plain strings.
			new Thread(new Runnable() {
				public void run() {
				   JSONObject headParam = new JSONObject();
				   MsgTip mtp = new MsgTip();
				   try {
					   headParam.put("UUID", UUID);
					   headParam.put("id", id);
					   headParam.put("accountid", ACCOUNT_ID);
					   headParam.put("encryptCode", ENCRYPT_CODE);
					   WcToast.l(headParam.toString());
					   String StrJson = Datalib.getInstance().Action("received", headParam.toString());
					   WcToast.l(StrJson);
					   if(Decidenull.decidenotnull(StrJson)){
						   JSONObject obj = Datalib.GetObjByJson(StrJson);
						   String msg = obj.getString("msg");
						   int flag = obj.getInt("flag");
						   int code = obj.getInt("code");
						   mtp.code = code;
						   mtp.flag = flag;
						   mtp.msg = msg;
					   }
				   } catch (JSONException e) {
					   e.printStackTrace();
				   } catch (NullPointerException e) {
					   e.printStackTrace();
				   }
				   Message msg = new Message();
				   msg.obj = mtp;
				   handler.sendMessage(msg);
				}
			}).start();
		}
		 
	 /**
	  * 缓存状态接口
	  */
	 public void GetCacheData(final String catFileTime,final Handler handler){
			// Sends catFileTime unchanged to func getCacheData.
			new Thread(new Runnable() {
				public void run() {
				   JSONObject headParam = new JSONObject();
				   MsgTip mtp = new MsgTip();
				   try {
					   headParam.put("catFileTime", catFileTime);
					   headParam.put("accountid", ACCOUNT_ID);
					   headParam.put("encryptCode", ENCRYPT_CODE);
					   WcToast.l(headParam.toString());
					   String StrJson = Datalib.getInstance().Action("getCacheData", headParam.toString());
					   WcToast.l(StrJson);
					   if(Decidenull.decidenotnull(StrJson)){
						   JSONObject obj = Datalib.GetObjByJson(StrJson);
						   String msg = obj.getString("msg");
						   int flag = obj.getInt("flag");
						   int code = obj.getInt("code");
						   mtp.code = code;
						   mtp.flag = flag;
						   mtp.msg = msg;
					   }
				   } catch (JSONException e) {
					   e.printStackTrace();
				   } catch (NullPointerException e) {
					   e.printStackTrace();
				   }
				   Message msg = new Message();
				   msg.obj = mtp;
				   handler.sendMessage(msg);
				}
			}).start();
		}
	 
	 /**
	  * 首页接口
	  */
	 public void HomePage(final Handler handler){
			// Builds the same body as HomePageV2, page=index. The two methods differ only in the
			// func name, homePage versus homePageV2.
			new Thread(new Runnable() {
				public void run() {
				   JSONObject headParam = new JSONObject();
				   MsgTip mtp = new MsgTip();
				   try {
					   headParam.put("page", "index");
					   headParam.put("accountid", ACCOUNT_ID);
					   headParam.put("encryptCode", ENCRYPT_CODE);
					   WcToast.l(headParam.toString());
					   String StrJson = Datalib.getInstance().Action("homePage", headParam.toString());
					   WcToast.l(StrJson);
					   if(Decidenull.decidenotnull(StrJson)){
						   JSONObject obj = Datalib.GetObjByJson(StrJson);
						   String msg = obj.getString("msg");
						   int flag = obj.getInt("flag");
						   int code = obj.getInt("code");
						   mtp.code = code;
						   mtp.flag = flag;
						   mtp.msg = msg;
					   }
				   } catch (JSONException e) {
					   e.printStackTrace();
				   } catch (NullPointerException e) {
					   e.printStackTrace();
				   }
				   Message msg = new Message();
				   msg.obj = mtp;
				   handler.sendMessage(msg);
				}
			}).start();
		}
	 
	 /**
	  * 首页接口
	  */
	 public void HomePageV2(final Handler handler){
			// Differs from HomePage only by calling func homePageV2, so changes to the body must
			// be made in both methods to keep them aligned.
			new Thread(new Runnable() {
				public void run() {
				   JSONObject headParam = new JSONObject();
				   MsgTip mtp = new MsgTip();
				   try {
					   headParam.put("page", "index");
					   headParam.put("accountid", ACCOUNT_ID);
					   headParam.put("encryptCode", ENCRYPT_CODE);
					   WcToast.l(headParam.toString());
					   String StrJson = Datalib.getInstance().Action("homePageV2", headParam.toString());
					   WcToast.l(StrJson);
					   if(Decidenull.decidenotnull(StrJson)){
						   JSONObject obj = Datalib.GetObjByJson(StrJson);
						   String msg = obj.getString("msg");
						   int flag = obj.getInt("flag");
						   int code = obj.getInt("code");
						   mtp.code = code;
						   mtp.flag = flag;
						   mtp.msg = msg;
					   }
				   } catch (JSONException e) {
					   e.printStackTrace();
				   } catch (NullPointerException e) {
					   e.printStackTrace();
				   }
				   Message msg = new Message();
				   msg.obj = mtp;
				   handler.sendMessage(msg);
				}
			}).start();
		}
	 
	 /**
     * 获取列表接口，分类页和筛选页
     */
	 public void Lists(final String module, final String catid, final String keyword,final String recommend,
			 final String priceSort, final String salesSort,final String page, final String prompt,final double longitude, final double latitude, final Handler handler){
		 // Builds the richest body in this class: type, catid, keyword and recommend are always
		 // present, while sort keys, coordinates and prompt are added only when given.
		 new Thread(new Runnable() {
			 public void run() {
				 JSONObject headParam = new JSONObject();
				 MsgTip mtp = new MsgTip();
				 try { 
					 headParam.put("accountid", ACCOUNT_ID);
					 headParam.put("type", module);
					 headParam.put("catid", catid);
					 headParam.put("keyword",keyword);
					 headParam.put("recommend", recommend);
					 // Sort options are nested under order. With neither sort given, order is
					 // still sent as an empty object {}.
					 JSONObject jsonObj = new JSONObject();
					 if(Decidenull.decidenotnull(priceSort)){
						 jsonObj.put("price", priceSort);
					 }
					 if(Decidenull.decidenotnull(salesSort)){
						 // salesSort is sent under the key addtime, not under a key named after
						 // sales.
						 jsonObj.put("addtime", salesSort);
					 }
					 // Coordinates are sent only when both are non-zero, and they are converted to
					 // strings by concatenation. For example, longitude 116.4 and latitude 39.9
					 // become "116.4" and "39.9". A point with either coordinate exactly 0 sends
					 // neither.
					 if(longitude!=0 && latitude!=0){
						 headParam.put("longitude", longitude+"");
						 headParam.put("latitude", latitude+"");
					 }
					 headParam.put("order", jsonObj);
					 // page is always sent, unlike prompt just below, which is added only when
					 // Decidenull.decidenotnull accepts it.
					 headParam.put("page", page);
					 if(Decidenull.decidenotnull(prompt)){
						 headParam.put("prompt", prompt);
					 }
					 headParam.put("encryptCode", ENCRYPT_CODE);
					 WcToast.l(headParam.toString());
					 String StrJson = Datalib.getInstance().Action("lists", headParam.toString());
					 WcToast.l(StrJson);
					 if(Decidenull.decidenotnull(StrJson)){
						 JSONObject obj = Datalib.GetObjByJson(StrJson);
						 String msg = obj.getString("msg");
						 int flag = obj.getInt("flag");
						 int code = obj.getInt("code");
						 mtp.code = code;
						 mtp.flag = flag;
						 mtp.msg = msg;
					 }
				 } catch (JSONException e) {
					 e.printStackTrace();
				 } catch (NullPointerException e) {
					 e.printStackTrace();
				 } 
				 Message msg = new Message();
				 msg.obj = mtp;
				 handler.sendMessage(msg);
			 }
		 }).start();		
	 }
	 
	 /**
	 * 获取详情页接口 公共
	 */
	 public void Details(final String username, final String module,final String itemid,final Handler handler){
			new Thread(new Runnable() {
				public void run() {
				   JSONObject headParam = new JSONObject();
				   MsgTip mtp = new MsgTip();
				   try {
					   // A call without a username omits that key entirely. type carries the
					   // module argument.
					   if(Decidenull.decidenotnull(username)){
						   headParam.put("username", username);
					   }
					   headParam.put("type", module);
					   headParam.put("itemid", itemid);
					   headParam.put("accountid", ACCOUNT_ID);
					   headParam.put("encryptCode", ENCRYPT_CODE);
					   WcToast.l(headParam.toString());
					   String StrJson = Datalib.getInstance().Action("details", headParam.toString());
					   WcToast.l(StrJson);
					   if(Decidenull.decidenotnull(StrJson)){
						   JSONObject obj = Datalib.GetObjByJson(StrJson);
						   String msg = obj.getString("msg");
						   int flag = obj.getInt("flag");
						   int code = obj.getInt("code");
						   mtp.code = code;
						   mtp.flag = flag;
						   mtp.msg = msg;
					   }
				   } catch (JSONException e) {
					   e.printStackTrace();
				   } catch (NullPointerException e) {
					   e.printStackTrace();
				   }
				   Message msg = new Message();
				   msg.obj = mtp;
				   handler.sendMessage(msg);
				}
			}).start();
		}

	 /**
	  * 加入收藏接口
	  */
	 public void AddFavorite(final Activity instance, final String username, final String type,final String itemid, final String token, final Handler handler){
			// Sends itemid, its type, username and token under func addFavorite.
			new Thread(new Runnable() {
				public void run() {
				   JSONObject headParam = new JSONObject();
				   MsgTip mtp = new MsgTip();
				   try {
					   headParam.put("username", username);
					   headParam.put("type", type);
					   headParam.put("itemid", itemid);
					   headParam.put("token", token);
					   headParam.put("accountid", ACCOUNT_ID);
					   headParam.put("encryptCode", ENCRYPT_CODE);
					   WcToast.l(headParam.toString());
					   String StrJson = Datalib.getInstance().Action("addFavorite", headParam.toString());
					   WcToast.l(StrJson);
					   if(Decidenull.decidenotnull(StrJson)){
						   JSONObject obj = Datalib.GetObjByJson(StrJson);
						   String msg = obj.getString("msg");
						   int flag = obj.getInt("flag");
						   int code = obj.getInt("code");
						   mtp.code = code;
						   mtp.flag = flag;
						   mtp.msg = msg;
					   }
				   } catch (JSONException e) {
					   e.printStackTrace();
				   } catch (NullPointerException e) {
					   e.printStackTrace();
				   }
				   Message msg = new Message();
				   msg.obj = mtp;
				   handler.sendMessage(msg);
				}
			}).start();
		}
	 	
	 /**
	 * 删除功能
	 */
	 public void Delete(final String type,final String username,final JSONArray id,final Handler handler){
		 new Thread(new Runnable() {
			 public void run() {
				 JSONObject headParam = new JSONObject();
				 MsgTip mtp = new MsgTip();
				 try {
					 headParam.put("do", "delete");
					 headParam.put("type", type);
					 headParam.put("username", username);
					 // id is a JSONArray, so it is embedded as a nested array, for example [3,7],
					 // rather than as a quoted string.
					 headParam.put("id", id);
					 headParam.put("accountid", ACCOUNT_ID);
					 headParam.put("encryptCode", ENCRYPT_CODE);
					 WcToast.l(headParam.toString());
					 String StrJson = Datalib.getInstance().Action("delete", headParam.toString());
					 WcToast.l(StrJson);
					 if(Decidenull.decidenotnull(StrJson)){
						 JSONObject obj = Datalib.GetObjByJson(StrJson);
						 String msg = obj.getString("msg");
						 int flag = obj.getInt("flag");
						 int code = obj.getInt("code");
						 mtp.code = code;
						 mtp.flag = flag;
						 mtp.msg = msg;
					 }
				 } catch (JSONException e) {
					 e.printStackTrace();
				 } catch (NullPointerException e) {
					 e.printStackTrace();
				 }
				 Message msg = new Message();
				 msg.obj = mtp;
				 handler.sendMessage(msg);
			 }
		 }).start();
	 }
	 
	 /**
	  * 获取天气
	  */
	 public void Weather(final Activity instance, final String username, final String city,final Handler handler){
			// Sends username and city to func weather.
			new Thread(new Runnable() {
				public void run() {
				   JSONObject headParam = new JSONObject();
				   MsgTip mtp = new MsgTip();
				   try {
					   headParam.put("username", username);
					   headParam.put("city", city);
					   headParam.put("accountid", ACCOUNT_ID);
					   headParam.put("encryptCode", ENCRYPT_CODE);
					   WcToast.l(headParam.toString());
					   String StrJson = Datalib.getInstance().Action("weather", headParam.toString());
					   WcToast.l(StrJson);
					   if(Decidenull.decidenotnull(StrJson)){
						   JSONObject obj = Datalib.GetObjByJson(StrJson);
						   String msg = obj.getString("msg");
						   int flag = obj.getInt("flag");
						   int code = obj.getInt("code");
						   mtp.code = code;
						   mtp.flag = flag;
						   mtp.msg = msg;
					   }
				   } catch (JSONException e) {
					   e.printStackTrace();
				   } catch (NullPointerException e) {
					   e.printStackTrace();
				   }
				   Message msg = new Message();
				   msg.obj = mtp;
				   handler.sendMessage(msg);
				}
			}).start();
		}
	 
	 /**
	  * 搜索提示
	  */
	 public void SearchPrompt(final String keyword,final Handler handler){
			// Sends the partial keyword to func searchPrompt. A request is made for each call,
			// with no caching here.
			new Thread(new Runnable() {
				public void run() {
				   JSONObject headParam = new JSONObject();
				   MsgTip mtp = new MsgTip();
				   try {
					   headParam.put("keyword", keyword);
					   headParam.put("accountid", ACCOUNT_ID);
					   headParam.put("encryptCode", ENCRYPT_CODE);
					   WcToast.l(headParam.toString());
					   String StrJson = Datalib.getInstance().Action("searchPrompt", headParam.toString());
					   WcToast.l(StrJson);
					   if(Decidenull.decidenotnull(StrJson)){
						   JSONObject obj = Datalib.GetObjByJson(StrJson);
						   String msg = obj.getString("msg");
						   int flag = obj.getInt("flag");
						   int code = obj.getInt("code");
						   mtp.code = code;
						   mtp.flag = flag;
						   mtp.msg = msg;
					   }
				   } catch (JSONException e) {
					   e.printStackTrace();
				   } catch (NullPointerException e) {
					   e.printStackTrace();
				   }
				   Message msg = new Message();
				   msg.obj = mtp;
				   handler.sendMessage(msg);
				}
			}).start();
		}
	 
	 /**
	  * 修改个人资料
	  */
	 public void ChangeUserInfo(final String username,final String company,final String truename,final String qq,final String telephone
			 					,final String fax,final String address,final String email,final String business,final String token,final Handler handler){
			// Sends all ten profile fields on every call. Android's JSONObject.put with a null
			// value removes the key, so a null argument leaves that field out of the body instead
			// of sending it empty.
			new Thread(new Runnable() {
				public void run() {
				   JSONObject headParam = new JSONObject();
				   MsgTip mtp = new MsgTip();
				   try {
					   headParam.put("username", username);
					   headParam.put("company", company);
					   headParam.put("truename", truename);
					   headParam.put("qq", qq);
					   headParam.put("telephone", telephone);
					   headParam.put("fax", fax);
					   headParam.put("address", address);
					   headParam.put("email",email);
					   headParam.put("business",business);
					   headParam.put("token", token);
					   headParam.put("accountid", ACCOUNT_ID);
					   headParam.put("encryptCode", ENCRYPT_CODE);
					   WcToast.l(headParam.toString());
					   String StrJson = Datalib.getInstance().Action("changeUserInfo", headParam.toString());
					   WcToast.l(StrJson);
					   if(Decidenull.decidenotnull(StrJson)){
						   JSONObject obj = Datalib.GetObjByJson(StrJson);
						   String msg = obj.getString("msg");
						   int flag = obj.getInt("flag");
						   int code = obj.getInt("code");
						   mtp.code = code;
						   mtp.flag = flag;
						   mtp.msg = msg;
					   }
				   } catch (JSONException e) {
					   e.printStackTrace();
				   } catch (NullPointerException e) {
					   e.printStackTrace();
				   }
				   Message msg = new Message();
				   msg.obj = mtp;
				   handler.sendMessage(msg);
				}
			}).start();
		}
	 
	 /**
	  * 个人首页接口
	  */
	 public void My(final Activity instance, final String username, final String uuid,final String module,final String page,final String token,final Handler handler){
			// Sends module and page to func my, with identity keys added only when present.
			new Thread(new Runnable() {
				public void run() {
				   JSONObject headParam = new JSONObject();
				   MsgTip mtp = new MsgTip();
				   try {
					   headParam.put("accountid", ACCOUNT_ID);
					   // Uses the lowercase key uuid, unlike the UUID key in Login, Logout,
					   // Register and DeviceBook.
					   if(Decidenull.decidenotnull(uuid)){
						   headParam.put("uuid", uuid);
					   }
					   // token is sent only together with username. A call without a username
					   // sends neither, only uuid if that was given.
					   if(Decidenull.decidenotnull(username)){
						   headParam.put("username", username);
						   headParam.put("token", token);
					   }
					   headParam.put("module", module);
					   headParam.put("page", page);
					   headParam.put("encryptCode", ENCRYPT_CODE);
					   WcToast.l(headParam.toString());
					   String StrJson = Datalib.getInstance().Action("my", headParam.toString());
					   WcToast.l(StrJson);
					   if(Decidenull.decidenotnull(StrJson)){
						   JSONObject obj = Datalib.GetObjByJson(StrJson);
						   String msg = obj.getString("msg");
						   int flag = obj.getInt("flag");
						   int code = obj.getInt("code");
						   mtp.code = code;
						   mtp.flag = flag;
						   mtp.msg = msg;
					   }
				   } catch (JSONException e) {
					   e.printStackTrace();
				   } catch (NullPointerException e) {
					   e.printStackTrace();
				   }
				   Message msg = new Message();
				   msg.obj = mtp;
				   handler.sendMessage(msg);
				}
			}).start();
		}
	 
	 /**
	  * 消息接口
	  */
	 public void Message(final String username, final String project,final String truename,final String mobile,final String token,final Handler handler){
			// Sends username, project, truename, mobile and token under func message.
			new Thread(new Runnable() {
				public void run() {
				   JSONObject headParam = new JSONObject();
				   MsgTip mtp = new MsgTip();
				   try {
					   headParam.put("username", username);
					   headParam.put("project", project);
					   headParam.put("truename", truename);
					   headParam.put("mobile", mobile);
					   headParam.put("token", token);
					   headParam.put("accountid", ACCOUNT_ID);
					   headParam.put("encryptCode", ENCRYPT_CODE);
					   WcToast.l(headParam.toString());
					   String StrJson = Datalib.getInstance().Action("message", headParam.toString());
					   WcToast.l(StrJson);
					   if(Decidenull.decidenotnull(StrJson)){
						   JSONObject obj = Datalib.GetObjByJson(StrJson);
						   String msg = obj.getString("msg");
						   int flag = obj.getInt("flag");
						   int code = obj.getInt("code");
						   mtp.code = code;
						   mtp.flag = flag;
						   mtp.msg = msg;
					   }
				   } catch (JSONException e) {
					   e.printStackTrace();
				   } catch (NullPointerException e) {
					   e.printStackTrace();
				   }
				   Message msg = new Message();
				   msg.obj = mtp;
				   handler.sendMessage(msg);
				}
			}).start();
		}
	 
	 /**
	  * 个人中心提示
	  */
	 public void GetPage(final String username, final String token,final String type,final Handler handler){
			// Sends username, token and type to func getPage. The two-argument overload below
			// sends only type to the same func.
			new Thread(new Runnable() {
				public void run() {
				   JSONObject headParam = new JSONObject();
				   MsgTip mtp = new MsgTip();
				   try {
					   headParam.put("username", username);
					   headParam.put("token", token);
					   headParam.put("type", type);
					   headParam.put("accountid", ACCOUNT_ID);
					   headParam.put("encryptCode", ENCRYPT_CODE);
					   WcToast.l(headParam.toString());
					   String StrJson = Datalib.getInstance().Action("getPage", headParam.toString());
					   WcToast.l(StrJson);
					   if(Decidenull.decidenotnull(StrJson)){
						   JSONObject obj = Datalib.GetObjByJson(StrJson);
						   String msg = obj.getString("msg");
						   int flag = obj.getInt("flag");
						   int code = obj.getInt("code");
						   mtp.code = code;
						   mtp.flag = flag;
						   mtp.msg = msg;
					   }
				   } catch (JSONException e) {
					   e.printStackTrace();
				   } catch (NullPointerException e) {
					   e.printStackTrace();
				   }
				   Message msg = new Message();
				   msg.obj = mtp;
				   handler.sendMessage(msg);
				}
			}).start();
		}
	 
	 /**
	  * 个人中心提示
	  */
	 public void GetPage(final String type,final Handler handler){
			// Sends only type to func getPage, with no username or token.
			new Thread(new Runnable() {
				public void run() {
				   JSONObject headParam = new JSONObject();
				   MsgTip mtp = new MsgTip();
				   try {
					   headParam.put("type", type);
					   headParam.put("accountid", ACCOUNT_ID);
					   headParam.put("encryptCode", ENCRYPT_CODE);
					   WcToast.l(headParam.toString());
					   String StrJson = Datalib.getInstance().Action("getPage", headParam.toString());
					   WcToast.l(StrJson);
					   if(Decidenull.decidenotnull(StrJson)){
						   JSONObject obj = Datalib.GetObjByJson(StrJson);
						   String msg = obj.getString("msg");
						   int flag = obj.getInt("flag");
						   int code = obj.getInt("code");
						   mtp.code = code;
						   mtp.flag = flag;
						   mtp.msg = msg;
					   }
				   } catch (JSONException e) {
					   e.printStackTrace();
				   } catch (NullPointerException e) {
					   e.printStackTrace();
				   }
				   Message msg = new Message();
				   msg.obj = mtp;
				   handler.sendMessage(msg);
				}
			}).start();
		}
	 
	 /**
	  * 获取服务信息
	  */
	 public void getServiceInfo(final Handler handler){
			// The method name differs from the func it calls. This sends func serviceInfo with
			// do=getServiceInfo in the body.
			new Thread(new Runnable() {
				public void run() {
				   JSONObject headParam = new JSONObject();
				   MsgTip mtp = new MsgTip();
				   try {
					   headParam.put("do", "getServiceInfo");
					   headParam.put("accountid", ACCOUNT_ID);
					   headParam.put("encryptCode", ENCRYPT_CODE);
					   WcToast.l(headParam.toString());
					   String StrJson = Datalib.getInstance().Action("serviceInfo", headParam.toString());
					   WcToast.l(StrJson);
					   if(Decidenull.decidenotnull(StrJson)){
						   JSONObject obj = Datalib.GetObjByJson(StrJson);
						   String msg = obj.getString("msg");
						   int flag = obj.getInt("flag");
						   int code = obj.getInt("code");
						   mtp.code = code;
						   mtp.flag = flag;
						   mtp.msg = msg;
					   }
				   } catch (JSONException e) {
					   e.printStackTrace();
				   } catch (NullPointerException e) {
					   e.printStackTrace();
				   }
				   Message msg = new Message();
				   msg.obj = mtp;
				   handler.sendMessage(msg);
				}
			}).start();
		}
	 
	/**
	 * 调用WebService接口
	 * @param methodName 接口名
	 * @param args JSON参数
	 * @return 返回内容，失败时为null
	 */
	public String Action(String methodName,String args) {
		// Stays null unless both the call and getResponse complete. Callers test for exactly that
		// through Decidenull.decidenotnull.
		String result = null;
		String nameSpace = "urn:ServiceControllerwsdl";
		String MethodName = "doAct";
		String serviceUrl = "http://ws.example/app/ws.wsdl?ws=1";
		// soapAction is plain concatenation with no separator, so "urn:ServiceControllerwsdl" +
		// "doAct" gives "urn:ServiceControllerwsdldoAct".
		String soapAction = nameSpace + MethodName;
		SoapObject rpc = new SoapObject(nameSpace, MethodName);
		// Every request reuses the one doAct operation. The func property selects the server
		// function, and args carries the whole JSON body as a single string.
		rpc.addProperty("func", methodName);
		rpc.addProperty("args",args);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		// With dotNet false and implicitTypes true, ksoap2 writes the properties without
		// .NET-style namespace handling and without xsi:type attributes.
		envelope.dotNet = false;
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(rpc);
		// The timeout is in milliseconds, so a stalled server can hold the worker thread for about
		// ten seconds before the call fails.
		HttpTransportSE transport = new HttpTransportSE(serviceUrl,10000);
		try {
			// Blocks the calling thread. It must therefore run off the Android main thread, as
			// each request method here does by starting its own thread.
			transport.call(soapAction, envelope, null);
			// getResponse returns the first part of the SOAP body, or throws for a SOAP fault. Any
			// exception, including a null response reaching toString, is caught and leaves result
			// null.
			Object object = envelope.getResponse();
			result = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取版本名
	 */
	public String getVersionName(Context context) {
		// Returned unchanged when the package lookup throws NameNotFoundException, so the caller
		// gets an empty string rather than null in that case.
		String versionName = "";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// 按包名获取包信息，0表示不附加额外标志
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	
	/**
	 * 转换JSON对象
	 * @param json JSON字符串
	 * @return 解析失败时为null
	 */
	public static JSONObject GetObjByJson(String json){
		// Any exception from parsing, not only JSONException, is caught, logged under the tag
		// Error jsonto, and turned into a null return.
		JSONObject result = null;
		try {
			// The input must be a JSON object. Text whose top level is an array, such as [1,2],
			// fails here and needs GetArrByJson instead.
			result = new JSONObject(json);
		} catch(Exception e){
			e.printStackTrace();
			Log.e("Error jsonto", e.toString());
		}
		return result;
	}
	
	/**
	 * 转换JSON Array对象
	 * @param json JSON字符串
	 * @return 解析失败时为null
	 */
	public static JSONArray GetArrByJson(String json){
		// Mirror of GetObjByJson for a top-level JSON array. An object such as {"a":1} fails here
		// and yields null, with the same logging.
		JSONArray result = null;
		try {
			result = new JSONArray(json);
		} catch(Exception e){
			e.printStackTrace();
			Log.e("Error jsonto", e.toString());
		}
		return result;
	}
}
