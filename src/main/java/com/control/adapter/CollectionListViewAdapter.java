/*
 * Binds a list of CollectionListView entries to the rows of a list, reusing each inflated row
 * through a ListItemView holder kept in the row's tag. getView fills the image, title, t1, t2, t3
 * and add-time views from the entry at the given position. The mIsShowDeleteCheckBox flag decides,
 * at each bind, whether the row's checkbox is shown and whether it reflects the entry's checked
 * state. showDeleteCheckBox and hideDeleteCheckBox switch that one flag for every row at once.
 */
package com.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotec.tools.DensityUtil;
import com.belnotec.tools.StringTool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velravex.activity.R;

import java.util.List;

public class CollectionListViewAdapter extends BaseAdapter{  
    
    /**
     * context
     */
	private Context context; 	
	
	/**
	 * 视图容器
	 */
    private LayoutInflater listContainer;           
    
    /**
     * listitem数据
     */
    private List<CollectionListView> mCollections;
  
    /**
     * When true, each bound row shows its checkbox, set from the entry's isChecked(); when false,
     * the checkbox is GONE.
     */
    private boolean mIsShowDeleteCheckBox;  
      
    public CollectionListViewAdapter(Context context,List<CollectionListView> listView) {  
    	this.context = context;
        this.listContainer = LayoutInflater.from(this.context);
        this.mCollections = listView;
    }  
    
	/**
	 * Swaps the list reference only; rows change when getView next binds them.
	 */
	public void setCollections(List<CollectionListView> collections){
		mCollections = collections;
	}
  
    public int getCount() {  
        return mCollections.size();
    }  
  
    public Object getItem(int position) {          
        return mCollections.get(position);
    }  
  
    /**
     * The id is the row position itself.
     */
    public long getItemId(int position) {  
        return position;  
    }  
  
    public View getView(int position, View convertView, ViewGroup parent) {    
		// 自定义视图
		ListItemView  listItemView = null;
		
		final int selectID = position;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once and cached in the tag; recycled rows skip the findViewById
		// calls.
		if (convertView == null) {
			listItemView = new ListItemView();
			//获取listitem布局文件的视图
			convertView = listContainer.inflate(R.layout.activity_collection_listview_item, null);
			
			// 获取控件对象
			listItemView.image = (ImageView)convertView.findViewById(R.id.image);			
			listItemView.title = (TextView)convertView.findViewById(R.id.title);
			listItemView.t1 = (TextView)convertView.findViewById(R.id.t1);			
			listItemView.t2 = (TextView)convertView.findViewById(R.id.t2);
			listItemView.t3 = (TextView)convertView.findViewById(R.id.t3);
			listItemView.addtime = (TextView)convertView.findViewById(R.id.addtime);			
			listItemView.item_cb = (CheckBox)convertView.findViewById(R.id.item_cb);						
			
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}		

		//设置文字和图片
		ImageLoader.getInstance().displayImage(StringTool.imageurlFormat(mCollections.get(position).getImageUrl(), DensityUtil.dip2px(context, 90.f), DensityUtil.dip2px(context, 90.f),"horizontal"), listItemView.image);		
		listItemView.title.setText(mCollections.get(selectID).getTitle());
		listItemView.t1.setText(mCollections.get(selectID).getT1());
		listItemView.t2.setText(mCollections.get(selectID).getT2());
		listItemView.t3.setText(mCollections.get(selectID).getT3());
		listItemView.addtime.setText(mCollections.get(selectID).getAddtime());
		
		// Visibility and checked state are set on every bind because a recycled row still carries
		// the previous entry's state.
		if(mIsShowDeleteCheckBox) {  
            listItemView.item_cb.setVisibility(View.VISIBLE);  
            listItemView.item_cb.setChecked(mCollections.get(position).isChecked());  
        }else {  
        	listItemView.item_cb.setVisibility(View.GONE);  
        }
		
        return convertView;  

    }  
    
    /**
     * Sets the flag, then notifyDataSetChanged makes the list rebind visible rows so their
     * checkboxes appear.
     */
    public void showDeleteCheckBox(){
    	mIsShowDeleteCheckBox = true;
    	notifyDataSetChanged();
    }
    
    /**
     * Clears the flag only; rows already shown keep their checkbox until getView binds them again.
     */
    public void hideDeleteCheckBox(){
    	mIsShowDeleteCheckBox = false;
    }
    
    /**
     * 是否显示checkbox
     * @return
     */
    public boolean getDeleteCheckBoxState(){
    	return mIsShowDeleteCheckBox; 
    }
  
    /**
     * Holder cached in each row's tag; its fields are filled once, when the row is inflated.
     */
    public final class ListItemView {
		public ImageView image;		
		public TextView title;
		public TextView t1;
		public TextView t2;
		public TextView t3;
		public TextView addtime;
		public CheckBox item_cb;
	}
}
