/*
 * Shows one article passed as a serializable "article_bean" extra, the way HealthInfoActivity
 * sends it: the title bar shows its category name, a ProgressWebView loads its url, and the share
 * button hands its title, summary, cover picture and url to ShareHelper.
 */
package com.zenlevio.app.haima.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.ArticleBean;
import com.zenlevio.app.haima.widget.ProgressWebView;

import unnamed.ShareHelper;

public class HealthInfoDetailActivity extends BaseActivity implements View.OnClickListener{

	private ArticleBean article;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_info_detail);
		// Read before initViews, which uses the article's fields directly.
		article=(ArticleBean)getIntent().getSerializableExtra("article_bean");
		initViews();
	}

	private void initViews(){
		 findViewById(R.id.back_ib).setOnClickListener(this);
		findViewById(R.id.share_bt).setOnClickListener(this);
		((TextView)findViewById(R.id.title_tv)).setText(article.category_name);

		ProgressWebView progressWebView=(ProgressWebView)findViewById(R.id.webView);
		progressWebView.loadUrl(article.url);
	}

	@Override public void onClick(View v) {
		switch (v.getId()){
			case R.id.back_ib:
				finish();
				break;

			case R.id.share_bt:
				new ShareHelper(this)
						.share(article.title,article.summary,article.cover_pic,article.url);
				break;
		}
	}
}
