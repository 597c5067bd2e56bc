/*
 * Shows a report summary screen: a header with login-dependent actions, up to three of the user's
 * latest reports, and a footer of ailment tags. onActivityCreated starts both loads. Reports come
 * from a "report_list" request for four rows, where a fourth row only reveals the "more" link.
 * Ailment names arrive in onResult and become clickable tags. The report list reloads on a
 * "com.zenlevio.app.notifydatasetchanged" broadcast, which is registered with the activity in
 * onCreateView and unregistered in onDestroy. It also reloads when a started screen returns result
 * code 9999. onResume sets the header for the login state and clears reports when logged out.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.AilmentDetailActivity;
import com.zenlevio.app.haima.activity.WebViewActivity;
import com.zenlevio.app.haima.activity.report.AddReportActivity;
import com.zenlevio.app.haima.activity.report.FindReportActivity;
import com.zenlevio.app.haima.activity.report.ReportAnswerActivity;
import com.zenlevio.app.haima.activity.report.ReportListActivity;
import com.zenlevio.app.haima.bean.AilmentBean;
import com.zenlevio.app.haima.net.network.ui.NetworkRoundedImageView;
import com.zenlevio.app.haima.widget.FlowLayout;
import com.zenlevio.app.haima.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseCallback<ApiRequest2> {
	private View rootView;
	private FlowLayout contentLayout;
	private SwipeMenuListView listView;
	private ReportAdapter adapter;
	private LinearLayout findLayout;
	private LinearLayout loginNotice;
	private TextView descText;
	private TextView moreText;
	private ImageView addImage;
	private RelativeLayout reportLayout;
	private ReportReceiver receiver;
	private LinearLayout emptyView;
	/**
	 * Raw JSON report rows, at most three, shared with the adapter and read by onItemClick.
	 */
	private List<JSONObject> reports = new ArrayList<JSONObject>();
	/**
	 * Ailments from the last name response. Each tag's click handler indexes into this list.
	 */
	private List<AilmentBean> ailments = new ArrayList<AilmentBean>();
	private final int pageSize = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = View.inflate(getActivity(), R.layout.fragment_report, null);
		initViews();
		// Registered only when no receiver is held, so recreating the view does not register a
		// second one. onDestroy releases it.
		if (receiver == null) {
			registerReceiver2();
		}
		return rootView;
	}

	private void initViews() {
		View headerView = View.inflate(getActivity(),
				R.layout.report_header_item, null);
		View footerView = View.inflate(getActivity(),
				R.layout.report_foot_item, null);
		emptyView = (LinearLayout) headerView.findViewById(R.id.report_empty_view);
		contentLayout = (FlowLayout) footerView.findViewById(R.id.content);
		addImage = (ImageView) headerView.findViewById(R.id.jia_iv);
		descText = (TextView) headerView.findViewById(R.id.oval_down_desc_tv);
		moreText = (TextView) headerView.findViewById(R.id.report_more_tv);
		moreText.setOnClickListener(this);
		loginNotice = (LinearLayout) headerView
				.findViewById(R.id.login_notice_ll);
		reportLayout = (RelativeLayout) headerView.findViewById(R.id.report_rl);
		headerView.findViewById(R.id.tianjia_ll).setOnClickListener(this);
		findLayout = (LinearLayout) headerView.findViewById(R.id.find_ll);
		findLayout.setOnClickListener(this);

		listView = (SwipeMenuListView) rootView.findViewById(R.id.listView);
		adapter = new ReportAdapter(getActivity());
		// Header and footer are added before setAdapter. With the list's own leading row, data
		// rows begin at position 2.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
	}

	private void loadReports() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "report");
		params.put("m", "report_list");
		// Four rows are asked for while only three are shown. A fourth row tells the code that
		// more exist.
		params.put("page", String.valueOf(1));
		params.put("per_page", String.valueOf(4));
		params.put("authcode", SpCache.getString(getActivity(), "authcode", ""));
		ApiRequest2 requestParams = new ApiRequest2(params);
		RequestManager.getInstance().addToRequestQueue(new RequestTask(new ResponseCallback<ApiRequest2>() {

			@Override
			public boolean onResult(RequestState requestState,
					ApiRequest2 requestParams) {
				if (requestState == RequestState.FINISH) {
					ApiError apiView = requestParams.error;
					if (apiView.isSuccess()) {
						JSONObject response = requestParams.response;
						try {
							if (response != null) {
								reports.clear();
								JSONArray jsonArray = JsonUtil.getJSONArray(requestParams.data, "list");
								// For example, 4 rows returned shows "more", while 3 or fewer hide
								// it but keep its space as INVISIBLE.
								if(jsonArray.length()>3){
									moreText.setVisibility(View.VISIBLE);
								}else{
									moreText.setVisibility(View.INVISIBLE);
								}
								// only the first three reports are shown here
								for (int i = 0; i < jsonArray.length(); i++) {
									reports.add(jsonArray.getJSONObject(i));
									if(i==2){
										break;
									}
								}
								// emptyView lives in the header, so an empty result shows a notice
								// inside the list rather than hiding the list.
								if(reports.size()==0){
									emptyView.setVisibility(View.VISIBLE);
								}else{
									emptyView.setVisibility(View.GONE);
								}
								adapter.setReports(reports);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				return false;
			}
		}, requestParams));
	}

	@Override
	public void onResume() {
		// Runs on every resume, so the header follows login or logout done on other screens.
		boolean isLogin = LoginChecker.isLoggedIn(getActivity());
		if (isLogin) {
			descText.setText("添加报告");
			findLayout.setVisibility(View.VISIBLE);
			addImage.setVisibility(View.VISIBLE);
			reportLayout.setVisibility(View.VISIBLE);
			loginNotice.setVisibility(View.GONE);
		} else {
			findLayout.setVisibility(View.GONE);
			descText.setText("登录");
			addImage.setVisibility(View.GONE);
			// When logged out, reports already loaded are cleared from the screen, and the empty
			// notice is hidden as well.
			reports.clear();
			adapter.setReports(reports);
			adapter.notifyDataSetChanged();
			loginNotice.setVisibility(View.VISIBLE);
			reportLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ApiRequests.getAilmentNames(this);
		loadReports();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.find_ll:
			startActivity(new Intent(getActivity(), FindReportActivity.class));
			break;
		// Adding a report needs login. Otherwise the login screen starts with request code 10,
		// which onActivityResult here does not handle.
		case R.id.tianjia_ll:
			if (LoginChecker.isLoggedIn(getActivity())) {
				startActivityForResult(new Intent(getActivity(),
						AddReportActivity.class), 1);
			} else {
				LoginChecker.startLoginActivity(getActivity(), 10);
			}
			break;
		case R.id.report_more_tv:
			startActivityForResult(new Intent(getActivity(),ReportListActivity.class), 1);
			break;
		}
	}

	/**
	 * Registered on the host activity, so the same activity must still be attached when onDestroy
	 * unregisters.
	 */
	private void registerReceiver2() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenlevio.app.notifydatasetchanged");
		receiver = new ReportReceiver();
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		// Cleared after unregistering so a second pass cannot unregister it again.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	class ReportReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast reloads the first three reports.
			loadReports();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 comes from the add and list screens, and 2 from the report answer screen. Any of
		// codes 1 to 3 reloads the reports only when the result code is 9999.
		switch (requestCode) {
		case 1:
			if (resultCode == 9999) {
				loadReports();
			}
			break;
		case 2:
			if (resultCode == 9999) {
				loadReports();
			}
			break;
		case 3:
			if (resultCode == 9999) {
				loadReports();
		}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The rows ahead of the data take positions 0 and 1, so position p maps to reports index
		// p-2. With 3 reports, positions 2 to 4 map to indexes 0 to 2.
		if(position>1&&position<reports.size()+2){
			try {
				int type=reports.get(position-2).getInt("type");
				// Types 2 and 3 open the report's url in a web page titled "我的报告". Any other type
				// opens the answer screen by report_id, with request code 2 so a 9999 result
				// reloads.
				if(type==2||type==3){
					String url=JsonUtil.getString(reports.get(position-2), "url");
					Intent intent =new Intent(getActivity(),WebViewActivity.class);
					intent.putExtra("prize_url", url);
					intent.putExtra("title", "我的报告");
					startActivity(intent);
				}
				else{
					String report_id=reports.get(position-2).getString("report_id");
					Intent intent =new Intent(getActivity(),ReportAnswerActivity.class);
					intent.putExtra("report_id", report_id);
					startActivityForResult(intent, 2);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		
	}

	@Override
	public boolean onResult(RequestState requestState,
			ApiRequest2 requestParams) {
		if (requestState == RequestState.FINISH) {
			ApiError apiView = requestParams.error;
			if (apiView.isSuccess()) {
				if (requestParams.response != null) {
					try {
						// Ailments are read from the top-level "data" array of the response,
						// unlike reports, which use the "list" inside data.
						JSONArray jsonArray = JsonUtil.getJSONArray(
								requestParams.response, "data");
						ailments.clear();
						Gson gson = new Gson();
						for (int i = 0; i < jsonArray.length(); i++) {
							AilmentBean ailment = gson.fromJson(jsonArray
									.getJSONObject(i).toString(),
									AilmentBean.class);
							ailments.add(ailment);
						}
						addAilmentTags();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	private void addAilmentTags() {
		// Each ailment becomes a 12sp tag with 8dp side padding, 3dp top and bottom padding, and
		// 8dp right and top margins in the flow layout.
		for (int i = 0; i < ailments.size(); i++) {
			TextView textView = new TextView(getActivity());
			textView.setText(ailments.get(i).ailment_name);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
			int v = CommonUtil.dpToPx(getActivity(), 3.0f);
			int h = CommonUtil.dpToPx(getActivity(), 8.0f);
			textView.setPadding(h, v, h, v);
			textView.setTextColor(getActivity().getResources().getColor(
					R.color.c_666666));
			textView.setBackgroundResource(R.drawable.common_rectangle_c6_white);
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.rightMargin = h;
			params.topMargin = h;
			contentLayout.addView(textView, params);
			// The loop index is copied to a final local so each click handler opens its own
			// ailment.
			final int position = i;
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openAilmentDetail(position);
				}
			});
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Looks up the tapped ailment by position in ailments and opens its detail screen with its id
	 * and name.
	 */
	private void openAilmentDetail(int position) {
		String ailmentId = ailments.get(position).ailment_id;
		String ailmentName = ailments.get(position).ailment_name;
		Intent intent = new Intent(getActivity(), AilmentDetailActivity.class);
		intent.putExtra("ailmentId", ailmentId);
		intent.putExtra("ailmentName", ailmentName);
		getActivity().startActivity(intent);
	}
	class ReportViewHolder {
		NetworkRoundedImageView imageView;
		TextView titleView;
		TextView descView;
	}
}
