/*
 * Lists the set meals of one order, identified by the "order_id" extra. Every onStart sends a
 * get_setmeals_by_order request whose reply goes to an AppointMentCallback holding this activity.
 * The static getters hand that callback the activity's live list and adapter. The back action
 * broadcasts "UPDATE_ORDER" with order_tag -1 before leaving.
 */
package com.obnoto.activity.appoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.zenlevio.app.R;
import com.obnoto.activity.BaseActivity;
import com.obnoto.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AppointMentAdapter;
import unnamed.AppointMentCallback;
import unnamed.RequestManager;
import unnamed.ResponseListener;
import unnamed.RequestTask;
import unnamed.RequestParams;
import unnamed.PrefsUtil;

public class AppointMentActivity extends BaseActivity implements
		View.OnClickListener {

	private XListView listView;
	private AppointMentAdapter adapter;
	private ImageButton backButton;
	/**
	 * The empty default applies only when there is no intent; getStringExtra returns null if the
	 * extra is missing, and that null replaces the default.
	 */
	private String orderId = "";
	private List<JSONObject> setmealList = new ArrayList<JSONObject>();
	/**
	 * Created during field initialization, before onCreate, and bound to this activity; every
	 * request in this class reports to it.
	 */
	private ResponseListener<RequestParams> responseCallback = new AppointMentCallback(this);
	    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_list);
		Intent intent = getIntent();
		if (intent != null) {
			orderId = intent.getStringExtra("order_id");
		}
		listView = (XListView) this.findViewById(R.id.listView);
		adapter = new AppointMentAdapter(this);
		listView.setAdapter(adapter);
		backButton = (ImageButton)this.findViewById(R.id.action_back);
		backButton.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the activity becomes visible, so the list is requested again
		// after returning from another screen.
		requestSetmeals();
	}
	
	private void requestSetmeals() {
		Map<String, String> params2 = new HashMap<String, String>();
		params2.put("d", "api");
		params2.put("c", "order");
		params2.put("m", "get_setmeals_by_order");
		params2.put("order_id", orderId);
		params2.put("authcode",
				PrefsUtil.getString(this, "authcode", ""));
		RequestParams appointMentParams = new RequestParams(
				params2);
		RequestTask appointMentTask = new RequestTask(
				responseCallback, appointMentParams);
		RequestManager.getInstance().execute(appointMentTask);
	}
	
	/**
	 * Returns the activity's own list object, not a copy, so changes made by the caller are seen
	 * by the activity.
	 */
	public static List getSetmealList(AppointMentActivity activity) {
		return activity.setmealList;
	}
	
	public static AppointMentAdapter getAdapter(AppointMentActivity activity) {
		return activity.adapter;
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_back:
				// The broadcast is sent before onBackPressed, so receivers get it while this
				// screen is still closing.
				Intent intent = new Intent ("UPDATE_ORDER");
				intent.putExtra("order_tag", -1);
				sendBroadcast(intent);
				onBackPressed();
				break;
		}
	}
}
