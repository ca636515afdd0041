/*
 * Shows a pageable product list fetched through Datalib.Lists. The list is filtered by the
 * category, keyword and recommend values from the launching intent, and by the sort and recommend
 * choices the user makes on screen. initLayout wires the views and triggers the first load.
 * initData requests page currentPage and appends the returned rows to listItems, which the adapter
 * renders. The sales and price bars toggle their sort fields and the classification popup replaces
 * recommend, and each of these then calls onRefresh, which resets to page 1, clears the list and
 * reloads; pull-to-load advances currentPage and appends the next page.
 */
package com.control.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.control.adapter.ClassificationLeftAdapter;
import com.control.adapter.ProductListViewAdapter;
import com.belnotec.base.MyBaseActivity;
import com.belnotec.base.MyController;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.SpinnerData;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.XListView;
import com.libs.widget.CustomProgressDialog;
import com.velravex.activity.R;
import com.velravex.activity.SearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductActivity extends MyBaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	public XListView mListView;
	private Activity instance;
	private LinearLayout classificationLayout, saleLayout, priceLayout;
	/**
	 * Rows backing the adapter; each map holds itemid, thumb, title, note, recommend and the
	 * display strings price1 and sales, and the item click handler reads itemid from here.
	 */
	public ArrayList<Map<String, Object>> listItems;
	public ProductListViewAdapter adapter = null;
	/**
	 * One-based page number sent with each request; onRefresh resets it to 1, onLoadMore raises
	 * it, and a failed reply lowers it again.
	 */
	public int currentPage = 1;
	private TextView classificationTextView, saleTextView, priceTextView;
	private SpinnerData[] leftStrings = null;
	/**
	 * Filters and sort orders sent with every list request; catid, keyword and recommend start
	 * from the intent extras, while priceSort and salesSort hold empty, desc or asc.
	 */
	private String catid = "", keyword = "", recommend = "", priceSort = "",
			salesSort = "";
	private ListView listViewLeft = null;
	private ClassificationLeftAdapter mLeftAdapter = null;
	private PopupWindow mPopupWindow = null;
	/**
	 * Made visible while the classification popup is open and hidden again by the popup's dismiss
	 * listener.
	 */
	private View halfView;
	private Map<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		instance = this;
		Intent intent = this.getIntent();
		recommend = intent.getStringExtra("recommend");
		keyword = intent.getStringExtra("keyword");
		catid = intent.getStringExtra("catid");
		initLayout();
	}

	// 全局布局部分。
	private void initLayout() {
		halfView = findViewById(R.id.halfView);
		classificationLayout = (LinearLayout) findViewById(R.id.classificationLayout);
		saleLayout = (LinearLayout) findViewById(R.id.saleLayout);
		priceLayout = (LinearLayout) findViewById(R.id.priceLayout);
		classificationTextView = (TextView) findViewById(R.id.classificationTextView);
		// A recommend of 1, 2 or 3 replaces the classification label with the matching category
		// name; any other number keeps the label from the layout.
		if (Decidenull.decidenotnull(recommend)) {
			int type = Integer.parseInt(recommend);
			switch (type) {
			case 1:
				classificationTextView.setText("新品上市");
				break;
			case 2:
				classificationTextView.setText("热卖商品");
				break;
			case 3:
				classificationTextView.setText("低价促销");
				break;
			default:
				break;
			}
		}
		saleTextView = (TextView) findViewById(R.id.saleTextView);
		priceTextView = (TextView) findViewById(R.id.priceTextView);
		mListView = (XListView) findViewById(R.id.activity_product_ListView);
		mListView.setHeader();
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// The adapter keeps this same list instance, so later code changes it in place and calls
		// notifyDataSetChanged rather than replacing it.
		listItems = new ArrayList<Map<String, Object>>();
		adapter = new ProductListViewAdapter(instance, listItems);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the list header
				WcIntent.startActivity(instance, ProductDetailActivity.class,
						listItems.get(position - 1).get("itemid").toString());
			}
		});
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.toSearch).setOnClickListener(this);
		classificationLayout.setOnClickListener(this);
		saleLayout.setOnClickListener(this);
		priceLayout.setOnClickListener(this);
		// The first page loads as soon as the views are wired, using the intent filters and empty
		// sort orders.
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.toSearch:
			Intent intent = new Intent(instance, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.classificationLayout:
			BindData(classificationTextView);
			break;
		case R.id.saleLayout:
			// Sales sort cycles: empty goes to desc, desc to asc, and asc back to desc, with the
			// arrow icon matching the new direction. priceSort is left as it was, so both orders
			// are sent together.
			if (Decidenull.decidenotnull(salesSort)) {
				if (salesSort.equals("desc")) {
					salesSort = "asc";
					MyController.setButtonDraw(instance,
							R.drawable.activity_product_pressed_up,
							saleTextView, 3);
				} else {
					salesSort = "desc";
					MyController.setButtonDraw(instance,
							R.drawable.activity_product_pressed_down,
							saleTextView, 3);
				}
			} else {
				salesSort = "desc";
				MyController.setButtonDraw(instance,
						R.drawable.activity_product_pressed_down, saleTextView,
						3);
			}
			// Any sort change restarts from page 1, so rows sorted the old way are not mixed with
			// the new ones.
			onRefresh();
			break;
		case R.id.priceLayout:
			// Same three-step cycle as the sales sort, applied to priceSort.
			if (Decidenull.decidenotnull(priceSort)) {
				if (priceSort.equals("desc")) {
					priceSort = "asc";
					MyController.setButtonDraw(instance,
							R.drawable.activity_product_pressed_up,
							priceTextView, 3);
				} else {
					priceSort = "desc";
					MyController.setButtonDraw(instance,
							R.drawable.activity_product_pressed_down,
							priceTextView, 3);
				}
			} else {
				priceSort = "desc";
				MyController.setButtonDraw(instance,
						R.drawable.activity_product_pressed_down, priceTextView,
						3);
			}
			onRefresh();
			break;
		default:
			break;
		}
	}

	private void initData() {
		CustomProgressDialog.startProgressDialog(instance);
		// The page number goes as a string; the empty string and the two 0.0 values are fixed
		// arguments to Datalib.Lists.
		Datalib.getInstance().Lists("goodsInfo", catid, keyword, recommend,
				priceSort, salesSort, currentPage + "", "", 0.0, 0.0,
				new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						MsgTip mtp = (MsgTip) msg.obj;
						if (mtp.code != 0) {
							switch (mtp.flag) {
							case 0:
								// mtp.msg为错误信息提示
								WcToast.Longshow(instance, mtp.msg);
								currentPage = currentPage - 1;// 这一页没有取到，下次再取
								break;
							case 1:
								// Rows are appended, not replaced, so loading more pages extends
								// the list, and onRefresh is what empties it first. If a row lacks
								// one of the keys, parsing stops there and the rows added before
								// it stay.
								JSONArray jsonArray = Datalib.GetArrByJson(mtp.msg);
								try {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray.getJSONObject(i);
										map = new HashMap<String, Object>();
										map.put("itemid", jsonObject.getString("itemid"));
										map.put("thumb", jsonObject.getString("thumb"));
										map.put("title", jsonObject.getString("title"));
										map.put("note", jsonObject.getString("note"));
										map.put("recommend", jsonObject.getString("recommend"));
										// price1 and sales are stored already formatted for
										// display, with the currency sign and the sold-count
										// prefix.
										map.put("price1", "￥" + jsonObject.getString("price1"));
										map.put("sales", "已售" + jsonObject.getString("sales"));
										listItems.add(map);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								adapter.notifyDataSetChanged();
								break;
							}
						} else {
							// 没有检测到网络连接
							WcToast.Shortshow(instance, R.string.net_error);
							// Steps the page back so the next load-more asks for the same page
							// again.
							currentPage = currentPage - 1;
						}
						// The progress dialog closes on every reply, whatever the code and flag.
						CustomProgressDialog.stopProgressDialog();
					}
				});
	}

	private void BindData(TextView textview) {
		try {
			// The entries are rebuilt on each open; the first has an empty key, so picking it
			// clears the recommend filter.
			leftStrings = new SpinnerData[] {
					new SpinnerData("", "综合", ""),
					new SpinnerData("1", "新品上市", ""),
					new SpinnerData("2", "热卖商品", ""),
					new SpinnerData("3", "低价促销", "") };
			showQuyuPop(leftStrings, textview);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showQuyuPop(final SpinnerData[] left, final TextView button) {
		// The popup, its list and its adapter are built only on the first open and reused after
		// that, so entries passed on later opens do not replace the adapter's data.
		if (mPopupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) instance
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = LayoutInflater.from(instance).inflate(
					R.layout.layout_classification, null);
			initPopuWindow(view, button);
			listViewLeft = (ListView) view.findViewById(R.id.listView1);
			mLeftAdapter = new ClassificationLeftAdapter(instance, left);
			listViewLeft.setAdapter(mLeftAdapter);
			mLeftAdapter.notifyDataSetChanged();
		}
		// Flips the label's arrow to point up while the popup is open; the dismiss listener sets
		// it back.
		MyController.setButtonDraw(instance,
				R.drawable.activity_product_up, button, 3);
		mPopupWindow.showAsDropDown(classificationLayout, 0, 1);
		halfView.setVisibility(View.VISIBLE);
		// The item listener is set again on every open and reads the leftStrings field that
		// BindData has just rebuilt.
		listViewLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mLeftAdapter.setSelectedPosition(position);
				mLeftAdapter.notifyDataSetChanged();
				mPopupWindow.dismiss();
				// For example, picking position 2 shows 热卖商品 followed by a space and sets
				// recommend to 2 before the list reloads from page 1.
				button.setText(leftStrings[position].getValue() + " ");
				recommend = leftStrings[position].getKey();
				onRefresh();
			}
		});
	}

	// 设置属性
	public void initPopuWindow(View view, final TextView textview) {
		// Full width, and a third of the height MyController.getTH returns for argument 2.
		mPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT,
				MyController.getTH(instance, 2) / 3);
		// On older Android releases a PopupWindow closes on outside touches only when it has a
		// background drawable, so an empty one is set.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchable(true);
		// Being focusable lets the popup take key events, so the back key dismisses it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				halfView.setVisibility(View.INVISIBLE);
				MyController.setButtonDraw(instance,
						R.drawable.activity_product_down, textview, 3);
			}
		});
		view.setFocusableInTouchMode(true);
	}

	/**
	 * 停止加载
	 */
	private void onStopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// The page is reset and the list cleared and redrawn before the request, so the new
		// first-page rows are not appended to old ones; load-more is enabled again as well.
		currentPage = 1;
		listItems.clear();
		adapter.notifyDataSetChanged();
		mListView.setPullLoadEnable(true);
		initData();
		// Ends the list's pull indicators right after the request is issued rather than in the
		// reply.
		onStopLoad();
	}

	/**
	 * 加载
	 */
	@Override
	public void onLoadMore() {
		// The page is advanced before the request; the reply steps it back when the request fails
		// or the server answers flag 0 instead of rows.
		currentPage = currentPage + 1;
		initData();
		onStopLoad();
	}

}
