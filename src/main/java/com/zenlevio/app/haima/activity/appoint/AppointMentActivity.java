/*
 * Lists the setmeals that belong to an order. onCreate reads the order id and order type from the
 * intent and builds a ProductListAdapter for that type. Each onStart calls getSetmealsByOrder, so
 * the list reloads whenever the screen becomes visible again. The shared dataCallback rebuilds
 * appointList from the response's setmeals array through Gson and hands it back to the adapter.
 */
package com.zenlevio.app.haima.activity.appoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.bean.AppointListBean;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.ApiError;
import unnamed.GsonUtil;
import unnamed.JsonUtil;
import unnamed.OrderEnums;
import unnamed.SpCache;
import unnamed.ProductListAdapter;
import unnamed.ApiRequest2;
import unnamed.RequestState;
import unnamed.ResponseCallback;

/**
 * @Description : 选择体检套餐列表
 **/
public class AppointMentActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backIb;
    /**
     * Starts empty but is replaced by the order_id extra, which may be null, whenever an intent is
     * present.
     */
    private String orderId = "";
    private OrderEnums.OrderType orderType;
    private XListView listView;
    private ProductListAdapter adapter;
    /**
     * The same list instance is reused across loads, and it is cleared and refilled on each
     * successful response.
     */
    private List<AppointListBean> appointList = new ArrayList<AppointListBean>();
    private ResponseCallback<ApiRequest2> dataCallback = new ResponseCallback<ApiRequest2>() {


        @Override
        public boolean onResult(RequestState state, ApiRequest2 results) {


            // Only a finished, successful response with a body changes the list; otherwise the
            // current rows stay.
            if (RequestState.FINISH == state) {
                ApiError apiView = results.error;
                if (apiView.isSuccess()) {
                    if (null != results.response) {
                        try {
                            JSONArray setmeals = JsonUtil.getJSONArray(results.data, "setmeals");
                            // The list is cleared before parsing. A JSONException midway leaves
                            // only the entries parsed so far and skips the adapter update.
                            appointList.clear();
                            if (setmeals != null && setmeals.length() > 0) {
                                for (int i = 0; i < setmeals.length(); i++) {
                                    JSONObject temp = setmeals.getJSONObject(i);
                                    // Each element is turned back into a JSON string and parsed by
                                    // GsonUtil into an AppointListBean.
                                    appointList.add(GsonUtil.fromJson2(temp.toString(), AppointListBean.class));
                                }
                            }
                            // The adapter is handed this same list instance, so it is told of an
                            // emptied list too.
                            adapter.setProducts(appointList);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_list);
        Intent intent = getIntent();
        if (intent != null) {
            orderId = intent.getStringExtra("order_id");
            // Reads the intent through getIntent() again. The value is null if the extra is absent
            // and is passed as is to both the adapter and the request.
            orderType = (OrderEnums.OrderType) getIntent().getSerializableExtra("orderType");
        }
        listView = (XListView) findViewById(R.id.listView);
        adapter = new ProductListAdapter(this, orderType);
        listView.setAdapter(adapter);
        backIb = (ImageButton) findViewById(R.id.action_back);
        backIb.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate refreshes the list each time the user returns from
        // another screen.
        loadAppoints();
    }

    private void loadAppoints() {
        ApiRequests.getSetmealsByOrder(dataCallback, orderId, SpCache.getString(this, "authcode", ""), orderType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                // The back button behaves like the system back key.
                onBackPressed();
                break;
        }
    }
}
