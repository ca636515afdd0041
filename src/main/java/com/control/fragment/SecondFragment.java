/*
 * Message tab backed by an XListView with both pull refresh and pull load enabled. Pages are
 * fetched by number through Datalib.My using the stored username, token and device ID. Each
 * successful reply appends rows to listItems and marks whether a row starts a new sendTime group,
 * and a failed reply rolls currentPage back. onRefresh clears the list and returns to page 1,
 * onLoadMore moves on a page, and both then end the list's pull states at once.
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
import android.widget.AdapterView;

import com.control.adapter.VipcenterMessageAdapter;
import com.belnotec.base.MyController;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.XListView;
import com.libs.widget.CustomProgressDialog;
import com.velravex.activity.InfoCenterDetailActivity;
import com.velravex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// 消息中心
public class SecondFragment extends Fragment implements XListView.IXListViewListener {
	private View v;
	private Activity instance;
	private boolean isFirstIn = true;
	private XListView mListView;
	private List<Map<String, Object>> listItems;
	private VipcenterMessageAdapter adapter;
	private int currentPage = 1;//列表第几页
	/**
	 * Reused field holding the row map being built in the handler.
	 */
	private Map<String, Object> map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_second, container, false);
		instance = getActivity();
		initLayout();
		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The list is loaded the first time the tab shows; later loads come from the list's pulls.
		if (isVisibleToUser && isFirstIn) {
			isFirstIn = false;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					initData();
				}
			}, 200);
		}
	}

	private void initLayout() {
		mListView = (XListView) v.findViewById(R.id.fragment_vipcenter_listview);
		// Added before setAdapter below, as older ListView versions require header rows to be
		// added before an adapter is set.
		mListView.setHeader();
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		listItems = new ArrayList<Map<String, Object>>();
		adapter = new VipcenterMessageAdapter(instance, listItems);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表头占第一个位置
				Map<String, Object> item = listItems.get(position - 1);
				WcIntent.startActivityForResult(instance, InfoCenterDetailActivity.class,
						item.get("itemid").toString(), item.get("url").toString());
			}
		});
	}

	private void initData() {
		String username = MyController.getShared(instance).getString("username", "");
		String token = MyController.getShared(instance).getString("token", "");
		String deviceID = instance.getSharedPreferences("zhinengjiaju", Activity.MODE_PRIVATE).getString("deviceID", "");
		// Opens the shared loading dialog; the handler closes it after every reply, success or
		// failure.
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().My(instance, username, deviceID, "message", currentPage + "", token, new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				if (mtp.code != 0) {
					switch (mtp.flag) {
						case 0:
							WcToast.Longshow(instance, mtp.msg);
							currentPage -= 1;// 这一页没有取到，下次再取
							break;
						case 1:
							// Rows are appended; a row shows its date header when its sendTime
							// differs from the row above it (the first row always shows one).
							JSONArray jsonArray = Datalib.GetArrByJson(mtp.msg);
							try {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject my = jsonArray.getJSONObject(i);
									String sendTime = my.getString("sendTime");
									// E.g. sendTimes A, A, B give isShow true, false, true. On a
									// later page the comparison continues from the last row
									// already in the list.
									boolean isShow = listItems.isEmpty()
											|| !sendTime.equals(listItems.get(listItems.size() - 1).get("sendTime"));
									map = new HashMap<String, Object>();
									map.put("isShow", isShow);
									map.put("itemid", my.getString("itemid"));
									map.put("title", my.getString("title"));
									map.put("message", my.getString("message"));
									map.put("thumb", my.getString("thumb"));
									map.put("url", my.getString("url"));
									map.put("sendTime", sendTime);
									map.put("friendlyTime", my.getString("friendlyTime"));
									map.put("isRead", my.getString("isRead"));
									listItems.add(map);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							adapter.notifyDataSetChanged();
							break;
					}
				} else {
					WcToast.Shortshow(instance, R.string.net_error);
					// Same rollback as flag 0, so a retried load-more asks for the same page
					// again.
					currentPage -= 1;
				}
				CustomProgressDialog.stopProgressDialog();
			}
		});
	}

	private void onStopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	// 刷新：第一页，替换列表
	public void onRefresh() {
		currentPage = 1;
		// Clearing first means the first row of the new page always shows its date header.
		listItems.clear();
		adapter.notifyDataSetChanged();
		// Re-enables load-more and resets the footer in case an earlier load left it in progress.
		mListView.setPullLoadEnable(true);
		initData();
		onStopLoad();
	}

	// 加载更多：下一页，追加
	public void onLoadMore() {
		// Paired with the rollback in the handler: on failure the page number returns to its
		// previous value.
		currentPage += 1;
		initData();
		onStopLoad();
	}
}
