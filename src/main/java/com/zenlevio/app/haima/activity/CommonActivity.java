/*
 * Shows the comment list for the product whose id arrives in the "productId" extra. onCreate binds
 * a CommentAdapter to an XListView with pull refresh and auto load disabled. onStart requests
 * comments from the server only while the adapter is empty, and commentsCallback fills the
 * comments list and hands it to the adapter. The back button delegates to onBackPressed.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommentAdapter;
import unnamed.ApiError;
import unnamed.RequestManager;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ApiRequest2;
import unnamed.JsonUtil;

/**
 * 评论页面
 */
public class CommonActivity extends BaseActivity implements View.OnClickListener {

	private CommentAdapter commentAdapter;
	private XListView listView;
	private String productId = "";
	private ImageButton backButton;
	private List<JSONObject> comments = new ArrayList<JSONObject>(); // 评论数据集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			// Replaces the "" default with whatever the extra holds.
			productId = intent.getStringExtra("productId");
		}

		setContentView(R.layout.common_list);

		listView = (XListView) findViewById(R.id.listView);
		commentAdapter = new CommentAdapter(this);
		listView.setAdapter(commentAdapter);
		listView.setPullRefreshEnable(false);
		listView.setIsAutoLoadMore(false);

		backButton = (ImageButton) findViewById(R.id.action_back);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();

		// A new request is made only while the adapter is empty, so a product with no comments is
		// fetched again every time the screen starts; otherwise the existing items are just
		// redrawn.
		if (commentAdapter.isEmpty())
		{
			loadComments();
		}
		else
		{
			commentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 检索评论数据
	 */
	private void loadComments() {
		HashMap<String, String> params = new HashMap<String, String>();
		// These keys select the server action, and product_id sends the id read from the intent.
		params.put("d", "api");
		params.put("c", "products");
		params.put("m", "get_product_comment");
		params.put("product_id", productId);
		ApiRequest2 requestParams = new ApiRequest2(params);
		// The response goes to commentsCallback, not to the activity, which implements only
		// OnClickListener.
		RequestManager.getInstance().addToRequestQueue(new RequestTask(commentsCallback, requestParams));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_back:
			CommonActivity.this.onBackPressed();
			break;
		}
	}

	/**
	 * 检索评论回调
	 */
	private ResponseCallback<ApiRequest2> commentsCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState requestState, ApiRequest2 requestParams) {
			if (requestState == RequestState.FINISH) {
				if (requestParams.error.isSuccess()) {
					if (requestParams.data != null) {
						try {
							JSONArray commentJsonArray = JsonUtil.getJSONArray(
									requestParams.data, "list");
							// Cleared before refilling so a repeated load does not duplicate
							// entries; the adapter receives this same list through setItems.
							comments.clear();
							// A null array and an empty one are treated alike: the refresh and
							// load-more indicators are stopped and pull-to-load is disabled.
							if (commentJsonArray != null && commentJsonArray.length() > 0) {
								for (int i = 0; i < commentJsonArray.length(); i++) {
									JSONObject commentJO = commentJsonArray.getJSONObject(i);
									comments.add(commentJO);
								}
								listView.invalidate();
								listView.setPullLoadEnable(false);
								listView.setIsAutoLoadMore(false);
								listView.stopRefresh();
								listView.stopLoadMore();
							} else {
								// 无评论数据时停止刷新并关闭加载更多
								listView.stopRefresh();
								listView.stopLoadMore();
								listView.setPullLoadEnable(false);
							}
							// Runs in both branches, so an empty response also clears the adapter.
							commentAdapter.setItems(comments);
							commentAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return false;
		}
	};
}
