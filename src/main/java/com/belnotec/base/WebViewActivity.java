/*
 * Shows one web page in a WebView with JavaScript on, taking the title and URL from intent extras.
 * Links load in the same view. Both the on-screen back button and the hardware back key step back
 * through the page history before closing the activity, and close finishes at once.
 */
package com.belnotec.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velravex.activity.R;

/**
 * 网页：标题为 Info，地址为 Info2
 */
public class WebViewActivity extends MyBaseActivity implements View.OnClickListener {
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		((TextView) findViewById(R.id.titleText)).setText(getIntent().getStringExtra("Info"));
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the load was handled here instead of by another
				// app.
				view.loadUrl(url);
				return true;
			}
		});
		webview.loadUrl(getIntent().getStringExtra("Info2"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
			}
			break;
		case R.id.close:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no history left the key falls through and the activity closes as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
