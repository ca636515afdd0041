/*
 * Binds message maps to rows inflated from fragment_vipcenter_listitem_message, caching child
 * views in a ListItemView holder kept in each row's tag. For every position getView reads that
 * item's map and sets the date header's visibility from "isShow" and shows or hides the picture
 * from "thumb". It fills the date, title, message and time texts, and picks a read or unread icon
 * from "isRead". Each of those branches sets the view in both cases, so a recycled row never keeps
 * the previous item's header, picture or icon.
 */
package com.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnotec.tools.Decidenull;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velravex.activity.R;

import java.util.List;
import java.util.Map;

public class VipcenterMessageAdapter extends BaseAdapter {

    private LayoutInflater listContainer;// 视图容器
    private List<Map<String, Object>> listItems;// 列表内容
    private Context context;

    /**
     * The list is kept by reference, and getCount and getView read its current contents.
     */
    public VipcenterMessageAdapter(Context context, List<Map<String, Object>> listItems) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
    }

    public int getCount() {
        return listItems.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        final int selectID = position;
        if (convertView == null) {
            listItemView = new ListItemView();// 创建一个VIewHolder
            convertView = listContainer.inflate(R.layout.fragment_vipcenter_listitem_message, null);// 新建一个VIew
            // 将里面的实例化
            listItemView.date = (TextView) convertView.findViewById(R.id.date);
            listItemView.title = (TextView) convertView.findViewById(R.id.title);
            listItemView.message = (TextView) convertView.findViewById(R.id.message);
            listItemView.image = (ImageView) convertView.findViewById(R.id.image);
            listItemView.isread = (ImageView) convertView.findViewById(R.id.isread);
            listItemView.time = (TextView) convertView.findViewById(R.id.time);
            listItemView.dateLayout = (RelativeLayout) convertView.findViewById(R.id.dateLayout);
            listItemView.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            listItemView.line2 = convertView.findViewById(R.id.line2);
            convertView.setTag(listItemView);// 设置标签，绑定ViewHolder对象
        } else {
            listItemView = (ListItemView) convertView.getTag();// 获取ViewHolder对象
        }
        // The Boolean cast is unboxed directly, so each item must carry "isShow" as a Boolean. A
        // missing key throws NullPointerException, and a String such as "true" throws
        // ClassCastException.
        boolean isShow = (Boolean) listItems.get(selectID).get("isShow");
        if (isShow) {
            listItemView.dateLayout.setVisibility(View.VISIBLE);
        } else {
            listItemView.dateLayout.setVisibility(View.GONE);
        }
        // setLines fixes the message at exactly one line next to a picture, while setMaxLines only
        // caps a text-only message at two, so a short text-only message can stay one line tall.
        String thumb = (String) listItems.get(selectID).get("thumb");
        if (Decidenull.decidenotnull(thumb)) {
            listItemView.image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(thumb, listItemView.image);
            listItemView.message.setLines(1);
        } else {
            listItemView.image.setVisibility(View.GONE);
            listItemView.message.setMaxLines(2);
        }
        listItemView.date.setText((String) listItems.get(selectID).get("sendTime"));
        listItemView.title.setText((String) listItems.get(selectID).get("title"));
        listItemView.message.setText((String) listItems.get(selectID).get("message"));
        listItemView.time.setText((String) listItems.get(selectID).get("friendlyTime"));
        // "isRead" is compared as text, so Integer 1 and String "1" both count as read and choose
        // vipcenter_message_normal. Double 1.0 becomes "1.0" and, like 0 or any other value, gets
        // vipcenter_message_pressed. A missing key throws NullPointerException.
        if (listItems.get(selectID).get("isRead").toString().equals("1")) {
            listItemView.isread.setImageResource(R.drawable.vipcenter_message_normal);
        } else {
            listItemView.isread.setImageResource(R.drawable.vipcenter_message_pressed);
        }
        return convertView;
    }

    /**
     * Holder of one row's child views, built when the row is inflated and read back from the tag
     * when the row is recycled.
     */
    public final class ListItemView {
        public TextView date;
        public TextView title;
        public TextView message;
        public ImageView image;
        public ImageView isread;
        public TextView time;
        public RelativeLayout dateLayout;
        public LinearLayout layout;
        public View line2;
    }
}
