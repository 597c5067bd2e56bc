/*
 * Shows the detail entries of one ailment in an expandable list, with buttons for hospital
 * booking, asking an expert and recommended packages. The ailment id and name come from the
 * starting intent under KEY_AILMENT_ID and KEY_AILMENT_NAME. onCreate fills the title, shows
 * loading and requests the detail with this activity as the callback. onResult then fills
 * ailmentList, the same list the adapter was built with.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.guahao.AccurateGuahaoActivity;
import com.zenlevio.app.haima.activity.guahao.RegisterWebViewActivity;
import com.zenlevio.app.haima.bean.AilmentBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ApiRequests;
import unnamed.ApiError;
import unnamed.AilmentExpandableAdapter;
import unnamed.GsonUtil;
import unnamed.JsonUtil;
import unnamed.LoginChecker;
import unnamed.ApiRequest2;
import unnamed.RequestState;
import unnamed.ResponseCallback;

public class AilmentDetailActivity extends BaseActivity implements View.OnClickListener, ResponseCallback<ApiRequest2> {
	public static final String KEY_AILMENT_ID = "ailmentId";
	public static final String KEY_AILMENT_NAME = "ailmentName";
	private ExpandableListView listView;
	private AilmentExpandableAdapter adapter;
	private List<AilmentBean> ailmentList = new ArrayList<AilmentBean>();
	private String ailmentId, ailmentName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ailment_detail);
		// An absent extra gives null, and the id is still passed to the request as is.
		ailmentId = getIntent().getStringExtra(KEY_AILMENT_ID);
		ailmentName = getIntent().getStringExtra(KEY_AILMENT_NAME);
		initViews();
		showLoading();
		ApiRequests.getAilmentDetail(this, ailmentId);
	}

	public void initViews() {
		((TextView)findViewById(R.id.title)).setText(ailmentName);
		findViewById(R.id.back_ib).setOnClickListener(this);
		findViewById(R.id.hospital_tv).setOnClickListener(this);
		findViewById(R.id.ask_doctor_tv).setOnClickListener(this);
		findViewById(R.id.setmeal_tv).setOnClickListener(this);
		listView = (ExpandableListView)findViewById(R.id.listview);
		adapter = new AilmentExpandableAdapter(this, ailmentList);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.hospital_tv:
			// Both booking targets need a logged-in user and otherwise open the login flow
			// instead; they differ only in the target_type extra, 2 or 4.
			if (LoginChecker.isLoggedIn(this)) {
				Intent intent = new Intent(this, AccurateGuahaoActivity.class);
				intent.putExtra("target_type", 2);
				startActivity(intent);
			} else {
				LoginChecker.startLogin(this);
			}
			break;
		case R.id.ask_doctor_tv:
			if (LoginChecker.isLoggedIn(this)) {
				// 问专家
				final Intent intent = new Intent(this, RegisterWebViewActivity.class);
				intent.putExtra("target_type", 4);
				startActivity(intent);
			} else {
				LoginChecker.startLogin(this);
			}
			break;
		case R.id.setmeal_tv:
			// Needs no login and forwards the id under the same key that
			// AilmentRecommendsetmealActivity reads.
			Intent intent = new Intent(this, AilmentRecommendsetmealActivity.class);
			intent.putExtra("ailmentId", ailmentId);
			startActivity(intent);
			break;
		}
	}

	@Override
	public boolean onResult(RequestState state, ApiRequest2 params) {
		// Loading is dismissed on FINISH whether or not the request succeeded.
		if (RequestState.FINISH == state) {
			dismissLoading();
			if (params.error.isSuccess()) {
				if (params.response != null) {
					try {
						// Each element of the response's data array is mapped to an AilmentBean
						// through its JSON text; a missing array still refreshes the adapter with
						// the current list.
						JSONArray array = JsonUtil.getJSONArray(params.response, "data");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								AilmentBean bean = (AilmentBean) GsonUtil.fromJson2(array.getJSONObject(i).toString(), AilmentBean.class);
								// Beans are appended and never cleared, so the list holds every
								// entry from each successful reply.
								ailmentList.add(bean);
							}
						}
						adapter.setAilments(ailmentList);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

}
