/*
 * Shows one brand store. A header is filled from JSON passed in the Intent: name, view count,
 * banner, logo, phone and description. Below it is a paged list loaded by
 * ApiRequests.getCenterList, with the brand id, the AreaDao ids of the cached city and the cached
 * coordinates. loadPage tags each request with requestSeq, so only the newest reply reaches
 * listCallback. listCallback clears the list on page 1, appends items, advances pageIndex and
 * switches the footer between load-more and no-more. Pull to refresh restarts at page 1, while
 * load more asks for the current pageIndex. The contact row opens a service chat, or the login
 * screen first; the phone row opens a dialog that dials the service number.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiError;
import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import unnamed.AreaDao;
import unnamed.ChatHelper;
import unnamed.CommonDialog;
import unnamed.ExamCenterAdapter;
import unnamed.JsonUtil;
import unnamed.LoginChecker;
import unnamed.RequestManager;
import unnamed.RequestState;
import unnamed.ResponseCallback;
import unnamed.SpCache;
import unnamed.ViewSizer;

public class BrandStoreDetailActivity extends BaseActivity implements View.OnClickListener,
		XListView.Callback {

	private TextView phoneTv;
	private TextView introTv;
	
	private TextView brandNameTv;
	private TextView viewsTv;
	private NetworkImageView bannerImage;
	private NetworkImageView logoImage;
	private RelativeLayout contactLayout;
	private LinearLayout telLayout;
	
	private XListView listView;
	private ExamCenterAdapter adapter;
	/**
	 * One list that is cleared only on page 1 and otherwise grows; the same object is handed to
	 * the adapter after each reply.
	 */
	private List<JSONObject> storeItems = new ArrayList<JSONObject>();
	private String brandDesc;
	private String brandPhone;
	private String brandId;
	private JSONObject brandStoreJson;

	/**
	 * The next page to request: set to 1 in onCreate and onRefresh, and advanced only when a
	 * non-empty page arrives.
	 */
	private int pageIndex = 0;
	/**
	 * Raised by every loadPage; a reply is used only if the sequence captured for it still equals
	 * this value.
	 */
	private int requestSeq = 0;
	private CommonDialog callDialog ;
	public String city;
	public String cityFid, cityId;
	public String longitude,latitude;
	
	private ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_store_detail);

		Intent intent = getIntent();
		if (intent != null) {
			// 获取设置条目信息的json数据
			String brandStoreData = intent.getStringExtra("brandStoreData");
			try {
				// On invalid JSON the exception is printed and brandStoreJson stays null.
				brandStoreJson = new JSONObject(brandStoreData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		View headView = View.inflate(this, R.layout.brand_store_detail_head,
				null);
		brandNameTv = (TextView) headView.findViewById(R.id.brandStoreTv);
		viewsTv = (TextView) headView.findViewById(R.id.brandStoreViews);
		bannerImage = (NetworkImageView) headView.findViewById(R.id.bannerImg);
		logoImage = (NetworkImageView) headView.findViewById(R.id.logoImg);
		contactLayout = (RelativeLayout) headView.findViewById(R.id.contactLayout);
		phoneTv = (TextView) headView.findViewById(R.id.phoneTv);
		telLayout = (LinearLayout) headView.findViewById(R.id.telLayout);
		introTv = (TextView) headView.findViewById(R.id.brandIntroductionTv);

		telLayout.setOnClickListener(this);
		contactLayout.setOnClickListener(this);
		
		backButton = (ImageButton) findViewById(R.id.action_back);
		backButton.setOnClickListener(this);
		
		listView = (XListView) findViewById(R.id.listView);

		try {
			// brandId must be read here, before the first loadPage, because every list request
			// sends it.
			brandId = JsonUtil.getStringOrDefault(brandStoreJson, "brand_id","");
			String brandName = JsonUtil.getStringOrDefault(brandStoreJson, "brand_name", "");
			String logoUrl = JsonUtil.getStringOrDefault(brandStoreJson, "logo", "");
			String bannerUrl = JsonUtil.getStringOrDefault(brandStoreJson, "banner", "");
			String viewNum = JsonUtil.getStringOrDefault(brandStoreJson, "view_num", "");
			JsonUtil.getStringOrDefault(brandStoreJson, "status", "");
			int bannerWidth = JsonUtil.getIntOrDefault(brandStoreJson, "banner_width", 0);
			int bannerHeight = JsonUtil.getIntOrDefault(brandStoreJson, "banner_height", 0);
			brandPhone = JsonUtil.getStringOrDefault(brandStoreJson, "brand_phone", "");
			brandDesc = JsonUtil.getStringOrDefault(brandStoreJson, "brand_desc", "");
			introTv.setText(brandDesc);
			brandNameTv.setText(brandName + "店铺");
			viewsTv.setText(viewNum + "人浏览");
			bannerImage.setDefaultImageResId(R.drawable.icon_default_10_3);
			phoneTv.setText(brandPhone);
			bannerImage.setImageUrl(bannerUrl, RequestManager.getInstance().getImageLoader());
			ViewSizer.setAspectSizeByScale(this, bannerImage, bannerHeight, bannerWidth, 1.0F);
			logoImage.setDefaultImageResId(R.drawable.icon_default);
			logoImage.setImageUrl(logoUrl,RequestManager.getInstance().getImageLoader());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Uses the cached city and coordinates, falling back to 北京市 and fixed coordinates when
		// nothing is cached.
		city = SpCache.getString(this, "city", "北京市");
		longitude=SpCache.getString(this, "longitude", "116.33934");
		latitude=SpCache.getString(this, "latitude", "40.041951");
		// Both city ids come from looking up the city name in AreaDao, and both are sent with
		// every list request.
		cityFid = AreaDao.getInstance(this).getAreaByName(city).getFid();
		cityId = AreaDao.getInstance(this).getAreaByName(city).getId();

		adapter = new ExamCenterAdapter(this);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setCallback(this);
		// Auto load stays off until the first non-empty page turns it and pull-load on in
		// listCallback.
		listView.setIsAutoLoadMore(false);
		listView.addHeaderView(headView);

		// Pages count from 1, which is also the value that makes listCallback clear the list.
		this.pageIndex = 1;
		loadPage(pageIndex);
	}

	private ResponseCallback<ApiRequest2> listCallback = new ResponseCallback<ApiRequest2>() {

		@Override
		public boolean onResult(RequestState requestState,
				ApiRequest2 apiRequest2) {
			if (requestState == RequestState.FINISH) {
				if (apiRequest2.error.isSuccess() && null != apiRequest2.data) {
					JSONArray proArr;
					try {
						proArr = JsonUtil.getJSONArray(apiRequest2.data, "list");
					
						// A first page (the start or a pull to refresh) replaces the list
						if (pageIndex == 1) {
							storeItems.clear();
						}
						// 更新item列表,添加
						if (null != proArr && proArr.length()>0) {
							for (int i = 0; i < proArr.length(); i++) {
								storeItems.add(proArr.getJSONObject(i));
							}
							listView.invalidate();
							listView.setPullLoadEnable(true);
							listView.setIsAutoLoadMore(true);
							listView.stopRefresh();
							listView.stopLoadMore();
							// Example: page 1 returns 10 items, so pageIndex becomes 2 and the
							// next onLoadMore asks for page 2. An empty page leaves pageIndex
							// unchanged.
							pageIndex++;
						} else {
							listView.stopRefresh();
							listView.stopLoadMore();
							// Existing items stay; after a refresh that returned nothing, the list
							// was already cleared and is shown empty.
							listView.footerView.setState(XListView.Footer.STATE_NO_MORE);// 没有更多项目
						}
						adapter.setItems(storeItems);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else {
					// On an error or null data only the refresh and load-more indicators stop;
					// items and pageIndex are untouched.
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
			return false;
		}
	};

	private void loadPage(int pageIndex) {
		// Example: page 3 is loading with seq 3 when a refresh raises requestSeq to 4. The late
		// page-3 reply is then dropped rather than appended to the refreshed list.
		final int seq = ++requestSeq;
		// The pageIndex parameter shadows the field; the value passed in is the page requested.
		ApiRequests.getCenterList(new ResponseCallback<ApiRequest2>() {

			@Override
			public boolean onResult(RequestState requestState, ApiRequest2 apiRequest2) {
				// Responses to requests superseded by a newer one are ignored.
				if (seq != requestSeq) {
					return false;
				}
				return listCallback.onResult(requestState, apiRequest2);
			}
		}, brandId, cityFid,cityId, latitude, longitude, pageIndex);
	}

	@Override
	public void onRefresh() {
		this.pageIndex = 1;
		// Auto load stays off while the refresh runs; listCallback turns it back on after a
		// non-empty page.
		listView.setIsAutoLoadMore(false);
		loadPage(pageIndex);
	}

	@Override
	public void onLoadMore() {
		// Requests the current pageIndex, which listCallback has already advanced past the last
		// non-empty page.
		listView.setIsAutoLoadMore(false);
		loadPage(pageIndex);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_back:
			onBackPressed();
			break;
		case R.id.contactLayout:
			// A logged-out user is sent to the login screen with request code 0 instead of the
			// chat.
			if (LoginChecker.isLoggedIn(this)) {
				ChatHelper.startServiceConversation(BrandStoreDetailActivity.this);
			} else {
				LoginChecker.startLoginActivity(this, 0);
			}
			break;
		case R.id.telLayout:
			showCallDialog();
			break;
		default:
			break;
		}
	}
	// 点击电话时,展现的对话框
		private void showCallDialog() {
			// Any earlier dialog is dismissed and dropped, so each tap builds a fresh one.
			if (callDialog != null) {
				if (callDialog.isShowing()) {
					callDialog.dismiss();
				}
				callDialog = null;
			}
			// The dialog dials the service number from resources, not the brand's own phone.
			final String serviceTel = getResources().getString(R.string.service_tel);
			callDialog = new CommonDialog(BrandStoreDetailActivity.this, "", "拨打: " + serviceTel);
			callDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {

				@Override
				public void onButtonClick(int button_id) {
					// Only button id 1 dials; other button ids do nothing in this listener.
					if (1 == button_id) {
						// 拨打电话
						LoginChecker.dialPhone(BrandStoreDetailActivity.this, serviceTel);
					}
				}
			});
			callDialog.show();
		}
	
		private void callBrand() {
			// Empty or "0" phone values show a toast instead of placing a call.
			if (brandPhone.equals("") || brandPhone.equals(null) || brandPhone.equals("0")) {
			    	Toast.makeText(getApplicationContext(), "抱歉!该商家暂未填写有效联系方式", Toast.LENGTH_SHORT).show();
			} else {
			    	Intent intent = new Intent();
			    	// ACTION_CALL places the call directly without the dialer screen, which
			    	// Android allows only with the CALL_PHONE permission.
			    	intent.setAction(Intent.ACTION_CALL);
			    	intent.setData(Uri.parse("tel:" + brandPhone));
			    	startActivity(intent);
			}
		}
}
