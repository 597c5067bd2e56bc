/*
 * Shows two lists on one screen: a header with the user's not-yet-booked personal and company set
 * meals, and below it a paged list of exam centers near the cached city and coordinates. onCreate
 * reads the location once and loads the set meals. The center pages come from onRefresh and
 * onLoadMore, whose replies go to centerCallback. pageIndex holds the next page to ask for, and
 * centerCallback advances it only after a non-empty page.
 */
package com.zenlevio.app.haima.activity.appoint;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.bean.AppointListBean;
import com.zenlevio.app.haima.bean.ExamCenterDetailBean;
import com.zenlevio.app.haima.widget.ChilderListView;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.ApiError;
import unnamed.AppointListAdapter2;
import unnamed.AreaDao;
import unnamed.ExamCenterAdapter3;
import unnamed.GsonUtil;
import unnamed.JsonUtil;
import unnamed.SpCache;
import unnamed.ApiRequest2;
import unnamed.RequestState;
import unnamed.ResponseCallback;

/**
 * 体检预约页面:按照分院进行显示
 *
 */
public class HomeAppointActivity extends BaseActivity implements View.OnClickListener, XListView.Callback {
    private static final String TAG = HomeAppointActivity.class.getSimpleName();
    private View headerView;
    private XListView listView;
    private String city;
    private String latitude;
    private String longitude;
    private String provinceId;
    private String cityId;
    private RelativeLayout locationLayout;
    private TextView cityTv;
    private ExamCenterAdapter3 centerAdapter;
    private ChilderListView childListView;
    private List<AppointListBean> companyAppoints = new ArrayList<>();
    private List<AppointListBean> personalAppoints = new ArrayList<>();
    private List<ExamCenterDetailBean> examCenters = new ArrayList<>();
    AppointListAdapter2 appointAdapter;
    private TextView titleTv;
    /**
     * Next center page to request. onRefresh sets it to 1 and each non-empty reply adds one, so
     * after a refresh whose first page has centers, onLoadMore asks for page 2.
     */
    private int pageIndex = 0;
    /**
     * Fills both set meal lists from the personal and company arrays of setmeal_list. Either array
     * may be missing or empty, which leaves that list empty. Both lists are cleared first, so each
     * reply replaces the earlier data.
     */
    private ResponseCallback<ApiRequest2> setmealCallback = new ResponseCallback<ApiRequest2>() {

        @Override
        public boolean onResult(RequestState state, ApiRequest2 result) {
            if (state == RequestState.FINISH && result.error.isSuccess() && result.response != null) {
                try {
                    JSONObject setmealListObj = JsonUtil.getJSONObject(result.data, "setmeal_list");
                    JSONArray personalArray = JsonUtil.getJSONArray(setmealListObj, "personal");
                    JSONArray companyArray = JsonUtil.getJSONArray(setmealListObj, "company");
                    personalAppoints.clear();
                    companyAppoints.clear();
                    if (personalArray != null && personalArray.length() > 0) {
                        for (int i = 0; i < personalArray.length(); i++) {
                            AppointListBean item = GsonUtil.fromJson2(personalArray.getJSONObject(i).toString(), AppointListBean.class);
                            personalAppoints.add(item);
                        }
                    }
                    if (companyArray != null && companyArray.length() > 0) {
                        for (int i = 0; i < companyArray.length(); i++) {
                            AppointListBean item = GsonUtil.fromJson2(companyArray.getJSONObject(i).toString(), AppointListBean.class);
                            companyAppoints.add(item);
                        }
                    }
                    // appointAdapter receives both lists together.
                    appointAdapter.setData(companyAppoints, personalAppoints);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    };
    private ResponseCallback<ApiRequest2> centerCallback = new ResponseCallback<ApiRequest2>() {

        @Override
        public boolean onResult(RequestState state, ApiRequest2 result) {
            if (state == RequestState.FINISH && result.error.isSuccess() && result.response != null) {
                // The location row appears only once a center reply succeeds.
                locationLayout.setVisibility(View.VISIBLE);
                try {
                    // Pages 0 and 1 clear the list before appending, so a refresh starts a new
                    // list; later pages are added to the end.
                    if (pageIndex <= 1) {
                        examCenters.clear();
                    }
                    JSONArray centerListArray = JsonUtil.getJSONArray(result.data, "list");
                    if (centerListArray != null && centerListArray.length() > 0) {
                        for (int i = 0; i < centerListArray.length(); i++) {
                            ExamCenterDetailBean item = GsonUtil.fromJson2(centerListArray.getJSONObject(i).toString(), ExamCenterDetailBean.class);
                            examCenters.add(item);
                        }
                        listView.invalidate();
                        listView.setPullLoadEnable(true);
                        // Re-enables the auto load-more that onRefresh and onLoadMore switched
                        // off. It stays off after an empty reply.
                        listView.setIsAutoLoadMore(true);
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        pageIndex++;
                    } else {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        // An empty page leaves pageIndex unchanged and marks the footer as having
                        // nothing more.
                        listView.footerView.setState(XListView.Footer.STATE_NO_MORE);
                    }
                    // The adapter receives the whole accumulated list each time.
                    centerAdapter.setCenters(examCenters);
                    centerAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (state == RequestState.FINISH) {
                listView.setIsAutoLoadMore(true);
                listView.stopRefresh();
                listView.stopLoadMore();
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_appoint);
        city = SpCache.getString(this, "city", "北京市");
        longitude = SpCache.getString(this, "longitude", "116.33934");
        latitude = SpCache.getString(this, "latitude", "40.041951");
        // Province and city ids are looked up once from the cached city name, using its fid as the
        // province id; they are reused for every page.
        provinceId = AreaDao.getInstance(this).getAreaByName(city).getFid();
        cityId = AreaDao.getInstance(this).getAreaByName(city).getId();
        initViews();
        requestSetmealList();
    }

    private void requestSetmealList() {
        ApiRequests.getNoAppoints(setmealCallback, SpCache.getString(this, "authcode", ""), "3", "");
    }

    /**
     * Asks for the given page of centers near the stored coordinates; the reply goes to
     * centerCallback.
     */
    private void requestCenterList(int page) {
        ApiRequests.getCenterListWithNum(centerCallback, "", provinceId, cityId, latitude, longitude, page, "2");
    }

    private void initViews() {
        headerView = View.inflate(this, R.layout.item_home_appoint, null);
        childListView = headerView.findViewById(R.id.mlistView);
        locationLayout = headerView.findViewById(R.id.location_rl);
        cityTv = headerView.findViewById(R.id.city_tv);
        cityTv.setText(city);
        titleTv = findViewById(R.id.title);
        titleTv.setText("体检预约");
        findViewById(R.id.back_ib).setOnClickListener(this);
        listView = findViewById(R.id.listView);
        listView.setCallback(this);
        listView.setPullRefreshEnable(true);
        // The adapter is built on the same list objects that setmealCallback clears and refills.
        appointAdapter = new AppointListAdapter2(this, companyAppoints, personalAppoints, true);
        childListView.setAdapter(appointAdapter);
        // The set meal list sits in the header, so it scrolls together with the center list.
        listView.addHeaderView(headerView);
        centerAdapter = new ExamCenterAdapter3(this);
        listView.setAdapter(centerAdapter);
        listView.setAutoRefreshing();
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1, and auto load-more stays off until its reply
        // arrives.
        pageIndex = 1;
        requestCenterList(pageIndex);
        listView.setIsAutoLoadMore(false);
    }

    @Override
    public void onLoadMore() {
        // Turned off before the request and turned on again by a non-empty or a failed reply.
        listView.setIsAutoLoadMore(false);
        requestCenterList(pageIndex);
    }

}
