/*
 * Lists the user's saved addresses with pull-to-refresh so the user can pick one to return to the
 * caller. onStart starts a list refresh. onRefresh and onLoadMore send get_user_address requests
 * for the current page, ten per page, and their replies go to AddressResponseListener. That
 * listener can reach the page counter, address list, adapter and list view through the static
 * accessors, and can call updateEmptyState. Tapping a row returns that address to the caller, and
 * either add button opens EditAddressActivity.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.obnoto.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddressListAdapter;
import unnamed.AddressResponseListener;
import unnamed.JsonUtil;
import unnamed.PrefsUtil;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;

/**
 * @Description:地址选择页
 */
public class SelectAddressActivity extends BaseActivity implements View.OnClickListener, XListView.RefreshLoadCallback {
	public TextView titleText;
	private XListView listView;
	public RelativeLayout emptyLayout,newAddressLayout;
	private AddressListAdapter adapter;
	private Button addBtn,addBtnTwo;
	private ImageButton backBtn;
	private List<JSONObject> addresses = new ArrayList<JSONObject>();
	/**
	 * It is 0 until a refresh sets it to 1. onLoadMore sends whatever value it holds, and it
	 * changes otherwise only through setPage.
	 */
	private int page = 0;
	/**
	 * The id passed in as "select_address_id", or null when the extra is missing; kept public for
	 * outside code.
	 */
	public String selectedId;

	private ResponseListener<RequestParams> responseListener = new AddressResponseListener(this);

	private void requestAddresses(int page) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "user");
		params.put("d", "api");
		params.put("m", "get_user_address");
		params.put("page", String.valueOf(page));
		// The page size is fixed at ten; the page number is whatever the caller passes.
		params.put("per_page", "10");
		params.put("authcode", PrefsUtil.getString(this, "authcode", ""));
		RequestParams requestParams = new RequestParams(params);
		RequestManager.getInstance().addTask(new RequestTask(responseListener, requestParams));
	}

	/**
	 * Shows either the list together with the new-address bar, or only the empty layout, depending
	 * on whether any address is held.
	 */
	public void updateEmptyState() {
		if (addresses.size() > 0) {
			newAddressLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		} else {
			newAddressLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1 and turns off automatic load-more before requesting.
		page = 1;
		listView.setIsAutoLoadMore(false);
		requestAddresses(page);
	}

	@Override
	public void onLoadMore() {
		listView.setIsAutoLoadMore(false);
		requestAddresses(page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.addAdrbtn:
			case R.id.addAdrbtnTwo:
				// Both add buttons open the same editor, tagged with the "selectAdr" extra and
				// request code 20000.
				Intent intent = new Intent(this,EditAddressActivity.class);
				intent.putExtra("selectAdr","selectAdr");
				startActivityForResult(intent, 20000);
				break;
			case R.id.action_back:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (null != intent) {
			selectedId = intent.getStringExtra("select_address_id");
		}
		setContentView(R.layout.activity_address);
		listView = (XListView) findViewById(R.id.listView);
		adapter = new AddressListAdapter(this);
		addBtn = (Button) findViewById(R.id.addAdrbtn);
		backBtn = (ImageButton) findViewById(R.id.action_back);
		backBtn.setOnClickListener(this);
		addBtnTwo = (Button) findViewById(R.id.addAdrbtnTwo);
		emptyLayout = (RelativeLayout) findViewById(R.id.layoutTwo);
		newAddressLayout = (RelativeLayout)findViewById(R.id.newAddressLayout);
		addBtn.setOnClickListener(this);
		addBtnTwo.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.titleTop);
		titleText.setText("选择收货地址");
		listView.setAdapter(adapter);
		listView.setRefreshEnable(true);
		listView.setCallback(this);
		listView.setIsAutoLoadMore(false);
		listView.setOnItemClickListener(new AddressItemClickListener());
	}

	/**
	 * Turns a tapped row into a result for the caller and closes this screen.
	 */
	class AddressItemClickListener implements AdapterView.OnItemClickListener {
		private AddressItemClickListener() {}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// Row positions run one ahead of address indices, so position 1 maps to the first
				// address.
				JSONObject address = addresses.get(position - 1);
				Intent intent = new Intent();
				intent.putExtra("address_id", JsonUtil.getString(address, "address_id"));
				intent.putExtra("address", JsonUtil.getString(address, "address"));
				intent.putExtra("mobile", JsonUtil.getString(address, "mobile"));
				intent.putExtra("receiver_username", JsonUtil.getString(address, "receiver_username"));
				// Result code 0 has the same value as Activity.RESULT_CANCELED; the chosen address
				// travels in the four extras.
				setResult(0, intent);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the list is asked to refresh each time the activity becomes
		// visible again after being stopped.
		listView.setAutoRefreshing();
		listView.startRefresh();
		listView.updateHeader();
	}

	public static int getPage(SelectAddressActivity target) {
		return target.page;
	}

	public static void setPage(SelectAddressActivity target, int page) {
		target.page = page;
	}

	/**
	 * Returns the live address list for the response listener to fill, not a copy.
	 */
	public static List getAddresses(SelectAddressActivity target) {
		return target.addresses;
	}

	public static AddressListAdapter getAdapter(SelectAddressActivity target) {
		return target.adapter;
	}

	public static XListView getListView(SelectAddressActivity target) {
		return target.listView;
	}


}
