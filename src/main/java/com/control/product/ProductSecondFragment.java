package com.control.product;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velravex.activity.R;

import java.io.InputStream;
import java.net.URL;

/**
 * 展示页面中用户可见的fragment
 *
 */
public class ProductSecondFragment extends Fragment implements View.OnClickListener{

    private View v;
    private Activity instance;
    private TextView text;
    private Bundle bundle=null;
    /**
     * 判断fragment是否是第一次可见，是：加载数据
     */
    private boolean isFirstIn=true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.fragment_product_seoncd, container, false);
        instance=getActivity();
        bundle=getArguments();
        initLayout();
        return v;
    }
    /**
     * 当前fragment用户可见时才会进行加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The data is loaded once, on first visibility, on a worker thread. It needs text and
        // bundle from onCreateView.
        if(isVisibleToUser&&isFirstIn){
            isFirstIn=false;

            initData();
        }
    }
    /**
     * 实例化布局
     */
    private void initLayout(){
        text = (TextView) v.findViewById(R.id.text);
    }

    private void initData(){
        // "note" holds HTML. fromHtml calls getDrawable for each img tag on the thread it runs on
        // before returning, so it runs on a worker thread and the text is set on the main thread.
        new Thread(new Runnable() {
            public void run() {
                final Spanned sp = Html.fromHtml(bundle.getString("note"), new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable;
                        try {
                            InputStream is = (InputStream) new URL(source).getContent();
                            drawable = Drawable.createFromStream(is, "src");
                            is.close();
                            // Bounds are set to the intrinsic size, because a Drawable without bounds
                            // draws nothing.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                    drawable.getIntrinsicHeight());
                        } catch (Exception e) {
                            // Any failure to fetch or decode, including createFromStream returning null,
                            // gives null, and that image is left out of the text.
                            drawable = null;
                        }
                        return drawable;
                    }
                },null);
                text.post(new Runnable() {
                    public void run() {
                        text.setText(sp);
                    }
                });
            }
        }).start();
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        }
    }
}
