/*
 * Shows a paged list of stores near the device, with the same pull-to-refresh paging as the news
 * list, and sets up the Baidu navigation engine. onCreate builds the list and starts the first
 * load, then creates an app folder on external storage and, only if that succeeds, initializes
 * navigation with that folder. Each page request sends ControlApplication's longitude and
 * latitude, and the Handler appends rows or rolls currentPage back. instance is static and set in
 * onCreate; the adapter, the Handler and the navigation callbacks all use it.
 */
package com.control.menu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.control.adapter.StoreListViewAdapter;
import com.belnotec.base.MyBaseActivity;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.XListView;
import com.libs.widget.CustomProgressDialog;
import com.velravex.activity.ControlApplication;
import com.velravex.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//初始化我的门店
public class StoreActivity extends MyBaseActivity implements View.OnClickListener,XListView.IXListViewListener{	
	
	public static Activity instance;
	public XListView mListView;
	public ArrayList<Map<String, Object>> listItems;
	public StoreListViewAdapter adapter = null;
	public int currentPage = 1;//列表第几页
	private Map<String, Object> map;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		instance=this;	
		initLayout();
		
		//百度导航
		// 初始化导航
		if (initDirs()) {
			initNavi();
		}
	}

	private void initLayout() {
		mListView = (XListView)findViewById(R.id.activity_store_ListView);
		mListView.setHeader();
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		listItems = new ArrayList<Map<String, Object>>();
		adapter = new StoreListViewAdapter(instance, listItems);
		mListView.setAdapter(adapter);	
		initData();
		
		findViewById(R.id.back).setOnClickListener(this);
	}

	private void initData() {
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().Lists("storeInfo","","","","","",currentPage+"","",ControlApplication.longitude,ControlApplication.latitude,new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MsgTip mtp=(MsgTip)msg.obj;
				if(mtp.code!=0){
					switch (mtp.flag) {
						case 0:
							WcToast.Longshow(instance, mtp.msg);
							currentPage-=1;// 这一页没有取到，下次再取
							break;
						case 1:
							JSONArray jsonArray=Datalib.GetArrByJson(mtp.msg);
							try {
								for(int i=0;i<jsonArray.length();i++){
									JSONObject my=jsonArray.getJSONObject(i);									 
									map=new HashMap<String, Object>();
									map.put("itemid", my.getString("itemid"));
									map.put("name", my.getString("name"));
									map.put("address", my.getString("address"));				
									map.put("tel", my.getString("tel"));
									// The distance text from the server is stored behind a fixed
									// prefix, so the stored value is display text, not a number.
									map.put("distance", "离您"+my.getString("distance"));
									// The server's goURL field is stored under the key url.
									map.put("url", my.getString("goURL"));
									map.put("longitude", my.getString("longitude"));//门店经度
									map.put("latitude", my.getString("latitude"));//门店纬度
									listItems.add(map);  
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							adapter.notifyDataSetChanged();
							break;
					}
				}else{
					WcToast.Shortshow(instance, R.string.net_error);
					currentPage-=1;
				}
				CustomProgressDialog.stopProgressDialog();
			}
		});
	}
	
	/**
	 * 导航适配
	 */
	private static final String APP_FOLDER_NAME = "MyTradeApplication";
	private String mSDCardPath = null;

	/**
	 * Returns false when external storage is not mounted or when mkdir throws; a folder that
	 * already exists counts as success.
	 */
	private boolean initDirs() {
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null) {
			return false;
		}
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()) {
			try {
				f.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	// 初始化导航
	String authinfo = null;
	/**
	 * Points the SDK at native libraries under the app's private files directory, then starts the
	 * engine with the external storage root and the folder name that initDirs made.
	 */
	private void initNavi() {
		// 设置so库
		BaiduNaviManager.getInstance().setNativeLibraryPath(
				getFilesDir().getAbsolutePath() + "/BaiduNaviSDK_SO");
		// 初始化导航引擎
		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME,
				new BaiduNaviManager.NaviInitListener() {

					// A status of 0 is recorded as a successful key check; any other status keeps
					// the SDK's message in authinfo.
					public void onAuthResult(int status, String msg) {
						if (0 == status) {
							authinfo = "key校验成功!";
						} else {
							authinfo = "key校验失败, " + msg;
						}
						instance.runOnUiThread(new Runnable() {

							public void run() {
							}
						});

					}

					public void initStart() {

					}

					public void initSuccess() {
						Toast.makeText(instance,
								"百度导航引擎初始化成功", Toast.LENGTH_SHORT)
								.show();
					}

					public void initFailed() {
						Toast.makeText(instance,
								"百度导航引擎初始化失败", Toast.LENGTH_SHORT)
								.show();
					}
				},
				null);
	}
	/**
	 * Null means external storage is unavailable, which makes initDirs fail and skips navigation
	 * setup.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		}
		
	}
	
	private void onStopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	/**
	 * Same reset as the news list: page 1, an emptied list, load more re-enabled, then a fresh
	 * request.
	 */
	public void onRefresh() {
		currentPage=1;
		listItems.clear();
		adapter.notifyDataSetChanged();
		mListView.setPullLoadEnable(true);
		initData();
		onStopLoad();
	}

	/**
	 * Moves to the next page number; a failed reply in initData undoes this step.
	 */
	public void onLoadMore() {
		currentPage+=1;
		initData();
		onStopLoad();
	}
	
}
