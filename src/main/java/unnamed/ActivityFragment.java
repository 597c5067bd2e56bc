/*
 * Shows a paged list of the user's messages of kind "ac", ten rows per page, fetched through
 * ApiRequests.getMyMessages with this fragment as callback. onStart and pull-to-refresh reset page
 * to 1, load-more asks for the current page, and onResult moves page on after each parsed
 * response. onResult turns the "list" array into MessageBean rows with Gson, replaces or extends
 * messages, hands them to the adapter and chooses between the list and the empty layout. Tapping a
 * row opens WebViewActivity with that message's url.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.WebViewActivity;
import com.zenlevio.app.haima.bean.MessageBean;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;
import com.zenlevio.app.haima.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityFragment extends Fragment implements
		AdapterView.OnItemClickListener, ResponseCallback<ApiRequest2>,XListView.Callback {
	private View rootView;
	private SwipeMenuListView listView;
	private MessageBeanAdapter adapter;
	private LinearLayout emptyLayout;
	private TextView descText;
	/**
	 * Next page to ask for. It is -1 until onStart sets 1, and onResult adds one after each parsed
	 * response, so load-more requests the page after the last one received.
	 */
	private int page=-1;
	private final int pageSize=10;
	/**
	 * Rows from all pages loaded so far. The adapter is given this same list, and onItemClick
	 * reads it by index.
	 */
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
		descText.setText("暂无活动");
		listView = (SwipeMenuListView) rootView.findViewById(R.id.listView);
		adapter = new MessageBeanAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setCallback(this);
		listView.setOnItemClickListener(this);
	}

	private void requestList(int page) {
		ApiRequests.getMyMessages(this,getActivity(), "ac", String.valueOf(page), String.valueOf(pageSize));
	}
	@Override
	public void onStart() {
		// Reset on every start, so coming back to the fragment reloads from page 1 and onResult
		// clears the old rows.
		page = 1;
		requestList(page);
		super.onStart();
	}

	@Override
	public void onRefresh() {
		page=1;
		// Auto load-more stays off while the request runs and is switched back on in onResult once
		// it finishes.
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
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setIsAutoLoadMore(true);
			ApiError apiView= requestParams.error;
			if (apiView.isSuccess()) {
				if (requestParams.response != null) {
					try {
						JSONArray jsonArray = JsonUtil.getJSONArray(
								requestParams.data, "list");
						// Page 1 replaces the rows and later pages append. The check runs before
						// page++, so a response for page 1 clears the list and leaves page at 2.
						if (page<=1) {
							messages.clear();
						}
						Gson gson=new Gson();
						page++;
						for (int i=0;i<jsonArray.length();i++) {
							messages.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), MessageBean.class));
						}
						// Load-more is enabled once ten or more rows are held, for example after a
						// full first page of 10.
						if (messages.size() >= pageSize) {
							listView.setPullLoadEnable(true);
						}
						listView.setIsAutoLoadMore(true);
						listView.stopRefresh();
						listView.stopLoadMore();
						adapter.setMessages(messages);
						adapter.notifyDataSetChanged();
						listView.invalidate();
						// An empty page marks the footer as having no more. The empty layout
						// replaces the list only when no rows are held and none came back.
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
		// Position 0 is a row ahead of the data, so messages index n sits at position n+1. msg_id
		// is added only when is_read equals "1".
		if (position!=0) {
			Intent intent=new Intent();
			MessageBean message=messages.get(position-1);
			intent.setClass(getActivity(), WebViewActivity.class);
				intent.putExtra("prize_url", message.url);
				if (message.is_read.equals("1")) {
					intent.putExtra("msg_id", message.msg_id);
				}
				getActivity().startActivity(intent);
		}
		
	}

}
