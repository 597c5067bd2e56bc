/*
 * Shows the recommended plan after a customization. Depending on the "from" extra, it either
 * submits the answers (FROM_RESULT) or fetches the latest saved result (FROM_HISTORY). Both
 * responses have their "data" parsed with Gson into a RecommendBean, which fills the description
 * header and the project list. A guest is offered login, and the result ids are kept. When the
 * activity returns logged in, onStart binds that result to the account and sets the "customed"
 * flag in SpCache.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.RecommendBean;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AttentionProjectAdapter;
import unnamed.AreaDao;
import unnamed.ApiError;
import unnamed.RequestManager;
import unnamed.ApiRequest2;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.ApiRequests;
import unnamed.CustomizationResultRequest;
import unnamed.CustomizationRequest;
import unnamed.LoginChecker;
import unnamed.SpCache;
import unnamed.ShareHelper;
import unnamed.CommonDialog;

/**
 * 完成制定后的方案推荐列表页
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseCallback<ApiRequest2> {
	
	/**
	 * Intent extra key; FROM_RESULT and FROM_HISTORY are its values, and any other value,
	 * including the default -1, sends no request.
	 */
	public static final String EXTRA_FROM = "from";
	public static final int FROM_RESULT = 1;
	public static final int FROM_HISTORY = 2;
	private JSONObject dataJson;
	private TextView descTextView;
	private View headerView;
	private AttentionProjectAdapter projectAdapter;
	private JSONArray brandJsonArray, projectJsonArray;
	private TextView titleTextView;
	private String cResult, eResult;
	/**
	 * Both ids are set only when a guest reaches bindData, and resultId is cleared again in
	 * onStart once the save request is queued.
	 */
	private String extensionResultId;
	private String resultId, couponId;
	private XListView listView;
	private CommonDialog saveDialog;
	private RecommendBean recommendBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		cResult = getIntent().getStringExtra("c_result");
		eResult = getIntent().getStringExtra("e_result");
		couponId = getIntent().getStringExtra("coupon_id");
		initViews();
		loadData();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs after returning from the login screen. It needs both a login and a pending
		// resultId, so a logged-in user who never left the page sends nothing.
		if (LoginChecker.isLoggedIn(this) && resultId != null) {
			RequestManager.getInstance().addToRequestQueue(new CustomizationRequest(new ResponseCallback<ApiRequest2>() {
				
				@Override
				public boolean onResult(RequestState requestState, ApiRequest2 result) {
					if (requestState == RequestState.FINISH) {
						if (result.error.isSuccess()) {
							SpCache.putString2(RecommendActivity.this, "customed", "1");
						}
					}
					return false;
				}
			}, SpCache.getString(getApplicationContext(), "authcode", ""), resultId, extensionResultId));
			// Cleared right after queueing rather than on the response, so the result is sent at
			// most once, even if that request fails.
			resultId = null;
		}
	}

	/**
	 * 载入数据
	 */
	private void loadData() {
		showLoading();
		// The saved city name, with a default city when none is stored, is looked up twice; its
		// fid and id go to the request as a pair.
		String fid = AreaDao.getInstance(this).getAreaByName(SpCache.getString(this, "city", "北京市")).getFid();
		String id = AreaDao.getInstance(this).getAreaByName(SpCache.getString(this, "city", "北京市")).getId();
		if (getIntent().getIntExtra(EXTRA_FROM, -1) == FROM_RESULT) {
			RequestManager.getInstance().addToRequestQueue(new CustomizationResultRequest(this, SpCache.getString(this, "authcode", ""), fid, id, cResult, eResult, couponId));
		} else if (getIntent().getIntExtra(EXTRA_FROM, -1) == FROM_HISTORY) {
			// Answered through detailCallback, which also requires a non-null response body.
			ApiRequests.getLatestCustomizationResult(detailCallback, this, null, fid, id);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(this);
		listView = (XListView) findViewById(R.id.listView);
		projectAdapter = new AttentionProjectAdapter(this);
		listView.setAdapter(projectAdapter);
		headerView = View.inflate(this, R.layout.item_recommend_header, null);
		descTextView = (TextView) headerView.findViewById(R.id.combination_desc_tv);
		headerView.findViewById(R.id.combination_desc_more_tv).setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public boolean onResult(RequestState requestState, ApiRequest2 result) {
		if (requestState == RequestState.FINISH) {
			dismissLoading();
			if (result.error.isSuccess()) {
				try {
					dataJson = result.response.getJSONObject("data");
					Gson gson = new Gson();
					recommendBean = gson.fromJson(dataJson.toString(), RecommendBean.class);
					bindData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 *载入列表
	 */
	private void bindData() {
		findViewById(R.id.share_bt).setOnClickListener(this);
		
		// The three leading spaces indent the first line of the description.
		descTextView.setText("   " + recommendBean.combination_desc);
		// The header is added on every bindData call, and it shifts the item positions that
		// onItemClick receives.
		listView.addHeaderView(headerView);
		
		projectAdapter.setProjects(recommendBean.attention_project_data);
		projectAdapter.notifyDataSetChanged();
		
		// A guest's result ids are kept for onStart to submit after login. A logged-in user is
		// marked as customized right away.
		if (!LoginChecker.isLoggedIn(this)) {
			resultId = recommendBean.result_id;
			extensionResultId = recommendBean.extention_result_id;
			showSaveDialog();
		} else {
			SpCache.putString2(this, "customed", "1");
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// The code treats the first two rows as non-project rows, so project i sits at position i
		// + 2; for example, position 3 opens project 1.
		if (position > 1) {
				Intent intent = new Intent(this, RecommendBrandActivity.class);
				intent.putExtra(RecommendBrandActivity.EXTRA_TYPE, String.valueOf(recommendBean.attention_project_data.get(position - 2).star_num));
				intent.putExtra(RecommendBrandActivity.EXTRA_RESULT_ID, recommendBean.result_id);
				intent.putExtra(RecommendBrandActivity.EXTRA_MIN_PRICE, String.valueOf(recommendBean.attention_project_data.get(position - 2).min_price));
				startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.share_bt:
			ShareHelper shareHelper = new ShareHelper(this);
			// The share button gets its listener only in bindData, so recommendBean is already set
			// when this runs.
			shareHelper.shareWithBitmap(getResources().getString(R.string.share_custom_title), getResources().getString(R.string.share_custom_text), BitmapFactory.decodeResource(getResources(), R.drawable.homepage_custom), recommendBean.share_url);
			break;
		case R.id.combination_desc_more_tv:
			Intent detailIntent = new Intent(this, WebViewActivity.class);
			// Adds result_id and authcode to info_url as extra query parameters joined with '&'.
			detailIntent.putExtra("prize_url", recommendBean.info_url + "&result_id=" + recommendBean.result_id + "&authcode=" + SpCache.getString(this, "authcode", ""));
			detailIntent.putExtra("title", "评估详情");
			startActivity(detailIntent);
			break;
		}
	}
	
	/**
	 * 显示保存dialog
	 */
	private void showSaveDialog() {
		// Any earlier dialog is dismissed and dropped first, so only one save prompt is shown.
		if (saveDialog != null) {
			if (saveDialog.isShowing()) {
				saveDialog.dismiss();
			}
			saveDialog = null;
		}
		saveDialog = new CommonDialog(this, "", "是否登录保存个性化定制结果?");
		saveDialog.setCancelText("否");
		saveDialog.setConfirmText("是");
		saveDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
			
			@Override
			public void onButtonClick(int buttonIndex) {
				// Button index 1 starts login; when the activity comes back logged in, onStart
				// submits the pending result.
				if (1 == buttonIndex) {
					LoginChecker.startLogin(RecommendActivity.this);
				}
			}
		});
		saveDialog.show();
	}
	
	private ResponseCallback<ApiRequest2> detailCallback = new ResponseCallback<ApiRequest2>() {
		
		@Override
		public boolean onResult(RequestState requestState, ApiRequest2 result) {
			if (requestState == RequestState.FINISH) {
				dismissLoading();
				if (result.error.isSuccess() && result.response != null) {
					try {
						dataJson = result.response.getJSONObject("data");
						Gson gson = new Gson();
						recommendBean = gson.fromJson(dataJson.toString(), RecommendBean.class);
						bindData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}
	};

}
