/*
 * Shows a paged product list and opens the detail screen for a tapped product. Pull-to-refresh
 * restarts at page 1, and load-more requests the page currentPage points at. onResult appends the
 * returned products, advances currentPage and updates the list's refresh, load-more and no-more
 * footer states. After each successful response, currentPage names the next page to fetch.
 */
package com.zenlevio.app.haima.activity.gohealth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.bean.GoProductBean;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ApiError;
import unnamed.CommonDialog;
import unnamed.GoProductAdapter;
import unnamed.GsonUtil;
import unnamed.JsonUtil;
import unnamed.ProductionApi;
import unnamed.ProductionRequest;
import unnamed.RequestState;
import unnamed.ResponseCallback;

public class GoProductListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ResponseCallback<ProductionRequest>, XListView.Callback {
    private TextView titleTv;
    private CommonDialog dialog;
    private XListView listView;
    private GoProductAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_product_list);

        initViews();
    }

    /**
     * Threshold for enabling pull-to-load: once 10 or more products are held, it is turned on.
     */
    private final int pageSize = 10;     // 每页条数
    /**
     * Set to 1 by onRefresh and incremented once per successful response.
     */
    private int currentPage = -1;   // 当前页
    private List<GoProductBean> products = new ArrayList<GoProductBean>();

    // 加载分页P
    private void loadPage(int p) {
        // Sends the page number as a string, with a fixed page size of "10".
        ProductionApi.getProductionList(this, String.valueOf(p), "10");
    }


    public void initViews() {
        findViewById(R.id.back_ib).setOnClickListener(this);

        listView = (XListView) findViewById(R.id.listView);
        adapter = new GoProductAdapter(this);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setCallback(this);
        listView.setIsAutoLoadMore(false);
        listView.setOnItemClickListener(this);
        listView.setAutoRefreshing();
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                finish();
                break;
        }
    }


    @Override
    public boolean onResult(RequestState state, ProductionRequest t) {
        if (RequestState.FINISH == state) {
            if (t.error.getCode() == 200 && t.response != null) {
                try {
                    JSONArray arr = JsonUtil.getJSONArray(JsonUtil.getJSONObject(t.response, "data"), "productions");
                    // A page-1 response replaces the list and later pages append. A refresh sets
                    // currentPage to 1; its reply clears the list and moves currentPage to 2, so
                    // the next load-more requests page 2 and moves it to 3.
                    if (currentPage <= 1) {
                        products.clear();
                    }
                    currentPage += 1;
                    for (int i=0;i<arr.length();i++){
                        GoProductBean bean = ((GoProductBean)GsonUtil.fromJson2(arr.getJSONObject(i).toString(),GoProductBean.class));
                        products.add(bean);
                    }
                    if (products.size() >= pageSize) {
                        listView.setPullLoadEnable(true);
                    }
                    adapter.setProducts(products);
                    listView.setIsAutoLoadMore(true);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.invalidate();

                    // An empty page, or an empty list overall, puts the footer into its no-more
                    // state.
                    if (products.size() == 0 || arr.length() == 0) {
                        listView.stopLoadMore();
                        listView.footerView.setState(XListView.Footer.STATE_NO_MORE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse error or failed request the indicators stop and auto load-more is
                    // re-enabled; currentPage is left unchanged, so the same page is requested
                    // again.
                    listView.setIsAutoLoadMore(true);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            } else {
                listView.setIsAutoLoadMore(true);
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
        return false;
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        // Auto load-more stays off while a refresh is pending and is switched back on when its
        // result arrives.
        listView.setIsAutoLoadMore(false);
        loadPage(currentPage);
    }

    @Override
    public void onLoadMore() {
        loadPage(currentPage);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are offset by one: position 1 opens products[0], and position 0 opens nothing.
        if (position > 0) {
            String pId = products.get(position - 1).id;
                Intent intent = new Intent(this, GoProductDetailActivity.class);
                intent.putExtra(GoProductDetailActivity.PRODUCT_ID, pId);
                startActivity(intent);
        }
    }
}
