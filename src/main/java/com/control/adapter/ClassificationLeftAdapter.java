/*
 * Lists SpinnerData values as text rows and shows a check image only on the row whose index equals
 * pos. setSelectedPosition changes that index, and the list must then be redrawn for the mark to
 * move.
 */
package com.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotec.tools.SpinnerData;
import com.velravex.activity.R;

/**
 * 产品列表筛选弹窗的选项，选中项后显示勾
 */
public class ClassificationLeftAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private SpinnerData[] datas;
	// Nothing is marked until a row is chosen.
	private int pos = -1;

	public ClassificationLeftAdapter(Context context, SpinnerData[] datas) {
		this.listContainer = LayoutInflater.from(context);
		this.datas = datas;
	}

	/**
	 * Any out-of-range value, such as -1, leaves every row unmarked.
	 */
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
			convertView = listContainer.inflate(R.layout.layout_classification_choose_left_item, null);
			listItemView.tv = (TextView) convertView.findViewById(R.id.tv);
			listItemView.selected = (ImageView) convertView.findViewById(R.id.selected);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.tv.setText(datas[position].getValue());
		// Set on every bind so a recycled row drops an old mark. INVISIBLE rather than GONE keeps
		// each row's layout the same whether or not it is checked.
		listItemView.selected.setVisibility(position == pos ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	public final class ListItemView {
		public TextView tv;
		public ImageView selected;
	}
}
