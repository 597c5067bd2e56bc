/*
 * Lets the user pick a delivery address from a paged, pull-to-refresh XListView and returns the
 * choice to the caller. Loading runs through the XListView callbacks: onRefresh restarts at page 1
 * and onLoadMore requests currentPage. Both send their reply to addressCallback, which appends the
 * page to addressData, advances currentPage after a non-empty page, and switches between the list
 * and the empty layout. Tapping a row returns that address's fields and finishes. Both add buttons
 * open EditAddressActivity for a result.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddressAdapter;
import unnamed.ApiError;
import unnamed.ApiRequest2;
import unnamed.JsonUtil;
import unnamed.RequestManager;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;
import unnamed.SpCache;

public class SelectAddressActivity extends BaseActivity implements
		View.OnClickListener, XListView.Callback {

	private XListView addressList;
	private Button addAddressBtn;
	private ImageButton backBtn;
	private static final int REQUEST_CODE_EDIT_ADDRESS = 20000;
	private static final int REQUEST_CODE_ADDRESS_ADD = 65537;
	private static final int REQUEST_CODE_ADDRESS_MODIFY = 65538;
	public TextView titleTv;
	private AddressAdapter addressAdapter;
	private List<JSONObject> addressData = new ArrayList<JSONObject>();
	private Button addAddressBtnTwo;
	public RelativeLayout emptyLayout;
	public RelativeLayout newAddressLayout;
	/**
	 * Address id the caller had selected, from the "select_address_id" extra; null when the extra
	 * is absent.
	 */
	public String selectedAddressId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent != null)
			selectedAddressId = intent.getStringExtra("select_address_id");
		setContentView(R.layout.activity_address);
		addressList = (XListView) findViewById(R.id.listView);
		addressAdapter = new AddressAdapter(this);
		addAddressBtn = (Button) findViewById(R.id.addAdrbtn);
		backBtn = (ImageButton) findViewById(R.id.action_back);
		backBtn.setOnClickListener(this);
		addAddressBtnTwo = (Button) findViewById(R.id.addAdrbtnTwo);
		emptyLayout = (RelativeLayout) findViewById(R.id.layoutTwo);
		newAddressLayout = (RelativeLayout) findViewById(R.id.newAddressLayout);
		addAddressBtn.setOnClickListener(this);
		addAddressBtnTwo.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.titleTop);
		titleTv.setText("选择收货地址");
		addressList.setAdapter(addressAdapter);

		addressList.setPullRefreshEnable(true);
		addressList.setCallback(this);

		// Auto load-more stays off until a non-empty page arrives, so no page is requested before
		// the first refresh.
		addressList.setIsAutoLoadMore(false);

		addressList.setOnItemClickListener(new AddressPickListener());
	}

	@Override
	protected void onStart() {
		super.onStart();
		addressList.setAutoRefreshing();
		addressList.stopRefresh();
		addressList.stopLoadMore();
	}

	/**
	 * With at least one address the list and the new-address bar show; with none only the empty
	 * layout shows.
	 */
	public void updateEmptyState() {
		if (addressData.size() > 0) {
			newAddressLayout.setVisibility(View.VISIBLE);
			addressList.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		} else {
			newAddressLayout.setVisibility(View.GONE);
			addressList.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Number of the next page to request. onRefresh sets it to 1 and each non-empty reply adds
	 * one. For example, a refresh loads page 1, success makes it 2, and the next onLoadMore
	 * requests page 2.
	 */
	private int currentPage = 0;

	private void loadAddresses(int page) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "user");
		params.put("d", "api");
		params.put("m", "get_user_address");
		params.put("page", String.valueOf(page));
		params.put("per_page", "10");
		// The stored authcode is sent, or an empty string when none is saved.
		params.put("authcode", SpCache.getString(this, "authcode", ""));
		ApiRequest2 request = new ApiRequest2(params);
		RequestTask task = new RequestTask(addressCallback, request);
		RequestManager.getInstance().addToRequestQueue(task);
	}

	private ResponseCallback<ApiRequest2> addressCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 request) {
			if (RequestState.FINISH == state) {
				if (request.error.isSuccess()) {
					if (request.response != null) {
						try {
							JSONArray list = JsonUtil.getJSONArray(request.data, "list");
							// Only a reply while currentPage is 1 clears the data, so a refresh
							// replaces the list and a load-more appends to it.
							if (currentPage == 1) {
								addressData.clear();
							}
							// An empty page leaves currentPage unchanged and sets the footer to
							// its no-more state, so a later load-more asks for the same page
							// again.
							if (list.length() > 0) {
								for (int i = 0; i < list.length(); i++) {
									addressData.add(list.getJSONObject(i));
								}

								addressAdapter.setAddresses(addressData);
								addressAdapter.notifyDataSetChanged();
								addressList.invalidate();
								addressList.setPullLoadEnable(true);
								addressList.setIsAutoLoadMore(true);
								addressList.stopRefresh();
								addressList.stopLoadMore();
								currentPage++;
							} else {
								addressAdapter.setAddresses(addressData);
								addressAdapter.notifyDataSetChanged();
								addressList.stopRefresh();
								addressList.footerView.setState(XListView.Footer.STATE_NO_MORE);
							}
							// This runs after both branches, so an empty first page shows the
							// empty layout.
							updateEmptyState();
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
		currentPage = 1;
		// Auto load-more is turned off while this request is pending and is turned back on only by
		// a non-empty reply.
		addressList.setIsAutoLoadMore(false);
		loadAddresses(currentPage);
	}

	@Override
	public void onLoadMore() {
		addressList.setIsAutoLoadMore(false);
		loadAddresses(currentPage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			onBackPressed();
			break;
		case R.id.addAdrbtn:
		case R.id.addAdrbtnTwo:
			Intent intent = new Intent(this, EditAddressActivity.class);
			intent.putExtra("selectAdr", "selectAdr");
			startActivityForResult(intent, REQUEST_CODE_EDIT_ADDRESS);
			break;
		default:
			break;
		}
	}

	class AddressPickListener implements AdapterView.OnItemClickListener {

		private AddressPickListener() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// Row positions are one ahead of addressData indices, so position 1 returns the
				// first address.
				JSONObject json = addressData.get(position - 1);
				String address = JsonUtil.getString(json, "address");
				String mobile = JsonUtil.getString(json, "mobile");
				String username = JsonUtil.getString(json, "receiver_username");
				String addressId = JsonUtil.getString(json, "address_id");

				Intent intent = new Intent();
				intent.putExtra("address_id", addressId);
				intent.putExtra("address", address);
				intent.putExtra("mobile", mobile);
				intent.putExtra("receiver_username", username);
				// The result carries result code 0 and four extras: address_id, address, mobile
				// and receiver_username.
				setResult(0, intent);
				finish();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public static final int SELECT_ADDRESS_CODE = 65540;
	public static final int SELECT_ADDRESS_RESULT = 4099;
}
