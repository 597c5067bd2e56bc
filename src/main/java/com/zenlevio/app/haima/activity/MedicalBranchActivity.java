package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.ExamCenterDetailBean;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ApiError;
import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import unnamed.AreaDao;
import unnamed.BranchAdapter;
import unnamed.GsonUtil;
import unnamed.JsonUtil;
import unnamed.RequestState;
import unnamed.ResponseCallback;
import unnamed.SpCache;

/**
 * Paged list of branches for the stored city and location, with pull-to-refresh and load-more.
 */
public class MedicalBranchActivity extends BaseActivity  implements View.OnClickListener,XListView.Callback{

    private XListView listView;
    private BranchAdapter adapter;
    private List<ExamCenterDetailBean> items = new ArrayList<>();
    private ImageButton backButton;
    /**
     * Pages start at 1. Refresh resets it to 1; a page that returns items moves it forward.
     */
    private int page = 0;
    /**
     * Moved forward by each refresh; replies to requests sent before it are dropped.
     */
    private int requestGeneration = 0;
    private ResponseCallback<ApiRequest2> loadListener = new ResponseCallback<ApiRequest2>() {
        @Override
        public boolean onResult(RequestState state, ApiRequest2 request) {
            if (RequestState.FINISH == state) {
                listView.stopRefresh();
                listView.stopLoadMore();
                if (request.error.isSuccess() && request.data != null) {
                    try {
                        JSONArray branchArr = JsonUtil.getJSONArray(request.data, "list");
                        // A refreshed first page replaces the rows; later pages are appended.
                        if (page == 1) {
                            items.clear();
                        }
                        if (branchArr != null && branchArr.length() > 0) {
                            for (int i = 0; i < branchArr.length(); i++) {
                                items.add(GsonUtil.fromJson2(branchArr.getJSONObject(i).toString(),
                                        ExamCenterDetailBean.class));
                            }
                            listView.setPullLoadEnable(true);
                            listView.setIsAutoLoadMore(true);
                            page++;
                        } else {
                            listView.footerView.setState(XListView.Footer.STATE_NO_MORE);// 没有更多项目
                        }
                        adapter.setBranches(items);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }
    };

    public String city, longitude, latitude, cityId, fid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medical_branch_activity);
        listView = (XListView) findViewById(R.id.listView);

        backButton = (ImageButton) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);

        // With no stored city, "北京市" is used and longitude and latitude are empty. The area
        // table must hold a city for the stored name.
        city = SpCache.getString(this,"city","北京市");
        longitude = SpCache.getString(this,"longitude","");
        latitude = SpCache.getString(this,"latitude","");

        fid = AreaDao.getInstance(this).getAreaByName(city).getFid();
        cityId = AreaDao.getInstance(this).getAreaByName(city).getId();

        adapter = new BranchAdapter(this);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setCallback(this);
        // Auto load-more is switched off before every request.
        listView.setIsAutoLoadMore(false);
        page = 1;
        loadData(page);

        // The pull header sits at position 0 and is not clickable, so branch i is at position i + 1.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExamCenterDetailBean branch = adapter.getBranch(position - listView.getHeaderViewsCount());
                Intent intent = new Intent(MedicalBranchActivity.this, ExamCenterDetailActivity.class);
                intent.putExtra(ExamCenterDetailActivity.EXTRA_EXAM_CENTER_ID, branch.exam_center_id);
                startActivity(intent);
            }
        });

    }

    private void loadData(int page) {
        final int generation = requestGeneration;
        ApiRequests.getCenterList(new ResponseCallback<ApiRequest2>() {
            @Override
            public boolean onResult(RequestState state, ApiRequest2 request) {
                return generation == requestGeneration && loadListener.onResult(state, request);
            }
        },"",fid,cityId,latitude,longitude,page);
    }

    @Override
    public void onRefresh() {
        // Refresh always starts again from page 1.
        requestGeneration++;
        page = 1;
        listView.setIsAutoLoadMore(false);
        loadData(page);
    }

    @Override
    public void onLoadMore() {
        // Requests the next page, which the last page that returned items moved forward.
        listView.setIsAutoLoadMore(false);
        loadData(page);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }
}
