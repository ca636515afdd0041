/*
 * Adapter for a category list from a SpinnerData array. The row at pos is styled as selected and
 * every other row gets a neutral style. pos starts at 0, so the first row is highlighted before
 * any choice. setSelectedPosition only stores the index, so the owner refreshes the list
 * afterwards.
 */
package com.control.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnotec.tools.SpinnerData;
import com.velravex.activity.R;

/**
 * 分类页左侧一级分类列表，选中行标出
 */
public class ClassificationListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private SpinnerData[] datas;
	/**
	 * Defaults to the first row, unlike ClassificationLeftAdapter, which starts with no row
	 * marked.
	 */
	private int pos = 0;

	public ClassificationListViewAdapter(Context context, SpinnerData[] datas) {
		this.listContainer = LayoutInflater.from(context);
		this.datas = datas;
	}

	public void setSelectedPosition(int pos) {
		this.pos = pos;
	}

	@Override
	public int getCount() {
		return datas.length;
	}

	@Override
	public Object getItem(int position) {
		return datas[position];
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
			convertView = listContainer.inflate(R.layout.activity_classification_listview_item, null);
			listItemView.text = (TextView) convertView.findViewById(R.id.text);
			listItemView.view = convertView.findViewById(R.id.view);
			listItemView.line = convertView.findViewById(R.id.line);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.text.setText(datas[position].getValue());
		// 选中行：白底、左侧标记条，不显示右侧分隔线
		if (position == pos) {
			convertView.setBackgroundColor(Color.WHITE);
			listItemView.text.setTextColor(Color.RED);
			listItemView.view.setVisibility(View.VISIBLE);
			listItemView.line.setVisibility(View.INVISIBLE);
		} else {
			// Unselected rows use fixed ARGB colors for the background and the text.
			convertView.setBackgroundColor(0xFFF0F0F0);
			listItemView.text.setTextColor(0xFF333333);
			listItemView.view.setVisibility(View.INVISIBLE);
			listItemView.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public final class ListItemView {
		public TextView text;
		public View view;
		public View line;
	}
}
