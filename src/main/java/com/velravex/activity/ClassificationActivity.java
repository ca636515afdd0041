/*
 * Shows a two-level category browser built from JSON cached in shared preferences under
 * ControlApplication.CATFILEINFO. Each top-level category fills a row of the left list, and its
 * subcategories fill the grid. The grid shows the subcategories of whichever list row was last
 * tapped. Tapping a grid cell opens ProductActivity with that subcategory's key as "catid". The
 * header buttons open SearchActivity or close the screen.
 */
package com.velravex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.control.adapter.ClassificationGridViewAdapter;
import com.control.adapter.ClassificationListViewAdapter;
import com.control.product.ProductActivity;
import com.belnotec.base.MyBaseActivity;
import com.belnotec.base.MyController;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.SpinnerData;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassificationActivity extends MyBaseActivity implements View.OnClickListener  {
	private Activity instance;
	private ListView mListView;
	private GridView mGridView;
	private SpinnerData[] leftStrings = null;
	/**
	 * One row per top-level category, indexed like leftStrings, so rightStrings[i] holds the
	 * subcategories of leftStrings[i].
	 */
	private SpinnerData[][] rightStrings = null;
	private ClassificationListViewAdapter mClassificationListViewAdapter;
	private ClassificationGridViewAdapter mClassificationGridViewAdapter;
	/**
	 * Last tapped list row; the grid click handler uses it to choose the row of rightStrings.
	 */
	private int LeftPosition = 0;
	private int RightPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classification);	
		instance = this;
        initLayout();
   		
	}
	private void initLayout() {
		mListView = (ListView) this.findViewById(R.id.classification_listview);
		mGridView = (GridView) this.findViewById(R.id.classification_gridview);
		initClassification();
		this.findViewById(R.id.back).setOnClickListener(this);
		this.findViewById(R.id.toSearch).setOnClickListener(this);
	}
	private void initClassification() {
		JSONArray catJson=null;
		// When the key is absent the default "[]" parses to an empty array, so both arrays get
		// length zero.
		catJson = Datalib.GetArrByJson(MyController.getShared(instance).getString(ControlApplication.CATFILEINFO, "[]"));
		leftStrings = new SpinnerData[catJson.length()];
		// Only the outer dimension is sized here; each row is allocated once its "subCat" array
		// has been parsed.
		rightStrings = new SpinnerData[catJson.length()][];
		JSONObject item = null;
		JSONArray area2Json = null;
		JSONObject area2Item = null;
		// If parsing throws partway, the entries not yet reached stay null and the toast reports
		// the exception.
		try {
			for(int i=0; i< catJson.length(); i++) {
				item = catJson.getJSONObject(i);
				leftStrings[i] = new SpinnerData(item.getString("itemid"), item.getString("catname"), item.getString("thumb"));
				area2Json = Datalib.GetArrByJson(item.getString("subCat"));
				rightStrings[i] = new SpinnerData[area2Json.length()];
				for(int j=0; j< area2Json.length(); j++) {
					area2Item = area2Json.getJSONObject(j);
					rightStrings[i][j] = new SpinnerData(area2Item.getString("itemid"), area2Item.getString("catname"), area2Item.getString("thumb"));	
				}
			}
		}catch(Exception e){
			WcToast.l(e);
		}
		
		mClassificationListViewAdapter = new ClassificationListViewAdapter(instance, leftStrings);
		mListView.setAdapter(mClassificationListViewAdapter);
		// Row 0 is highlighted so the list matches the grid, which starts on rightStrings[0].
		mClassificationListViewAdapter.setSelectedPosition(0);
		mClassificationListViewAdapter.notifyDataSetChanged();
		// This listener uses mClassificationGridViewAdapter, which is assigned further down; that
		// works because clicks can only arrive after initClassification has returned.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LeftPosition = position;
				mClassificationListViewAdapter.setSelectedPosition(position);
				// Replaces the grid's data with the tapped category's row, for example
				// rightStrings[2] after tapping list row 2.
				mClassificationGridViewAdapter.setDatas(rightStrings[position]);
				mClassificationListViewAdapter.notifyDataSetChanged();
				mClassificationGridViewAdapter.notifyDataSetChanged();
			}
		});
		
		// With no top-level category the grid starts empty.
		mClassificationGridViewAdapter = new ClassificationGridViewAdapter(instance, rightStrings.length > 0 ? rightStrings[0] : new SpinnerData[0]);
		mGridView.setAdapter(mClassificationGridViewAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				RightPosition = position;
				Intent intent = new Intent(instance, ProductActivity.class);
				// Tapping list row 2 and then grid cell 3 sends rightStrings[2][3].getKey().
				intent.putExtra("catid", rightStrings[LeftPosition][RightPosition].getKey()); 
                startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.toSearch:
			WcIntent.startActivity(instance, SearchActivity.class);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
		
	}
}
