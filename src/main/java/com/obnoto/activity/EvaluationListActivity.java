/*
 * Lists the set meals of one order. onCreate reads order_id and order_no from the intent, builds
 * the list with an EvaluationAdapter and an ItemClickListener, reads the stored authcode and calls
 * loadEvaluations. That queues a get_setmeals_by_order request whose response goes to an
 * EvaluationCallback built with this activity. A result for request code 2255 that carries data
 * repeats the fetch. Static accessors expose the adapter, the data list and the order number.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zenlevio.app.R;
import com.obnoto.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.EvaluationAdapter;
import unnamed.EvaluationCallback;
import unnamed.ItemClickListener;
import unnamed.PrefsUtil;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;

public class EvaluationListActivity extends BaseActivity {
	/**
	 * The "" defaults hold only when there is no intent. A missing extra makes these null.
	 */
	private String orderId = "";
	private String orderNo = "";
	private XListView listView;
	/**
	 * This class only creates the list. getComments hands out this same instance.
	 */
	private List<JSONObject> data = new ArrayList<JSONObject>();
	private EvaluationAdapter adapter;
	private String authCode;
	private ResponseListener<RequestParams> requestHandler = new EvaluationCallback(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		if (intent != null) {
			orderId = intent.getStringExtra("order_id");
			orderNo = intent.getStringExtra("order_no");
		}

		setContentView(R.layout.appoint_list);

		this.listView = (XListView) findViewById(R.id.listView);
		this.adapter = new EvaluationAdapter(this);

		this.listView.setAdapter(adapter);
		// Must be read before loadEvaluations, because the request includes it.
		authCode = PrefsUtil.getString(this, "authcode", "");
		this.listView.setOnItemClickListener(new ItemClickListener(this));
		// Each creation of the activity queues a fresh request.
		loadEvaluations();
	}

	private void loadEvaluations() {
		HashMap<String, String> uriParams = new HashMap<String, String>();
		uriParams.put("d", "api");
		uriParams.put("c", "order");
		uriParams.put("m", "get_setmeals_by_order");
		uriParams.put("order_id", orderId);
		// The order is identified by order_id and the user by authcode. orderNo is not sent.
		uriParams.put("authcode", authCode);
		RequestParams requestParams = new RequestParams(uriParams);
		RequestManager.getInstance().addTask(
				new RequestTask(requestHandler, requestParams));
	}

	public static EvaluationAdapter getAdapter(EvaluationListActivity activity) {
		return activity.adapter;
	}

	public static List getComments(EvaluationListActivity activity) {
		return activity.data;
	}

	/**
	 * orderNo is not used in this class and is reached only through this accessor.
	 */
	public static String getOrderNo(EvaluationListActivity activity) {
		return activity.orderNo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The whole list is fetched again. resultCode is not checked, so only the presence of data
		// matters.
		if (requestCode == 2255 && data != null) {
			loadEvaluations();
		}
	}
}
