/*
 * Shows every appointment group on one screen: personal and company packages share one list, and
 * unexpired, expired and finished appointments each get their own list under a title header. One
 * request fills five lists from a single "appoint_list" response object. onResult then shows or
 * hides each list view and the empty view. The first request runs through fetchData once the view
 * exists and the fragment is visible to the user, and an "update_appoint" string posted on the
 * EventBus reloads everything later. A loading indicator is shown on the host activity that
 * onAttach stores, and it is dismissed when the request finishes.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.activity.CheckUpStoreActivity;
import com.zenlevio.app.haima.activity.QuestionActivity;
import com.zenlevio.app.haima.activity.appoint.AppointCheckUpDetailActivity;
import com.zenlevio.app.haima.activity.appoint.AppointDetailActivity;
import com.zenlevio.app.haima.bean.AppointListBean;
import com.zenlevio.app.haima.widget.ChilderListView;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllAppointFragment extends LazyFragment implements View.OnClickListener, ResponseCallback<ApiRequest2> {
    /**
     * Holds both personal and company packages. It gets its adapter only when a successful
     * response arrives, so it has none before that.
     */
    private ChilderListView setmealListView;
    private ChilderListView noExpiredListView;
    private ChilderListView expiredListView;
    private ChilderListView finishedListView;

    /**
     * Rebuilt from companyList and personalList on every successful response instead of being
     * updated in place.
     */
    private AppointListAdapter2 setmealAdapter;
    private AppointListAdapter noExpiredAdapter;
    private AppointListAdapter expiredAdapter;
    private AppointListAdapter finishedAdapter;

    /**
     * The five lists are cleared and refilled on each successful response. The click listeners
     * index into the last three by position, so each must hold what its adapter shows.
     */
    private List<AppointListBean> companyList = new ArrayList<>();
    private List<AppointListBean> personalList = new ArrayList<>();
    private List<AppointListBean> noExpiredList = new ArrayList<>();
    private List<AppointListBean> expiredList = new ArrayList<>();
    private List<AppointListBean> finishedList = new ArrayList<>();

    private LinearLayout emptyView;
    /**
     * Kept from onAttach so requestAllAppoints and onResult can call the loading methods. The cast
     * in those methods assumes the host is a BaseActivity.
     */
    private Activity activity;
    private View rootView;
    private boolean viewCreated = false;//布局文件是否加载完成
    private boolean dataRequested = false;//数据是否已请求

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_all_appoint, null);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before fetchData so that its check can pass. If userVisible is still false here,
        // fetchData does nothing.
        viewCreated = true;
        fetchData();
    }

    private void initViews() {

        //已预约套餐
        View appointHeader = View.inflate(getActivity(), R.layout.item_appoint_title, null);
        TextView appointTitle = (TextView) appointHeader.findViewById(R.id.title_tv);
        appointTitle.setText("已预约套餐");

        //已过期套餐
        View expiredHeader = View.inflate(getActivity(), R.layout.item_appoint_title, null);
        TextView expiredTitle = (TextView) expiredHeader.findViewById(R.id.title_tv);
        expiredTitle.setText("已过期套餐");

        //已体检套餐
        View finishedHeader = View.inflate(getActivity(), R.layout.item_appoint_title, null);
        TextView finishedTitle = (TextView) finishedHeader.findViewById(R.id.title_tv);
        finishedTitle.setText("已体检套餐");

        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);

        rootView.findViewById(R.id.empty_buy_bt).setOnClickListener(this);
        rootView.findViewById(R.id.empty_custom_bt).setOnClickListener(this);
        setmealListView = (ChilderListView) rootView.findViewById(R.id.mlistView);
        // Each adapter gets the same int the standalone fragments use: 1 in the unexpired one, 2
        // in the expired one and 3 in the finished one.
        noExpiredAdapter = new AppointListAdapter(getActivity(), 1);
        expiredAdapter = new AppointListAdapter(getActivity(), 2);
        finishedAdapter = new AppointListAdapter(getActivity(), 3);

        noExpiredListView = (ChilderListView) rootView.findViewById(R.id.mlistView1);
        expiredListView = (ChilderListView) rootView.findViewById(R.id.mlistView2);
        finishedListView = (ChilderListView) rootView.findViewById(R.id.mlistView3);

        // Each header takes position 0 in its list, which is why the click listeners below skip
        // position 0 and subtract one.
        noExpiredListView.addHeaderView(appointHeader);
        expiredListView.addHeaderView(expiredHeader);
        finishedListView.addHeaderView(finishedHeader);

        noExpiredListView.setAdapter(noExpiredAdapter);
        expiredListView.setAdapter(expiredAdapter);
        finishedListView.setAdapter(finishedAdapter);

        noExpiredListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is the title header. Tapping the first appointment gives position 1,
                // which reads noExpiredList index 0.
                if (position > 0) {
                    Intent intent = new Intent(getActivity(), AppointDetailActivity.class);
                    // The unexpired and expired lists both open AppointDetailActivity with the id
                    // under "appoint_id".
                    intent.putExtra("appoint_id", noExpiredList.get(position - 1).appoint_id);
                    getActivity().startActivity(intent);
                }
            }
        });

        expiredListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (position > 0) {
                    Intent intent = new Intent(getActivity(), AppointDetailActivity.class);
                    intent.putExtra("appoint_id", expiredList.get(position - 1).appoint_id);
                    getActivity().startActivity(intent);
                }
            }
        });

        finishedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (position > 0) {
                    Intent intent = new Intent(getActivity(), AppointCheckUpDetailActivity.class);
                    // This key is "appointid", without the underscore the other two lists use, and
                    // it must match what AppointCheckUpDetailActivity reads.
                    intent.putExtra("appointid", finishedList.get(position - 1).appoint_id);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered for the fragment's whole lifetime, not only while visible, so update events
        // reload data whether or not the fragment is on screen.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(String msg) {
        // Any other posted string is ignored. Unlike fetchData, this path neither checks nor sets
        // dataRequested.
        if (msg.equals("update_appoint")) {
            requestAllAppoints();
        }
    }

    private void requestAllAppoints() {
        // The loading indicator is shown only when onAttach has stored an activity.
        if ((BaseActivity) activity != null) {
            ((BaseActivity) activity).showLoading();
        }
        HashMap<String, String> params = new HashMap<>();
        // d, c and m select the get_all_appoints call. authcode is read from SpCache, and the
        // response reaches onResult through the queued RequestTask.
        params.put("d", "api");
        params.put("c", "appoint");
        params.put("m", "get_all_appoints");
        params.put("level", "2");
        params.put("authcode", SpCache.getString(getActivity(), "authcode", ""));
        ApiRequest2 request = new ApiRequest2(params);
        RequestManager.getInstance().addToRequestQueue(new RequestTask(this, request));
    }

    @Override
    public boolean onResult(RequestState state, ApiRequest2 request) {
        // Only the FINISH state is handled; any other state returns false without touching the
        // views.
        if (state == RequestState.FINISH) {
            ((BaseActivity) activity).dismissLoading();
            if (request.error.isSuccess()) {
                if (request.data != null) {
                    try {
                        // "appoint_list" is an object holding five arrays: personal, company,
                        // no_expired, expired and finished.
                        JSONObject jsonObject = JsonUtil.getJSONObject(request.data, "appoint_list");
                        JSONArray personal_array = JsonUtil.getJSONArray(jsonObject, "personal");
                        JSONArray company_array = JsonUtil.getJSONArray(jsonObject, "company");

                        JSONArray noExpiredArray = JsonUtil.getJSONArray(jsonObject, "no_expired");
                        JSONArray expiredArray = JsonUtil.getJSONArray(jsonObject, "expired");
                        JSONArray finishedArray = JsonUtil.getJSONArray(jsonObject, "finished");

                        // All five lists are cleared before any parsing, so a reload replaces
                        // rather than appends. A missing or empty array leaves its list empty.
                        personalList.clear();
                        companyList.clear();
                        noExpiredList.clear();
                        expiredList.clear();
                        finishedList.clear();

                        Gson gson = new Gson();

                        // Each element is turned back into a string and mapped to AppointListBean
                        // with Gson.
                        if (noExpiredArray != null && noExpiredArray.length() > 0) {
                            for (int i = 0; i < noExpiredArray.length(); i++) {
                                JSONObject json = noExpiredArray.getJSONObject(i);
                                AppointListBean data = gson.fromJson(json.toString(), AppointListBean.class);
                                noExpiredList.add(data);
                            }
                        }

                        if (expiredArray != null && expiredArray.length() > 0) {
                            for (int i = 0; i < expiredArray.length(); i++) {
                                JSONObject json = expiredArray.getJSONObject(i);
                                AppointListBean data = gson.fromJson(json.toString(), AppointListBean.class);
                                expiredList.add(data);
                            }
                        }

                        if (finishedArray != null && finishedArray.length() > 0) {
                            for (int i = 0; i < finishedArray.length(); i++) {
                                JSONObject json = finishedArray.getJSONObject(i);
                                AppointListBean data = gson.fromJson(json.toString(), AppointListBean.class);
                                finishedList.add(data);
                            }
                        }

                        if (personal_array != null && personal_array.length() > 0) {
                            for (int i = 0; i < personal_array.length(); i++) {
                                JSONObject json = personal_array.getJSONObject(i);
                                AppointListBean data = gson.fromJson(json.toString(), AppointListBean.class);
                                personalList.add(data);
                            }
                        }

                        if (company_array != null && company_array.length() > 0) {
                            for (int i = 0; i < company_array.length(); i++) {
                                JSONObject json = company_array.getJSONObject(i);
                                AppointListBean data2 = gson.fromJson(json.toString(), AppointListBean.class);
                                companyList.add(data2);
                            }
                        }

                        // The package list stays visible when either personal or company has at
                        // least one entry.
                        if (personalList.size() == 0 && companyList.size() == 0) {
                            setmealListView.setVisibility(View.GONE);
                        } else {
                            setmealListView.setVisibility(View.VISIBLE);
                        }

                        // These three lists are set to VISIBLE when they have items and to GONE
                        // when they are empty.
                        if (noExpiredList.size() > 0) {
                            noExpiredListView.setVisibility(View.VISIBLE);
                        } else {
                            noExpiredListView.setVisibility(View.GONE);
                        }

                        if (expiredList.size() > 0) {
                            expiredListView.setVisibility(View.VISIBLE);
                        } else {
                            expiredListView.setVisibility(View.GONE);
                        }

                        if (finishedList.size() > 0) {
                            finishedListView.setVisibility(View.VISIBLE);
                        } else {
                            finishedListView.setVisibility(View.GONE);
                        }

                        // Finished appointments are not part of this check. If only finished
                        // entries exist, the empty view shows alongside the finished list.
                        if (personalList.size() == 0 && companyList.size() == 0 && noExpiredList.size() == 0 && expiredList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }

                        // The click listeners read from these same lists by position, so lists and
                        // adapters must be set together.
                        noExpiredAdapter.setAppointments(noExpiredList);
                        expiredAdapter.setAppointments(expiredList);
                        finishedAdapter.setAppointments(finishedList);

                        noExpiredAdapter.notifyDataSetChanged();
                        expiredAdapter.notifyDataSetChanged();
                        finishedAdapter.notifyDataSetChanged();

                        // A new adapter is built on each response and replaces the previous one on
                        // the list.
                        setmealAdapter = new AppointListAdapter2(getActivity(), companyList, personalList);

                        setmealListView.setAdapter(setmealAdapter);

                    } catch (JSONException e) {
                        // If parsing fails part way, the lists may be partly refilled, and the
                        // adapter, notify and visibility steps above are all skipped.
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Both buttons sit in the empty view: one opens CheckUpStoreActivity and the other opens
        // QuestionActivity.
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
        // Requests at most once per fragment instance, and only after the view is created and
        // userVisible is true. After that, dataRequested blocks every later call.
        if (viewCreated && userVisible) {
            if (!dataRequested) {
                dataRequested = true;
                requestAllAppoints();
            }
        }
    }

}
