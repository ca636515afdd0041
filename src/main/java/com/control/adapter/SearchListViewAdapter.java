/*
 * Shows each map's catname string as a one-line row. The TextView itself is stored as the row's
 * tag instead of a holder class, since there is only one view to bind.
 */
package com.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velravex.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 搜索记录 / 搜索结果列表，每行显示分类名
 */
public class SearchListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Map<String, Object>> listItems;

	public SearchListViewAdapter(Context context, List<Map<String, Object>> listItems) {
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
		TextView title = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.activity_searchlistview_item, null);
			title = (TextView) convertView.findViewById(R.id.title);
			// The tag is the TextView, so the cast in the else branch must match what is stored
			// here.
			convertView.setTag(title);
		} else {
			title = (TextView) convertView.getTag();
		}
		// A missing catname key gives null, and a non-String value throws ClassCastException.
		title.setText((String) listItems.get(position).get("catname"));
		return convertView;
	}
}
