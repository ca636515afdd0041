/*
 * Member-center tab that shows weather from a JSON string and routes four entries to member
 * screens. The layout first shows the weather cached in shared preferences. A server fetch runs
 * the first time the tab becomes visible and on each header pull, and a successful reply is both
 * cached and shown. Each of the four entries checks for a stored username first and sends the user
 * to LoginActivity when it is empty.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.control.registerlogin.LoginActivity;
import com.control.vipcenter.CollectionActivity;
import com.control.vipcenter.ContactActivity;
import com.control.vipcenter.EditSelfActivity;
import com.control.vipcenter.SettingActivity;
import com.belnotec.base.MyController;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.PullToRefreshView;
import com.belnotec.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velravex.activity.ControlApplication;
import com.velravex.activity.R;

import java.util.Date;

import org.json.JSONObject;

// 会员中心
public class FourthFragment extends Fragment implements View.OnClickListener, OnHeaderRefreshListener {
	private View v;
	private Activity instance;
	/**
	 * Makes the fetch triggered by visibility run only once per fragment instance.
	 */
	private boolean isFirstIn = true;
	private PullToRefreshView refreshView;
	private ImageView weather_img;
	private TextView city, temp, weather, wind, air, date;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_fourth, container, false);
		instance = getActivity();
		initLayout();
		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The weather is fetched the first time the tab shows; later only by pulling down.
		if (isVisibleToUser && isFirstIn) {
			isFirstIn = false;
			// The fetch is posted to the main thread 200 ms after the tab becomes visible.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					initData();
				}
			}, 200);
		}
	}

	private void initLayout() {
		refreshView = (PullToRefreshView) v.findViewById(R.id.fragment_fourth_refreshview);
		refreshView.setOnHeaderRefreshListener(this);
		// Only the header pull is used; load-more is turned off.
		refreshView.setEnablePullLoadMoreDataStatus(false);
		weather_img = (ImageView) v.findViewById(R.id.weather_img);
		city = (TextView) v.findViewById(R.id.city);
		temp = (TextView) v.findViewById(R.id.temp);
		weather = (TextView) v.findViewById(R.id.weather);
		wind = (TextView) v.findViewById(R.id.wind);
		air = (TextView) v.findViewById(R.id.air);
		date = (TextView) v.findViewById(R.id.date);
		v.findViewById(R.id.self).setOnClickListener(this);
		v.findViewById(R.id.mycollection).setOnClickListener(this);
		v.findViewById(R.id.report).setOnClickListener(this);
		v.findViewById(R.id.setting).setOnClickListener(this);
		// 先显示缓存的天气
		String json = MyController.getShared(instance).getString(ControlApplication.WEATHERINFO, "");
		// With no cached JSON, the weather views keep their layout defaults until the first fetch.
		if (Decidenull.decidenotnull(json)) {
			setWeather(json);
		}
	}

	private void initData() {
		String username = MyController.getShared(instance).getString("username", "");
		Datalib.getInstance().Weather(instance, username, ControlApplication.CityName, new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				// code 0 means the request failed and shows a network-error toast. Otherwise flag
				// 0 carries a message to show, flag 1 carries the weather JSON, and other flags
				// are ignored.
				if (mtp.code != 0) {
					switch (mtp.flag) {
						case 0:
							WcToast.Longshow(instance, mtp.msg);
							break;
						case 1:
							// Cached before display, so the next initLayout can show it right
							// away.
							MyController.getShared(instance).edit()
									.putString(ControlApplication.WEATHERINFO, mtp.msg).commit();
							setWeather(mtp.msg);
							break;
					}
				} else {
					WcToast.Shortshow(instance, R.string.net_error);
				}
			}
		});
	}

	private void setWeather(String json) {
		// A missing key or bad JSON is caught and printed; fields set before the failure keep
		// their new values.
		try {
			JSONObject jsonObject = Datalib.GetObjByJson(json);
			ImageLoader.getInstance().displayImage(jsonObject.getString("img"), weather_img);
			city.setText(jsonObject.getString("city"));
			temp.setText(jsonObject.getString("temp"));
			weather.setText(jsonObject.getString("weather"));
			wind.setText(jsonObject.getString("wind"));
			air.setText(jsonObject.getString("air"));
			date.setText(jsonObject.getString("date"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View view) {
		// 会员功能需要登录
		String username = MyController.getShared(instance).getString("username", "");
		// Every entry requires login, so the check runs before the id switch.
		if (!Decidenull.decidenotnull(username)) {
			WcToast.Longshow(instance, getResources().getString(R.string.login));
			WcIntent.startActivity(instance, LoginActivity.class);
			return;
		}
		switch (view.getId()) {
			case R.id.self:
				WcIntent.startActivity(instance, EditSelfActivity.class);
				break;
			case R.id.mycollection:
				WcIntent.startActivity(instance, CollectionActivity.class);
				break;
			case R.id.report:
				WcIntent.startActivity(instance, ContactActivity.class);
				break;
			case R.id.setting:
				WcIntent.startActivity(instance, SettingActivity.class);
				break;
		}
	}

	public void onHeaderRefresh(PullToRefreshView view) {
		// Completes the header right after starting the fetch, with the local time of this call;
		// the reply arrives later through the handler.
		refreshView.postDelayed(new Runnable() {
			public void run() {
				initData();
				refreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
			}
		}, 200);
	}
}
