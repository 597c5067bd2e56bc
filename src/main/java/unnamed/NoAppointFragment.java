/*
 * Shows the personal and company entries that the get_no_appoints call returns, together in one
 * list. A single request with no paging is sent once when the fragment first becomes visible, and
 * again on each "update_appoint" event. Its response carries a "setmeal_list" object. onResult
 * refills both lists, swaps between the list and the empty view, and sets a newly built
 * AppointListAdapter2. The empty view offers two buttons that open other screens.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.CheckUpStoreActivity;
import com.zenlevio.app.haima.activity.QuestionActivity;
import com.zenlevio.app.haima.bean.AppointListBean;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoAppointFragment extends LazyFragment implements View.OnClickListener, ResponseCallback<ApiRequest2> {
    private ListView listView;
    private LinearLayout emptyView;

    /**
     * Both lists are cleared and refilled on each successful response, then passed to a new
     * adapter.
     */
    private List<AppointListBean> companyList = new ArrayList<>();
    private List<AppointListBean> personalList = new ArrayList<>();
    private View rootView;
    private boolean viewCreated = false;//布局文件是否加载完成
    private boolean dataRequested = false;//数据是否已请求

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_no_appoint, null);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        fetchData();
    }

    private void initViews() {
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        rootView.findViewById(R.id.empty_buy_bt).setOnClickListener(this);
        rootView.findViewById(R.id.empty_custom_bt).setOnClickListener(this);

        // Has no adapter until the first successful response.
        listView = (ListView) rootView.findViewById(R.id.mlistView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered until onDestroy, so update events reload the data even when the fragment is
        // not visible.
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
            requestNoAppoints();
        }
    }

    /**
     * Has no paging and shows no loading indicator. The response returns through RequestTask to
     * onResult.
     */
    private void requestNoAppoints() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("d", "api");
        params.put("c", "appoint");
        params.put("m", "get_no_appoints");
        params.put("level", "2");
        params.put("authcode", SpCache.getString(getActivity(), "authcode", ""));
        ApiRequest2 request = new ApiRequest2(params);
        RequestManager.getInstance().addToRequestQueue(new RequestTask(this, request));
    }

    @Override
    public boolean onResult(RequestState state, ApiRequest2 request) {
        // Only a FINISH state with a successful error state and non-null data changes anything.
        // Any other result leaves the list as it was.
        if (state == RequestState.FINISH) {
            if (request.error.isSuccess()) {
                if (request.data != null) {
                    try {
                        // Reads the personal and company arrays from "setmeal_list". A missing or
                        // empty array leaves its list empty after the clear below.
                        JSONObject jsonObject = JsonUtil.getJSONObject(request.data, "setmeal_list");
                        JSONArray personal_array = JsonUtil.getJSONArray(jsonObject, "personal");
                        JSONArray company_array = JsonUtil.getJSONArray(jsonObject, "company");

                        personalList.clear();
                        companyList.clear();

                        if (personal_array != null && personal_array.length() > 0) {
                            for (int i = 0; i < personal_array.length(); i++) {
                                JSONObject json = personal_array.getJSONObject(i);
                                // Parsed through GsonUtil.fromJson2 and cast, where
                                // AllAppointFragment uses a Gson instance directly.
                                AppointListBean data = (AppointListBean) GsonUtil.fromJson2(json.toString(), AppointListBean.class);
                                personalList.add(data);
                            }
                        }

                        if (company_array != null && company_array.length() > 0) {
                            for (int i = 0; i < company_array.length(); i++) {
                                JSONObject json = company_array.getJSONObject(i);
                                AppointListBean data2 = (AppointListBean) GsonUtil.fromJson2(json.toString(), AppointListBean.class);
                                companyList.add(data2);
                            }
                        }

                        // The empty view shows only when both groups are empty; a single entry in
                        // either group shows the list instead.
                        if (personalList.size() == 0 && companyList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }

                        // A new adapter replaces the old one on every response instead of being
                        // notified of changes.
                        AppointListAdapter2 adapter = new AppointListAdapter2(getActivity(), companyList, personalList);
                        listView.setAdapter(adapter);

                    } catch (JSONException e) {
                        // On a parse error the visibility and adapter steps are skipped, so the
                        // previous adapter stays on the list.
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.empty_buy_bt:
                getActivity().startActivity(new Intent(getActivity(), CheckUpStoreActivity.class));
                break;
            case R.id.empty_custom_bt:
                getActivity().startActivity(new Intent(getActivity(), QuestionActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void fetchData() {
        // Requests at most once per fragment instance, and only after onActivityCreated has set
        // viewCreated while userVisible is true.
        if (viewCreated && userVisible) {
            if (!dataRequested) {
                dataRequested = true;
                requestNoAppoints();
            }
        }
    }

}
