/*
 * Lists the user's saved addresses page by page, ten per request, in a pull-to-refresh list with
 * an empty-state layout. onCreate, onRefresh, reload and an editor result all reset pageNo to 1
 * and call loadAddresses, while onLoadMore requests the current pageNo. Every reply arrives in
 * requestCallback, which merges rows into addressList, advances pageNo and hands the whole list to
 * the adapter. pageNo and the list's auto load-more flag are the shared state; onCreate, onRefresh
 * and onLoadMore switch the flag off before they request, and a non-empty page switches it back
 * on.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddressListAdapter;
import unnamed.ApiError;
import unnamed.RequestManager;
import unnamed.JsonUtil;
import unnamed.SpCache;
import unnamed.ApiRequest2;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;

public class AddressActivity extends BaseActivity implements View.OnClickListener, XListView.Callback {


    public XListView listView;
    private List<JSONObject> addressList = new ArrayList<JSONObject>();
    private AddressListAdapter adapter;
    private Button addButton, addButtonTwo;
    public RelativeLayout emptyLayout, listLayout;
    private ImageButton backButton;

    /**
     * Next page to request; onCreate sets it to 1, and it only grows when a reply brings at least
     * one row.
     */
    private int pageNo = 0;
    /**
     * Request code for the address editor, checked again in onActivityResult.
     */
    public static final int REQUEST_CODE = 1120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        listView = (XListView) findViewById(R.id.listView);
        adapter = new AddressListAdapter(this);
        addButton = (Button) findViewById(R.id.addAdrbtn);
        backButton = (ImageButton) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
        addButtonTwo = (Button) findViewById(R.id.addAdrbtnTwo);
        emptyLayout = (RelativeLayout) findViewById(R.id.layoutTwo);
        listLayout = (RelativeLayout) findViewById(R.id.newAddressLayout);
        addButton.setOnClickListener(this);
        addButtonTwo.setOnClickListener(this);
        listView.setAdapter(adapter);
        // Auto load-more stays off until a non-empty page comes back, where the callback turns it
        // on again; a failed reply turns it on again too while rows are listed.
        listView.setIsAutoLoadMore(false);
        listView.setPullRefreshEnable(true);
        listView.setCallback(this);
        pageNo = 1;
        loadAddresses(pageNo);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Switches between the list and the empty layout based on addressList alone, so it must run
     * after the reply's rows are merged.
     */
    public void updateEmptyView() {
        if (addressList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends one page request through the shared RequestManager queue. The loading indicator shown
     * here is dismissed only by requestCallback on FINISH, and authcode falls back to an empty
     * string when none is cached.
     */
    private void loadAddresses(int page) {
        showLoading("加载中...");
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("d", "api");
        params.put("m", "get_user_address");
        params.put("page", String.valueOf(page));
        params.put("per_page", "10");
        params.put("authcode", SpCache.getString(this, "authcode", ""));
        final ApiRequest2 requestParams = new ApiRequest2(params);
        RequestManager.getInstance().addToRequestQueue(new RequestTask(requestCallback, requestParams));
    }

    private ResponseCallback<ApiRequest2> requestCallback = new ResponseCallback<ApiRequest2>() {
        @Override
        public boolean onResult(RequestState state, ApiRequest2 requestParams) {
            if (RequestState.FINISH == state) {
                dismissLoading();
                listView.stopRefresh();
                listView.stopLoadMore();
                // On an error or a reply without data, auto load-more comes back only when rows
                // are already shown, and nothing else changes.
                if (!requestParams.error.isSuccess() || requestParams.data == null) {
                    listView.setIsAutoLoadMore(!addressList.isEmpty());
                }
                if (requestParams.error.isSuccess()) {
                    if (requestParams.data != null) {
                        try {
                            final JSONArray list = JsonUtil.getJSONArray(requestParams.data, "list");
                            // pageNo is read when the reply arrives, not when the request was
                            // sent; a value of 1 means a fresh first page, so old rows are dropped
                            // before the new ones are appended.
                            if (pageNo <= 1) {
                                addressList.clear();
                            }
                            // Example: a first reply with 10 rows leaves 10 in the list and pageNo
                            // at 2; a load-more reply with 3 rows then makes 13 rows and pageNo 3.
                            if (list.length() > 0) {
                                for (int i = 0; i < list.length(); i += 1) {
                                    final JSONObject jsonObject = list.getJSONObject(i);
                                    addressList.add(jsonObject);
                                }
                                listView.invalidate();
                                listView.setPullLoadEnable(false);
                                listView.setIsAutoLoadMore(true);
                                listView.stopRefresh();
                                listView.stopLoadMore();
                                pageNo += 1;
                            } else {
                                listView.stopLoadMore();
                                listView.setPullLoadEnable(false);
                            }
                            updateEmptyView();
                            adapter.setItems(addressList);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return false;
        }
    };

    @Override
    public void onRefresh() {
        pageNo = 1;
        listView.setIsAutoLoadMore(false);
        loadAddresses(pageNo);
    }

    @Override
    public void onLoadMore() {
        listView.setIsAutoLoadMore(false);
        loadAddresses(pageNo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
            case R.id.addAdrbtnTwo:
            case R.id.addAdrbtn:
                final Intent intent = new Intent(this, EditAddressActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the first page but, unlike onRefresh, leaves the auto load-more flag as it is.
     */
    public void reload() {
        pageNo = 1;
        loadAddresses(pageNo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // reload the first page after the address editor reports a change
        if (requestCode == REQUEST_CODE && resultCode == 12345) {
            pageNo = 1;
            loadAddresses(pageNo);
        }
    }


}
