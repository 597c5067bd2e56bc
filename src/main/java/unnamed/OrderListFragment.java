/*
 * Shows the user's orders of kind "all" as a paged list built on BaseListFragment, which provides
 * listView, emptyLayout and visibleToUser. Loading is lazy: fetchData acts only once, after
 * onActivityCreated and while the fragment is visible to the user. Refresh, load-more and an
 * "update_order" event from EventBus all go through requestOrders. responseCallback then rebuilds
 * or extends orders from the "list" array. The next page is worked out from the page the answered
 * request carried, not from the field's value when the response arrives.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.bean.OrderListBean;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderListFragment extends BaseListFragment implements XListView.Callback {
    private static final int PAGE_SIZE = 10;
    private List<OrderListBean> orders = new ArrayList<>();
    private OrderAdapter adapter;
    private Activity activity;
    /**
     * Next page for load-more. onRefresh and the update event set it to 1, and responseCallback
     * sets it to the answered page plus one.
     */
    private int page = -1;
    /**
     * Set in onActivityCreated. fetchData also needs visibility, so the first load waits until
     * both are true.
     */
    private boolean activityCreated = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void initData() {
        adapter = new OrderAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setCallback(this);
        listView.setIsAutoLoadMore(false);
    }

    @Override
    public void onRefresh() {
        page = 1;
        listView.setIsAutoLoadMore(false);
        requestOrders(page);
    }

    @Override
    public void onLoadMore() {
        listView.setIsAutoLoadMore(false);
        requestOrders(page);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        fetchData();
    }

    /**
     * Called through EventBus for String events. Only "update_order" reloads, restarting at page 1
     * so the callback clears the old orders.
     */
    public void onEventMainThread(String event) {
        if (event.equals("update_order")) {
            page = 1;
            requestOrders(page);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so update events arrive for the whole
        // life of the fragment.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void requestOrders(int page) {
        // The stored authcode (empty string if none) goes with each request, asking for PAGE_SIZE
        // orders of kind "all".
        ApiRequests.getMyOrders(responseCallback, SpCache.getString(getActivity(), "authcode", ""), page, PAGE_SIZE, "all");
    }

    private ResponseCallback<ApiRequest2> responseCallback = new ResponseCallback<ApiRequest2>() {
        @Override
        public boolean onResult(RequestState requestState, ApiRequest2 requestParams) {
            if (RequestState.FINISH == requestState) {
                ((BaseActivity) activity).dismissLoading();
                listView.stopRefresh();
                listView.stopLoadMore();
                ApiError apiView = requestParams.error;
                if (apiView.isSuccess()) {
                    if (requestParams.response != null) {
                        try {
                            JSONArray jsonArray = requestParams.data == null ? null : JsonUtil.getJSONArray(requestParams.data, "list");
                            if (jsonArray == null) jsonArray = new JSONArray();
                            // The page comes from the answered request's own "page" parameter. So
                            // a late reply to page 1 still clears the list, and page becomes 2.
                            int requestPage = Integer.parseInt(requestParams.params.get("page"));
                            if (requestPage <= 1) {
                                orders.clear();
                            }
                            Gson gson = new Gson();
                            // For example, a response for page 3 sets page to 4, so the next
                            // load-more asks for page 4.
                            page = requestPage + 1;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                orders.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), OrderListBean.class));
                            }

                            listView.setIsAutoLoadMore(true);
                            listView.stopRefresh();
                            listView.stopLoadMore();
                            adapter.setOrders(orders);
                            adapter.notifyDataSetChanged();
                            listView.invalidate();
                            // An empty page sets the footer to no-more. The list gives way to
                            // emptyLayout only when no orders are held and none were returned.
                            if (orders.size() == 0 || jsonArray.length() == 0) {
                                listView.stopLoadMore();
                                listView.footerView.setState(XListView.Footer.STATE_NO_MORE);
                            }
                            if (orders.size() == 0 && jsonArray.length() == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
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
    };
    /**
     * Makes fetchData run its load at most once per fragment instance.
     */
    private boolean loaded = false;

    @Override
    protected void fetchData() {
        // Called from onActivityCreated here, and presumably from the base class as visibility
        // changes. Whichever call comes last with both flags true does the load.
        if (activityCreated && visibleToUser && !loaded) {
            loaded = true;
            listView.setAutoRefreshing();
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }
}
