/*
 * Menu screen of ten tiles: each click either opens a native screen or opens WebViewActivity with
 * a string stored in the store returned by MyController.getShared. When nothing is stored for a
 * tile, it asks Datalib for the page under the tile's key and shows a progress dialog until the
 * reply arrives. A successful reply is cached under that same key and then opened, so later clicks
 * skip the network. The customer and contacts tiles first require a stored username and send the
 * stored token with the request; without a username they prompt for login and open LoginActivity.
 * instance is assigned before initLayout attaches the listeners, so every click handler has the
 * host activity.
 */
package com.control.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.control.menu.NewsActivity;
import com.control.menu.StoreActivity;
import com.control.registerlogin.LoginActivity;
import com.belnotec.base.MyController;
import com.belnotec.base.WebViewActivity;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.libs.widget.CustomProgressDialog;
import com.velravex.activity.R;

public class FifthFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity captured in onCreateView. It serves as the Context for preferences, toasts,
     * the progress dialog and navigation.
     */
    private Activity instance;
    private View v; // 缓存Fragment view
    private boolean isFirstIn = true; // 是否第一次可见

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_fifth, container, false);
        instance = getActivity();
        // initLayout must run after v and instance are set: it searches v for the tiles, and the
        // listeners it attaches use instance.
        initLayout();
        return v;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // fragment可见时
            if (isFirstIn) {
                isFirstIn = false;
            }
        }
    }

    private void initLayout() {
        // All ten tiles share this fragment as their listener, and onClick tells them apart by
        // view id. A tile id missing from the layout makes findViewById return null, which throws
        // here.
        v.findViewById(R.id.module1).setOnClickListener(this);
        v.findViewById(R.id.module2).setOnClickListener(this);
        v.findViewById(R.id.module3).setOnClickListener(this);
        v.findViewById(R.id.module4).setOnClickListener(this);
        v.findViewById(R.id.module5).setOnClickListener(this);
        v.findViewById(R.id.module6).setOnClickListener(this);
        v.findViewById(R.id.module7).setOnClickListener(this);
        v.findViewById(R.id.module8).setOnClickListener(this);
        v.findViewById(R.id.module9).setOnClickListener(this);
        v.findViewById(R.id.module10).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The parameter v shadows the field v, so here it is the clicked tile, not the fragment's
        // root view.
        switch (v.getId()) {
            case R.id.module1:
                // 关于我们
                String aboutus = MyController.getShared(instance).getString("aboutus", "");
                if (Decidenull.decidenotnull(aboutus)) {
                    WcIntent.startActivityForResult(instance, WebViewActivity.class, "关于我们", aboutus);
                } else {
                    initData("关于我们", "aboutus");
                }
                break;
            case R.id.module2:
                // 企业文化
                String culture = MyController.getShared(instance).getString("culture", "");
                if (Decidenull.decidenotnull(culture)) {
                    WcIntent.startActivityForResult(instance, WebViewActivity.class, "企业文化", culture);
                } else {
                    initData("企业文化", "culture");
                }
                break;
            case R.id.module3:
                // 公司新闻
                WcIntent.startActivity(instance, NewsActivity.class);
                break;
            case R.id.module4:
                // 客户管理
                String username = MyController.getShared(instance).getString("username", "");
                String token = MyController.getShared(instance).getString("token", "");
                if (Decidenull.decidenotnull(username)) {
                    String customer = MyController.getShared(instance).getString("customer", "");
                    if (Decidenull.decidenotnull(customer)) {
                        WcIntent.startActivityForResult(instance, WebViewActivity.class, "客户管理", customer);
                    } else {
                        initTokenData(username, token, "客户管理", "customer");
                    }
                }else{
                    // Without a stored username the user sees a login toast and is sent to
                    // LoginActivity; nothing is fetched or cached.
                    WcToast.Longshow(instance, getResources().getString(R.string.login));
                    WcIntent.startActivity(instance,LoginActivity.class);
                }
                break;
            case R.id.module5:
                // 通讯录
                username = MyController.getShared(instance).getString("username", "");
                token = MyController.getShared(instance).getString("token", "");
                if (Decidenull.decidenotnull(username)) {
                    String notes = MyController.getShared(instance).getString("notes", "");
                    if (Decidenull.decidenotnull(notes)) {
                        WcIntent.startActivityForResult(instance, WebViewActivity.class, "通讯录", notes);
                    } else {
                        initTokenData(username, token, "通讯录", "notes");
                    }
                }else{
                    WcToast.Longshow(instance, getResources().getString(R.string.login));
                    WcIntent.startActivity(instance,LoginActivity.class);
                }
                break;
            case R.id.module6:
                // 工作圈
                String bbs = MyController.getShared(instance).getString("bbs", "");
                if (Decidenull.decidenotnull(bbs)) {
                    WcIntent.startActivityForResult(instance, WebViewActivity.class, "工作圈", bbs);
                } else {
                    initData("工作圈", "bbs");
                }
                break;
            case R.id.module7:
                // 购物流程
                String shoping = MyController.getShared(instance).getString("shoping", "");
                if (Decidenull.decidenotnull(shoping)) {
                    WcIntent.startActivityForResult(instance, WebViewActivity.class, "购物流程", shoping);
                } else {
                    initData("购物流程", "shoping");
                }
                break;
            case R.id.module8:
                // 付款方式
                String pay = MyController.getShared(instance).getString("pay", "");
                if (Decidenull.decidenotnull(pay)) {
                    WcIntent.startActivityForResult(instance, WebViewActivity.class, "付款方式", pay);
                } else {
                    initData("付款方式", "pay");
                }
                break;
            case R.id.module9:
                // 门店查询
                WcIntent.startActivity(instance, StoreActivity.class);
                break;
            case R.id.module10:
                // 加盟代理
                String join = MyController.getShared(instance).getString("join", "");
                if (Decidenull.decidenotnull(join)) {
                    WcIntent.startActivityForResult(instance, WebViewActivity.class, "加盟代理", join);
                } else {
                    initData("加盟代理", "join");
                }
                break;
        }
    }

    /**
     * Requests the page named by type, with a Handler built on the thread running onClick, the UI
     * thread, so the reply is handled there. A code of 0 shows the network-error toast. Otherwise
     * flag 0 shows mtp.msg in a long toast, flag 1 caches and opens mtp.msg with keyword as the
     * label, and any other flag shows nothing. The progress dialog is stopped at the end of every
     * path.
     */
    private void initData(final String keyword, final String type) {
        // The dialog is started before the request so that it covers the wait; handleMessage stops
        // it.
        CustomProgressDialog.startProgressDialog(instance);
        Datalib.getInstance().GetPage(type, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MsgTip mtp = (MsgTip) msg.obj;
                if (mtp.code != 0) {
                    switch (mtp.flag) {
                        case 0:
                            WcToast.Longshow(instance, mtp.msg);
                            break;
                        case 1:
                            // commit writes the value synchronously. From then on this tile's
                            // click finds it and skips the request, and this class never clears
                            // it.
                            MyController.getShared(instance).edit().putString(type, mtp.msg).commit();
                            WcIntent.startActivityForResult(instance, WebViewActivity.class, keyword, mtp.msg);
                            break;
                    }
                } else {
                    WcToast.Shortshow(instance, R.string.net_error);
                }
                CustomProgressDialog.stopProgressDialog();
            }
        });
    }

    /**
     * Same flow as initData, but it passes username and token to the other GetPage overload. The
     * reply handling is identical, including caching under type ("customer" or "notes") so that
     * later clicks skip the request.
     */
    private void initTokenData(String username, String token, final String keyword, final String type) {
        CustomProgressDialog.startProgressDialog(instance);
        Datalib.getInstance().GetPage(username, token, type, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MsgTip mtp = (MsgTip) msg.obj;
                if (mtp.code != 0) {
                    switch (mtp.flag) {
                        case 0:
                            WcToast.Longshow(instance, mtp.msg);
                            break;
                        case 1:
                            // The value is cached under the same key that onClick reads for the
                            // customer and contacts tiles, so after one success they open without
                            // a login round trip.
                            MyController.getShared(instance).edit().putString(type, mtp.msg).commit();
                            WcIntent.startActivityForResult(instance, WebViewActivity.class, keyword, mtp.msg);
                            break;
                    }
                } else {
                    WcToast.Shortshow(instance, R.string.net_error);
                }
                CustomProgressDialog.stopProgressDialog();
            }
        });
    }
}
