/*
 * Lets the user pick a hospital from a side list of cities in one province, topped by a
 * whole-province entry, beside a paged hospital list. onCreate works out the province from the
 * stored city and requests its cities through resultCallback, whose reply rebuilds the side list
 * and loads page one of hospitals with an empty city id. Tapping a city or scrolling for more
 * calls loadHospitals, whose wrapper lets only the latest request through to onResult, which
 * clears or appends and advances pageNumber. A chosen hospital either opens DepartmentActivity or
 * is posted on EventBus, depending on from_type, and choosing another province in CityListActivity
 * reloads the cities.
 */
package com.zenlevio.app.haima.activity.guahao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.activity.CityListActivity;
import com.zenlevio.app.haima.bean.HospitalBean;
import com.zenlevio.app.haima.bean.HospitalCityBean;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiError;
import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import unnamed.AreaDao;
import unnamed.GsonUtil;
import unnamed.HospitalAdapter;
import unnamed.HospitalCityAdapter;
import unnamed.JsonUtil;
import unnamed.RequestState;
import unnamed.ResponseCallback;
import unnamed.SpCache;

/**
 * 挂号选择医院界面
 */
public class GuahaoSelectHospitalActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        ResponseCallback<ApiRequest2>, XListView.Callback {

    /**
     * Intent extra that selects what happens when a hospital is tapped, one of the two values
     * below.
     */
    public static final String FROM_TYPE_KEY = "from_type";
    public static final int FROM_TYPE_DEPARTMENT = 0;//选中医院后进入科室列表
    public static final int FROM_TYPE_PICK = 1;//选中医院后将其返回
    @BindView(R.id.action_back)
    public ImageButton actionBack;
    @BindView(R.id.select)
    public Button select;
    @BindView(R.id.search_icon)
    public ImageView searchIcon;
    @BindView(R.id.inputTv)
    public TextView inputTv;
    @BindView(R.id.search_ll)
    public LinearLayout searchLl;
    @BindView(R.id.titleLayout)
    public LinearLayout titleLayout;
    @BindView(R.id.side_district_lv)
    public ListView sideDistrictLv;
    @BindView(R.id.hospital_lv)
    public XListView hospitalLv;
    /**
     * Starts as the fid of the stored city's area record and is replaced when another province is
     * chosen.
     */
    String provinceId;
    String cityName;
    HospitalCityAdapter districtAdapter;
    HospitalAdapter hospitalAdapter;
    /**
     * Sent as the page size and also used as the threshold for enabling load-more.
     */
    private final int PAGE_SIZE = 20;
    /**
     * The next page to request; reset to 1 for a new city and advanced by onResult after each
     * successful page.
     */
    private int pageNumber = 1;
    /**
     * Id of the latest hospital request. Responses to earlier requests are ignored.
     */
    private int hospitalRequestId;
    private List<HospitalCityBean> cityList = new ArrayList<>();
    private List<HospitalBean> hospitalList = new ArrayList<>();
    /**
     * Set to an empty string after each city list load, so the first hospital request sends an
     * empty city id.
     */
    private String selectedCityId;//选择的城市的id
    private int fromType;//0：选中医院后进入科室列表，1：选中医院后将其返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guahao_select_hospital);
        // Defaults to opening the department list when the caller passes no from_type.
        fromType = getIntent().getIntExtra(FROM_TYPE_KEY, FROM_TYPE_DEPARTMENT);
        ButterKnife.bind(this);
        // Falls back to a fixed default city when none is stored.
        cityName = SpCache.getString(this, "city", "北京市");
        provinceId = AreaDao.getInstance(this).getAreaByName(cityName).getFid();
        initView();
        //加载该省的城市
        ApiRequests.getCities(resultCallback, provinceId);
    }

    private void initView() {
        districtAdapter = new HospitalCityAdapter(this);
        select.setOnClickListener(this);
        actionBack.setOnClickListener(this);
        sideDistrictLv.setAdapter(districtAdapter);
        searchLl.setOnClickListener(this);
        sideDistrictLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a city restarts paging at page 1; position 0 is the whole-province entry
                // prepended by resultCallback.
                selectedCityId = cityList.get(position).city_id;
                pageNumber = 1;
                loadHospitals(selectedCityId, pageNumber);
                districtAdapter.setSelectedPosition(position);
                districtAdapter.notifyDataSetChanged();
            }
        });
        hospitalAdapter = new HospitalAdapter(this);

        // Pull-to-refresh is off, which is why onRefresh is empty; only load-more paging is used.
        hospitalLv.setPullRefreshEnable(false);
        hospitalLv.setAdapter(hospitalAdapter);
        hospitalLv.setCallback(this);
        hospitalLv.setOnItemClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles the CityListActivity request started in onClick, with result code 9999 and
        // non-null data.
        if (requestCode == 0 && resultCode == 9999 && (data != null)) {
            String provinceName = data.getStringExtra("provinceName");
            String originProvinceId = AreaDao.getInstance(this).getAreaByName(provinceName).getId();
            // Cities are reloaded only when the chosen province differs from the current one.
            if (!provinceId.equals(originProvinceId)) {
                provinceId = originProvinceId;
                ApiRequests.getCities(resultCallback, provinceId);
            }
        }
    }

    private void loadHospitals(String cityId, int pageNumber) {
        // Each call takes a new id before sending, and the wrapper compares it with the field when
        // the reply comes. For example picking city A (id 3) and then city B (id 4): A's late
        // reply sees 3 != 4, returns false and never reaches onResult.
        final int requestId = ++hospitalRequestId;
        ApiRequests.getHospitals(new ResponseCallback<ApiRequest2>() {
            @Override
            public boolean onResult(RequestState state, ApiRequest2 request) {
                return requestId == hospitalRequestId && GuahaoSelectHospitalActivity.this.onResult(state, request);
            }
        }, provinceId, cityId, "", String.valueOf(pageNumber), String.valueOf(PAGE_SIZE));
    }

    @Override
    public boolean onResult(RequestState state, ApiRequest2 request) {
        if (state == RequestState.FINISH) {
            ApiError error = request.error;
            if (error.isSuccess()) {
                JSONObject jsonObject = request.data;
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    // Page 1 replaces the old list; later pages append. After page 1 pageNumber
                    // becomes 2, which onLoadMore sends next.
                    if (pageNumber <= 1) {
                        hospitalList.clear();
                    }
                    pageNumber++;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        hospitalList.add(GsonUtil.fromJson2(jsonArray.getJSONObject(i).toString(), HospitalBean.class));
                    }
                    // Compares the total list size, not this page's length: page 1 with 20 items
                    // enables load-more, and a page 2 with 5 keeps it on at 25 items.
                    if (hospitalList.size() >= PAGE_SIZE) {
                        hospitalLv.setPullLoadEnable(true);
                    } else {
                        hospitalLv.setPullLoadEnable(false);
                    }
                    hospitalLv.stopRefresh();
                    hospitalLv.stopLoadMore();
                    hospitalAdapter.setHospitals(hospitalList);
                    hospitalAdapter.notifyDataSetChanged();

                    hospitalLv.invalidate();

                    // An empty page or empty list sets the footer to its no-more state, ending
                    // paging for this city.
                    if (hospitalList.size() == 0 || jsonArray.length() == 0) {
                        hospitalLv.stopLoadMore();
                        hospitalLv.footerView.setState(XListView.Footer.STATE_NO_MORE);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return false;
    }

    private ResponseCallback<ApiRequest2> resultCallback = new ResponseCallback<ApiRequest2>() {

        @Override
        public boolean onResult(RequestState state, ApiRequest2 request) {
            if (state == RequestState.FINISH) {
                dismissLoading();
                ApiError error = request.error;
                if (error.isSuccess()) {
                    JSONObject jsonObject = request.data;
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        // hospital_count falls back to 0 when the reply lacks it.
                        int hospitalCount = JsonUtil.getIntOrDefault(jsonObject, "hospital_count", 0);

                        cityList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            cityList.add(GsonUtil.fromJson2(jsonArray.getJSONObject(i).toString(), HospitalCityBean.class));
                        }
                        // The whole-province entry is named from the province's area record,
                        // carries the count from the reply, and is put at index 0.
                        HospitalCityBean hospitalCityBean = new HospitalCityBean();
                        hospitalCityBean.province_id = provinceId;
                        hospitalCityBean.city_name = "全" + AreaDao.getInstance(GuahaoSelectHospitalActivity.this).getAreaById(provinceId).getName();
                        hospitalCityBean.hospital_count = String.valueOf(hospitalCount);
                        cityList.add(0, hospitalCityBean);
                        districtAdapter.setCities(cityList);
                        districtAdapter.notifyDataSetChanged();
                        // After cities load, the hospital list restarts at page 1 with an empty
                        // city id.
                        selectedCityId = "";
                        pageNumber = 1;
                        loadHospitals(selectedCityId, pageNumber);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            return false;
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select://选择城市
                Intent intent = new Intent(this, CityListActivity.class);
                // showtype 1 tells CityListActivity how to present itself; its reply comes back to
                // onActivityResult with request code 0.
                intent.putExtra("showtype", 1);
                startActivityForResult(intent, 0);
                break;
            case R.id.search_ll://搜索医院
                Intent intent1 = new Intent(this, SearchGuahuaActivity.class);
                // The search screen gets the same from_type so a hit there behaves like a pick
                // here.
                intent1.putExtra(FROM_TYPE_KEY,fromType);
                startActivity(intent1);
                break;
            case R.id.action_back:
                onBackPressed();
                break;
        }
    }

    /**
     * 上拉加载下一页医院
     */
    @Override
    public void onLoadMore() {
        // Auto load-more is turned off before the request; pageNumber already points at the next
        // page because onResult advanced it.
        hospitalLv.setIsAutoLoadMore(false);
        loadHospitals(selectedCityId, pageNumber);
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are offset by one from hospitalList: position 0 is skipped and position n
        // maps to index n-1.
        if (position > 0) {
            HospitalBean hospital = hospitalList.get(position - 1);
            if (fromType == FROM_TYPE_DEPARTMENT) {
                Intent intent = new Intent(this, DepartmentActivity.class);
                intent.putExtra(DepartmentActivity.HOSPITAL_ID_KEY, hospital.hospital_id);
                intent.putExtra(DepartmentActivity.HOSPITAL_NAME_KEY, hospital.hospital_name);
                startActivity(intent);
            } else if (fromType == FROM_TYPE_PICK) {
                // In pick mode the hospital is posted and this screen closes; any other from_type
                // value does nothing.
                EventBus.getDefault().post(hospital);
                finish();
            }
        }
    }

}
