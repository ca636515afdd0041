/*
 * Runs a search screen whose text box drives two lists: a stored search history and live
 * suggestions from the server. While the box has text, the history panel is hidden and the
 * suggestion list is refilled from Datalib.SearchPrompt; once the box is empty, the history panel
 * comes back. Tapping a suggestion records its server JSON object in SharedPreferences under
 * KEYWORD, deduplicated by catname, and then opens ProductActivity with that item's itemid as
 * "catid". The history list is read back from the same preference only once, when the screen is
 * built. The keyboard's search action opens ProductActivity with the raw text instead.
 */
package com.velravex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.control.adapter.SearchListViewAdapter;
import com.control.product.ProductActivity;
import com.belnotec.base.MyBaseActivity;
import com.belnotec.base.MyController;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends MyBaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate before initLayout, and used as the Context for adapters, intents,
	 * preferences and toasts.
	 */
	private Activity instance;

	/**
	 * SharedPreferences key holding the history as one JSON array string; checkin appends to it
	 * and delete_all overwrites it with "".
	 */
	private String KEYWORD = "SearchActivity_keyword";

	private ClearEditText mClearEditText;

	private ListView activity_search_listview, activity_search_info_listview;
	private LinearLayout search_view;

	/**
	 * Rows carry "itemid" and "catname", and suggestion rows also carry "keyword", the whole
	 * server JSONObject that checkin saves; the adapters wrap these same list objects, so changing
	 * a list and calling notifyDataSetChanged refreshes its view.
	 */
	private List<Map<String, Object>> mSearchListItems, mSearchInfoListItems;
	private SearchListViewAdapter mSearchListViewAdapter, mSearchInfoListViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		instance = this;

		initLayout();
	}

	private void initLayout() {
		mClearEditText = (ClearEditText) findViewById(R.id.keyword);
		mClearEditText.addTextChangedListener(mTextWatcher);
		mClearEditText.setOnEditorActionListener(mOnEditorActionListener);

		search_view = (LinearLayout) findViewById(R.id.search_view);

		mSearchListItems = new ArrayList<Map<String, Object>>();
		mSearchInfoListItems = new ArrayList<Map<String, Object>>();

		mSearchListViewAdapter = new SearchListViewAdapter(instance,
				mSearchListItems);
		mSearchInfoListViewAdapter = new SearchListViewAdapter(instance,
				mSearchInfoListItems);

		activity_search_listview = (ListView) findViewById(R.id.activity_search_listview);
		activity_search_listview.setAdapter(mSearchListViewAdapter);
		activity_search_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The position indexes the backing list directly, and the row's itemid is
						// sent on as "catid".
						String catid = mSearchListItems.get(position)
								.get("itemid").toString();

						Intent intent = new Intent(instance,
								ProductActivity.class);
						intent.putExtra("catid", catid);
						startActivity(intent);
					}
				});

		activity_search_info_listview = (ListView) findViewById(R.id.activity_search_info_listview);
		activity_search_info_listview.setAdapter(mSearchInfoListViewAdapter);
		activity_search_info_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The full JSONObject is stored before navigating, so history entries keep
						// both the itemid and catname fields that checkout reads back.
						JSONObject keyword = (JSONObject) mSearchInfoListItems
								.get(position).get("keyword");
						String catid = mSearchInfoListItems.get(position)
								.get("itemid").toString();
						checkin(keyword);

						Intent intent = new Intent(instance,
								ProductActivity.class);
						intent.putExtra("catid", catid);
						startActivity(intent);
					}
				});

		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.delete_all).setOnClickListener(this);

		// History is loaded only here, so entries added by checkin during this visit appear in the
		// history list only when the screen is created again.
		checkout();
	}

	/**
	 * Shared scratch field, but each row gets a new HashMap, so the list entries stay distinct.
	 */
	private Map<String, Object> map;

	/**
	 * Requests suggestions for keyword and appends them to the suggestion list, so callers clear
	 * the list first. An answer for a keyword that is no longer in the box is dropped.
	 */
	private void initData(final String keyword) {

		// The Handler is created on the main thread, so the reply is handled there and may touch
		// the views.
		Datalib.getInstance().SearchPrompt(keyword, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Drops stale replies: after typing "ab" then "abc", a late answer for "ab"
				// arrives while the box holds "abc" and is ignored.
				if (!keyword.equals(mClearEditText.getText().toString())) {
					return;
				}
				MsgTip mtp = (MsgTip) msg.obj;
				// Code 0 means the request failed; otherwise flag 0 carries a message to show, and
				// flag 1 carries a JSON array of suggestions.
				if (mtp.code != 0) {
					switch (mtp.flag) {
					case 0:
						WcToast.Longshow(instance, mtp.msg);
						break;
					case 1:
						JSONArray jsonArray = Datalib.GetArrByJson(mtp.msg);
						try {
							// A parse error stops the loop, but rows added before it stay and are
							// still shown by the refresh after the catch.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = jsonArray.getJSONObject(i);

								map = new HashMap<String, Object>();
								map.put("keyword", item);
								map.put("itemid", item.getString("itemid"));
								map.put("catname", item.getString("catname"));

								mSearchInfoListItems.add(map);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						mSearchInfoListViewAdapter.notifyDataSetChanged();
						break;
					}
				} else {
					WcToast.Shortshow(instance, R.string.net_error);
				}
			}
		});
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit restarts the request; text cleared to empty only swaps panels and leaves
			// the old suggestion rows hidden.
			if (!s.toString().equals("")) {

				search_view.setVisibility(View.GONE);
				activity_search_info_listview.setVisibility(View.VISIBLE);

				// Cleared first because initData appends rather than replacing.
				mSearchInfoListItems.clear();
				mSearchInfoListViewAdapter.notifyDataSetChanged();

				initData(s.toString());
			} else {

				search_view.setVisibility(View.VISIBLE);
				activity_search_info_listview.setVisibility(View.GONE);

			}
		}
	};

	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search action navigates, passing the typed text as "keyword" rather than a
			// catid; returning false leaves the editor's own handling of the action in place.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				Intent intent = new Intent(instance, ProductActivity.class);
				intent.putExtra("keyword", mClearEditText.getText().toString());
				startActivity(intent);
			}

			return false;
		}
	};

	// 存入数据
	private void checkin(JSONObject keyword) {

		// Reads the stored array, returns early if an entry with the same catname exists,
		// otherwise appends the new object and writes the whole array back.
		SharedPreferences mSharedPreferences = MyController.getShared(instance);
		String jsonString = mSharedPreferences.getString(KEYWORD, "");
		JSONArray jsonArray;

		if (Decidenull.decidenotnull(jsonString)) {
			jsonArray = Datalib.GetArrByJson(jsonString);

			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = Datalib.GetObjByJson(jsonArray
							.getString(i));
					// Example: with an entry whose catname is "Lamps" already stored, tapping
					// another "Lamps" row whose itemid differs stores nothing, and the old entry
					// is kept.
					if (item.getString("catname").equals(
							keyword.getString("catname"))) {
						return;
					}
				}

				jsonArray.put(keyword);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			jsonArray = new JSONArray();
			jsonArray.put(keyword);
		}

		// commit writes synchronously on the calling thread; after a parse error the array is
		// written back without the new entry.
		mSharedPreferences.edit().putString(KEYWORD, jsonArray.toString())
				.commit();
	}

	// 取出数据
	private void checkout() {
		SharedPreferences mSharedPreferences = MyController.getShared(instance);

		String keyword = mSharedPreferences.getString(KEYWORD, "");

		JSONArray jsonArray;

		if (Decidenull.decidenotnull(keyword)) {
			jsonArray = Datalib.GetArrByJson(keyword);
			if (jsonArray.length() > 0) {

				try {

					// Each element is read as a string and parsed again through GetObjByJson, and
					// only itemid and catname are copied into the row.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = Datalib.GetObjByJson(jsonArray
								.getString(i));
						map = new HashMap<String, Object>();
						map.put("itemid", item.getString("itemid"));
						map.put("catname", item.getString("catname"));
						mSearchListItems.add(map);
					}

					// Inside the try, so the list is refreshed only when every stored entry
					// parses.
					mSearchListViewAdapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.delete_all:
			// Clears both the on-screen history and the stored copy, so the next checkin starts
			// from the cleared value.
			mSearchListItems.clear();
			mSearchListViewAdapter.notifyDataSetChanged();

			SharedPreferences mSharedPreferences = MyController
					.getShared(instance);
			mSharedPreferences.edit().putString(KEYWORD, "").commit();
			break;

		default:
			break;
		}
	}
}
