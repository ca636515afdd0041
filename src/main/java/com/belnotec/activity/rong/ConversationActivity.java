/*
 * Shows a conversation screen whose header text comes from the "title" query parameter of the
 * launching intent's data URI, and whose back control closes the activity.
 */
package com.belnotec.activity.rong;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.velravex.activity.R;

public class ConversationActivity extends FragmentActivity{
	private Activity instance;
	private TextView title;
	private String userId="";
	private String titleinfo="";
	@Override
	protected void onCreate(Bundle savdInstanceState){
		super.onCreate(savdInstanceState);
		instance=this;
		setContentView(R.layout.rong_conversation);
		// The intent must carry a data URI; getData() returns null otherwise and this line throws.
		userId=getIntent().getData().getQueryParameter("targetId");
		titleinfo=getIntent().getData().getQueryParameter("title");
		initLayout();
	}
	private void initLayout(){
		title=(TextView)findViewById(R.id.title);
		title.setText(titleinfo);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
