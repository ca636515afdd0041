/*
 * Builds the first product page: a pull-to-zoom scroll view whose zoom header holds an image
 * carousel and whose content lists the title, price and attribute rows. onCreateView inflates and
 * wires the views and keeps the argument bundle. The values are written only the first time the
 * page becomes visible, through a 200 ms delayed call to initData. initData reads the bundle
 * filled by the hosting activity, keeps the usable thumbnail URLs and hands them to initSlider.
 * initSlider gives them to the carousel and keeps the array that a tap passes to
 * WcIntent.startPicture.
 */
package com.control.product;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.DensityUtil;
import com.belnotec.tools.StringTool;
import com.belnotec.tools.WcIntent;
import com.belnotec.widget.ColorTextView;
import com.belnotec.widget.ImageCycleView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velravex.activity.R;

import java.util.ArrayList;

public class ProductFirstFragment extends Fragment implements View.OnClickListener {
    private View v;
    private Activity instance;

    private PullToZoomScrollViewEx scrollView;
    private View zoomView;
    private TextView title, price;
    private ColorTextView brand, origin, minamount, material, color, spec, model, sample;
    private ImageCycleView mAdView;
    /**
     * Cleared on the first visible call, so the data is filled at most once per fragment instance.
     */
    private boolean isFirstIn = true;
    private Bundle bundle=null;
    /**
     * Holds the same URLs as the carousel in the same order, so a clicked position indexes into it
     * directly.
     */
    private String[] image;
    private ArrayList<String> mImageUrl = null;
    /**
     * 广告轮播监听器
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener=new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(int position, View imageView) {
            WcIntent.startPicture(instance, position, image);
        }
        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            ImageLoader.getInstance().displayImage(StringTool.imageurlFormat(imageURL, 640, 400, "adapt"), imageView);
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_product_first, container, false);
        instance = getActivity();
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
        // initData needs the views and bundle set up in onCreateView. It runs through a Handler
        // 200 ms later rather than immediately.
        if (isVisibleToUser && isFirstIn) {
            isFirstIn = false;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    initData();
                }
            }, 200);
        }
    }

    /**
     * 实例化布局
     */
    private void initLayout() {
        scrollView = (PullToZoomScrollViewEx) v.findViewById(R.id.scroll_view);
        loadViewForCode();
    }

    private void loadViewForCode() {
        PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) v.findViewById(R.id.scroll_view);
        zoomView = LayoutInflater.from(instance).inflate(R.layout.fragment_product_first_zoom_view, null, false);

        View contentView = LayoutInflater.from(instance).inflate(R.layout.fragment_product_first_content_view, null, false);
        title = (TextView) contentView.findViewById(R.id.title);
        price = (TextView) contentView.findViewById(R.id.price);
        brand = (ColorTextView) contentView.findViewById(R.id.brand);
        origin = (ColorTextView) contentView.findViewById(R.id.origin);
        minamount = (ColorTextView) contentView.findViewById(R.id.minamount);

        material = (ColorTextView) contentView.findViewById(R.id.material);
        color = (ColorTextView) contentView.findViewById(R.id.color);
        spec = (ColorTextView) contentView.findViewById(R.id.spec);
        model = (ColorTextView) contentView.findViewById(R.id.model);
        sample = (ColorTextView) contentView.findViewById(R.id.sample);

        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);

        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        instance.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int mScreenWidth = localDisplayMetrics.widthPixels;
        // The header spans the full screen width and is 250 dp tall, converted to pixels for the
        // current density.
        LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(mScreenWidth, DensityUtil.dip2px(instance, 250));
        scrollView.setHeaderLayoutParams(localObject);
        scrollView.setParallax(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * 填充产品信息和轮播图片
     */
    private void initData(){
        title.setText(bundle.getString("title"));
        price.setText(bundle.getString("price"));
        brand.setMidColor("品   牌：", bundle.getString("brand"), "", 15, 0, 0);
        origin.setMidColor("产   地：", bundle.getString("origin"), "", 15, 0, 0);
        minamount.setMidColor("起订量：", bundle.getString("minamount"), "", 15, 0, 0);
        material.setMidColor("材    质：", bundle.getString("material"), "", 15, 0, 0);
        color.setMidColor("颜    色：", bundle.getString("color"), "", 15, 0, 0);
        spec.setMidColor("规    格：", bundle.getString("spec"), "", 15, 0, 0);
        model.setMidColor("型    号：", bundle.getString("model"), "", 15, 0, 0);
        sample.setMidColor("样    品：", bundle.getString("sample"), "", 15, 0, 0);

        ArrayList<String> arrayList=new ArrayList<String>();
        // Only thumbnails that pass Decidenull.decidenotnull are kept, in order. For example, with
        // thumb1 empty the carousel gets two images: thumb at position 0 and thumb2 at position 1.
        if (Decidenull.decidenotnull(bundle.getString("thumb"))) arrayList.add(bundle.getString("thumb"));
        if (Decidenull.decidenotnull(bundle.getString("thumb1"))) arrayList.add(bundle.getString("thumb1"));
        if (Decidenull.decidenotnull(bundle.getString("thumb2"))) arrayList.add(bundle.getString("thumb2"));
        String[] array=new String[arrayList.size()];
        for(int i=0;i<arrayList.size();i++){
            array[i]=arrayList.get(i).toString();
        }
        initSlider(array);
    }

    private void initSlider(String[] data) {

        try{
            mImageUrl = new  ArrayList<String>();
            for (int i = 0; i < data.length; i++) {
                mImageUrl.add(data[i]);
            }

            // The carousel sits inside the zoom header, so it is looked up in zoomView rather than
            // in the fragment's root view.
            mAdView=(ImageCycleView)zoomView.findViewById(R.id.ad_view);

            image=data;
            mAdView.setImageResources(mImageUrl, mAdCycleViewListener, true,
                    false, ImageView.ScaleType.CENTER_CROP);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
