/*
 * Shows the signed-in user's saved products in a swipe-menu list that refreshes on pull and loads
 * further pages only when asked, and can remove a single entry. onStart starts a refresh each time
 * the screen becomes visible. The list view then calls back into onRefresh or onLoadMore, and both
 * send a get_favor_list request through the shared RequestManager with favorCallback as the
 * receiver. cancelFavorItem posts a cancel_favor request for the item at a list position and hands
 * that position to a CancelFavorCallback. The stored authcode from preferences goes with every
 * request.
 */
package com.obnoto.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zenlevio.app.R;
import com.obnoto.widget.PullToRefreshListView.XListView;
import com.obnoto.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CancelFavorCallback;
import unnamed.CollectionAdapter;
import unnamed.CollectionMenuCreator;
import unnamed.FavorListCallback;
import unnamed.JsonUtil;
import unnamed.MenuItemClickListener;
import unnamed.ProductClickListener;
import unnamed.PrefsUtil;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener, XListView.RefreshLoadCallback {

    private ImageButton backButton;

    private final int pageSize = 10;
    /**
     * Stays at -1 until the first refresh sets it to 1. onLoadMore then counts up from there, so
     * two load-mores after a refresh request pages 2 and 3.
     */
    private int page = -1;

    private SwipeMenuListView listView;
    private CollectionAdapter adapter;
    private RelativeLayout emptyView;

    private String authcode;

    /**
     * Read by cancelFavorItem by list position, so index i here must hold the product shown in row
     * i or the wrong product_id is sent.
     */
    private List<JSONObject> orders = new ArrayList<JSONObject>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collection);

        // Read once when the screen is created and reused by loadFavorList. cancelFavorItem reads
        // the preference again instead of using this field.
        authcode = PrefsUtil.getString(this, "authcode", "");

        backButton = (ImageButton) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);

        listView = (SwipeMenuListView) findViewById(R.id.listView);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        adapter = new CollectionAdapter(this);
        listView.setAdapter(adapter);
        listView.setRefreshEnabled(true);
        // Registers this activity so the list's refresh and load-more actions reach onRefresh and
        // onLoadMore.
        listView.setCallback(this);
        // Switched off here and again before every request, so further pages load only on an
        // explicit load-more.
        listView.setIsAutoLoadMore(false);
        listView.setOnItemClickListener(new ProductClickListener(this));

        // step 1. create a MenuCreator
        CollectionMenuCreator creator = new CollectionMenuCreator(MyCollectionActivity.this);
        // set item click callback listener
        listView.setOnMenuItemClickListener(new MenuItemClickListener(this));
        // set MenuCreator
        listView.setMenuCreator(creator);
    }

    private void cancelFavorItem(int position) {
        JSONObject json = orders.get(position);
        try {
            showProgress();
            String productId = JsonUtil.getString(json, "product_id");
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("d", "api");
            postParams.put("c", "products");
            postParams.put("m", "cancel_favor");
            postParams.put("product_id", productId);
            postParams.put("authcode", PrefsUtil.getString(this, "authcode", ""));
            RequestParams requestParams = new RequestParams(postParams);
            RequestManager.getInstance().add(new RequestTask(new CancelFavorCallback(this, position), requestParams));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadFavorList(int pageId) {

        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("d", "api");
        postParams.put("c", "products");
        postParams.put("m", "get_favor_list");
        postParams.put("authcode", authcode);
        postParams.put("page", String.valueOf(pageId));
        // per_page is twice pageSize, so each request asks for 20 items.
        postParams.put("per_page", String.valueOf(pageSize * 2));

        RequestParams requestParams = new RequestParams(postParams);
        RequestManager.getInstance().add(new RequestTask(favorCallback, requestParams));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to this screen reloads the list from page 1.
        listView.setAutoRefreshing();
        listView.showRefreshHeader();
        listView.startRefresh();
    }

    /**
     * Built when the activity is constructed, so it exists before the first refresh. One instance
     * receives every list response.
     */
    private ResponseListener<RequestParams> favorCallback = new FavorListCallback(this);

    @Override
    public void onRefresh() {
        page = 1;
        listView.setIsAutoLoadMore(false);
        loadFavorList(page);
    }

    @Override
    public void onLoadMore() {
        listView.setIsAutoLoadMore(false);
        ++page;
        loadFavorList(page);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
        }
    }
}
