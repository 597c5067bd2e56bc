/*
 * Shows one article's url in a ProgressWebView under the category_name title. When show_more is
 * true, it also offers a button that opens HealthInfoActivity for the same category.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.obnoto.widget.ProgressWebView;

public class HealthInfoDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private String url;
	private boolean showMore;
	private String categoryId;
	private String title;

	/**
	 * Needs the intent fields read first, which onCreate does before calling it. Without show_more
	 * the button keeps its space in the layout but is hidden and gets no listener.
	 */
	private void initViews() {
		if (!showMore) {
			findViewById(R.id.more_bt).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.more_bt).setVisibility(View.VISIBLE);
			findViewById(R.id.more_bt).setOnClickListener(this);
		}
		findViewById(R.id.back_ib).setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText(title);
		((ProgressWebView) findViewById(R.id.webView)).loadUrl(url);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.more_bt:
			Intent intent = new Intent(HealthInfoDetailActivity.this,
					HealthInfoActivity.class);
			intent.putExtra("category_name", title);
			intent.putExtra("category_id", categoryId);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_info_detail);
		this.url = getIntent().getStringExtra("url");
		// Defaults to false when the extra is absent, as it is when the screen is opened from
		// HealthInfoActivity.
		this.showMore = getIntent().getBooleanExtra("show_more", false);
		this.title = getIntent().getStringExtra("category_name");
		this.categoryId = getIntent().getStringExtra("category_id");
		initViews();
	}

}
