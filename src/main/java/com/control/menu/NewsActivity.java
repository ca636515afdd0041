/*
 * Shows a paged news list in a pull-to-refresh XListView and opens the tapped item's url in
 * WebViewActivity. initLayout wires the list to listItems through the adapter and loads page 1.
 * onRefresh and onLoadMore change currentPage and call initData again, and its Handler either
 * appends rows or rolls the page back. currentPage, listItems and the adapter are the state these
 * paths share.
 */
package com.control.menu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.control.adapter.NewsListViewAdapter;
import com.belnotec.base.MyBaseActivity;
import com.belnotec.base.WebViewActivity;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.XListView;
import com.libs.widget.CustomProgressDialog;
import com.velravex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//新闻资讯
public class NewsActivity extends MyBaseActivity implements View.OnClickListener,XListView.IXListViewListener{	
	private Activity instance;
	public XListView mListView;
	public ArrayList<Map<String, Object>> listItems;
	public NewsListViewAdapter adapter = null;
	/**
	 * Rolled back by one whenever a load fails, so a retry asks for the same page: from 1, load
	 * more makes it 2, a failed reply makes it 1 again, and the next load more asks for 2 again.
	 */
	public int currentPage = 1;//列表第几页
	private Map<String, Object> map;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		instance=this;	
		initLayout();
	}

	private void initLayout() {
		mListView = (XListView)findViewById(R.id.activity_news_ListView);
		mListView.setHeader();
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		listItems = new ArrayList<Map<String, Object>>();
		adapter = new NewsListViewAdapter(instance, listItems);
		mListView.setAdapter(adapter);		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表头占第一个位置
				WcIntent.startActivityForResult(instance, WebViewActivity.class, "新闻资讯", listItems.get(position-1).get("url").toString());
			}
		});
		findViewById(R.id.back).setOnClickListener(this);
		initData();
	}

	private void initData() {
		CustomProgressDialog.startProgressDialog(instance);
		// Only the page number varies here; the other filters are empty and both coordinates are
		// 0.0.
		Datalib.getInstance().Lists("newsInfo","","","","","",currentPage+"","",0.0,0.0,new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MsgTip mtp=(MsgTip)msg.obj;
				// A zero code is treated as a network failure; any other flag value only closes
				// the dialog and leaves the list unchanged.
				if(mtp.code!=0){
					switch (mtp.flag) {
						case 0:
							WcToast.Longshow(instance, mtp.msg);
							currentPage-=1;// 这一页没有取到，下次再取
							break;
						case 1:
							// Each page's rows are appended after the rows already shown. If a key
							// is missing, getString throws and the loop ends, but rows added
							// earlier from that page stay in the list and are shown.
							JSONArray jsonArray=Datalib.GetArrByJson(mtp.msg);
							try {
								for(int i=0;i<jsonArray.length();i++){
									JSONObject my=jsonArray.getJSONObject(i);									 
									map=new HashMap<String, Object>();
									map.put("itemid", my.getString("itemid"));
									map.put("title", my.getString("title"));
									map.put("thumb", my.getString("thumb"));				
									map.put("content", my.getString("content"));
									map.put("addtime", my.getString("addtime"));
									map.put("url", my.getString("url"));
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

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		}
		
	}
	
	/**
	 * Ends both the pull-down and the pull-up states of the list.
	 */
	private void onStopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	/**
	 * Page 1 replaces everything: the list is emptied and the adapter notified before the request
	 * goes out, so old rows vanish at once, and loading more is re-enabled.
	 */
	public void onRefresh() {
		currentPage=1;
		listItems.clear();
		adapter.notifyDataSetChanged();
		mListView.setPullLoadEnable(true);
		// initData only starts the request, so onStopLoad runs before the reply arrives.
		initData();
		onStopLoad();
	}

	public void onLoadMore() {
		// The page is advanced before the request so that initData sends the next page number.
		currentPage+=1;
		initData();
		onStopLoad();
	}
	
}
