/*
 * Shows the user's orders with the "no_pay" status in a paged pull-to-refresh list. onRefresh,
 * onLoadMore and the "update_order" EventBus event all fetch through loadOrders with a page
 * number. listCallback adds the parsed rows to orders, sets the next page and switches between the
 * list and the empty layout. The automatic first refresh waits for onActivityCreated and
 * visibleToUser and then runs once.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.zenlevio.app.haima.bean.OrderListBean;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UnpaidOrderListFragment extends BaseListFragment implements
		XListView.Callback {
	private static final int PAGE_SIZE = 10;

	private OrderAdapter adapter;
	
	private List<OrderListBean> orders = new ArrayList();
	
	/**
	 * Next page to request. Each successful response sets it to one past the page it asked for,
	 * and refresh or "update_order" resets it to 1.
	 */
	private int page = -1;

	@Override
	public void initData()
	{
		adapter = new OrderAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		
		listView.setCallback(this);
		// Auto load-more is off until a successful response turns it on.
		listView.setIsAutoLoadMore(false);
	}
	
	private boolean viewCreated = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewCreated = true;
		fetchData();
	}
	
	@Override
	public void onRefresh() {
		// Page 1 makes the handler replace the held rows rather than append to them.
		page = 1;
		
		listView.setIsAutoLoadMore(false);
		
		loadOrders(page);
	}
	
	@Override
	public void onLoadMore() {
		// Auto load-more remains off until listCallback handles this request's response.
		listView.setIsAutoLoadMore(false);
		
		loadOrders(page);
	}

	@Override
	public void onStart() {
		super.onStart();

		
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Registered here and unregistered in onDestroy.
		EventBus.getDefault().register(this);
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * EventBus delivers posted String events here on the main thread; only "update_order" triggers
	 * a reload from page 1.
	 */
	public void onEventMainThread(String event) {
		if (event.equals("update_order")) {
			page = 1;
			
			loadOrders(page);
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		
		super.onDestroy();
	}
	
	private void loadOrders(int page) {
		ApiRequests.getMyOrders(listCallback, SpCache.getString(getActivity(), "authcode", ""), page, PAGE_SIZE, "no_pay");
	}
	
	private ResponseCallback<ApiRequest2> listCallback = new ResponseCallback<ApiRequest2>() {

		@Override
		public boolean onResult(RequestState state, ApiRequest2 model2) {
			if (RequestState.FINISH == state && model2.error.isSuccess() && model2.data != null) {
				try {
					JSONArray jsonArray = JsonUtil.getJSONArray(model2.data, "list");
					
					// The requested page is read back from the request parameters; 1 or lower
					// clears orders before this page is added.
					int requestPage = Integer.parseInt(model2.params.get("page"));
					if (requestPage <= 1) {
						orders.clear();
					}
					
					Gson gson = new Gson();
					// A response to page 1 sets page to 2, which the next load-more will request.
					page = requestPage + 1;
					int size = jsonArray.length();
					for (int i = 0; i < size; ++i) {
						orders.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), OrderListBean.class));
					}
					
					listView.setIsAutoLoadMore(true);
				
					listView.stopRefresh();
					listView.stopLoadMore();
					adapter.setOrders(orders);
					adapter.notifyDataSetChanged();
					
					listView.invalidate();
					
					// The footer switches to no-more when this page returned no rows or orders is
					// empty.
					if (orders.size() == 0 || jsonArray.length() == 0) {
						listView.stopLoadMore();
						listView.footerView.setState(XListView.Footer.STATE_NO_MORE);
					}
					
					//显示缺省页
					if (orders.size() == 0 && jsonArray.length() == 0) {
						// The empty layout is shown only when orders and this page are both empty;
						// otherwise the list is shown.
						emptyLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					// A parse error leaves the held rows and page in place and stops both
					// indicators.
					e.printStackTrace();
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			} else {
				// When the request has not finished, failed or has no data, only the indicators
				// are stopped.
				listView.stopRefresh();
				listView.stopLoadMore();
			}
			
			return false;
		}
		
	};
	
	private boolean autoRefreshed = false;

	@Override
	protected void fetchData() {
		// autoRefreshed limits this to a single auto-refresh once the view exists and is visible.
		if (viewCreated && visibleToUser && !autoRefreshed) {
			autoRefreshed = true;
			listView.setAutoRefreshing();
			listView.stopRefresh();
			listView.stopLoadMore();
		}
		
	}

}
