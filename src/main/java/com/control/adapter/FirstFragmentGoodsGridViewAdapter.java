/*
 * Binds a list of maps to grid cells, reading each map's "thumb", "title" and "via_title" keys
 * into an image and two text views. The constructor computes one square TableRow.LayoutParams
 * object that all thumbnails share. getView applies it only when a cell is first inflated and
 * caches the views in a ListItemView holder in the tag, so recycled cells skip the lookups.
 */
package com.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.belnotec.base.MyController;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velravex.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 首页Fragment 商品GridView内容适配器
 *    
 */
public class FirstFragmentGoodsGridViewAdapter extends BaseAdapter {
	/**
	 * context
	 */
	private Context context; 	
	
	 /**
     * 视图容器
     */
    private LayoutInflater listContainer; 
    
	//listItem数据
	private List<Map<String,Object>> listItems;
	
	private int pos;
		
	private TableRow.LayoutParams params;
	
	public FirstFragmentGoodsGridViewAdapter(Context context, List<Map<String,Object>> listItems) {
		this.context = context;
        this.listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
        this.listItems = listItems;
        
        // The thumbnail is square, its side half of MyController.getTH(context, 1) minus 2: for
        // 720 it is 358 by 358.
        int tmp = (MyController.getTH(context,1) / 2) - 2;
		params = new TableRow.LayoutParams(tmp,tmp );
	}
	
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView  listItemView = null;
		
		final int selectID = position;
		// Only new cells get the layout and the shared params; recycled cells already carry them.
		if (convertView == null) {  
			listItemView = new ListItemView();
			//获取listitem布局文件的视图
			convertView = listContainer.inflate(R.layout.fragment_first_gridview_goods_item, null);
			
			// 获取控件对象
		    listItemView.image = (ImageView)convertView.findViewById(R.id.thumb);
		    listItemView.image.setLayoutParams(params);
		    listItemView.title = (TextView)convertView.findViewById(R.id.title);
		    listItemView.via_title = (TextView)convertView.findViewById(R.id.via_title);
			
			// 设置控件集到convertView
			convertView.setTag(listItemView);

		}else {
			listItemView = (ListItemView)convertView.getTag();
		}

		// 设置文字和图片
		ImageLoader.getInstance().displayImage((String) listItems.get(selectID).get("thumb"), listItemView.image);	
		// Map values are cast to String, so an entry of another type throws ClassCastException
		// here.
		listItemView.title.setText((String) listItems.get(selectID).get("title"));
		listItemView.via_title.setText((String) listItems.get(selectID).get("via_title"));

        return convertView;
	}
	
	public final class ListItemView {
		public ImageView image;		
		public TextView title;
		public TextView via_title;
	}
	
    public void setSelectedPosition(int pos){
		this.pos = pos;
	}
}
