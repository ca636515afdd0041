/*
 * Runs the main screen: a five-page ViewPager driven by a bottom bar of five tabs, plus background
 * work started from onCreate. Tab taps and page swipes both go through setSelectedTitle, which
 * keeps selectList, selectID and the tab icons and colours in step. If a username is stored,
 * getUserInfo fetches the profile, caches the returned JSON as "logininfo", and then (with
 * external storage mounted) calls getRYtoken. getRYtoken uses a cached "rytoken" or requests one
 * built from that profile, and initRongIM connects to RongIM with it. initUpdate runs in every
 * case and checks for an app upgrade at most once per stored day of the month.
 */
package com.velravex.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.control.fragment.FifthFragment;
import com.control.fragment.FirstFragment;
import com.control.fragment.FourthFragment;
import com.control.fragment.SecondFragment;
import com.control.fragment.ThirdFragment;
import com.belnotec.activity.rong.RongCloudEvent;
import com.belnotec.base.MyBaseActivity;
import com.belnotec.base.MyController;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.UpdateManager;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.FixedSpeedScroller;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIM.GetUserInfoProvider;
import io.rong.imlib.RongIMClient.ConnectCallback;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomepageActivity extends MyBaseActivity implements OnClickListener{
	private ImageView footer01_image, footer02_image, footer03_image, footer04_image, footer05_image;
	private RelativeLayout footer01_imagebutton, footer02_imagebutton, footer03_imagebutton, footer04_imagebutton, footer05_imagebutton;
	private TextView footer01_text, footer02_text, footer03_text, footer04_text, footer05_text;
	private Activity instance;//活动本身
	/**
	 * Static, so other classes read this pager through the class; each initLayout call reassigns
	 * it to the newest instance's view.
	 */
	public static ViewPager viewPager;//主页面
	private RelativeLayout[] linearlayout_list;//RelativeLayout的地址数组
	private ImageView[] imagebutton_list;//image数组
	private TextView[] textview_list;//text数组
	/**
	 * A 0 marks the selected tab and a 1 marks an unselected tab; its length (5) is also the
	 * adapter's page count.
	 */
	private int[] selectList;//判断页面显示状态
	/**
	 * Indexed by tab position, in the same order as the five footer views, as is image_normal_id.
	 */
	private int[] image_pressed_id = {R.drawable.homepage_bottom01_pressed,  R.drawable.homepage_bottom02_pressed,
			 R.drawable.homepage_bottom03_pressed, R.drawable.homepage_bottom04_pressed,  R.drawable.homepage_bottom05_pressed};//点击图片数组
	private int[] image_normal_id = {R.drawable.homepage_bottom01_normal,  R.drawable.homepage_bottom02_normal,
			R.drawable.homepage_bottom03_normal,R.drawable.homepage_bottom04_normal,  R.drawable.homepage_bottom05_normal};//正常图片数组
	/**
	 * Mirrors the index holding 0 in selectList, so the click listener can skip taps on the tab
	 * already shown.
	 */
	private int selectID = 0;
	public String info = "";
	private String mDeviceID;
	private long mExitTime;
	private boolean isFirstIn = true;
	private UpdateManager updateObj;
	/**
	 * Fields rather than locals because the user info provider and the delayed RYchat runnable
	 * read them after getRYtoken returns.
	 */
	String truename = "";
	String username = "";
	String avatar = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);
		instance = this;
		initLayout();
		// Runs after initLayout, so the pager and tabs exist before any network callback arrives.
		getUserInfo();
	}

	/**
	 * 初始化控件
	 */
	private void initLayout(){
		footer01_imagebutton = (RelativeLayout)findViewById(R.id.main_footer01);
		footer02_imagebutton = (RelativeLayout)findViewById(R.id.main_footer02);
		footer03_imagebutton = (RelativeLayout)findViewById(R.id.main_footer03);
		footer04_imagebutton = (RelativeLayout)findViewById(R.id.main_footer04);
		footer05_imagebutton = (RelativeLayout)findViewById(R.id.main_footer05);
		footer01_image = (ImageView)findViewById(R.id.main_footer01_image);
		footer02_image = (ImageView)findViewById(R.id.main_footer02_image);
		footer03_image = (ImageView)findViewById(R.id.main_footer03_image);
		footer04_image = (ImageView)findViewById(R.id.main_footer04_image);
		footer05_image = (ImageView)findViewById(R.id.main_footer05_image);
		footer01_text = (TextView)findViewById(R.id.main_footer01_text);
		footer02_text = (TextView)findViewById(R.id.main_footer02_text);
		footer03_text = (TextView)findViewById(R.id.main_footer03_text);
		footer04_text = (TextView)findViewById(R.id.main_footer04_text);
		footer05_text = (TextView)findViewById(R.id.main_footer05_text);
		viewPager = (ViewPager)findViewById(R.id.main_body_viewpager);
		// Needs viewPager already found; with a null pager the reflection fails and the exception
		// is only printed.
		controlViewPagerSpeed();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		// Must be built before setAdapter, since getCount reads its length; tab 0 starts selected.
		selectList = new int[]{0, 1, 1, 1, 1};
		linearlayout_list = new RelativeLayout[]{footer01_imagebutton, footer02_imagebutton, footer03_imagebutton,
				footer04_imagebutton, footer05_imagebutton};
		for (int i = 0; i < linearlayout_list.length; i++) {
			linearlayout_list[i].setOnClickListener(listener);
		}
		imagebutton_list = new ImageView[]{footer01_image, footer02_image, footer03_image, footer04_image, footer05_image};
		textview_list = new TextView[]{footer01_text, footer02_text, footer03_text, footer04_text, footer05_text};
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(changeListener);
		// With five pages, a limit of 5 covers the other four pages from any position, so every
		// fragment is kept rather than recreated.
		viewPager.setOffscreenPageLimit(5);
	}

	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.main_footer01 :
				// setCurrentItem then fires onPageSelected, which applies the same selection a
				// second time.
				if (selectID != 0) {
					setSelectedTitle(0);
					viewPager.setCurrentItem(0);
				}
				break;
			case R.id.main_footer02 :
				if (selectID != 1) {
					setSelectedTitle(1);
					viewPager.setCurrentItem(1);
				}
				break;
			case R.id.main_footer03 :
				if (selectID != 2) {
					setSelectedTitle(2);
					viewPager.setCurrentItem(2);
				}
				break;
			case R.id.main_footer04 :
				if (selectID != 3) {
					setSelectedTitle(3);
					viewPager.setCurrentItem(3);
				}
				break;
			case R.id.main_footer05 :
				if (selectID != 4) {
					setSelectedTitle(4);
					viewPager.setCurrentItem(4);
				}
				break;
			}
		}
	};
	//多模块加载
	private FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
		// 这里的item从0开始的，因此getItem(0)表示第一个页卡
		@Override
		public Fragment getItem(int position) {
			// getCount returns 5, so positions stay within the five cases.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new FirstFragment();
				break;
			case 1:
				fragment = new SecondFragment();
				break;
			case 2:
				fragment = new ThirdFragment();
				break;
			case 3:
				fragment = new FourthFragment();
				break;
			case 4:
				fragment = new FifthFragment();
				break;
			}
			return fragment;
		}
		@Override
		public int getCount() {
			return selectList.length;
		}

	};

	/**
	 * 页面改变监听事件
	 */
	private OnPageChangeListener changeListener = new SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab bar in sync when the user swipes instead of tapping.
			setSelectedTitle(position);
		}
	};

	private void getUserInfo(){
		final Activity instance = this;
		String username = MyController.getShared(instance).getString("username", "");
		// The profile is fetched only for a non-empty stored username, but initUpdate below runs
		// either way.
		if(Decidenull.decidenotnull(username)){
			Datalib.getInstance().UserInfo(instance,username,
					new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);						
					MsgTip mtp = (MsgTip) msg.obj;		
					// A code of 0 means the request itself failed; otherwise flag 1 carries data
					// and flag 0 carries a server message to show.
					if(mtp.code != 0){
						switch(mtp.flag){
						case 1:
							final JSONObject jsonObject = Datalib.GetObjByJson(mtp.msg);
							// Stored raw so getRYtoken can later build the chat profile from it.
							MyController.getShared(instance).edit().putString("logininfo", mtp.msg).commit();
							Handler handler = new Handler();
					        // After 500 ms the username from the response is saved. LoginStatus is
					        // set to true even if reading "username" throws.
					        handler.postDelayed(new Runnable() {
							@Override
							public void run() {	
								try{
									MyController.getShared(instance).edit().putString("username", 
											jsonObject.getString("username")).commit();		
								}catch(JSONException e){
									e.printStackTrace();
								}
								ControlApplication.LoginStatus=true;		
							}
						}, 500);							
							break;
						case 0:
							WcToast.Longshow(instance ,mtp.msg);
							break;
						default:
							break;
						}	
					}else{
						WcToast.Shortshow(instance, R.string.net_error);
					}	
					// The chat token step follows every response, including failed ones, as long
					// as external storage is mounted.
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){			
						getRYtoken();
					}				
				}
			});	
		}	
		initUpdate();
	}

	/**
	 * 初始化升级
	 */
	private void initUpdate(){
		final Activity instance = this;
		// Only the day of the month is compared. For example, a check stored as 3 suppresses
		// checks on the 3rd of any later month until another day's check overwrites it. The
		// default of 0 never matches a real day, so the first run always checks.
		final int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		if(day != MyController.getShared(instance).getInt("update_date", 0)){
			Handler handler = new Handler();
	        // The upgrade request starts 5000 ms after the screen opens.
	        handler.postDelayed(new Runnable() {			
				@Override
				public void run() {					
					Datalib.getInstance().Upgrade(instance,
							new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);						
							MsgTip mtp = (MsgTip) msg.obj;		
							if(mtp.code != 0){
								switch(mtp.flag){
								case 1:
									try {
										JSONObject jsonObject = Datalib.GetObjByJson(mtp.msg);
										HashMap<String,String> map = new HashMap<String,String>();
										map.put("name", "BelnoTec");
										// A missing "downloadUrl" or "intro" key throws, is caught
										// below, and no dialog is shown.
										map.put("url", jsonObject.getString("downloadUrl"));
										map.put("intro", jsonObject.getString("intro"));//升级说明
										updateObj = new UpdateManager(instance,map,R.drawable.ic_launcher);
										updateObj.showNoticeDialog(0);									
									} catch (Exception e) {
										e.printStackTrace();
									}												
									break;
								case 0:	
									WcToast.Longshow(instance ,mtp.msg);								
									break;
								default:
									break;
								}	
							}else{
								WcToast.Shortshow(instance, R.string.net_error);
							}	
							// The day is saved after every response, including failures, so a
							// failed check is not retried until the day changes.
							MyController.getShared(instance).edit().putInt("update_date", day).commit();
						}
					});
				}
	        },5000);		
		}
	}

	/**
	 * 获取融云token
	 */
	private void getRYtoken(){
		final Activity instance = this;	
		String rytoken = MyController.getShared(instance).getString("rytoken", "");	
		// A cached token skips the request and connects directly.
		if(Decidenull.decidenotnull(rytoken)){
			initRongIM(rytoken);
			WcToast.l("获取融云账号1");
		}else {
			try {
				String strJson = MyController.getShared(instance).getString("logininfo", "");
				// The provider ignores the requested userId and answers every lookup with this one
				// local profile.
				if(Decidenull.decidenotnull(strJson)){
					JSONObject jsonObject = Datalib.GetObjByJson(strJson);
					truename = jsonObject.getString("truename");
					username = jsonObject.getString("username");
					avatar = jsonObject.getString("avatar");

					RongIM.setGetUserInfoProvider(new GetUserInfoProvider(){
						@Override
						public UserInfo getUserInfo(String userId) {
							Uri u = Uri.parse(avatar);
							UserInfo ui = new UserInfo(username,
									truename, u);

							return ui;
						}

					}, false);
					WcToast.l("获取融云账号2");
				}else{
					// Without cached login info, a fixed tourist profile is sent instead.
					username = "tourist";
					truename = "游客";
					avatar = "http://static.example/image/member-logo.png";
				}
				Handler handler = new Handler();
				// After 2000 ms, a token is requested using whichever profile was chosen above.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {	
						Datalib.getInstance()
						.RYchat(username, truename,
										avatar,
										new Handler() {
											@Override
											public void handleMessage(Message msg) {
												super.handleMessage(msg);																					
												MsgTip mtp = (MsgTip) msg.obj;		
												if(mtp.code != 0){
													switch(mtp.flag){
													case 1:
														try {
															JSONObject jsonObject = Datalib.GetObjByJson(mtp.msg);
															// Only a body code of 200 counts as success; the
															// token is then cached before connecting.
															if (jsonObject.getInt("code")==200) {
																String token=jsonObject.getString("token");
																MyController.getShared(instance)
																.edit()
																.putString("rytoken",
																		token)
																.commit();	
																initRongIM(token);
															}																																					
														} catch (JSONException e) {
															e.printStackTrace();
														}						
														break;
													case 0:	
														WcToast.Longshow(instance ,mtp.msg);								
														break;
													default:
														break;
													}	
												}else{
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
	 * 连接融云服务器
	 * @param token
	 */
	private void initRongIM(final String token) {	
		final Activity instance = this;
		RongIM.connect( token, new ConnectCallback() {
			@Override
			public void onError(ErrorCode errorCode) {
				// A rejected token is cleared, so getRYtoken takes the request path and fetches a
				// new one. A timeout only shows a toast, and other errors are ignored.
				if(errorCode==ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR){
					MyController.getShared(instance).edit().putString("rytoken","").commit();
					getRYtoken();
				}else if(errorCode==ErrorCode.RC_CONN_ACK_TIMEOUT){
					WcToast.Shortshow(instance, "连接聊天服务器超时");
				}
			}
			@Override
			public void onSuccess(String userId) {
				RongIM.getInstance().setUserInfoAttachedState(true);
				// Sets the current user to the connected id with no name or portrait.
				RongIM.getInstance().setCurrentUserInfo(new UserInfo(userId,null,null));
				RongCloudEvent.getInstance().setOtherListener();
				ControlApplication.isInit=true;
			}
		});
	}

	/**
	 * 选中标题
	 * @param position
	 */
	private void setSelectedTitle(int position) {
		// 重置图标
		for (int i = 0; i < selectList.length; i++) {
			if (selectList[i] == 0) {
				selectList[i] = 1;
				imagebutton_list[i].setImageResource(image_normal_id[i]);
				textview_list[i].setTextColor(getResources().getColor(R.color.titlebar_textcolor));
			}
		}
		// position must be 0–4; any other value overflows these arrays.
		selectList[position] = 0;
		imagebutton_list[position].setImageResource(image_pressed_id[position]);
		textview_list[position].setTextColor(getResources().getColor(R.color.module1_theme_color));
		selectID = position;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}

	}

	/**
	 * 控制ViewPager切换速度
	 */
	private void controlViewPagerSpeed() {

		try {
			Field mScroller;
			// Reflection swaps ViewPager's private mScroller for a FixedSpeedScroller, which
			// controls how long a page switch scrolls. If the field lookup fails, the default
			// scroller stays.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), new AccelerateInterpolator());
			mScroller.set(viewPager, scroller);
			scroller.setmDuration(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
