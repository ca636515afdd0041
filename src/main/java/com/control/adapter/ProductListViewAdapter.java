/*
 * Binds a list of product maps to rows inflated from activity_product_listview_item, reusing
 * inflated rows through the ListItemView holder kept in each row's tag. For each position getView
 * reads that item's map and copies its "thumb", "title", "recommend", "note", "price1" and "sales"
 * entries into the holder's views. The thumbnail is loaded through Universal Image Loader. The
 * adapter keeps the caller's list object, so the row count follows that list's current size.
 */
package com.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotec.tools.Decidenull;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velravex.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 产品列表
 */
public class ProductListViewAdapter extends BaseAdapter{
    private LayoutInflater listContainer;//视图容器
    private List<Map<String, Object>> listItems;//列表内容
    private Context context;

    /**
     * The list is stored by reference, not copied, and getCount and getView read its current
     * contents on each call.
     */
    public ProductListViewAdapter(Context context, List<Map<String, Object>> listItems) {
        this.context=context;
        this.listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        final int selectID = position;
        // A null convertView means no row is available for reuse. The row is inflated, its six
        // child views are looked up once and the holder is stashed in the tag, so a recycled row
        // skips every findViewById call.
        if (convertView == null) {
            listItemView = new ListItemView();//创建一个VIewHolder
            convertView = listContainer.inflate(R.layout.activity_product_listview_item, null);//新建一个VIew
            //将里面的实例化
            listItemView.thumb = (ImageView) convertView.findViewById(R.id.thumb);
            listItemView.title = (TextView) convertView.findViewById(R.id.title);
            listItemView.recommend = (ImageView) convertView.findViewById(R.id.recommend);
            listItemView.note = (TextView) convertView.findViewById(R.id.note);
            listItemView.price1 = (TextView) convertView.findViewById(R.id.price1);
            listItemView.sales = (TextView) convertView.findViewById(R.id.sales);
            convertView.setTag(listItemView);//设置标签，绑定ViewHolder对象
        } else {
            listItemView = (ListItemView) convertView.getTag();//获取ViewHolder对象
        }

        // Every entry here except "recommend" is cast straight to String, so each must be a String
        // or absent; an Integer price, for example, throws ClassCastException.
        ImageLoader.getInstance().displayImage((String) listItems.get(selectID).get("thumb"), listItemView.thumb);
        listItemView.title.setText((String) listItems.get(selectID).get("title"));
        // "recommend" is read through toString, so it may be a String or a number, but it must be
        // present: a missing key throws NullPointerException. For example, Integer 2 becomes "2"
        // and selects activity_product_recommend2.
        String recommendValue=listItems.get(selectID).get("recommend").toString();
        // A recycled row loses its old badge first; empty text and numbers other than 1 to 3 show none.
        listItemView.recommend.setImageDrawable(null);
        if(Decidenull.decidenotnull(recommendValue)){
            // Text that is not an integer, such as "2.0", makes parseInt throw
            // NumberFormatException.
            int recommend=Integer.parseInt(recommendValue);
            switch (recommend) {
                case 1:
                    listItemView.recommend.setImageResource(R.drawable.activity_product_recommend1);
                    break;
                case 2:
                    listItemView.recommend.setImageResource(R.drawable.activity_product_recommend2);
                    break;
                case 3:
                    listItemView.recommend.setImageResource(R.drawable.activity_product_recommend3);
                    break;
                default:
                    break;
            }
        }
        listItemView.note.setText((String) listItems.get(selectID).get("note"));
        listItemView.price1.setText((String) listItems.get(selectID).get("price1"));
        listItemView.sales.setText((String) listItems.get(selectID).get("sales"));
        return convertView;
    }

    /**
     * Holder for one row's child views. It is filled once when the row is inflated and read back
     * from the tag whenever the row is recycled.
     */
    public final class ListItemView {
        public ImageView thumb;
        public TextView title;
        public ImageView recommend;
        public TextView note;
        public TextView price1;
        public TextView sales;
    }
}
