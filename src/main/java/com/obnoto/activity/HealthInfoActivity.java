/*
 * Lists the articles of one category, passed as category_id, in a pull-to-refresh list, and opens
 * a tapped article in HealthInfoDetailActivity. The activity is its own response listener.
 * onRefresh and onLoadMore call requestArticles, and onResponse parses article_list into articles,
 * clearing the list first when page is 1 or less, then updates the list state and the title.
 * onStart starts the first load when the adapter is empty.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlevio.app.R;
import com.obnoto.bean.ArticleBean;
import com.obnoto.net.network.ui.NetworkImageView;
import com.obnoto.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ApiResponse;
import unnamed.BrandStoreApi;
import unnamed.HealthInfoAdapter;
import unnamed.JsonUtil;
import unnamed.RequestParams;
import unnamed.ResponseListener;
import unnamed.ResultState;

public class HealthInfoActivity extends BaseActivity implements View.OnClickListener,
		 AdapterView.OnItemClickListener, XListView.IXListViewLoadMore,
		ResponseListener<RequestParams> {
	private static final String TAG = HealthInfoActivity.class.getSimpleName();

	private List<ArticleBean> articles = new ArrayList<ArticleBean>();
	private XListView listView;
	private TextView titleView;
	/**
	 * -1 until onRefresh sets 1. onLoadMore advances it, and any value of 1 or less makes the
	 * next response replace the list.
	 */
	private int page = -1;
	private String categoryId;
	private BaseAdapter adapter = new HealthInfoAdapter(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_info);
		this.categoryId = getIntent().getStringExtra("category_id");
		initViews();
	}

	private void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title_tv);

		listView = (XListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setCallback(this);
		listView.setOnItemClickListener(this);

	}

	/**
	 * Exposes the article list to classes outside the activity.
	 */
	public static List getArticles(HealthInfoActivity activity) {
		return activity.articles;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are shifted by one because the list's header row sits at position 0. A tap on
		// that row is ignored.
		if (position < 1) {
			return;
		}
		ArticleBean article = this.articles.get(position - 1);
		Intent intent = new Intent(HealthInfoActivity.this,
				HealthInfoDetailActivity.class);
		// No show_more extra is sent, so the more button on the detail screen stays hidden.
		intent.putExtra("from", "healthinfo");
		intent.putExtra("url", article.url);
		intent.putExtra("category_id", article.category_id);
		intent.putExtra("category_name", article.category_name);
		startActivity(intent);
	}

	@Override
	public boolean onResponse(ResultState state, RequestParams requestParam) {
		// Only finished, successful responses that carry data are handled. Any other state returns
		// without touching the list.
		if (state == ResultState.FINISH) {
			ApiResponse apiResponse = (ApiResponse) requestParam.response;
			if (apiResponse.isSuccess() && requestParam.data != null) {
				try {
					JSONArray articleList = JsonUtil
							.getJSONArray(requestParam.data, "article_list");
					if (page <= 1) {
						articles.clear();
					}
					Gson gson = new Gson();
					for (int i = 0; i < articleList.length(); i++) {
						ArticleBean articleBean = gson.fromJson(
								articleList.getJSONObject(i).toString(),
								ArticleBean.class);
						articles.add(articleBean);
					}

					// Loading more is enabled once the total reaches 10, the page size
					// requestArticles uses. It is never switched off here.
					if (articles.size() >= 10) {
						listView.setPullLoadEnable(true);
					}
					listView.setIsAutoLoadMore(true);
					listView.stopRefresh();
					listView.stopLoadMore();
					adapter.notifyDataSetChanged();
					listView.invalidate();
					// An empty page, or an empty list overall, stops loading and sets the footer
					// to state 3.
					if (articles.size() == 0 || articleList.length() == 0) {
						listView.stopLoadMore();
						listView.footerView.setState(3);
					}
					if (articles.size() > 0) {
						// The title comes from the first article's category_name, not from an
						// intent extra.
						titleView.setText(articles.get(0).category_name);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
		}
		// Returns false for every state.
		return false;
	}

	/**
	 * 请求文章列表
	 * 
	 * @param page
	 */
	private void requestArticles(int page) {
		// Passes this as the listener, so the reply arrives at onResponse. The page size is 10.
		BrandStoreApi.getArticleList(this, categoryId,
				String.valueOf(page), String.valueOf(10));
	}

	public class ViewHolder {
		public TextView titleTv;
		public TextView timeTv;
		public TextView sourceTv;
		public NetworkImageView imageView;
	}

	@Override
	public void onRefresh() {
		page = 1;
		listView.setIsAutoLoadMore(false);
		requestArticles(page);
	}

	@Override
	public void onLoadMore() {
		listView.setIsAutoLoadMore(false);
		// page goes up before the request, so after a refresh the first load-more asks for page 2.
		page++;
		requestArticles(page);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_ib:
			finish();
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// An empty adapter starts the list's auto-refresh. Otherwise the existing rows are only
		// redrawn.
		if (adapter.isEmpty()) {
			listView.setAutoRefreshing();
			listView.stopRefresh();
			listView.stopLoadMore();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

}
