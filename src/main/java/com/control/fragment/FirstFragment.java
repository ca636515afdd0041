/*
 * Builds a home screen with an ad carousel, a category grid and a goods grid, plus a notice, a
 * sale-goods grid and a countdown in the second layout variant. The field flag picks both the
 * layout and the request. onCreateView wires the views and at once fills them from the JSON cached
 * in shared preferences. The first time the fragment becomes visible, initData fetches fresh JSON
 * through Datalib, empties the lists, caches the raw text and hands it to setData, which parses it
 * into map rows for the grid adapters. In variant 2, setData also seeds the countdown fields, and
 * a background thread then ticks timeHandler once a second to count down and redraw.
 */
package com.control.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.control.adapter.FirstFragmentClassificationGridViewAdapter;
import com.control.adapter.FirstFragmentGoodsGridViewAdapter;
import com.control.adapter.FirstFragmentSaleGoodsGridViewAdapter;
import com.control.product.ProductActivity;
import com.control.product.ProductDetailActivity;
import com.belnotec.base.MyController;
import com.belnotec.base.WebViewActivity;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.StringTool;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.ImageCycleView;
import com.belnotec.widget.ImageCycleView.ImageCycleViewListener;
import com.belnotec.widget.PullToRefreshView;
import com.belnotec.widget.PullToRefreshView.OnFooterRefreshListener;
import com.belnotec.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.libs.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velravex.activity.ClassificationActivity;
import com.velravex.activity.R;
import com.velravex.activity.SearchActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstFragment extends Fragment implements OnClickListener,
		OnHeaderRefreshListener, OnFooterRefreshListener {
	/**
	 * Selects layout variant 1 or 2; onCreateView, setUserVisibleHint, initData and setData all
	 * branch on it, and any other value inflates nothing, so onCreateView returns null.
	 */
	private int flag = 1;
	private PullToRefreshView firstfragment_pull_refresh_listview;
	private Activity instance;
	private View v;
	/**
	 * Cleared on the first visible call so the delayed initial load runs once per fragment
	 * instance.
	 */
	private boolean isFirstIn = true;
	/**
	 * Shared-preferences key under which the last successful home-page response is stored and read
	 * back on the next start.
	 */
	public String HOMEPAGE_SHARE = "homepage_share";
	private ImageCycleView mAdView;
	private ArrayList<String> mImageUrl = null;
	private GridView fragment_first_classification_gridview;
	private GridView fragment_first_goods_gridview;
	private List<Map<String, Object>> mClassificationlistItems;
	private List<Map<String, Object>> mGoodslistItems;
	private FirstFragmentClassificationGridViewAdapter mFirstFragmentClassificationGridViewAdapter;
	private FirstFragmentGoodsGridViewAdapter mFirstFragmentGoodsGridViewAdapter;
	
	private TextView daysTv;
	private TextView hoursTv;
	private TextView minutesTv;
	private TextView secondsTv;
	/**
	 * Countdown fields start from these defaults but are overwritten by formatTime once sale data
	 * is parsed, then decremented by computeTime each tick.
	 */
	private long mDay = 10;//天数  
    private long mHour = 10;//小时  
    private long mMin = 30;//分钟  
    private long mSecond = 0;//秒  
    /**
     * Loop condition for the ticking thread started by startRun.
     */
    private boolean isRun = true;
    
    private GridView fragment_first_salegoods_gridview;
	private List<Map<String, Object>> mSaleGoodslistItems;
	private FirstFragmentSaleGoodsGridViewAdapter mFirstFragmentSaleGoodsGridViewAdapter;
	
	private LinearLayout notice_layout;
	private TextView notice_text;
	
	private TextView salegoods_title;
	
	/**
	 * Created when the fragment is constructed, so its messages are handled on that thread's
	 * looper; the worker thread in startRun only posts here, and the TextView updates happen in
	 * this callback.
	 */
	private Handler timeHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
            	computeTime();
            	daysTv.setText(StringTool.FormatDate(mDay));
                hoursTv.setText(StringTool.FormatDate(mHour));
                minutesTv.setText(StringTool.FormatDate(mMin));
                secondsTv.setText(StringTool.FormatDate(mSecond));
            }
        };
    };
    
    /**
     * Scratch row reused by each parsing loop in setData; each iteration assigns a new HashMap
     * before filling it, so rows already added to a list are not shared.
     */
    private Map<String, Object> map;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = getActivity();
		// Variant 2 runs initV2Layout before initLayout because initLayout may call setData on
		// cached JSON, and in variant 2 setData writes to the notice, sale-goods and title views
		// that initV2Layout looks up.
		switch (flag) {
		case 1:
			v = inflater.inflate(R.layout.fragment_first_module1, container,
					false);
			initLayout();
			break;
		case 2:
			v = inflater.inflate(R.layout.fragment_first_module2, container,
					false);
			initV2Layout();
			initLayout();
			break;
		}
		
		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (isFirstIn) {
				isFirstIn = false;
				// The first load waits 200 ms after becoming visible; in variant 2 the countdown
				// thread starts right after initData is called, without waiting for the response.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						initData();
						switch (flag) {
						case 2:
							startRun();
							break;
						}
					}
				}, 200);
			}
		}
	}

	/**
	 * Wires the views shared by both layouts, then fills them straight from the cached response,
	 * if one exists, so content shows before the network load.
	 */
	private void initLayout() {
		firstfragment_pull_refresh_listview = (PullToRefreshView) v
				.findViewById(R.id.fragment_first_refreshview);
		firstfragment_pull_refresh_listview
				.setOnHeaderRefreshListener(this);
		firstfragment_pull_refresh_listview
				.setOnFooterRefreshListener(this);
		
		// Only pull-down refresh is active; the footer handler just closes its indicator.
		firstfragment_pull_refresh_listview.setEnablePullLoadMoreDataStatus(false);

		mAdView = (ImageCycleView) v.findViewById(R.id.module1_cycle);

		fragment_first_classification_gridview = (GridView) v
				.findViewById(R.id.fragment_first_classification_gridview);
		mClassificationlistItems = new ArrayList<Map<String, Object>>();
		mFirstFragmentClassificationGridViewAdapter = new FirstFragmentClassificationGridViewAdapter(
				instance, mClassificationlistItems);
		fragment_first_classification_gridview
				.setAdapter(mFirstFragmentClassificationGridViewAdapter);
		fragment_first_classification_gridview
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(instance,
								ProductActivity.class);
						// The category id is read from the "itemid" entry that setData stores for
						// each category row.
						intent.putExtra("catid", mClassificationlistItems.get(position).get("itemid").toString());
						startActivity(intent);
					}
				});
		
		fragment_first_goods_gridview = (GridView) v
				.findViewById(R.id.fragment_first_goods_gridview);
		mGoodslistItems = new ArrayList<Map<String, Object>>();
		mFirstFragmentGoodsGridViewAdapter = new FirstFragmentGoodsGridViewAdapter(
				instance, mGoodslistItems);
		fragment_first_goods_gridview
				.setAdapter(mFirstFragmentGoodsGridViewAdapter);
		fragment_first_goods_gridview
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						WcIntent.startActivity(instance,
								ProductDetailActivity.class, mGoodslistItems
										.get(position).get("itemid").toString());
					}
				});
		String json = MyController.getShared(instance).getString(
				HOMEPAGE_SHARE, "");
		// setData is given the cached text only when Decidenull accepts it, so a first launch with
		// nothing stored shows empty grids until initData answers.
		if (Decidenull.decidenotnull(json)) {
			setData(json, 1);
		}
		
		v.findViewById(R.id.leftButton).setOnClickListener(this);
		v.findViewById(R.id.toSearch).setOnClickListener(this);
		v.findViewById(R.id.rightButton).setOnClickListener(this);
		v.findViewById(R.id.module1).setOnClickListener(this);
		v.findViewById(R.id.module2).setOnClickListener(this);
		v.findViewById(R.id.module3).setOnClickListener(this);
		v.findViewById(R.id.module4).setOnClickListener(this);
	}

	/**
	 * Looks up the views that exist only in the variant 2 layout and backs the sale-goods grid
	 * with its own list.
	 */
	private void initV2Layout() {
		daysTv = (TextView) v.findViewById(R.id.days_tv);
        hoursTv = (TextView) v.findViewById(R.id.hours_tv);
        minutesTv = (TextView) v.findViewById(R.id.minutes_tv);
        secondsTv = (TextView) v.findViewById(R.id.seconds_tv);
        
        notice_layout = (LinearLayout) v.findViewById(R.id.notice_layout);
        notice_text = (TextView) v.findViewById(R.id.notice_text);
        
        salegoods_title = (TextView) v.findViewById(R.id.salegoods_title);
        
        fragment_first_salegoods_gridview = (GridView) v
				.findViewById(R.id.fragment_first_salegoods_gridview);
		mSaleGoodslistItems = new ArrayList<Map<String, Object>>();
		mFirstFragmentSaleGoodsGridViewAdapter = new FirstFragmentSaleGoodsGridViewAdapter(
				instance, mSaleGoodslistItems);
		fragment_first_salegoods_gridview
				.setAdapter(mFirstFragmentSaleGoodsGridViewAdapter);
		fragment_first_salegoods_gridview
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						WcIntent.startActivity(instance,
								ProductDetailActivity.class, mSaleGoodslistItems
										.get(position).get("itemid").toString());
					}
				});
	}
	
	/**
	 * Starts an unbounded thread that sleeps one second and then sends message 1 to timeHandler,
	 * repeating while isRun holds; an exception during the sleep is printed and the loop goes on.
	 */
	private void startRun() {


        new Thread(new Runnable() {

            @Override
            public void run() {

                while (isRun) {

                    try {
                    	Thread.sleep(1000);
                		Message message = Message.obtain();
                		message.what = 1;
                		timeHandler.sendMessage(message);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
	
	/**
	 * Counts down one second, borrowing from the larger units in turn: 1 day 0 h 0 min 0 s becomes
	 * 0 days 23 h 59 min 59 s. Days have no lower bound here and keep decreasing.
	 */
	private void computeTime() {
        mSecond--;
        if (mSecond < 0) {
            mMin--;
            mSecond = 59;
            if(mMin < 0){
                mMin = 59;
                mHour --;
                if(mHour < 0){
                    //倒计时结束  
                    mHour = 23;  
                    mDay -= 1;  
                }  
            }  
        }  
    }
	
	/**
	 * Shows the progress dialog, requests the variant's home-page data, and on success replaces
	 * all grid contents with the new response. The dialog is stopped in both the success and the
	 * error branches.
	 */
	private void initData() {
		CustomProgressDialog.startProgressDialog(instance);
		switch (flag) {
		case 1:
			Datalib.getInstance().HomePage(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					MsgTip mtp = (MsgTip) msg.obj;
					// A code of 0 is treated as a network failure and only shows a toast;
					// otherwise flag 1 means data arrived, and any other flag value leaves the
					// grids unchanged.
					if (mtp.code != 0) {
						switch (mtp.flag) {
						case 1:
							// The lists are emptied before setData because setData only appends
							// rows; without this, each refresh would repeat every item.
							mClassificationlistItems.clear();
							mGoodslistItems.clear();
							
							mFirstFragmentClassificationGridViewAdapter.notifyDataSetChanged();
							mFirstFragmentGoodsGridViewAdapter.notifyDataSetChanged();

							switch (flag) {
							case 2:
								mSaleGoodslistItems.clear();
								mFirstFragmentSaleGoodsGridViewAdapter.notifyDataSetChanged();
								break;
							}

							// The raw response is cached before parsing, so the next onCreateView
							// can show it even if parsing stops partway.
							MyController.getShared(instance).edit()
									.putString(HOMEPAGE_SHARE, mtp.msg)
									.commit();

							setData(mtp.msg, 2);
							break;
						}
					} else {
						WcToast.Shortshow(instance, R.string.net_error);
					}
					CustomProgressDialog.stopProgressDialog();
				}
			});
			break;
		case 2:
			Datalib.getInstance().HomePageV2(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					MsgTip mtp = (MsgTip) msg.obj;
					if (mtp.code != 0) {
						switch (mtp.flag) {
						case 1:
							mClassificationlistItems.clear();
							mGoodslistItems.clear();
							mSaleGoodslistItems.clear();
							
							mFirstFragmentClassificationGridViewAdapter.notifyDataSetChanged();
							mFirstFragmentGoodsGridViewAdapter.notifyDataSetChanged();
							mFirstFragmentSaleGoodsGridViewAdapter.notifyDataSetChanged();

							MyController.getShared(instance).edit()
									.putString(HOMEPAGE_SHARE, mtp.msg)
									.commit();

							setData(mtp.msg, 2);
							break;
						}
					} else {
						WcToast.Shortshow(instance, R.string.net_error);
					}
					CustomProgressDialog.stopProgressDialog();
				}
			});
			break;
		}
	}

	/**
	 * Parses one home-page response and appends its rows to the grid lists, redrawing each grid
	 * after its section. Each section reads its keys in order, and the first missing key or
	 * malformed value jumps to the catch at the end. That leaves earlier sections filled and later
	 * ones untouched, including the countdown.
	 */
	@SuppressWarnings("unused")
	private void setData(String json, int type) {
		JSONObject jsonObject = Datalib.GetObjByJson(json);

		try {
			JSONArray ADArray = Datalib.GetArrByJson(jsonObject
					.getString("ad"));
			int length = ADArray.length();

			// The carousel gets a new URL list for each call, unlike the grids, which rely on
			// their callers to clear them first.
			mImageUrl = new ArrayList<String>();

			for (int i = 0; i < length; i++) {
				JSONObject item = ADArray.getJSONObject(i);
				mImageUrl.add(item.getString("img"));
			}
			mAdView.setImageResources(mImageUrl, mAdCycleViewListener, true, true, ImageView.ScaleType.FIT_XY);
			
			
			JSONArray categoryArray = Datalib.GetArrByJson(jsonObject.getString("category"));
			
			for (int i = 0; i < categoryArray.length(); i++) {
				JSONObject item = categoryArray.getJSONObject(i);
				map = new HashMap<String, Object>();
				map.put("itemid", item.getString("itemid"));
				map.put("thumb", item.getString("thumb"));
				map.put("title", item.getString("catname"));
				// Row layout for categories: "title" is the category name, and "via_title" wraps
				// the goods count in full-width parentheses.
				map.put("via_title", "（" + item.getString("goodsNumber") + "）");
				mClassificationlistItems.add(map);
			}
			
			mFirstFragmentClassificationGridViewAdapter.notifyDataSetChanged();
			
			JSONArray goodsArray = Datalib.GetArrByJson(jsonObject.getString("goods"));
			
			
			for (int i = 0; i < goodsArray.length(); i++) {
				JSONObject item = goodsArray.getJSONObject(i);
				map = new HashMap<String, Object>();
				map.put("itemid", item.getString("itemid"));
				map.put("thumb", item.getString("thumb"));
				map.put("title", item.getString("title"));
				// Goods rows show price1 and unit as "￥price/unit" in via_title.
				map.put("via_title", "￥"+ item.getString("price1") + "/" + item.getString("unit"));
				mGoodslistItems.add(map);
			}

			mFirstFragmentGoodsGridViewAdapter.notifyDataSetChanged();

			switch (flag) {
			case 2:
				JSONObject noticeObject = Datalib.GetObjByJson(jsonObject.getString("notice"));
				notice_text.setText(noticeObject.getString("title"));
				
				final String url = noticeObject.getString("url");
				// The notice URL is captured in a final local so each click opens the page from
				// the most recently parsed response.
				notice_layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						WcIntent.startActivityForResult(instance,
								WebViewActivity.class, "活动公告", url);
					}
				});
				
				JSONObject saleGoodsObject = Datalib.GetObjByJson(jsonObject.getString("saleGoods"));
				salegoods_title.setText(saleGoodsObject.getString("title"));
				
				// The sale items sit under the key "googs" inside the "saleGoods" object, not at
				// the top level.
				JSONArray googsArray = saleGoodsObject.getJSONArray("googs");
				for (int i = 0; i < googsArray.length();i++) {
					JSONObject item = googsArray.getJSONObject(i);
					
					map = new HashMap<String, Object>();
					map.put("itemid", item.getString("itemid"));
					map.put("thumb", item.getString("thumb"));
					// Sale rows carry both prices: price1 goes in "title" and price2 in
					// "via_title", each with the yuan sign.
					map.put("title", "￥"+item.getString("price1"));
					map.put("via_title", "￥"+item.getString("price2"));
					mSaleGoodslistItems.add(map);
				}
				
				mFirstFragmentSaleGoodsGridViewAdapter.notifyDataSetChanged();
				
				
				// endTime arrives in seconds as text; it is trimmed, parsed and multiplied by 1000
				// to get milliseconds, and the time left is that minus the current clock. A
				// non-numeric value throws into the catch, and the countdown keeps its previous
				// values.
				Long endTime = Long.valueOf(saleGoodsObject.getString("endTime").trim())*1000; 
		    	Date end = new Date(endTime);  
		    	Long tsLong = System.currentTimeMillis();  
		    	Date ts = new Date(tsLong);  
			 	long yy = end.getTime()-ts.getTime();
		 	  	formatTime(yy);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	 /**
	  * Splits a millisecond span into days, hours, minutes and seconds by repeated subtraction and
	  * stores them as the countdown start. For example, 90,061,000 ms gives 1 day, 1 hour, 1
	  * minute and 1 second. A span whose end is already past gives zero or negative parts. The
	  * returned text has only minutes and seconds, and the leftover milliseconds are not stored.
	  */
	 public String formatTime(long ms) {    
	        int ss = 1000;    
	        int mi = ss * 60;    
	        int hh = mi * 60;    
	        int dd = hh * 24;    
	        
	        long day = ms / dd;    
	        long hour = (ms - day * dd) / hh;    
	        long minute = (ms - day * dd - hour * hh) / mi;    
	        long second = (ms - day * dd - hour * hh - minute * mi) / ss;    
	        long milliSecond = ms - day * dd - hour * hh - minute * mi    
	                - second * ss;    
	        
	        mDay = day;
	        mHour = hour;
	        mMin = minute;
	        mSecond = second;
	        
	         
	        return minute + " 分钟 " + second + " 秒";    
	    }    

	/**
	 * Ad clicks do nothing; images are drawn by the shared ImageLoader instance from each URL the
	 * carousel passes in.
	 */
	private ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
		}

		@Override
		public void displayImage(final String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView);
		}

	};

	@Override
	public void onClick(View v) {
		// Both toSearch and rightButton open search. The recommend extra maps module2 to "1",
		// module4 to "2" and module3 to "3", so the value does not follow the view number.
		switch (v.getId()) {
		case R.id.toSearch:
			WcIntent.startActivity(instance, SearchActivity.class);
			break;
		case R.id.module1:
			initWeb("优惠活动", "activity");
			break;
		case R.id.module2:
			
			Intent intent2 = new Intent(instance, ProductActivity.class);
			intent2.putExtra("recommend", "1");
			startActivity(intent2);
			
			break;
		case R.id.module4:
			
			Intent intent = new Intent(instance, ProductActivity.class);
			intent.putExtra("recommend", "2");
			startActivity(intent);
			
			break;
		case R.id.module3:
			
			Intent intent1 = new Intent(instance, ProductActivity.class);
			intent1.putExtra("recommend", "3");
			startActivity(intent1);
			break;
		case R.id.leftButton:
			WcIntent.startActivity(instance, ClassificationActivity.class);
			break;
		case R.id.rightButton:
			WcIntent.startActivity(instance, SearchActivity.class);
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Loading more is disabled in initLayout, so this only closes the footer indicator after
		// 200 ms.
		firstfragment_pull_refresh_listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				firstfragment_pull_refresh_listview.onFooterRefreshComplete();
			}
		}, 200);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After 200 ms the data is requested again, and the header is marked complete right away
		// with the local time. Completion does not wait for the asynchronous response.
		firstfragment_pull_refresh_listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
				firstfragment_pull_refresh_listview
						.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
			}
		}, 200);
	}
	
	/**
	 * Asks Datalib for the page of the given type and opens it in WebViewActivity with keyword as
	 * its title. Flag 0 shows the server message as a long toast instead, and code 0 shows the
	 * network error.
	 */
	private void initWeb(final String keyword,String type) {
		Datalib.getInstance().GetPage(type, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				if (mtp.code != 0) {
					switch (mtp.flag) {
					case 1:
						WcIntent.startActivityForResult(instance,
								WebViewActivity.class, keyword, mtp.msg);
						break;
					case 0:
						WcToast.Longshow(instance, mtp.msg);
						break;
					}
				} else {
					WcToast.Shortshow(instance, R.string.net_error);
				}
			}
		});
	}
}
