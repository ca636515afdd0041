package com.belnotec.base;

import android.support.v4.app.FragmentActivity;

/**
 * 各页面的基类
 */
public class MyBaseActivity extends FragmentActivity {

}
