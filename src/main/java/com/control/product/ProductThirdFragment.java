/*
 * Serves as the third product page: it inflates the first page's layout, fills in none of it, and
 * clears its first-visibility flag without loading anything.
 */
package com.control.product;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velravex.activity.R;

/**
 * 展示页面中用户可见的fragment
 *
 */
public class ProductThirdFragment extends Fragment implements View.OnClickListener{

	private View v;
	private Activity instance;
	/**
	 * 判断fragment是否是第一次可见
	 */
	private boolean isFirstIn=true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No views are looked up in this layout, so they keep the layout's defaults.
		v=inflater.inflate(R.layout.fragment_product_first, container, false);
		instance=getActivity();
		initLayout();
		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser&&isFirstIn){
			isFirstIn=false;
		}
	}
	/**
	 * 实例化布局
	 */
	private void initLayout(){

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
	}
}
