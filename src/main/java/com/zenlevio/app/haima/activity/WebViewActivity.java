/*
 * Shows a web page whose address comes from the prize_url extra, titled from the "title" extra or
 * a default. Links containing "product_id:" open ProductDetailActivity instead of loading. All
 * other links load inside the same view. When a msg_id extra is present, each resume sends an
 * updateMessageStatus request. When show_share is true, a share button passes the title, text,
 * image and URL to ShareHelper.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.widget.ProgressWebView;

import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import unnamed.RequestState;
import unnamed.ResponseCallback;
import unnamed.ShareHelper;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra keys that callers put into the launching Intent.
	 */
	public static final String TITLE_KEY = "title";
	public static final String PRIZE_URL_KEY = "prize_url";
	public static final String SHOW_SHARE_KEY = "show_share";
	private TextView titleView;
	private String url;
    private String msgId;
    private boolean showShare;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra(PRIZE_URL_KEY);
		msgId = getIntent().getStringExtra("msg_id");
		// Defaults to false, so the share button stays in its layout state and gets no listener
		// unless the caller asks.
		showShare = getIntent().getBooleanExtra(SHOW_SHARE_KEY, false);
		setContentView(R.layout.web_view);
		initViews();
	}

	private void initViews() {
		ImageButton shareButton = (ImageButton) findViewById(R.id.share_bt);
		if (showShare) {
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setOnClickListener(this);
		}
		String title = getIntent().getStringExtra(TITLE_KEY);
		titleView = (TextView) findViewById(R.id.tv_top_title);
		if(title !=null){
			titleView.setText(title);
		}else{
			titleView.setText("活动详情");
		}
		ProgressWebView webView = (ProgressWebView) findViewById(R.id.webView);
		findViewById(R.id.action_back).setOnClickListener(this);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// links carrying "product_id:" open the product detail screen
				if(url.contains("product_id:")){
					String[] arr = url.split("product_id:");
					Intent intent = new Intent(WebViewActivity.this,ProductDetailActivity.class);
					intent.putExtra("product_id", arr[arr.length-1]);
					startActivity(intent);
				} else {
                    view.loadUrl(url);
				}
				// Returning true means the WebView never handles a link itself; every link goes
				// through the two branches above.
				return true;
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just the first. The callback ignores the outcome.
		if (msgId != null) {
			ApiRequests.updateMessageStatus(new ResponseCallback<ApiRequest2>() {
				@Override
				public boolean onResult(RequestState state, ApiRequest2 request) {
					return false;
				}
			}, WebViewActivity.this, msgId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			finish();
			break;
		case R.id.share_bt:
			String title = getIntent().getStringExtra("title");
			String description = getIntent().getStringExtra("text");
			String imgUrl = getIntent().getStringExtra("imageUrl");
			ShareHelper shareHelper = new ShareHelper(this);
			// Changes the stored url itself, so later shares and the field both carry share=1. For
			// example, "p?id=5&share=0" becomes "p?id=5&share=1". Calling replace again changes
			// nothing.
			url = url.replace("share=0", "share=1");
			shareHelper.share(title, description, imgUrl, url);
			break;
		}
	}
}
