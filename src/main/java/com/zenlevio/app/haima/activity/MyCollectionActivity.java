/*
 * Shows the signed-in user's favourite products in a pull-to-refresh list that pages through the
 * server's favourites list. Tapping a row opens the product's detail page, and a swipe-out delete
 * button removes a favourite. A refresh restarts at page 1, and load-more reuses currentPage,
 * which the shared callback advances after each accepted page. loadFavorites drops any response
 * whose page no longer matches currentPage. The products list feeds both the adapter and the click
 * lookups: it is replaced on page 1, appended on later pages and trimmed in place on delete.
 * onStart starts the list's refresh each time the screen becomes visible.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.ProductBean;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;
import com.zenlevio.app.haima.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ComboAdapter;
import unnamed.RequestManager;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ApiRequest2;
import unnamed.GsonUtil;
import unnamed.JsonUtil;
import unnamed.SpCache;
import unnamed.SwipeMenu;
import unnamed.SwipeMenuCreator;
import unnamed.SwipeMenuItem;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener, XListView.Callback {

    private SwipeMenuListView listView;
    private ComboAdapter adapter;
    /**
     * Backing list handed to the adapter; item clicks index it with position-1, swipe-menu clicks
     * with the position unchanged.
     */
    private List<ProductBean> products = new ArrayList<ProductBean>();
    /**
     * Read once in onCreate and used for every page request; deleteFavorite reads the cache again
     * instead of using this field.
     */
    private String authCode;
    private ImageButton backButton;
    private RelativeLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collection);
        authCode = SpCache.getString(this, "authcode", "");
        backButton = (ImageButton) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
        listView = (SwipeMenuListView) findViewById(R.id.listView);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        adapter = new ComboAdapter(this);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setCallback(this);
        // Automatic load-more stays off until the callback has handled a response and switches it
        // back on.
        listView.setIsAutoLoadMore(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not a product row, so taps on it are ignored and other positions
                // shift down by one: tapping position 3 opens products[2].
                if (position != 0) {
                    String product_id = products.get(position-1).product_id;
                    Intent intent = new Intent(MyCollectionActivity.this, ProductDetailActivity.class);
                    intent.putExtra("product_id", product_id);
                    startActivity(intent);
                }
            }
        });


        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // Red-orange background for the only menu item, which is index 0 in the click
                // listener below.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(180);
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };


        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only index 0 can arrive, because the creator adds a single item.
                switch (index) {
                    case 0:
                        // delete from wishlist
                        deleteFavorite(position);
                        break;
                }
            }
        });

        // set creator
        listView.setMenuCreator(creator);
    }

    /**
     * Sends a cancel-favourite request for products[position] and, on success, removes that entry
     * locally instead of reloading the page.
     */
    private void deleteFavorite(final int position) {
        showLoading();
        String product_id = products.get(position).product_id;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("d", "api");
        params.put("c", "products");
        params.put("m", "cancel_favor");
        params.put("product_id", product_id);
        params.put("authcode", SpCache.getString(this, "authcode", ""));
        ApiRequest2 request = new ApiRequest2(params);

        RequestTask task = new RequestTask(new ResponseCallback<ApiRequest2>() {
            @Override
            public boolean onResult(RequestState state, ApiRequest2 result) {
                // Loading is dismissed on any finished request; a failed cancel leaves the list
                // and adapter unchanged.
                if (RequestState.FINISH == state) {
                    dismissLoading();
                    if (result.error.isSuccess()) {
                        products.remove(position);
                        // When the last favourite is gone, the empty case goes through the list's
                        // refresh sequence, the same three calls onStart makes, instead of an
                        // adapter update.
                        if (products.size() < 1) {
                            // refresh the list
                            listView.setAutoRefreshing();
                            listView.stopRefresh();
                            listView.stopLoadMore();
                        } else {
                            adapter.setProducts(products);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return false;
            }
        }, request);
        RequestManager.getInstance().addToRequestQueue(task);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, including on return from the product detail
        // screen.
        listView.setAutoRefreshing();
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1; the callback clears products only while currentPage
        // is at most 1.
        currentPage = 1;
        listView.setIsAutoLoadMore(false);
        loadFavorites(currentPage);
    }

    @Override
    public void onLoadMore() {
        listView.setIsAutoLoadMore(false);
        // currentPage already points one past the last accepted page, because the callback
        // increments it after each accepted response.
        loadFavorites(currentPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
        }
    }

    /**
     * All pages share one callback, and a response is kept only if its page still equals
     * currentPage at the moment it arrives.
     */
    private void loadFavorites(int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("d","api");
        params.put("c", "products");
        params.put("m", "get_favor_list");
        params.put("authcode", authCode);
        params.put("page", String.valueOf(page));
        // The server is asked for 20 items per page, while pageSize (10) is the total the callback
        // compares against to enable load-more.
        params.put("per_page", String.valueOf(20));
        ApiRequest2 request = new ApiRequest2(params);
        // Captured for the page check: if a refresh resets currentPage to 1 while page 3 is still
        // pending, the page 3 response no longer matches and is discarded.
        final int requestedPage = page;
        RequestTask task = new RequestTask(new ResponseCallback<ApiRequest2>() {
            @Override
            public boolean onResult(RequestState state, ApiRequest2 r) {
                // A response for a page that is no longer current is dropped.
                if (requestedPage != currentPage) {
                    return false;
                }
                return callback.onResult(state, r);
            }
        }, request);
        RequestManager.getInstance().addToRequestQueue(task);
    }

    /**
     * Handles every favourites response that passes the page check in loadFavorites.
     */
    private ResponseCallback<ApiRequest2> callback = new ResponseCallback<ApiRequest2>() {

        @Override
        public boolean onResult(RequestState state, ApiRequest2 r) {
            if (RequestState.FINISH == state) {
                // Failed or empty responses skip the data handling; the else branch still ends the
                // refresh and load-more animations.
                if (r.error.isSuccess() && r.response != null) {
                    try {
                        JSONArray list = JsonUtil.getJSONArray(r.data, "list");
                        // Page 1, or the initial -1, replaces the list and later pages append: a
                        // refresh sets 1, the response clears and fills products, then currentPage
                        // becomes 2 for the next load-more.
                        if (currentPage <= 1) {
                            products.clear();
                        }
                        // Incremented before the items are parsed, so a JSONException inside the
                        // loop still leaves currentPage advanced.
                        currentPage++;
                        for (int i = 0; i < list.length(); i++) {
                            products.add(GsonUtil.fromJson2(list.getJSONObject(i).toString(), ProductBean.class));
                        }
                        // Load-more is switched on once the total reaches pageSize and is never
                        // switched off here: with 12 items it turns on, with 7 it keeps its
                        // previous state.
                        if (products.size() >= pageSize) {
                            listView.setPullLoadEnable(true);
                        }
                        adapter.setProducts(products);
                        listView.setIsAutoLoadMore(true);
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        listView.invalidate();
                        // Either an empty latest page or an empty total marks the footer as having
                        // nothing more to load.
                        if (products.size() == 0 || list.length() == 0) {
                            listView.stopLoadMore();
                            // nothing more to load
                            listView.footerView.setState(XListView.Footer.STATE_NO_MORE);
                        }
                        // Since products already holds this page's items, this is true exactly
                        // when products is empty; the empty view then replaces the list.
                        if(products.size() == 0 && list.length() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Only the animations are ended and auto load-more re-enabled; products,
                    // currentPage and the empty view stay as they were, so the next load-more asks
                    // for the same page.
                    listView.setIsAutoLoadMore(true);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }
            return false;
        }
    };

    /**
     * -1 until the first refresh; any value at most 1 makes the next accepted response replace the
     * whole list.
     */
    private int currentPage = -1;
    private final int pageSize = 10;
}
