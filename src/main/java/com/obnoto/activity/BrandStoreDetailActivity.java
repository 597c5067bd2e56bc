/*
 * Shows one brand's store page: a header filled from the brand JSON passed in the starting intent,
 * above a paged list of the brand's products loaded for the user's saved city and coordinates.
 * Product requests go through BrandStoreApi with a single BrandStoreCallback built with this
 * activity. The static accessors at the end let other classes reach the list view, data list,
 * adapter and page counter, and trigger dialing. Refresh resets the page to 1, while load-more
 * reuses whatever page value is currently stored. The phone row opens a confirmation dialog, and
 * the contact row opens customer service only for a logged-in user.
 */
package com.obnoto.activity;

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
import com.obnoto.net.network.ui.NetworkImageView;
import com.obnoto.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BrandStoreAdapter;
import unnamed.AreaManager;
import unnamed.BrandStoreApi;
import unnamed.BrandStoreCallback;
import unnamed.CallConfirmDialog;
import unnamed.CallDialogListener;
import unnamed.CustomerServiceHelper;
import unnamed.ImageUtil;
import unnamed.JsonUtil;
import unnamed.LoginChecker;
import unnamed.PrefsUtil;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.ResponseListener;

/**
 * 品牌店铺详情列表页
 */
public class BrandStoreDetailActivity extends BaseActivity implements View.OnClickListener, XListView.RefreshLoadCallback {

	private ImageButton backButton;//返回按钮
	private TextView brandNameTv;
	private TextView viewsTv;
	private NetworkImageView bannerImg;
	private NetworkImageView logoImg;
	private RelativeLayout contactLayout;
	private TextView phoneTv;
	private LinearLayout telLayout;
	private TextView introTv;
	
	private BrandStoreAdapter adapter;
	private XListView listView;
	private String brandId; // 品牌id
	public String storeId; // 区域id
	public String storeFid; //父区域id
	private JSONObject brandJson; // 品牌数据
	/**
	 * Page number sent with each product request; in this class it is set to 1 on create and on
	 * refresh, and otherwise changes only through setPage.
	 */
	private int page;// 页码
	public String longitude; // 经度
	public String latitude; // 纬度
	private String brandDesc; //品牌描述
	public String city;
	private List<JSONObject> dataList = new ArrayList<JSONObject>();
	/**
	 * Built once with this activity, so every product request shares the same callback.
	 */
	private ResponseListener<RequestParams> responseListener = new BrandStoreCallback(this);
	private CallConfirmDialog callDialog;
	private String phone;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_store_detail);

		Intent intent = getIntent();
		if (intent != null) {
			// The extra is expected to hold a JSON object string; if parsing throws, the error is
			// only printed.
			String rawJson = intent.getStringExtra("brandStoreData");
			try {
				brandJson = new JSONObject(rawJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Inflated without a parent so it can be added to the list as a header view further down.
		View headView = View.inflate(this, R.layout.brand_store_detail_head, null);
		brandNameTv = (TextView) headView.findViewById(R.id.brandStoreTv);
		viewsTv = (TextView) headView.findViewById(R.id.brandStoreViews);
		bannerImg = (NetworkImageView) headView.findViewById(R.id.bannerImg);
		logoImg = (NetworkImageView) headView.findViewById(R.id.logoImg);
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
			// Each field is read with the fallback given here, an empty string or 0.
			brandId = JsonUtil.jsonOptString(brandJson, "brand_id", "");
			String brandName = JsonUtil.jsonOptString(brandJson, "brand_name", "");
			String logo = JsonUtil.jsonOptString(brandJson, "logo", "");
			String banner = JsonUtil.jsonOptString(brandJson, "banner", "");
			String viewNum = JsonUtil.jsonOptString(brandJson, "view_num", "");
			JsonUtil.jsonOptString(brandJson, "status", "");
			int bannerWidth = JsonUtil.jsonOptInt(brandJson, "banner_width", 0);
			int bannerHeight = JsonUtil.jsonOptInt(brandJson, "banner_height", 0);
			phone = JsonUtil.jsonOptString(brandJson, "brand_phone", "");  
			brandDesc = JsonUtil.jsonOptString(brandJson, "brand_desc", "");
			introTv.setText(brandDesc);
			// Example: brand_name "A" gives "A店铺" and view_num "12" gives "12人浏览"; an empty
			// fallback leaves only the suffix.
			brandNameTv.setText(brandName + "店铺");
			viewsTv.setText(viewNum + "人浏览");
			bannerImg.setDefaultImageResId(R.drawable.icon_default);
			phoneTv.setText(phone);
			bannerImg.setImageUrl(banner, RequestManager.getInstance().getImageLoader());
			// The banner's height and width from the JSON are passed to size the view; both fall
			// back to 0 when absent.
			ImageUtil.resizeImageView(this,bannerImg,bannerHeight,bannerWidth,1f);
			logoImg.setDefaultImageResId(R.drawable.icon_default);
			logoImg.setImageUrl(logo, RequestManager.getInstance().getImageLoader());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// City falls back to 北京市 when none is saved; the coordinates fall back to empty strings
		// and are sent as they are with each request.
		city = PrefsUtil.getString(this,"city","北京市");
		longitude = PrefsUtil.getString(this,"longitude", "");
		latitude = PrefsUtil.getString(this,"latitude", "");
		// The area found by city name supplies both the parent id and the id sent with product
		// requests; it is looked up once for each field.
		storeFid = AreaManager.getInstance(this).getAreaByName(city).getFid();
		storeId = AreaManager.getInstance(this).getAreaByName(city).getId();
		adapter = new BrandStoreAdapter(this);
		listView.setAdapter(adapter);
		listView.setLoadMoreEnabled(true);
		listView.setCallback(this);
		listView.setIsAutoLoadMore(false);
		listView.addHeaderView(headView);
		page=1;
		loadProducts(page);

	}

	/**
	 * The parameter shadows the field; every caller in this class passes the current field value.
	 */
	private void loadProducts(int page) {
		BrandStoreApi.loadBrandProducts(responseListener,brandId,storeFid,storeId,latitude,longitude,page);
	}

	@Override
	public void onRefresh() {
		page = 1;
		listView.setIsAutoLoadMore(false);
		loadProducts(page);
	}

	@Override
	public void onLoadMore() {
		// Requests the stored page without advancing it here; moving to the next page is left to
		// code that calls setPage.
		listView.setIsAutoLoadMore(false);
		loadProducts(page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			onBackPressed();
			break;
		case R.id.telLayout:
			showCallDialog("确认要拨打商家电话吗?"); 	
			break;
		case R.id.contactLayout:
			 if (LoginChecker.isLogin(this)) {
				 CustomerServiceHelper.openCustomerService(this);
             } else {
                 LoginChecker.goLogin(this, 0);
             }
			break;
		}
	}
    
	/**
	 * An existing dialog is dismissed if visible and dropped before a new one is built, so
	 * repeated taps never stack two dialogs.
	 */
	private void showCallDialog(String msg) {
        if (callDialog != null) {
            if (callDialog.isShowing()) {
                callDialog.dismiss();
            }
            callDialog = null;
        }
        callDialog = new CallConfirmDialog(this,"",msg);
        callDialog.setOnConfirmListener(new CallDialogListener(this));
        callDialog.show();
	}  
	private void dialPhone() {
		// An empty number or the string "0" counts as no usable contact, so a toast is shown
		// instead of calling.
		if (phone.equals("") || phone.equals(null) || phone.equals("0")) {
			Toast.makeText(getApplicationContext(), "抱歉!该商家暂未填写有效联系方式",Toast.LENGTH_SHORT).show();
		}else {
			Intent intent = new Intent();
			// ACTION_CALL places the call directly rather than opening the dialer, and needs the
			// CALL_PHONE permission.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phone));
			startActivity(intent);
		}

	}

	
	/**
	 * Static accessors let classes outside this one read and change this activity's private state.
	 */
	public static XListView getListView(BrandStoreDetailActivity activity) {
		return activity.listView;
	}

	public static List getDataList(BrandStoreDetailActivity activity) {
		return activity.dataList;
	}

	public static BrandStoreAdapter  getAdapter(BrandStoreDetailActivity activity) {
		return activity.adapter;
	}
	
	public static int getPage(BrandStoreDetailActivity activity) {
		return activity.page;
	}

	public static void setPage(BrandStoreDetailActivity activity, int page) {
		activity.page = page;
	}
	/**
	 * Entry point for dialing from outside the class, since dialPhone is private.
	 */
	public static void dialPhoneFor(BrandStoreDetailActivity activity) {
		activity.dialPhone();
		
	}
}
