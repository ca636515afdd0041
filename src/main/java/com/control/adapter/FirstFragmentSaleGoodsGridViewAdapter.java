/*
 * Binds a list of maps to grid cells, reading each map's "thumb", "title" and "via_title" keys
 * into an image and two text views, with via_title drawn struck through. The constructor computes
 * one square TableRow.LayoutParams object that all thumbnails share. getView applies the params
 * and the strike-through only when a cell is first inflated, then caches the views in a
 * ListItemView holder in the tag. Recycled cells skip the lookups and keep both settings.
 */
package com.control.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.belnotec.base.MyController;
import com.belnotec.tools.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velravex.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 首页Fragment 促销商品GridView内容适配器
 *    
 */
public class FirstFragmentSaleGoodsGridViewAdapter extends BaseAdapter {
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
	
	public FirstFragmentSaleGoodsGridViewAdapter(Context context, List<Map<String,Object>> listItems) {
		this.context = context;
        this.listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
        this.listItems = listItems;
        
        // The side is a third of what remains after 90 dp is taken from
        // MyController.getTH(context, 1): with 720 and 90 dp converting to 180 px, w = 540 / 3 =
        // 180, so each image is 180 by 180.
        int w = (MyController.getTH(context,1) - DensityUtil.dip2px(context, 90.f)) / 3;
		params = new TableRow.LayoutParams(w,w );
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
		// Only new cells get the layout, the shared params and the strike-through flag; recycled
		// cells already carry them.
		if (convertView == null) {  
			listItemView = new ListItemView();
			//获取listitem布局文件的视图
			convertView = listContainer.inflate(R.layout.fragment_first_gridview_salegoods_item, null);
			
			// 获取控件对象
		    listItemView.image = (ImageView)convertView.findViewById(R.id.thumb);
		    listItemView.image.setLayoutParams(params);
		    listItemView.title = (TextView)convertView.findViewById(R.id.title);
		    listItemView.via_title = (TextView)convertView.findViewById(R.id.via_title);		   
		    // Set once at inflation, so recycled rows keep the strike-through. It is added to the
		    // paint's flags, which keep anti-aliasing.
		    listItemView.via_title.getPaint().setFlags(listItemView.via_title.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);            
			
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
