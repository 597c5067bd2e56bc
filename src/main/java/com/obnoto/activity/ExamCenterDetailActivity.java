/*
 * Shows one exam center and a preview of its checkup packages. onCreate reads the center id and
 * starts the detail request. onResponse, the activity's own ResponseListener callback, parses the
 * "data" object with Gson into detailBean and fills the list header. Only after that does it
 * request packages for the center's brand, whose results the separate setmealListener handles.
 * fillLookItems draws at most three packages into the footer. The phone and address taps depend on
 * detailBean, and their listeners are attached only once it is set.
 */
package com.obnoto.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlevio.app.R;
import com.obnoto.bean.ExamCenterDetailBean;
import com.obnoto.bean.ExamCenterDetailBean.Pic;
import com.obnoto.location.MapActivity;
import com.obnoto.net.network.ui.NetworkImageView;
import com.obnoto.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.AreaManager;
import unnamed.BrandStoreApi;
import unnamed.CallConfirmDialog;
import unnamed.CallConfirmListener;
import unnamed.ImageUtil;
import unnamed.JsonUtil;
import unnamed.PriceFormatter;
import unnamed.PrefsUtil;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;
import unnamed.ResultState;
import unnamed.SetmealItemClickListener;
import unnamed.SetmealResponseListener;

/**
 * 体检中心详情界面
 * 
 */
public class ExamCenterDetailActivity extends BaseActivity implements
		View.OnClickListener, ResponseListener<RequestParams> {
	
	private String examCenterId;
	private ExamCenterDetailBean detailBean;
	private CallConfirmDialog dialog;
	private View headerView;
	private View footerView;
	private TextView brandNameView;
	private TextView environmentView;
	private TextView descView;
	private TextView addressView;
	private TextView phoneView;
	private SwipeMenuListView listView;
	private LinearLayout lookContainer;
	/**
	 * Holds the package JSON objects; the static getSetmeals exposes this list so the package
	 * listener can fill it.
	 */
	private List<JSONObject> setmeals = new ArrayList<JSONObject>();
	private ResponseListener<RequestParams> setmealListener = new SetmealResponseListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_center_detail);
		examCenterId = getIntent().getStringExtra("exam_center_id");
		initViews();
		requestDetail();
	}
	
	public static List getSetmeals(ExamCenterDetailActivity activity){
		return activity.setmeals;
	}
	
	private void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(this);
		// Header and footer are inflated without a parent and only added to the list in
		// showDetail, once data exists.
		headerView = View.inflate(this, R.layout.item_examcenter_header, null);
		footerView = View.inflate(this, R.layout.item_examcenter_footer, null);
		brandNameView = (TextView) headerView.findViewById(R.id.brand_name_tv);
		environmentView = (TextView) headerView.findViewById(R.id.environment_tv);
		listView = (SwipeMenuListView) findViewById(R.id.listView);
		descView = (TextView) headerView.findViewById(R.id.desc_tv);
		addressView = (TextView) headerView.findViewById(R.id.address_tv);
		phoneView = (TextView) headerView.findViewById(R.id.center_phone_tv);
		lookContainer = (LinearLayout) footerView.findViewById(R.id.addLookLayout);
	}
	
	private void requestDetail() {
		BrandStoreApi.fetchDetail(this, examCenterId);
	}
	
	private void requestSetmeals(String brandId){
		// Falls back to a fixed default city name when none is stored, then looks the city up to
		// get both ids.
		String city = PrefsUtil.getString(this, "city","北京市");
		// The found city's getFid is used as the province id and its getId as the city id.
		// findCity must return non-null for the stored name.
		String provinceId = AreaManager.getInstance(this).findCity(city).getFid();
		String cityId = AreaManager.getInstance(this).findCity(city).getId();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "setmeal");
		params.put("m", "setmeal_list");
		params.put("province_id", provinceId);
		params.put("city_id", cityId);
		params.put("brand_id", brandId);

		RequestParams requestParams = new RequestParams(params);

		RequestTask requestTask = new RequestTask(
				setmealListener, requestParams);
		RequestManager.getInstance().execute(requestTask);
	}
	
	
	private void showDetail(){
		// Brand and center names are joined with no separator.
		brandNameView.setText(detailBean.brand_name+detailBean.center_name);
		descView.setText(detailBean.bus_route);
		addressView.setText(detailBean.address);
		// Click listeners for address and phone are attached here rather than in initViews, so
		// neither can fire before detailBean is set.
		addressView.setOnClickListener(this);
		phoneView.setText(detailBean.center_phone);
		phoneView.setOnClickListener(this);
		// The environment label is hidden when there are no pictures, but the adapter is still set
		// and then reports a count of 0.
		if (detailBean.pic == null || detailBean.pic.size()< 1) {
			environmentView.setVisibility(View.GONE);
		}
		PicAdapter picAdapter = new PicAdapter(detailBean.pic, this);
		// Header and footer are added before setAdapter, which is the order the list widget
		// expects them in.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		listView.setAdapter(picAdapter);
		picAdapter.notifyDataSetChanged();
	}
	
	public static void callCenter(ExamCenterDetailActivity activity){
		activity.startCallIntent();
	}
	
	private void showCallDialog(String mobile) {
		// Any previous dialog is dismissed and dropped first, so only one confirmation is shown at
		// a time.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}

		// The title is empty and the confirmation prompt text is passed in the mobile slot.
		dialog = new CallConfirmDialog(this, "", mobile);
		dialog.setConfirmListener(new CallConfirmListener(this));
		dialog.show();
	}


	/**
	 * 请求成功后回调此方法,填写页面
	 */
	@Override
	public boolean onResponse(ResultState state, RequestParams response) {
		// Only a FINISH state with a successful API response and non-null JSON fills the page; any
		// other state is ignored.
		if (ResultState.FINISH == state) {
			ApiResponse apiResponse = (ApiResponse) response.response;
			if (apiResponse.isSuccess() && response.json!=null) {
				try {
					JSONObject dataObject = response.json.getJSONObject("data");
					Gson gson = new Gson();
					detailBean = gson.fromJson(dataObject.toString(), ExamCenterDetailBean.class);
					showDetail();
					// Package loading is chained here because the brand id only exists after the
					// detail has been parsed.
					requestSetmeals(detailBean.brand_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	private void startCallIntent() {
		// The phone value must be non-null and non-blank after trimming. For example, " 010 "
		// becomes the URI "tel:010".
		if (detailBean != null && detailBean.center_phone != null && !TextUtils.isEmpty(detailBean.center_phone.toString().trim())) {
			Intent intent = new Intent();
			// ACTION_CALL places the call directly, without the dialer confirming, and needs the
			// call-phone permission.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + detailBean.center_phone.toString().trim()));
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.center_phone_tv:
			// A tap on the phone goes through the confirmation dialog instead of calling directly.
			showCallDialog("确认要拨打商家电话吗?");
			break;
		case R.id.address_tv:
			// Missing or non-numeric latitude and longitude open no map.
			if (detailBean.latitude != null && detailBean.longitude != null) {
				try {
					MapActivity.launch(this, detailBean.center_name, Double.parseDouble(detailBean.latitude), Double.parseDouble(detailBean.longitude));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	
	public void fillLookItems(){
		// len becomes the smaller of the list size and 3. For example, 5 packages give 3, 2 give
		// 2, and an empty list gives 0.
		int len = 0;
		if(setmeals.size()>0){
			len = setmeals.size();
			if(setmeals.size()>3){
				len = 3;
			}
		}
		// The container is emptied first, so calling this again replaces the previous items
		// instead of adding to them.
		if(lookContainer.getChildCount()>0){
			lookContainer.removeAllViews();
		}
		for(int i=0;i<len;i++){
			View view = View.inflate(this, R.layout.look_item, null);
			NetworkImageView ivPhoto = ((NetworkImageView)view.findViewById(R.id.adImgId));
			TextView tvName = (TextView)view.findViewById(R.id.checkupDetail);
			TextView tvNPrice = (TextView)view.findViewById(R.id.nowPriceId);
			TextView tvOPrice = (TextView)view.findViewById(R.id.originalPriceId);
			JSONObject item = setmeals.get(i);
			view.setOnClickListener(new SetmealItemClickListener(this, item));
			// A JSONException skips the rest of that item, and it is not added if the exception
			// comes before addView.
			try {
				String name = JsonUtil.getString(item, "setmeal_name");
				String url = JsonUtil.getString(item, "cover_pic");
				String width = JsonUtil.getString(item, "cover_pic_width");
				String height = JsonUtil.getString(item, "cover_pic_height");
				ivPhoto.setDefaultImageResId(R.drawable.icon_default);
				ivPhoto.setImageUrl(url, RequestManager.getInstance().getImageLoader());
				tvName.setText(name);
				String originalPrice = JsonUtil.getString(item, "setmeal_original_price");
				String nowPrice = JsonUtil.getString(item, "setmeal_price");
				originalPrice = PriceFormatter.format(originalPrice);
				nowPrice = PriceFormatter.format(nowPrice);
				tvOPrice.setText(originalPrice);
				// The original price is struck through to set it apart from the current price.
				tvOPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				tvOPrice.getPaint().setAntiAlias(true);
				tvNPrice.setText(nowPrice);
				lookContainer.addView(view);
				ImageUtil.fitImage(this, ivPhoto);
				// The view just added is laid out directly, not looked up by index.
				LinearLayout localLinearLayout = (LinearLayout)view;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Items get ids 0 to len-1 by their position.
				localLinearLayout.setId(i);
				if(i>0){
					// Every item except the first gets a 5 dp left gap.
					lp.leftMargin = PriceFormatter.dpToPx(this, 5.0F);
				}
				localLinearLayout.setLayoutParams(lp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public class PicAdapter extends BaseAdapter{
		private List<Pic> pics;
		private Context context;

		public PicAdapter(List<Pic> pics, Context context) {
			super();
			this.pics = pics;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null picture list counts as empty rather than failing.
			return pics!=null?pics.size():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = View.inflate(ExamCenterDetailActivity.this, R.layout.item_exam_detail_pic, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (NetworkImageView) convertView.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Pic pic = pics.get(position);
			viewHolder.image.setDefaultImageResId(R.drawable.icon_default_16_10);
			viewHolder.image.setImageUrl(pic.url, RequestManager.getInstance().getImageLoader());
			// The picture's stored width and height are passed along with the view for sizing.
			ImageUtil.load(context, viewHolder.image, pic.width, pic.height);
			return convertView;
		}
		
		public class ViewHolder{
			public NetworkImageView image;
		}
	}
}
