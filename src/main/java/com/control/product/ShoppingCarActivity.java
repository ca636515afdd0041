/*
 * Sets the cart layout and finishes the activity when the back view is clicked; any other clicked
 * view falls to the empty default branch.
 */
package com.control.product;

import android.os.Bundle;
import android.view.View;

import com.belnotec.base.MyBaseActivity;
import com.velravex.activity.R;

/**
 * 购物车：布局中的列表（activity_shoppingcar_ListView）与返回；代码中没有购物车数据
 */
public class ShoppingCarActivity extends MyBaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppingcar);
		// Only back gets this listener in onCreate.
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
