/*
 * Shows one message's details. The item id is read from the "Info" extra and sent to
 * Datalib.Details with the stored username and the type "message", while a progress dialog is
 * shown. On success, the title and content fill two text views. A "查看更多" link opening
 * WebViewActivity is added only when the returned url is non-empty, and the look view is shown
 * when buyid is non-zero.
 */
package com.velravex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.belnotec.base.MyBaseActivity;
import com.belnotec.base.MyController;
import com.belnotec.base.WebViewActivity;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.ColorTextView;
import com.libs.widget.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 消息详情页
 * 
 */

public class InfoCenterDetailActivity extends MyBaseActivity implements OnClickListener{
	private Activity instance;
	private String itemid = "";
	private String push_url = "";
	private ColorTextView text1, text2, text3;
	private TextView look;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infocenterdetail);		
		instance = this;	
		// Read before initLayout, because initData sends itemid in its request.
		itemid = getIntent().getStringExtra("Info");
		push_url = getIntent().getStringExtra("Info2");
		initLayout();
	}

	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);
		look = (TextView)findViewById(R.id.look);
		text1 = (ColorTextView)findViewById(R.id.text1);
		text2 = (ColorTextView)findViewById(R.id.text2);
		text3 = (ColorTextView)findViewById(R.id.text3);
		initData();
	}

	private void initData() {							
		final Activity instance = this;
		String username = MyController.getShared(instance).getString("username", "");
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().Details(username,"message",itemid,
				new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);						
				MsgTip mtp = (MsgTip) msg.obj;		
				if(mtp.code != 0){
					switch(mtp.flag){
					case 1:
						// Any missing key throws a JSONException, leaving later fields unset.
						final JSONObject jsonObject = Datalib.GetObjByJson(mtp.msg);	
						try {
							text1.setMidColor("标        题：", jsonObject.getString("title"), "", 14, 0, 0);
							text2.setMidColor("内        容：", jsonObject.getString("message"), "", 14, 0, 0);
							final String url = jsonObject.getString("url");
							// The link is added only for a non-empty url, so text3 stays blank
							// otherwise.
							if(Decidenull.decidenotnull(url)){
								text3.setMidColor("", "", "查看更多", 15, getResources().getColor(R.color.blue), 3);
								text3.setTextListener(3, new OnClickListener() {													
									@Override
									public void onClick(View v) {
										WcIntent.startActivityForResult(instance,WebViewActivity.class,"查看更多",url);
									}
								});	
							}
							// buyid arrives as a string and is parsed; any non-zero value makes
							// look visible.
							int buyid = Integer.parseInt(jsonObject.getString("buyid"));
							if(buyid!=0){
								look.setVisibility(View.VISIBLE);
								look.setOnClickListener(new OnClickListener() {													
									@Override
									public void onClick(View v) {
										
									}
								});	
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 0:	
						WcToast.Longshow(instance ,mtp.msg);								
						break;
					default:
						break;
					}	
				}else{
					WcToast.Shortshow(instance, R.string.net_error);
				}	
				// The dialog is stopped after every response, whether it succeeded, carried a
				// message or failed.
				CustomProgressDialog.stopProgressDialog();
			}
		});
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
