/*
 * Shows a paged list of the user's "notice" messages, ten per page, through the same request,
 * paging and refresh steps as the activity list. onStart and pull-to-refresh request page 1,
 * load-more requests the current page, and onResult advances page after each parsed response. A
 * null data object or missing "list" array is treated as an empty page. Row taps are dispatched on
 * the message type string: appointment, report answer, order and service messages each open their
 * own detail screen with theme_id as the key. Other types do nothing.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.OrderDetailActivity;
import com.zenlevio.app.haima.activity.WebViewActivity;
import com.zenlevio.app.haima.activity.appoint.AppointDetailActivity;
import com.zenlevio.app.haima.activity.gohealth.GoAppointDetailActivity;
import com.zenlevio.app.haima.activity.report.ReportAnswerActivity;
import com.zenlevio.app.haima.bean.MessageBean;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;
import com.zenlevio.app.haima.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NoticeFragment extends Fragment implements
		AdapterView.OnItemClickListener, ResponseCallback<ApiRequest2>,XListView.Callback {
	private View rootView;
	private SwipeMenuListView listView;
	private MessageAdapter adapter;
	private LinearLayout emptyLayout;
	private TextView descText;
	/**
	 * Starts at -1 and is set to 1 by onStart and onRefresh. onResult increments it, so load-more
	 * fetches the following page.
	 */
	private int page=-1;
	private final int pageSize=10;
	private List<MessageBean> messages=new ArrayList<MessageBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = View.inflate(getActivity(), R.layout.fragment_notice, null);
		initViews();
		return rootView;
	}

	private void initViews() {
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_ll);
		descText = (TextView) rootView.findViewById(R.id.desc_tv);
		descText.setText("暂无通知消息");
		listView = (SwipeMenuListView) rootView.findViewById(R.id.listView);
		adapter = new MessageAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setCallback(this);
		listView.setOnItemClickListener(this);
	}

	private void requestList(int page) {
		ApiRequests.getMyMessages(this,getActivity(), "notice", String.valueOf(page), String.valueOf(pageSize));
	}
	@Override
	public void onStart() {
		page = 1;
		requestList(page);
		super.onStart();
	}

	@Override
	public void onRefresh() {
		page=1;
		listView.setIsAutoLoadMore(false);
		requestList(page);
	}

	@Override
	public void onLoadMore() {
		listView.setIsAutoLoadMore(false);
		requestList(page);
	}
	@Override
	public boolean onResult(RequestState requestState,
			ApiRequest2 requestParams) {
		if (requestState == RequestState.FINISH) {
			ApiError apiView= requestParams.error;
			if (apiView.isSuccess()) {
				if (requestParams.response != null) {
					try {
						// A null data object or a missing "list" gives an empty JSONArray, so the
						// code below always has an array to loop over and measure.
						JSONArray jsonArray = requestParams.data == null ? null : JsonUtil.getJSONArray(
								requestParams.data, "list");
						if (jsonArray == null) jsonArray = new JSONArray();
						// The check comes before page++, so only a response for page 1 (or below)
						// clears earlier rows. Later pages are appended.
						if (page<=1) {
							messages.clear();
						}
						Gson gson=new Gson();
						page++;
						for (int i=0;i<jsonArray.length();i++) {
							messages.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), MessageBean.class));
						}
						// Load-more turns on once at least pageSize (10) rows are held in total.
						if (messages.size() >= pageSize) {
							listView.setPullLoadEnable(true);
						}
						listView.setIsAutoLoadMore(true);
						listView.stopRefresh();
						listView.stopLoadMore();
						adapter.setMessages(messages);
						adapter.notifyDataSetChanged();
						listView.invalidate();
						// An empty response shows the no-more footer. The list is hidden for the
						// empty layout only when nothing is held and nothing was returned.
						if (messages.size() == 0 || jsonArray.length() == 0) {
							listView.stopLoadMore();
							listView.footerView.setState(XListView.Footer.STATE_NO_MORE);
						}
						if (messages.size()==0&&jsonArray.length()==0) {
							emptyLayout.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}else {
							listView.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Row 0 comes ahead of the data, hence messages.get(position-1). In every branch, msg_id
		// is sent only when is_read is "1".
		if (position!=0) {
			Intent intent=new Intent();
			MessageBean message=messages.get(position-1);
			// Type "2" opens appointment detail, "5" opens the report answer screen and "6" opens
			// a HAIMA order detail. Each passes theme_id under its own extra key.
			if (message.type.equals("2")) {
				intent.setClass(getActivity(), AppointDetailActivity.class);
				intent.putExtra("appoint_id", message.theme_id);
				if (message.is_read.equals("1")) {
					intent.putExtra("msg_id", message.msg_id);
				}
				getActivity().startActivity(intent);
			}else if (message.type.equals("5")) {
				intent.setClass(getActivity(), ReportAnswerActivity.class);
				intent.putExtra("report_id", message.theme_id);
				if (message.is_read.equals("1")) {
					intent.putExtra("msg_id", message.msg_id);
				}
				getActivity().startActivity(intent);
			}else if (message.type.equals("6")) {
				intent.setClass(getActivity(), OrderDetailActivity.class);
				intent.putExtra("order_id", message.theme_id);
				intent.putExtra("orderType", OrderEnums.OrderType.HAIMA);
				if (message.is_read.equals("1")) {
					intent.putExtra("msg_id", message.msg_id);
				}
				getActivity().startActivity(intent);
			}else if (!message.type.equals("4") && message.type.equals("7")) {
				if (message.is_read.equals("1")) {
					intent.putExtra("msg_id", message.msg_id);
				}
				// With no url the message opens the service appointment screen using theme_id and
				// orderNum. With a url it opens a web page titled "我的报告".
				if (TextUtils.isEmpty(message.url)) {
					intent.setClass(getActivity(), GoAppointDetailActivity.class);
					intent.putExtra("service_id", message.theme_id);
					intent.putExtra("order_no", message.orderNum);
				}else {
					intent.setClass(getActivity(), WebViewActivity.class);
					intent.putExtra("prize_url", message.url);
					intent.putExtra("title", "我的报告");
				}
				getActivity().startActivity(intent);
			}
		}
		
	}

}
