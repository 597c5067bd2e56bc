/*
 * Shows the comments for one product in a list. onCreate takes productId from the launching intent
 * and builds the list with pull-to-refresh and auto load-more turned off. onStart asks the server
 * for the comments only while the adapter is empty, and otherwise just redraws the list. Responses
 * go to a ProductCommentCallback that is built with this activity. Static accessors let code
 * outside the class reach the private data list, adapter and list view.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.zenlevio.app.R;
import com.obnoto.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.CommentAdapter;
import unnamed.ProductCommentCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;

public class CommonActivity extends BaseActivity implements View.OnClickListener {
	private CommentAdapter adapter;
	private ImageButton vBack;
	/**
	 * The "" default holds only when there is no intent, because getStringExtra returns null for a
	 * missing extra.
	 */
	private String productId = "";
	private XListView listView;
	/**
	 * This class only creates the list. getComments hands out this same instance.
	 */
	private List<JSONObject> data = new ArrayList<JSONObject>();
	/**
	 * Built during field initialization with this activity, so one listener serves every request
	 * this instance queues.
	 */
	private ResponseListener<RequestParams> handler = new ProductCommentCallback(
			this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		if (intent != null) {
			productId = intent.getStringExtra("productId");
		}

		// The layout must be set before findViewById can return the list and the back button.
		setContentView(R.layout.common_list);

		this.listView = (XListView) findViewById(R.id.listView);
		this.adapter = new CommentAdapter(this);
		this.listView.setAdapter(adapter);
		this.listView.setPullRefreshEnable(false);
		this.listView.setIsAutoLoadMore(false);
		this.vBack = (ImageButton) findViewById(R.id.action_back);
		this.vBack.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after onCreate, so the adapter exists here. On the first start it is empty
		// and a fetch is queued. Later returns to the foreground only redraw.
		if (adapter.isEmpty()) {
			HashMap<String, String> uriParams = new HashMap<String, String>();
			// The d, c and m entries together name the server call, and product_id selects the
			// product.
			uriParams.put("d", "api");
			uriParams.put("c", "products");
			uriParams.put("m", "get_product_comment");
			uriParams.put("product_id", productId);
			RequestParams params = new RequestParams(uriParams);
			RequestManager.getInstance().addTask(
					new RequestTask(handler, params));
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the raw List type, so callers get no element type check.
	 */
	public static List getComments(CommonActivity activity) {
		return activity.data;
	}

	public static CommentAdapter getAdapter(CommonActivity activity) {
		return activity.adapter;
	}

	public static XListView getListView(CommonActivity activity) {
		return activity.listView;
	}
}
