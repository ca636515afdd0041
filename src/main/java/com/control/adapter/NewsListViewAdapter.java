/*
 * Binds a list of string-keyed maps to news rows, reading thumb, title, content and addtime from
 * each map. The image goes through the shared ImageLoader and the other values into text views.
 * The list is held by reference, so the owner changes it and then calls notifyDataSetChanged.
 */
package com.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velravex.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 新闻资讯列表
 */
public class NewsListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Map<String, Object>> listItems;

	public NewsListViewAdapter(Context context, List<Map<String, Object>> listItems) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		// Counts the shared list live, so rows the owner adds appear after notifyDataSetChanged.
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
			convertView = listContainer.inflate(R.layout.activity_news_listview_item, null);
			listItemView.thumb = (ImageView) convertView.findViewById(R.id.thumb);
			listItemView.title = (TextView) convertView.findViewById(R.id.title);
			listItemView.content = (TextView) convertView.findViewById(R.id.content);
			listItemView.addtime = (TextView) convertView.findViewById(R.id.addtime);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Map<String, Object> item = listItems.get(position);
		// Values are cast to String, so a map entry holding another type throws
		// ClassCastException; a missing key gives null, which casts without error.
		ImageLoader.getInstance().displayImage((String) item.get("thumb"), listItemView.thumb);
		listItemView.title.setText((String) item.get("title"));
		listItemView.content.setText((String) item.get("content"));
		listItemView.addtime.setText((String) item.get("addtime"));
		return convertView;
	}

	public final class ListItemView {
		public ImageView thumb;
		public TextView title;
		public TextView content;
		public TextView addtime;
	}
}
