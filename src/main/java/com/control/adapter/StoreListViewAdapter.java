/*
 * Binds store maps to rows showing name, address and distance, and wires two buttons per row.
 * contactus dials the map's tel through WcIntent.startCallActivity. gotowhere opens
 * WebViewActivity with the store's name and url. The context is kept for these launches and cast
 * to Activity for the second, so the adapter must be built with an Activity.
 */
package com.control.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnotec.base.WebViewActivity;
import com.belnotec.tools.WcIntent;
import com.velravex.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 门店列表：联系门店拨打其电话，到这里去打开其导航页
 */
public class StoreListViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private List<Map<String, Object>> listItems;

	public StoreListViewAdapter(Context context, List<Map<String, Object>> listItems) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.activity_store_listview_item, null);
			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			listItemView.address = (TextView) convertView.findViewById(R.id.address);
			listItemView.distance = (TextView) convertView.findViewById(R.id.distance);
			listItemView.gotowhere = convertView.findViewById(R.id.gotowhere);
			listItemView.contactus = convertView.findViewById(R.id.contactus);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// final so the click listeners below capture this row's map.
		final Map<String, Object> item = listItems.get(position);
		listItemView.name.setText((String) item.get("name"));
		listItemView.address.setText((String) item.get("address"));
		listItemView.distance.setText((String) item.get("distance"));
		// Listeners are set on every bind, so a recycled row acts on its current store.
		listItemView.contactus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WcIntent.startCallActivity(context, (String) item.get("tel"));
			}
		});
		listItemView.gotowhere.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Needs an Activity context; any other context throws ClassCastException here when
				// the button is tapped.
				WcIntent.startActivityForResult((Activity) context, WebViewActivity.class, (String) item.get("name"), (String) item.get("url"));
			}
		});
		return convertView;
	}

	public final class ListItemView {
		public TextView name;
		public TextView address;
		public TextView distance;
		public View gotowhere;
		public View contactus;
	}
}
