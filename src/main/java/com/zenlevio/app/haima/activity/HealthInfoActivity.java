/*
 * Lists the health articles of one category in a pull-to-refresh list and opens a tapped article
 * in HealthInfoDetailActivity. The activity is its own response callback: refresh requests page 1
 * and replaces the list, load-more increments the page and appends, and each response updates the
 * adapter, the footer state and the title, which is taken from the first article's category name.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.ArticleBean;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.HealthInfoAdapter;
import unnamed.ApiError;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import unnamed.JsonUtil;

public class HealthInfoActivity extends BaseActivity
		implements View.OnClickListener,
		AdapterView.OnItemClickListener,
		ResponseCallback<ApiRequest2>, XListView.Callback{

	private static final String TAG=HealthInfoActivity.class.getSimpleName();

	private static final int PAGE_SIZE=10;

	private TextView titleTv;

	private XListView listView;

	private HealthInfoAdapter adapter;

	/**资讯分类**/
	private String categoryId;

	private String categoryTitle;

	private List<ArticleBean> articles=new ArrayList<ArticleBean>();

	/**页码**/
	private int page=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_info);

		categoryId=getIntent().getStringExtra("category_id");
		initViews();

	}

	private void initViews(){

		 findViewById(R.id.back_ib).setOnClickListener(this);

		titleTv=(TextView)findViewById(R.id.title_tv);
		listView=(XListView)findViewById(R.id.listView);

		adapter=new HealthInfoAdapter(this);
		listView.setAdapter(adapter);

		listView.setCallback(this);
		listView.setOnItemClickListener(this);
	}

	@Override protected void onStart() {
		super.onStart();
		// Only an empty adapter triggers a fresh load, so returning from the detail screen keeps
		// the articles already loaded.
		if(adapter.isEmpty()){
			listView.setAutoRefreshing();
			listView.stopRefresh();
			listView.stopLoadMore();
		}
		else{
			adapter.notifyDataSetChanged();
		}
	}

	/**加载资讯列表**/
	private void loadArticles(int page){
		ApiRequests.getArticleList(this,categoryId,String.valueOf(page),String.valueOf(PAGE_SIZE));
	}

	@Override public void onClick(View v) {
		switch (v.getId()){
			case R.id.back_ib:
				finish();
				break;

		}
	}


	@Override public boolean onResult(RequestState rs, ApiRequest2 params) {
		if(rs==RequestState.FINISH && params.error.isSuccess() && params.data!=null){
			try {
				JSONArray list=JsonUtil.getJSONArray(params.data, "article_list");
				// page is 1 when a refresh response arrives, so the old list is dropped; load-more
				// responses append.
				if(page<=1){
					articles.clear();
				}
				Gson gson=new Gson();
				for (int i=0;i<list.length();++i){
					articles.add(gson.fromJson(list.getJSONObject(i).toString(),ArticleBean.class));
				}
				// Counts all loaded articles, so a first page of 10 enables pull-load while a
				// first page of 4 does not.
				if(articles.size()>=PAGE_SIZE){
					listView.setPullLoadEnable(true);
				}
				listView.setIsAutoLoadMore(true);

				listView.stopRefresh();
				listView.stopLoadMore();

				adapter.setArticles(articles);
				adapter.notifyDataSetChanged();
				listView.invalidate();
				// An empty page sets the footer to its no-more state.
				if(articles.size()==0 || list.length()==0){
					listView.stopLoadMore();
					listView.footerView.setState(XListView.Footer.STATE_NO_MORE);
				}

				if(articles.size()>0){
					titleTv.setText(articles.get(0).category_name);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}
		return false;
	}

	@Override public void onRefresh() {
		page=1;
		listView.setIsAutoLoadMore(false);
		loadArticles(page);
	}

	@Override public void onLoadMore() {
		listView.setIsAutoLoadMore(false);
		loadArticles(++page);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's positions run one row ahead of the articles list, so one is subtracted to get
		// the tapped article.
		ArticleBean article=articles.get(position-1);
		Intent intent=new Intent(this,HealthInfoDetailActivity.class);
		Bundle bundle=new Bundle();
		bundle.putSerializable("article_bean",article);
		intent.putExtras(bundle);
		startActivity(intent);
	}


	class ArticleViewHolder{
		TextView dateTv;
		TextView titleTv;
		TextView summaryTv;
		NetworkImageView coverImg;
	}
}
