/*
 * Shows one product's details as three swipeable pages with a footer tab bar, plus favorite and
 * shopping-cart buttons. onCreate stores itemid, finds the views and wires the footer tabs, then
 * requests the product details. Only when that request succeeds are the returned fields copied
 * into the argument bundles for the first two pages and the adapter attached, so the fragments are
 * built after their bundles are filled. Footer taps and page swipes both go through
 * setSelectedTitle, which keeps selectList, selectID and the footer styling in step. The favorite
 * button's label doubles as the favorite state that decides whether a tap adds or cancels.
 */
package com.control.product;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.control.registerlogin.LoginActivity;
import com.belnotec.base.MyBaseActivity;
import com.belnotec.base.MyController;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.libs.widget.CustomProgressDialog;
import com.velravex.activity.R;

import org.json.JSONObject;

/**
 * 产品细节
 */
public class ProductDetailNewActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * 选择的子页面的list
     */
    private int[] selectList;
    /**
     * 当前页面id，底部按钮id
     */
    private int selectID = 0;
    /**
     * 底部三个按钮
     */
    private View footer01_image, footer02_image, footer03_image;
    /**
     * 底部按钮布局
     */
    private RelativeLayout footer01_imagebutton, footer02_imagebutton,
            footer03_imagebutton;
    /**
     * 底部按钮文字
     */
    private TextView footer01_text, footer02_text, footer03_text;
    /**
     * 当前的activity
     */
    private Activity instance;
    /**
     * viewpager
     */
    public ViewPager viewPager;
    /**
     * 底部按钮布局列表
     */
    private RelativeLayout[] linearlayout_list;
    /**
     * 底部三个按钮
     */
    private View[] imagebutton_list;
    /**
     * 底部按钮的三个文字
     */
    private TextView[] textview_list;
    private String itemid = "", susername = "", mobile = "";
    private Button shoucang, customer;
    private ImageButton toShoppingCar;
    /**
     * Arguments for the first page: thumbnail URLs and product attributes, filled in getData
     * before the adapter is attached.
     */
    private Bundle bundle1 = new Bundle();
    /**
     * Arguments for the second page: only the note string.
     */
    private Bundle bundle2 = new Bundle();
    private Bundle bundle3 = new Bundle();
    /**
     * Three pages in fixed order. The count comes from selectList, so its length has to match the
     * cases in getItem, or extra positions get a null fragment. The third page gets no arguments.
     */
    private FragmentPagerAdapter adapter=new FragmentPagerAdapter(
            getSupportFragmentManager()) {

        @Override
        public int getCount() {
            return selectList.length;
        }

        @Override
        public Fragment getItem(int position) {//初始化vieoager的内容
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new ProductFirstFragment();

                    // bundle1 is handed over by reference, and it is already filled because the
                    // adapter is set only after getData succeeds.
                    fragment.setArguments(bundle1);
                    break;
                case 1:
                    fragment = new ProductSecondFragment();
                    fragment.setArguments(bundle2);
                    break;
                case 2:
                    fragment = new ProductThirdFragment();
                    break;
            }
            return fragment;
        }
    };
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productdetailnew);
        instance = this;
        // itemid identifies the product in both the details request and the favorite request.
        itemid = WcIntent.getStringInfo(instance);
        initLayout();
    }

    /**
     * 实例化控件
     */
    private void initLayout() {
        shoucang = (Button) findViewById(R.id.shoucang);
        customer = (Button) findViewById(R.id.customer);
        toShoppingCar = (ImageButton) findViewById(R.id.toShoppingCar);
        findViewById(R.id.back).setOnClickListener(this);
        toShoppingCar.setOnClickListener(this);
        customer.setOnClickListener(this);
        shoucang.setOnClickListener(this);
        footer01_imagebutton = (RelativeLayout) findViewById(R.id.main_footer01);
        footer02_imagebutton = (RelativeLayout) findViewById(R.id.main_footer02);
        footer03_imagebutton = (RelativeLayout) findViewById(R.id.main_footer03);
        footer01_image = findViewById(R.id.main_footer01_image);
        footer02_image = findViewById(R.id.main_footer02_image);
        footer03_image = findViewById(R.id.main_footer03_image);
        footer01_text = (TextView) findViewById(R.id.main_footer01_text);
        footer02_text = (TextView) findViewById(R.id.main_footer02_text);
        footer03_text = (TextView) findViewById(R.id.main_footer03_text);
        viewPager = (ViewPager) findViewById(R.id.main_body_viewpager);// 设置ViewPager内容

        // initData ends by calling getData, so the network request starts during onCreate.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 0 marks the selected tab and 1 an unselected one, and setSelectedTitle keeps exactly one
        // entry at 0. The start value selects tab 0, matching selectID, but no styling is applied
        // until setSelectedTitle first runs.
        selectList = new int[]{
                0, 1, 1
        };

        linearlayout_list = new RelativeLayout[]{
                footer01_imagebutton, footer02_imagebutton,
                footer03_imagebutton
        };
        // 初始化底部按钮
        for (int i = 0; i < linearlayout_list.length; i++) {
            linearlayout_list[i].setOnClickListener(listener);
        }

        imagebutton_list = new View[]{
                footer01_image, footer02_image, footer03_image
        };
        textview_list = new TextView[]{
                footer01_text, footer02_text, footer03_text
        };
        getData();
    }

    /**
     * 底部按钮点击事件
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_footer01:
                    // Tapping the tab already shown does nothing. Otherwise the styling is updated
                    // here, and when the page changes onPageSelected calls setSelectedTitle again
                    // with the same position, giving the same result.
                    if (selectID != 0) {
                        setSelectedTitle(0);
                        viewPager.setCurrentItem(0);
                    }
                    break;
                case R.id.main_footer02:
                    if (selectID != 1) {
                        setSelectedTitle(1);
                        viewPager.setCurrentItem(1);
                    }
                    break;
                case R.id.main_footer03:
                    if (selectID != 2) {
                        setSelectedTitle(2);
                        viewPager.setCurrentItem(2);
                    }
                    break;
            }

        }
    };

    private void getData() {
        // Falls back to an empty string when no username is stored.
        String myusername = MyController.getShared(instance).getString(
                "username", "");
        // Every branch of the handler below ends by stopping this dialog, including the catch
        // path.
        CustomProgressDialog.startProgressDialog(instance);
        Datalib.getInstance().Details(myusername, "goodsInfo", itemid,
                new Handler() {
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        MsgTip mtp = (MsgTip) msg.obj;
                        // A code of 0 means the request failed and shows the network error.
                        // Otherwise flag 0 is a server message shown as is, and flag 1 carries the
                        // product JSON in mtp.msg.
                        if (mtp.code != 0) {
                            switch (mtp.flag) {
                                case 0:// 服务器信息反馈
                                    WcToast.Longshow(instance, mtp.msg);
                                    break;
                                case 1:// 访问成功
                                    try {
                                        JSONObject jsonObject = Datalib.GetObjByJson(mtp.msg);
                                        susername = jsonObject.getString("username");
                                        mobile = jsonObject.getString("mobile");
                                        // isFavorite arrives as a string: 1 shows the favorited
                                        // label and anything else the plain one. onClick later
                                        // reads this label to choose between add and cancel.
                                        if (Integer.parseInt(jsonObject.getString("isFavorite")) == 1) {
                                            shoucang.setText("已收藏");
                                        } else {
                                            shoucang.setText("收藏");
                                        }
                                        // Each getString throws if its key is missing. That jumps
                                        // to the catch and leaves the pager without an adapter, so
                                        // every key read here is required.
                                        bundle1.putString("thumb", jsonObject.getString("thumb"));
                                        bundle1.putString("thumb1", jsonObject.getString("thumb1"));
                                        bundle1.putString("thumb2", jsonObject.getString("thumb2"));
                                        bundle1.putString("title", jsonObject.getString("title"));
                                        bundle1.putString("brand", jsonObject.getString("brand"));
                                        bundle1.putString("origin", jsonObject.getString("origin"));
                                        bundle1.putString("price", jsonObject.getString("price"));
                                        bundle1.putString("minamount", jsonObject.getString("minamount"));
                                        bundle1.putString("material", jsonObject.getString("material"));
                                        bundle1.putString("color", jsonObject.getString("color"));
                                        bundle1.putString("spec", jsonObject.getString("spec"));
                                        bundle1.putString("model", jsonObject.getString("model"));
                                        bundle1.putString("sample", jsonObject.getString("sample"));

                                        bundle2.putString("note", jsonObject.getString("note"));
                                        viewPager.setAdapter(adapter);// 设置适配器到viewpager
                                        viewPager.setOnPageChangeListener(changeListener);// viewpager滑动监听
                                        // 指定viewpager缓存多少个页面，要和页面数量一致
                                        viewPager.setOffscreenPageLimit(3);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        } else {
                            WcToast.Shortshow(instance, R.string.net_error);
                        }
                        CustomProgressDialog.stopProgressDialog();
                    }
                });
    }

    private void setSelectedTitle(int position) {
        // Clears the old selection by resetting each 0 entry to 1, with a transparent bar and the
        // title text color. It then marks the given position. Example: {0,1,1} with position 2
        // becomes {1,1,0} and selectID becomes 2.
        for (int i = 0; i < selectList.length; i++) {
            if (selectList[i] == 0) {
                selectList[i] = 1;
                imagebutton_list[i].setBackgroundResource(R.color.transparent);
                textview_list[i].setTextColor(getResources().getColor(
                        R.color.titlebar_textcolor));
            }
        }
        selectList[position] = 0;
        imagebutton_list[position].setBackgroundResource(R.color.module1_theme_color);
        textview_list[position].setTextColor(getResources().getColor(
                R.color.module1_theme_color));
        selectID = position;
    }

    /**
     * 滑动页面的事件
     */
    private ViewPager.SimpleOnPageChangeListener changeListener = new ViewPager.SimpleOnPageChangeListener() {
        // Swipes keep the footer highlight in step with the page shown.
        public void onPageSelected(int position) {
            setSelectedTitle(position);

        }
    };

    /**
     * 收藏或取消收藏当前产品，未登录时跳转登录页
     *
     * @param add "add" 表示收藏，其他表示取消收藏
     */
    private void addfavorite(final String add) {
        // When Decidenull.decidenotnull rejects the stored username, the user is sent to
        // LoginActivity instead of a request being made.
        String username = MyController.getShared(instance).getString("username", "");
        String token = MyController.getShared(instance).getString("token", "");
        if (Decidenull.decidenotnull(username)) {
            CustomProgressDialog.startProgressDialog(instance);
            Datalib.getInstance().AddFavorite(instance, username, "sell", itemid, token, new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    MsgTip mtp = (MsgTip) msg.obj;
                    if (mtp.code != 0) {
                        switch (mtp.flag) {
                            case 0:// 服务器信息反馈
                                WcToast.Longshow(instance, mtp.msg);
                                break;
                            case 1:// 访问成功
                                WcToast.Shortshow(instance, mtp.msg);
                                // The label follows the add argument, not the reply, and changes
                                // only on flag 1. A server message or a network error leaves it as
                                // it was.
                                if (add.equals("add")) {
                                    shoucang.setText("已收藏");
                                } else {
                                    shoucang.setText("收藏");
                                }
                                break;
                        }
                    } else {
                        WcToast.Shortshow(instance, R.string.net_error);
                    }
                    CustomProgressDialog.stopProgressDialog();
                }
            });
        } else {
            WcToast.Shortshow(instance, getString(R.string.login));
            WcIntent.startActivity(instance, LoginActivity.class);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.shoucang:
                // The button text is the favorite state: the plain label means not yet favorited,
                // so a tap adds, and any other text cancels.
                if (shoucang.getText().toString().trim().equals("收藏")) {//确定按钮点击事件
                    addfavorite("add");

                } else {
                    addfavorite("cancel");
                }
                break;
            case R.id.toShoppingCar:
                WcIntent.startActivity(instance, ShoppingCarActivity.class);
                break;
        }
    }
}
