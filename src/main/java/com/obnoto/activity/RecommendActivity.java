/*
 * Loads a personalized recommendation and shows it as a list under a description header. The
 * "from" extra picks the source: 1 sends a RecommendTask with the c_result, e_result and coupon_id
 * extras, 2 calls BrandStoreApi with RecommendCallback, and any other value sends nothing.
 * onResult parses the response into a RecommendBean and calls fillHeader, and the static accessors
 * let outside callbacks read and replace the data and refresh the header. For a user who is not
 * logged in, fillHeader keeps the result ids and offers to log in, and onStart submits them once
 * login has happened.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlevio.app.R;
import com.obnoto.bean.RecommendBean;
import com.obnoto.widget.PullToRefreshListView.XListView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddressResponse;
import unnamed.ApiResponse;
import unnamed.AreaManager;
import unnamed.BrandStoreApi;
import unnamed.CallConfirmDialog;
import unnamed.PrefsUtil;
import unnamed.RecommendAdapter;
import unnamed.RecommendCallback;
import unnamed.RecommendDataCallback;
import unnamed.RecommendDataTask;
import unnamed.RecommendTask;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.ResponseListener;
import unnamed.ResultState;
import unnamed.SaveDialogListener;
import unnamed.LoginChecker;

public class RecommendActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		ResponseListener<AddressResponse> {

	private String cResult, eResult, couponId;
	private RecommendBean recommend;
	private XListView listView;
	private RecommendAdapter adapter;
	private View headerView;
	private TextView descView;
	/**
	 * Receives the response of the from-2 request made through BrandStoreApi.
	 */
	private ResponseListener<RequestParams> callback = new RecommendCallback(
			this);
	private JSONObject data;
	private String resultId;
	private CallConfirmDialog dialog;
	private String extensionResultId;

	/**
	 * Static accessors let code outside this class read or replace the raw JSON and the parsed
	 * bean; refreshHeader then redraws the header from the bean.
	 */
	public static JSONObject getData(RecommendActivity a) {
		return a.data;
	}

	public static void setRecommend(RecommendActivity a, RecommendBean recommend) {
		a.recommend = recommend;
	}

	public static void setData(RecommendActivity a, JSONObject data) {
		a.data = data;
	}

	/**
	 * The city name comes from preferences with "北京市" as default and is looked up twice: once for
	 * its parent id through getFid and once for its own id.
	 */
	private void loadData() {
		showLoading();

		String first = AreaManager.getInstance(this)
				.getCityByName(PrefsUtil.getString(this, "city", "北京市")).getFid();
		String city_id = AreaManager.getInstance(this)
				.getCityByName(PrefsUtil.getString(this, "city", "北京市")).getId();
		if (getIntent().getIntExtra("from", -1) == 1) {
			RequestManager
					.getInstance()
					.execute(new RecommendTask(this, PrefsUtil.getString(this, "authcode",
							""), first, city_id, cResult, eResult, couponId));
		} else if (getIntent().getIntExtra("from", -1) == 2) {
			BrandStoreApi.requestRecommend(callback, this, null, first, city_id);
		}

	}

	private void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(this);

		listView = ((XListView) findViewById(R.id.listView));

		adapter = new RecommendAdapter(this);

		listView.setAdapter(adapter);

		headerView = View.inflate(this, R.layout.item_recommend_header, null);

		descView = (TextView) headerView.findViewById(R.id.combination_desc_tv);

		((TextView) headerView.findViewById(R.id.combination_desc_more_tv))
				.setOnClickListener(this);

		listView.setOnItemClickListener(this);
	}

	public static void refreshHeader(RecommendActivity a) {
		a.fillHeader();
	}

	/**
	 * Needs recommend to be set first; the description is indented by three spaces and the adapter
	 * is given the whole bean.
	 */
	private void fillHeader() {
		descView.setText("   " + recommend.combination_desc);
		listView.addHeaderView(headerView);
		adapter.setData(recommend);
		adapter.notifyDataSetChanged();

		// A guest gets the save dialog and keeps the two result ids for onStart, while a logged-in
		// user is marked with "customed" set to "1".
		if (!LoginChecker.isLoggedIn(this)) {
			resultId = recommend.result_id;
			extensionResultId = recommend.extention_result_id;

			showSaveDialog();
		} else {
			PrefsUtil.putString(this, "customed", "1");
		}
	}

	private void showSaveDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		dialog = new CallConfirmDialog(this, "", "是否登录保存个性化定制结果?");
		dialog.setNegativeText("否");
		dialog.setPositiveText("是");
		dialog.setOnConfirmListener(new SaveDialogListener(this));
		dialog.show();
	}

	@Override
	public boolean onResult(ResultState state, AddressResponse result) {
		// Only the FINISH state is handled, and loading is hidden there even when the response is
		// not a success; a JSON error is only printed.
		if (state == ResultState.FINISH) {
			hideLoading();
			ApiResponse res = (ApiResponse) result.response;
			if (res.isSuccess()) {
				try {
					data = result.json.getJSONObject("data");
					recommend = new Gson().fromJson(data.toString(),
							RecommendBean.class);
					fillHeader();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.combination_desc_more_tv:// 查看评估详情
			Intent intent = new Intent(this, WebViewActivity.class);
			// The result id and authcode are appended with "&", so info_url is expected to carry a
			// query string already.
			intent.putExtra("prize_url", recommend.info_url + "&result_id=" + recommend.result_id + "&authcode=" + PrefsUtil.getString(this, "authcode", ""));
			intent.putExtra("title", "评估详情");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		cResult = getIntent().getStringExtra("c_result");
		eResult = getIntent().getStringExtra("e_result");
		couponId = getIntent().getStringExtra("coupon_id");

		initViews();
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and 1 are skipped and position 2 maps to index 0 of attention_project_data;
		// for example, position 5 opens the item at index 3.
		if (position > 1) {
			Intent intent = new Intent(this, RecommendBrandActivity.class);
			intent.putExtra(
					"type",
					String.valueOf(recommend.attention_project_data
							.get(position - 2).star_num));
			intent.putExtra("result_id", recommend.result_id);
			startActivity(intent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start while resultId is kept and the user is logged in, and clearing
		// resultId afterwards means the saved result is sent only once.
		if (LoginChecker.isLoggedIn(this) && resultId != null) {
			RequestManager.getInstance().execute(
					new RecommendDataTask(new RecommendDataCallback(this),
							PrefsUtil.getString(getApplicationContext(), "authcode", ""),
							resultId, extensionResultId));
			resultId = null;
		}
	}

}
