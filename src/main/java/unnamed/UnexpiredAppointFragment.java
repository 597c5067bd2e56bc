/*
 * Lists unexpired appointments ten per page in a pull-to-refresh list. Refresh and update events
 * restart at page 1, and load-more asks for the next page. Each sent request is stored in
 * requestPages with its page number. onResult looks that number up to decide whether to replace or
 * extend appointList. The first load starts from fetchData once the view exists and the fragment
 * is visible.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.AppointListBean;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnexpiredAppointFragment extends LazyFragment implements ResponseCallback<ApiRequest2>, XListView.Callback {
    private XListView listView;
    private AppointListAdapter adapter;

    private List<AppointListBean> appointList = new ArrayList<AppointListBean>();
    private View rootView;
    /**
     * Page counter: -1 until a refresh or update sets it to 1, and each successful response sets
     * it to one past the page it requested. A response for page 1 or less replaces the list; later
     * ones append. For example, a refresh sets 1 and its response leaves 2.
     */
    private int page = -1;
    /**
     * Maps each outgoing request to the page it asked for. An entry is removed when that request
     * finishes.
     */
    private final HashMap<ApiRequest2, Integer> requestPages = new HashMap<ApiRequest2, Integer>();

    private LinearLayout emptyView;

    private final int pageSize = 10;
    private boolean viewCreated = false;
    private boolean dataRequested = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_appoint, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        listView = (XListView) rootView.findViewById(R.id.listView);
        // Built with 1, the value AllAppointFragment gives its unexpired-list adapter.
        adapter = new AppointListAdapter(getActivity(), 1);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setCallback(this);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(String msg) {
        if (msg.equals("update_appoint")) {
            page = 1;
            requestAppoints(page);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        fetchData();
    }

    private void requestAppoints(int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("d", "api");
        params.put("c", "appoint");
        params.put("m", "get_appoints");
        params.put("authcode", SpCache.getString(getActivity(), "authcode", ""));
        params.put("page", String.valueOf(page));
        params.put("per_page", String.valueOf(pageSize));
        // expired is "0" here, while ExpiredAppointFragment calls get_appoints with "1".
        params.put("expired", "0");
        params.put("level", "2");
        ApiRequest2 request = new ApiRequest2(params);
        // Stored before the request is queued, so onResult can find the page when the response
        // arrives.
        requestPages.put(request, page);
        RequestManager.getInstance().addToRequestQueue(new RequestTask(this, request));
    }

    @Override
    public boolean onResult(RequestState state, ApiRequest2 request) {
        if (state == RequestState.FINISH) {
            // Removing the entry keeps the map from growing. If no entry is found, the current
            // page field is used instead.
            Integer sentPage = requestPages.remove(request);
            int requestPage = sentPage != null ? sentPage : page;
            listView.stopRefresh();
            listView.stopLoadMore();

            if (request.error.isSuccess()) {
                if (request.data != null) {
                    try {
                        JSONArray array = JsonUtil.getJSONArray(request.data, "appoint_list");
                        // Uses the page found above. For example, a load-more sent as page 2
                        // appends here and leaves page at 3.
                        if (requestPage <= 1) {
                            appointList.clear();
                        }
                        // Set from the page that was sent rather than incremented.
                        page = requestPage + 1;
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            AppointListBean data = gson.fromJson(json.toString(), AppointListBean.class);
                            appointList.add(data);
                        }
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        adapter.setAppointments(appointList);
                        adapter.notifyDataSetChanged();
                        listView.invalidate();

                        // An empty page or an empty list marks the footer as having no more items.
                        if (appointList.size() == 0 || array.length() == 0) {
                            listView.stopLoadMore();
                            listView.footerView.setState(XListView.Footer.STATE_NO_MORE);
                        }

                        // The empty view and the list swap places only when nothing has been
                        // loaded.
                        if (appointList.size() == 0 && array.length() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        // On a parse error, page has already advanced, and the adapter is not
                        // updated.
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Auto load-more is switched off as each request starts.
        listView.setIsAutoLoadMore(false);
        requestAppoints(page);
    }

    @Override
    public void onLoadMore() {
        listView.setIsAutoLoadMore(false);
        // Sends the page set by the last successful response. Before any response arrives, that is
        // the initial -1.
        requestAppoints(page);
    }

    @Override
    protected void fetchData() {
        // Runs once per fragment instance. The first load goes through the list's auto-refresh,
        // after which both indicators are stopped.
        if (viewCreated && userVisible) {
            if (!dataRequested) {
                dataRequested = true;

                listView.setAutoRefreshing();
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
    }
}
