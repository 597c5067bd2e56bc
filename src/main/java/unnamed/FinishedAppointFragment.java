/*
 * Lists finished appointments ten per page in a pull-to-refresh list, with the same refresh,
 * load-more and update-event flow as the other paged fragments. It keeps a reference to the most
 * recently sent request, and onResult ignores any other finished response. An older page that
 * arrives late therefore cannot overwrite newer results. The page field, not the request's params,
 * decides whether to replace or append.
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

public class FinishedAppointFragment extends LazyFragment implements ResponseCallback<ApiRequest2>, XListView.Callback {
    private XListView listView;
    private AppointListAdapter adapter;
    private LinearLayout emptyView;

    private List<AppointListBean> appointList = new ArrayList<AppointListBean>();
    private View rootView;
    /**
     * Next page to ask for; it is -1 until onRefresh or an update event sets it to 1. When the
     * latest response arrives with page at 1 or below, the list is replaced; page is then
     * incremented. A refresh leaves 2, and the next load-more leaves 3.
     */
    private int page = -1;
    private static final int PAGE_SIZE = 10;
    /**
     * Replaced on every send, and compared by reference in onResult.
     */
    private ApiRequest2 latestRequest;

    private boolean viewCreated = false;//布局文件是否加载完成
    private boolean dataRequested = false;//数据是否已请求

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_appoint, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        listView = (XListView) rootView.findViewById(R.id.listView);
        // 3 matches the value AllAppointFragment gives its finished-list adapter.
        adapter = new AppointListAdapter(getActivity(), 3);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setCallback(this);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        fetchData();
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

    private void requestAppoints(int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("d", "api");
        params.put("c", "appoint");
        // get_finished_appoints is sent without the expired flag that the get_appoints calls
        // carry.
        params.put("m", "get_finished_appoints");
        params.put("level", "2");
        params.put("authcode", SpCache.getString(getActivity(), "authcode", ""));
        params.put("page", String.valueOf(page));
        params.put("per_page", String.valueOf(PAGE_SIZE));
        ApiRequest2 request = new ApiRequest2(params);
        latestRequest = request;
        RequestManager.getInstance().addToRequestQueue(new RequestTask(this, request));
    }

    @Override
    public boolean onResult(RequestState state, ApiRequest2 request) {
        if (state == RequestState.FINISH) {
            // A response that is not the latest is dropped before any view change, so the
            // indicators stay as the newer request left them.
            if (request != latestRequest) {
                return false;
            }
            // Indicators and auto load-more are reset for the latest request even when it failed.
            listView.setIsAutoLoadMore(true);
            listView.stopRefresh();
            listView.stopLoadMore();
            if (request.error.isSuccess()) {
                if (request.data != null) {
                    try {
                        JSONArray array = JsonUtil.getJSONArray(request.data, "appoint_list");
                        // A missing array is treated as an empty page, so it ends load-more and
                        // can show the empty view.
                        if (array == null) array = new JSONArray();
                        // Only the latest request reaches this point, so page still equals the
                        // page that request sent.
                        if (page <= 1) {
                            appointList.clear();
                        }
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            AppointListBean data = gson.fromJson(json.toString(), AppointListBean.class);
                            appointList.add(data);
                        }
                        page++;
                        // Auto load-more is switched off by onRefresh and onLoadMore while a
                        // request runs, and switched back on once the request finishes.
                        listView.setIsAutoLoadMore(true);
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        adapter.setAppointments(appointList);
                        adapter.notifyDataSetChanged();
                        listView.invalidate();

                        // An empty page or an empty list marks the footer as having no more items.
                        if(appointList.size() == 0 || array.length() == 0){
                            listView.stopLoadMore();
                            listView.footerView.setState(XListView.Footer.STATE_NO_MORE);
                        }

                        if(appointList.size() == 0 && array.length() == 0){
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }else{
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        // On a parse error, page is not incremented, so the next load-more asks
                        // for the same page again.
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
        listView.setIsAutoLoadMore(false);
        requestAppoints(page);
    }

    @Override
    public void onLoadMore() {
        listView.setIsAutoLoadMore(false);
        requestAppoints(page);
    }

    @Override
    protected void fetchData() {
        // Requests at most once per fragment instance. The first load begins through the list's
        // auto-refresh rather than a direct call.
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
