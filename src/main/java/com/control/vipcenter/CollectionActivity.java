/*
 * Shows the user's favorites page by page and lets them be deleted. initData requests page
 * currentPage via Datalib.My with the stored username and token, and appends each row to
 * mCollections, the list the adapter displays. Pull-to-refresh restarts from page 1; load-more
 * moves to the next page. A long press enters delete mode, in which taps toggle each row's checked
 * flag instead of opening ProductDetailActivity. Deleting sends the checked rows' IDs to
 * Datalib.Delete and reloads from page 1 on success.
 */
package com.control.vipcenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.control.adapter.CollectionListView;
import com.control.adapter.CollectionListViewAdapter;
import com.control.product.ProductDetailActivity;
import com.belnotec.base.MyBaseActivity;
import com.belnotec.base.MyController;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.XListView;
import com.libs.widget.CustomProgressDialog;
import com.velravex.activity.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionActivity extends MyBaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private Activity instance;
	private XListView mListView;
	private TextView mSelectAll;
	/**
	 * Null until initLayout runs; onKeyDown checks it before touching delete mode.
	 */
	private CollectionListViewAdapter adapter = null;
	/**
	 * The adapter receives this same list, so rows appended or cleared here and the checked flag
	 * on each item are what it draws once notified.
	 */
	private ArrayList<CollectionListView> mCollections;

	private RelativeLayout mDeleteRl;

	/**
	 * One-based page number sent to the server; onRefresh resets it to 1 and onLoadMore increments
	 * it.
	 */
	private int currentPage = 1;

	private boolean mIsDeleteModel = false;
	private boolean mIsSelectAll = false;
	ArrayList<Integer> list = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		instance = this;
		initLayout();
	}

	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);
		
		mSelectAll = (TextView) findViewById(R.id.tv_select_all);
		mSelectAll.setOnClickListener(this);

		mDeleteRl = (RelativeLayout) findViewById(R.id.main_delete_rl);
		mDeleteRl.setOnClickListener(this);
		
		mListView = (XListView) findViewById(R.id.activity_collection_listview);
		mCollections = new ArrayList<CollectionListView>();
		adapter = new CollectionListViewAdapter(instance, mCollections);
		// With the header installed, list positions are one higher than mCollections indexes,
		// which is why the listeners below subtract one; for example, the first favorite arrives
		// as position 1, index 0.
		mListView.setHeader();
		mListView.setAdapter(adapter);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(CollectionActivity.this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mIsDeleteModel用来判断删除模式，如果为true，则向里面添加删除项，如果为false，进入详情页面
				if (mIsDeleteModel) {
					// 添加删除项目
					addDeleteCollection(position-1);
				} else {
					// Passes the favorite's item ID, not its own record ID, to the detail screen.
					WcIntent.startActivity(instance,
							ProductDetailActivity.class, mCollections.get(position-1).getItemid().toString());
				}
			}

		});

		// 设置长按删除事件
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// In delete mode the long press is not consumed, so it falls through as an
				// ordinary press.
				boolean flag = false;
				
				// 如果已是删除模式
				if (mIsDeleteModel) {
					// return false
					flag = false;
				} else {
					// 更改删除模式
					showDeleteModel(position-1);
					// The press is consumed, so lifting the finger does not also tap the row.
					flag = true;
				}
				return flag;
			}
		});
		// 加载数据
		initData();
	}

	private void initData() {
		String username = MyController.getShared(instance).getString("username", "");
		String token = MyController.getShared(instance).getString("token", "");
		// Without a saved username, nothing is requested and the list stays as it is.
		if (Decidenull.decidenotnull(username)) {
			CustomProgressDialog.startProgressDialog(instance);
			// The page goes out as a string under "myFavorite"; for example, page 2 is sent as
			// "2".
			Datalib.getInstance().My(instance, username, "","myFavorite", currentPage+"",token, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					MsgTip mtp = (MsgTip) msg.obj;
					if (mtp.code != 0) {
						switch (mtp.flag) {
						case 0:
							WcToast.Longshow(instance, mtp.msg);
							currentPage -= 1;// 这一页没有取到，下次再取
							mListView.setPullLoadEnable(false);
							break;
						case 1:
							
							try {
								// Rows are appended, so successive load-more pages accumulate;
								// only onRefresh clears the list first.
								JSONArray jsonArray = Datalib.GetArrByJson(mtp.msg);
								WcToast.l(jsonArray.toString());
								for (int i = 0, len = jsonArray.length(); i < len; i++) {
									JSONObject jsonObj1 = jsonArray.getJSONObject(i);
	
									// A missing field throws and ends this page early. Rows added
									// before it stay in the list and are shown.
									mCollections.add(new CollectionListView(
											jsonObj1.getString("thumb"),
											jsonObj1.getString("title"),
											jsonObj1.getString("t1"),
											jsonObj1.getString("t2"),
											jsonObj1.getString("t3"),
											jsonObj1.getString("addtime"),
											false,
											jsonObj1.getString("id"),
											jsonObj1.getString("itemid"),
											jsonObj1.getString("username"), 
											jsonObj1.getString("module")
											));
								}
								adapter.setCollections(mCollections);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Runs even after a parse exception, so rows added before the failure
							// are shown.
							adapter.notifyDataSetChanged();
							break;
						default:
							break;
						}
					} else {
						WcToast.Shortshow(instance, R.string.net_error);
						// Steps the page back after a network error so the next load-more asks for
						// the same page again; load-more stays enabled here.
						currentPage -= 1;
					}
					CustomProgressDialog.stopProgressDialog();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// 全选
		case R.id.tv_select_all:
			// 判断状态
			if (mIsSelectAll) {
				// Either path leaves delete mode on; changeSelectText then updates the label to
				// match the new mIsSelectAll.
				clearCheckItem();
			} else {
				addDeleteAllCollections();
			}
			changeSelectText();
			break;
		// 删除
		case R.id.main_delete_rl:
			// Delete mode is left at once, before the server replies. With nothing checked, an
			// empty ID array is still sent.
			deleteCheckItem();
			hideDeleteModel();
			break;
		default:
			break;
		}
	}

	/**
	 * 长按删除模式
	 * @param position 选择中的位置
	 */
	private void showDeleteModel(int position) {
		// Entering delete mode shows the select-all and delete controls and pre-checks the
		// long-pressed row.
		mSelectAll.setVisibility(View.VISIBLE);
		mDeleteRl.setVisibility(View.VISIBLE);
		// adapter中也标记
		CollectionListView mCollection = mCollections.get(position);
		mCollection.setChecked(true);
		// 更新adapter数据
		adapter.setCollections(mCollections);
		adapter.showDeleteCheckBox();
		// 标记
		mIsDeleteModel = true;
	}

	/**
	 * 隐藏删除模式
	 */
	private void hideDeleteModel() {
		// 标记
		mIsDeleteModel = false;
		mIsSelectAll = false;
		// mIsSelectAll is cleared first, so the label returns to 全部选中 for the next time delete
		// mode is entered.
		changeSelectText();
		mSelectAll.setVisibility(View.GONE);
		mDeleteRl.setVisibility(View.GONE);
		// adapter中也标记
		for (CollectionListView collection : mCollections) {
			collection.setChecked(false);
		}
		// 改变ui
		adapter.hideDeleteCheckBox();
	}

	/**
	 * 添加删除项，点击删除按钮后删除
	 * 
	 * @param position 点击的位置
	 */
	private void addDeleteCollection(int position) {
		// 获取项
		CollectionListView collection = mCollections.get(position);

		// 普通模式标记为删除项模式
		if (!collection.isChecked()) {
			// Tapping the same row twice returns it to unchecked.
			collection.setChecked(true);
			// 已经是删除项目的，则去除删除
		} else {
			collection.setChecked(false);
		}
		// 给adapter返回修改option,已便于正确显示
		adapter.setCollections(mCollections);
		adapter.showDeleteCheckBox();
		// 标记为删除模式
		mIsDeleteModel = true;
	}

	/**
	 * 添加全部删除项
	 */
	private void addDeleteAllCollections() {
		// Checks every loaded row; rows from pages not yet loaded are not included.
		for (CollectionListView collection : mCollections) {
			collection.setChecked(true);
		}
		adapter.setCollections(mCollections);
		adapter.showDeleteCheckBox();
		// 标记
		mIsDeleteModel = true;
		// This method, clearCheckItem and hideDeleteModel change the flag; single toggles leave it,
		// and the label, as they are.
		mIsSelectAll = true;
		for (int i=0; i< mCollections.size(); i++) {
		}
	}

	/**
	 * 清空全选
	 */
	private void clearCheckItem() {
		for (CollectionListView collection : mCollections) {
			collection.setChecked(false);
		}
		adapter.setCollections(mCollections);
		adapter.showDeleteCheckBox();
		// 标记
		mIsDeleteModel = true;
		mIsSelectAll = false;
	}

	/**删除选中项*/
	private void deleteCheckItem() {
		JSONArray jsonArray = new JSONArray();
		int length = 0;
		// Collects the record IDs of checked rows in list order; the count kept alongside them is
		// not sent.
		for (int i = 0; i < mCollections.size(); i++) {
			CollectionListView collection = mCollections.get(i);
			if (collection.isChecked()) {
				jsonArray.put(collection.getId());
				length++;
			}
		}
		delete(jsonArray);
	}

	private void changeSelectText() {
		if (mIsSelectAll) {
			mSelectAll.setText("清空全选");
		} else {
			mSelectAll.setText("全部选中");
		}
	}

	/**重写返回键事件，监听返回键按下事件*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Before initLayout has built the adapter, key handling goes straight to the default
		// behaviour.
		if (adapter == null) {
			flag = super.onKeyDown(keyCode, event);
			// 如果是返回键并且为删除模式的时候
		} else if (keyCode == KeyEvent.KEYCODE_BACK && mIsDeleteModel == true) {
			// 则隐藏删除
			hideDeleteModel();
			// The back press is consumed, so the first press leaves delete mode and a second press
			// closes the screen.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	

	private void onStopLoad() {
		// Called right after initData, whose request is asynchronous, so the pull indicators stop
		// before the data arrives.
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		// Clearing and notifying before the request empties the screen at once, and re-enabling
		// load-more undoes a flag-0 reply that turned it off.
		mCollections.clear();
		adapter.notifyDataSetChanged();
		mListView.setPullLoadEnable(true);
		initData();
		onStopLoad();
	}

	@Override
	public void onLoadMore() {
		// Has no upper bound; the page number keeps rising until a flag-0 reply steps it back and
		// disables load-more.
		currentPage += 1;
		initData();
		onStopLoad();
	}

	/**
	 * 删除收藏记录
	 */
	private void delete(JSONArray id) {
		String username = MyController.getShared(instance).getString("username", "");
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().Delete("favorite", username, id, new Handler() {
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
						// A successful delete reloads from page 1, so the list shows only the
						// favorites the server still holds.
						onRefresh();
						break;
					default:
						break;
					}
				} else {
					WcToast.Shortshow(instance, "网络出错");
				}
				CustomProgressDialog.stopProgressDialog();
			}
		});
	}


}
