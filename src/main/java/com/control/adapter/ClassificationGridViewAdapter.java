/*
 * Backs a grid with an array of SpinnerData, one cell per element. Each cell shows the element's
 * thumbnail through the shared ImageLoader and its value as the label. Recycled cells reuse the
 * views held in a ListItemView tag.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velravex.activity.R;

/**
 * 分类页右侧二级分类网格
 */
public class ClassificationGridViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private SpinnerData[] datas;

	public ClassificationGridViewAdapter(Context context, SpinnerData[] datas) {
		this.listContainer = LayoutInflater.from(context);
		this.datas = datas;
	}

	/**
	 * Does not refresh; the caller calls notifyDataSetChanged.
	 */
	public void setDatas(SpinnerData[] datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// datas must not be null, since its length is read directly; an empty array gives an empty
		// grid.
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
		// The holder is created only for new cells and stored as the tag, so a recycled view skips
		// the findViewById lookups.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.activity_classification_gridview_item, null);
			listItemView.image = (ImageView) convertView.findViewById(R.id.image);
			listItemView.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Runs on every bind, including recycled cells, so each cell requests the image for its
		// current position.
		ImageLoader.getInstance().displayImage(datas[position].getThumb(), listItemView.image);
		listItemView.text.setText(datas[position].getValue());
		return convertView;
	}

	public final class ListItemView {
		public ImageView image;
		public TextView text;
	}
}
