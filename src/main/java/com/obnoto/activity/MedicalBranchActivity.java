package com.obnoto.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.zenlevio.app.R;
import com.obnoto.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.AreaManager;
import unnamed.BranchAdapter;
import unnamed.BranchItemClickListener;
import unnamed.BranchLoadListener;
import unnamed.BrandStoreApi;
import unnamed.PrefsUtil;
import unnamed.RequestParams;
import unnamed.ResponseListener;

/**
 * Paged list of branches for the stored city and location, with pull-to-refresh and load-more.
 */
public class MedicalBranchActivity extends BaseActivity  implements View.OnClickListener,XListView.RefreshLoadCallback{

    private XListView listView;
    private BranchAdapter adapter;
    private List<JSONObject> items = new ArrayList<>();
    private ImageButton backButton;
    /**
     * Pages start at 1. This class only resets to 1. Moving forward happens only through setPage.
     */
    private int page = 0;
    private ResponseListener<RequestParams> loadListener = new BranchLoadListener(this);

    public String city, longitude, latitude, cityId, fid;

    public static List<JSONObject> getItems(MedicalBranchActivity activity) {
        return activity.items;
    }

    public static void setPage(MedicalBranchActivity activity, int page) {
        activity.page = page;
    }

    public static XListView getListView(MedicalBranchActivity activity) {
        return activity.listView;
    }

    public static int getPage(MedicalBranchActivity activity) {
        return activity.page;
    }

    public static BranchAdapter getAdapter(MedicalBranchActivity activity) {
        return activity.adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medical_branch_activity);
        listView = (XListView) findViewById(R.id.listView);

        backButton = (ImageButton) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);

        // With no stored city, "北京市" is used and longitude and latitude are empty. findCity must
        // return a city for the stored name.
        city = PrefsUtil.getString(this,"city","北京市");
        longitude = PrefsUtil.getString(this,"longitude","");
        latitude = PrefsUtil.getString(this,"latitude","");

        fid = AreaManager.getInstance(this).findCity(city).getFid();
        cityId = AreaManager.getInstance(this).findCity(city).getId();

        adapter = new BranchAdapter(this);
        listView.setAdapter(adapter);
        listView.setPullEnabled(true);
        listView.setCallback(this);
        // Auto load-more is switched off before every request.
        listView.setIsAutoLoadMore(false);
        page = 1;
        loadData(page);

        listView.setOnItemClickListener(new BranchItemClickListener(this));

    }

    private void loadData(int page) {
        BrandStoreApi.loadBranches(loadListener,"",fid,cityId,latitude,longitude,page);
    }

    @Override
    public void onRefresh() {
        // Refresh always starts again from page 1.
        page = 1;
        listView.setIsAutoLoadMore(false);
        loadData(page);
    }

    @Override
    public void onLoadMore() {
        // Requests the current page value as it stands, with no increment here.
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
