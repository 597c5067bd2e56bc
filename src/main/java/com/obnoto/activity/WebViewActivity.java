/*
 * Shows a web page whose URL comes from the "prize_url" intent extra, under a title taken from the
 * "title" extra or a fixed default text. The back action finishes the activity. When a "msg_id"
 * extra is present, each resume passes that id to BrandStoreApi.loadMessage together with a
 * WebViewCallback bound to this activity.
 */
package com.obnoto.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.obnoto.widget.ProgressWebView;

import unnamed.WebViewCallback;
import unnamed.BrandStoreApi;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private String prizeUrl;
	private TextView titleView;
	private String msgId;

	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.action_back:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prizeUrl = getIntent().getStringExtra("prize_url");
		msgId = getIntent().getStringExtra("msg_id");
		setContentView(R.layout.web_view);
		String title = getIntent().getStringExtra("title");
		titleView = (TextView) findViewById(R.id.tv_top_title);
		// Only a missing extra falls back to the default title; an empty string is shown as given.
		if (title!=null) {
			titleView.setText(title);
		}else {
			titleView.setText("活动详情");
		}
		ProgressWebView webView =(ProgressWebView) findViewById(R.id.webView);
		findViewById(R.id.action_back).setOnClickListener(this);
		webView.loadUrl(prizeUrl);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, not only the first, so the message call repeats each time the
		// screen returns to the foreground.
		if(msgId != null){
			BrandStoreApi.loadMessage(new WebViewCallback(this), this, msgId);	
		}
	}

}
