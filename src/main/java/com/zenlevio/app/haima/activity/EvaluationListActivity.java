/*
 * Lists the set meals of one order so the user can choose one to evaluate. onCreate reads the
 * order id and number from the intent and binds a JsonProductAdapter to the list. loadSetmeals
 * queues get_setmeals_by_order, and setmealsCallback appends each returned JSON object to
 * setmealList and hands that list to the adapter. Tapping a row opens EvaluationOrderActivity with
 * that product's id, name and cover picture, then closes this screen. A returned result with data
 * triggers a reload.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiError;
import unnamed.RequestManager;
import unnamed.JsonProductAdapter;
import unnamed.JsonUtil;
import unnamed.SpCache;
import unnamed.ApiRequest2;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;

public class EvaluationListActivity extends BaseActivity {
	/**
	 * The empty defaults are replaced by whatever the intent holds, which is null for an absent
	 * extra.
	 */
	private String orderId = "";
	private String orderNo = "";
	private XListView listView;
	private JsonProductAdapter adapter;
    /**
     * Each successful load appends to this list; nothing in this class clears it.
     */
    private List<JSONObject> setmealList  = new ArrayList<JSONObject>();
    private String authCode;

    public static final int EVALUATION_REQUEST_CODE = 2255;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_list);
		Intent intent = getIntent();
		if (intent != null) {
			orderId = intent.getStringExtra("order_id");
			orderNo = intent.getStringExtra("order_no");
		}
		listView = (XListView) findViewById(R.id.listView);
		adapter = new JsonProductAdapter(this);
        listView.setAdapter(adapter);
        authCode = SpCache.getString(this, "authcode", "");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String productId = "";
                String productName = "";
                String productPhoto = "";
                // Row positions are offset by one from list indices. With three items, positions 1
                // to 3 map to indices 0 to 2, while positions 0 and 4 return early.
                if (position < 1 || position > setmealList.size()) {
                    return;
                }
                try {
                    // If a lookup throws, the remaining values stay empty strings and the tap
                    // still opens the evaluation screen.
                    productId = JsonUtil.getString(setmealList.get(position - 1), "product_id");
                    productName = JsonUtil.getString(setmealList.get(position - 1), "product_name");
                    productPhoto = JsonUtil.getString(setmealList.get(position - 1), "cover_pic");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

				if (position != 0) {
					Intent intent = new Intent(EvaluationListActivity.this, EvaluationOrderActivity.class);
					// Passes the order number, not the order id that the load request uses.
					intent.putExtra("order_no", orderNo);
					intent.putExtra("product_id", productId);

                    intent.putExtra("product_name", productName);
                    intent.putExtra("product_photo", productPhoto);

					startActivityForResult(intent, EVALUATION_REQUEST_CODE);

					finish();
				}
			}
		});

		loadSetmeals();

		findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the returned result carries a data intent.
		if (requestCode == EVALUATION_REQUEST_CODE && data != null) {
			loadSetmeals();
		}
	}

    private ResponseCallback<ApiRequest2> setmealsCallback = new ResponseCallback<ApiRequest2>() {
        @Override
        public boolean onResult(RequestState requestState, ApiRequest2 requestParams) {
            // Only FINISH is handled. notifyDataSetChanged runs on every FINISH, including
            // failures and empty responses.
            if (RequestState.FINISH == requestState) {
                ApiError responseView = requestParams.error;
                if (responseView.isSuccess()) {
                    if (requestParams.data != null) {

                        JSONArray setmealArray = null;
                        try {
                            setmealArray = JsonUtil.getJSONArray(requestParams.data, "setmeals");
                            // A missing or empty "setmeals" array leaves the adapter's data as it
                            // was. The mode string is passed to the adapter exactly as written.
                            if (setmealArray != null && setmealArray.length() > 0) {
                                for (int i = 0; i < setmealArray.length(); i++) {
                                    JSONObject setmealJsonObj = setmealArray.getJSONObject(i);
                                    setmealList.add(setmealJsonObj);
                                }
                                adapter.setData(setmealList, "evalutaion");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                adapter.notifyDataSetChanged();
            }
            return false;
        }
    };

	/**
	 * Queries the set meals of orderId with the auth code read in onCreate; each successful
	 * response is appended to setmealList.
	 */
	private void loadSetmeals() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "order");
		params.put("m", "get_setmeals_by_order");
		params.put("order_id", orderId);
	    params.put("authcode", authCode);
		ApiRequest2 requestParams = new ApiRequest2(params);
        RequestManager.getInstance().addToRequestQueue(new RequestTask(setmealsCallback, requestParams));
    }
}
