/*
 * Shows the user's reports in a pull-to-refresh SwipeMenuListView, loaded 10 at a time from the
 * report_list API. onRefresh and onLoadMore move page and call loadPage, and onResponse replaces
 * or extends reports, switches load-more on or off and toggles the empty view. latestRequest makes
 * sure only the most recent list response is applied. Tapping a row opens ReportAnswerActivity,
 * and add or upload opens AddReportActivity once the user is logged in. When either child returns
 * 9999 the list refreshes. Static accessors expose reports, the list view and the adapter, and
 * start deletion, for code outside the class.
 */
package com.obnoto.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.obnoto.activity.BaseActivity;
import com.obnoto.widget.PullToRefreshListView.XListView;
import com.obnoto.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.DeleteClickListener;
import unnamed.DialogBuilder;
import unnamed.JsonUtil;
import unnamed.LoginChecker;
import unnamed.MenuCreator;
import unnamed.MenuItemClickListener;
import unnamed.PrefsUtil;
import unnamed.ReportAdapter;
import unnamed.ReportDeleteListener;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;
import unnamed.ResultState;

public class ReportListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.RefreshLoadCallback, ResponseListener<RequestParams> {

	/**
	 * Request codes that onActivityResult uses to tell the add screen from the detail screen.
	 */
	private final int addRequestCode = 1;
	private final int detailRequestCode = 2;
	/**
	 * Sent as per_page and used as the threshold for enabling load-more.
	 */
	private final int pageSize = 10;
	private SwipeMenuListView listView;
	private List<JSONObject> reports = new ArrayList<JSONObject>();
	private LinearLayout emptyLayout;
	/**
	 * One-based page number of the latest list request; onLoadMore raises it, onRefresh resets it
	 * to 1, and stopLoadingOnError lowers it again.
	 */
	private int page = 1;
	/**
	 * The most recent list request; responses to any earlier one are dropped.
	 */
	private RequestParams latestRequest;
	private BaseAdapter adapter = new ReportAdapter(this);

	private void initViews() {
		findViewById(R.id.add_report).setOnClickListener(this);
		findViewById(R.id.upload_bt).setOnClickListener(this);
		findViewById(R.id.back_ib).setOnClickListener(this);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_ll);
		listView = (SwipeMenuListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnabled(true);
		// Load-more stays off until a response leaves at least one full page in the list.
		listView.setPullLoadEnabled(false);
		listView.setCallback(this);
		listView.setOnItemClickListener(this);

		MenuCreator creator = new MenuCreator(this);
		listView.setOnMenuItemClickListener(new MenuItemClickListener(this));
		listView.setMenuCreator(creator);

	}

	/**
	 * Records the request as latestRequest before queueing it, so onResponse accepts only this
	 * one.
	 */
	private void loadPage(int p) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "report");
		params.put("m", "report_list");
		params.put("page", String.valueOf(p));
		params.put("per_page", String.valueOf(pageSize));
		params.put("authcode", PrefsUtil.getString(this, "authcode", ""));
		RequestParams p2 = new RequestParams(params);
		latestRequest = p2;
		RequestManager.getInstance().add(new RequestTask(this, p2));
	}

	/**
	 * idx indexes reports, not the list view, and is passed to ReportDeleteListener along with the
	 * request.
	 */
	private void deleteReportAt(final int idx) {
		JSONObject report = reports.get(idx);
		try {
			showProgress();
			String reportId = JsonUtil.getString(report, "report_id");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("d", "api");
			params.put("c", "report");
			params.put("m", "del_report");
			params.put("authcode", PrefsUtil.getString(this, "authcode", ""));
			params.put("report_id", reportId);	

			RequestParams p = new RequestParams(params);
			RequestManager.getInstance().add(new RequestTask(new ReportDeleteListener(this, idx), p));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showDeleteDialog(final int idx) {
		new DialogBuilder(this)
		.withDefaults()
		.setMessage("删除后不能恢复，确定要删除吗？")
		.setCancelable(true)
		.setCanceledOnTouchOutside(true)
		.addButton("删除", DialogBuilder.ButtonStyle.Red, new DeleteClickListener(this, idx))
		.show();
	}

	@Override
	public boolean onResponse(ResultState state, RequestParams request) {
		if (state == ResultState.FINISH) {
			// A response to an older request, for example one overtaken by a refresh, is ignored.
			if (request != latestRequest) {
				return false;
			}
			ApiResponse apiResponse = (ApiResponse) (request.response);
			if (apiResponse.isSuccess()) {
				if (request.json == null) {
					stopLoadingOnError();
					return false;
				}
				try {
					JSONArray array = JsonUtil.getArray(request.json, "list");
					// Page 1 replaces the list and any later page is appended; a refresh that
					// returns 10 reports leaves exactly those 10.
					if (page <= 1) {
						reports.clear();
					}
					for (int i = 0; i < array.length(); i++) {
						reports.add(array.getJSONObject(i));
					}
					// The test uses the accumulated total: after page 1 gives 10 and page 2 gives
					// 3, the total is 13, so load-more stays enabled.
					if (reports.size() >= pageSize) {
						listView.setPullLoadEnabled(true);
					} else {
						listView.setPullLoadEnabled(false);
					}

					listView.setIsAutoLoadMore(true);
					listView.stopRefresh();
					listView.stopLoadMore();
					adapter.notifyDataSetChanged();
					listView.invalidate();
					// The footer is set to state 3 when the list is empty or the latest page
					// brought nothing.
					if (reports.size() == 0 || array.length() == 0) {
						listView.stopLoadMore();
						listView.footer.setState(3);
					}

					// The empty view appears only when no reports are held at all.
					if (reports.size() == 0 && array.length() == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
					}
					return false;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 

			// Reached when the API reports failure or the list can't be read.
			stopLoadingOnError();
			return false;
		}

		return false;
	}

	/**
	 * Lowering page means the next load-more asks for the failed page again; a failed page 3
	 * leaves page at 2, and the next onLoadMore requests 3.
	 */
	private void stopLoadingOnError() {
		if (page > 1) {
			page--;
		}
		listView.setIsAutoLoadMore(true);
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page = 1;
		// Auto-load stays off while the request is in flight, and onResponse or stopLoadingOnError
		// turns it back on.
		listView.setIsAutoLoadMore(false);
		loadPage(page);
	}

	@Override
	public void onLoadMore() {
		page++;
		listView.setIsAutoLoadMore(false);
		loadPage(page);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case addRequestCode:
			// Result code 9999 from either child screen triggers an automatic refresh of the list.
			if (resultCode == 9999) {
				listView.setAutoRefreshing();
				listView.stopRefresh();
				listView.stopLoadMore();
			}
			break;

		case detailRequestCode:
			if (resultCode == 9999) {
				listView.setAutoRefreshing();
				listView.stopRefresh();
				listView.stopLoadMore();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before the activity finishes, so the caller receives 9999.
		setResult(9999);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			setResult(9999);
			finish();
			break;
		case R.id.add_report:
		case R.id.upload_bt:
			if (LoginChecker.isLoggedIn(this)) {
				Intent intent = new Intent(ReportListActivity.this, AddReportActivity.class);
				startActivityForResult(intent, addRequestCode);
			} else {
				// When the user isn't logged in, requestLogin is called with 10 instead of opening
				// the add screen.
				LoginChecker.requestLogin(this, 10);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_list);
		initViews();
		loadPage(page);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, 
			long id) {
		// position 0 is the pull-to-refresh header
		if (position == 0) {
			return;
		}
		try {
			// Row positions are shifted by one because of the header, so position 1 maps to
			// reports index 0.
			String reportId = reports.get(position - 1).getString("report_id");
			Intent intent = new Intent(ReportListActivity.this, ReportAnswerActivity.class);
			intent.putExtra("report_id", reportId);
			startActivityForResult(intent, detailRequestCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live list rather than a copy, so callers that remove entries must also notify
	 * the adapter.
	 */
	public static List getReports(ReportListActivity listActivity) {
		return listActivity.reports;
	}

	public static SwipeMenuListView getListView(ReportListActivity listActivity) {
		return listActivity.listView;
	}

	public static BaseAdapter getAdapter(ReportListActivity listActivity) {
		return listActivity.adapter;
	}

	public static void runDeleteDialog(ReportListActivity listActivity,
			int position) {
		listActivity.showDeleteDialog(position);
	}

	/**
	 * Deletion is sent straight away; runDeleteDialog is the entry that asks for confirmation
	 * first.
	 */
	public static void deleteReportOf(ReportListActivity listActivity, int position) {
		listActivity.deleteReportAt(position);	
	}

	public class ReportHolder {
		public TextView titleText;
		public TextView detailText;
		public TextView statusText;
	}


}
