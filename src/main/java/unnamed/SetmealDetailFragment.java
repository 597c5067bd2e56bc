/*
 * Shows a health-checkup package's detail page inside ProductDetailActivity: banner, prices,
 * brand, suitable people, areas and items, coupon chips, up to two comments and up to three
 * related packages. Nothing is filled until the host activity sends message 1 to the handler
 * registered in onAttach. The handler then reads the activity's productDetail, binds it, builds
 * the coupon chips and starts a chain of requests. When the comment request finishes it starts the
 * package-list request, whose completion hides the activity's loading indicator, records a
 * footmark for logged-in users and renders the related items. The product id and brand id saved
 * during binding feed those later requests, so binding must run first; a toolbar popup with
 * footmark, search, home and share entries slides in and out with animations.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BrandStoreActivity;
import com.zenlevio.app.haima.activity.CommonActivity;
import com.zenlevio.app.haima.activity.FootmarkActivity;
import com.zenlevio.app.haima.activity.MainActivity;
import com.zenlevio.app.haima.activity.ProductDetailActivity;
import com.zenlevio.app.haima.activity.SearchProductActivity;
import com.zenlevio.app.haima.bean.ProductBean;
import com.zenlevio.app.haima.bean.ProductBean.City_info;
import com.zenlevio.app.haima.bean.ProductBean.CouponBean;
import com.zenlevio.app.haima.bean.ProductBean.Project_info;
import com.zenlevio.app.haima.bean.ProductBean.Suit_info;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back button, brand row, tool button and more-comments link,
 * which onCreateView registers with this instance and onClick tells apart by view id.
 */
@SuppressLint("NewApi")
public class SetmealDetailFragment extends Fragment implements OnClickListener{
	private View rootView;
	private NetworkImageView adImage;
	private TextView healthDepictView;
	private TextView originalPriceView;
	private TextView nowPriceView;
	private LinearLayout couponLayout;
	private TextView brandNameView;
	
	private TextView suitPersonView;
	private TextView checkupItemView;
	private TextView suitAreaView;
	private LinearLayout lookLayout;
	private LinearLayout noDataLayout;
	private TextView moreView;
	
	private LinearLayout commentLayout;
	private TextView suitSexView;
	private TextView noCouponView;
	
	private ImageButton toolButton;
	private RelativeLayout topTabLayout;
	
	/**
	 * Host activity cast in onAttach; the cast throws ClassCastException for any other host, so
	 * this fragment works only inside ProductDetailActivity.
	 */
	private ProductDetailActivity detailActivity;
	/**
	 * Most recent popup built by the tool button; each tap replaces it with a new instance.
	 */
	public ToolPopupWindow toolPopup;
	private RelativeLayout backBgLayout;
	/**
	 * City name read from the preferences cache, falling back to a fixed default. onCreateView
	 * resolves it to an area id and that area's parent id, which are sent as city_id and
	 * province_id when loading related packages.
	 */
	public String cityName;
	public String cityId = "";
	public String provinceId = "";
	private TextView saleNumView;
	/**
	 * Set from the bound product; used by the related-package query and by the brand store intent.
	 */
	private String brandId="";
	/**
	 * Empty until bindProductData runs; the comment query, the footmark request and the
	 * more-comments link all send this value.
	 */
	private String productId = "";
	private ImageButton backButton;
	private LinearLayout toolLayout;
	private TextView brandTextView;
	private NetworkImageView logoImage;
	private LinearLayout brandLayout;
	private String brandName = "";
	private String genderId ="";
	private TextView setmealDescView;
	/**
	 * Receives the host's signal that product detail has loaded; message 1 is the only case
	 * handled. A null productDetail leaves the page unbound and starts no requests.
	 */
	public  Handler  handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				productBean = ((ProductDetailActivity) getActivity()).productDetail;
				if (productBean !=null) {
					// Binding comes first because it sets productId and brandId, which
					// loadComments and the later package request read.
					bindProductData();
					bindCoupons();
					loadComments();
				}
				break;
			}
		};
	};
	/**
	 * Null until the handler's first message arrives; the share action checks it before use.
	 */
	private ProductBean productBean;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.health_combo, null);
		brandLayout = (LinearLayout) rootView.findViewById(R.id.brandLayout);
		logoImage = (NetworkImageView) rootView.findViewById(R.id.logoImg);
		brandTextView = (TextView) rootView.findViewById(R.id.brandTv);
		brandLayout.setOnClickListener(this);
		toolButton = (ImageButton) rootView.findViewById(R.id.detailToolIb);
		toolButton.setOnClickListener(this);
		topTabLayout = (RelativeLayout) rootView.findViewById(R.id.topTabLayout);
		backBgLayout = (RelativeLayout) rootView.findViewById(R.id.backBgLayout);
		adImage = (NetworkImageView) rootView.findViewById(R.id.adImgId);
		healthDepictView = (TextView) rootView.findViewById(R.id.healthDepictId);
		originalPriceView = (TextView) rootView.findViewById(R.id.originalPriceId);
		nowPriceView = (TextView) rootView.findViewById(R.id.nowPriceId);
		saleNumView = (TextView) rootView.findViewById(R.id.sale_num_tv);
		couponLayout = (LinearLayout) rootView.findViewById(R.id.couponLayout);
		brandNameView = (TextView) rootView.findViewById(R.id.brandNameTv);
		suitPersonView = (TextView) rootView.findViewById(R.id.suitPersonTv);
		checkupItemView = (TextView) rootView.findViewById(R.id.checkupItemTv);
		suitAreaView = (TextView) rootView.findViewById(R.id.suitAreaTv);
		lookLayout = (LinearLayout) rootView.findViewById(R.id.addLookLayout);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.noDataId);
		moreView = (TextView) rootView.findViewById(R.id.moreTv);
		moreView.setOnClickListener(this);
		// Stays hidden until the comment request returns at least one comment.
		moreView.setVisibility(View.GONE);
		backButton = (ImageButton) rootView.findViewById(R.id.action_back);
		suitSexView = (TextView) rootView.findViewById(R.id.suitSexTv);
		noCouponView = (TextView) rootView.findViewById(R.id.noCouponTV);
		setmealDescView = (TextView)rootView.findViewById(R.id.setmeal_desc_tv);
		backButton.setOnClickListener(this);
		commentLayout = (LinearLayout) rootView.findViewById(R.id.addCommonLayout);
		// Both ids come from looking up the cached city by name, not from the product's own
		// cities.
		cityName = SpCache.getString(getActivity(), "city", "北京市");
		provinceId = AreaDao.getInstance(getActivity()).getAreaByName(cityName).getFid();
		cityId = AreaDao.getInstance(getActivity()).getAreaByName(cityName).getId();
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		detailActivity = (ProductDetailActivity) activity;
		// Registering here hands the handler to the activity so it can post the ready message; the
		// handler's binding code touches views that onCreateView creates.
		detailActivity.setHandler(handler);
	}
	
	/**
	 * Each load (the detail reloads on every start) replaces the comments. showComments always
	 * renders the first entries of this list.
	 */
	private List<JSONObject> commentList = new ArrayList<JSONObject>();
	/**
	 * Handles the product-comment response. On FINISH it first starts the related-package request
	 * whatever the outcome, so that list and the loading dismissal follow even when comments fail.
	 * A non-empty list array in request.data shows the comment area and the more link; an empty or
	 * missing one shows the no-data view instead.
	 */
	private ResponseCallback<ApiRequest2> commentCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 request) {
			if (RequestState.FINISH == state) {
				loadSetmealList();
				ApiError error = request.error;
				if (error.isSuccess() && request.response != null) {
					try {
						JSONArray commentArray = JsonUtil.getJSONArray(request.data, "list");
						// Cleared only on a successful response, so a failed request keeps
						// whatever comments were rendered before.
						commentList.clear();
						if ( commentArray!= null && commentArray.length() > 0) {
							commentLayout.setVisibility(View.VISIBLE);
							moreView.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);
							for(int i =0 ;i< commentArray.length(); i++) {
								commentList.add(commentArray.getJSONObject(i));
							}
							showComments();
						} else {
							commentLayout.setVisibility(View.GONE);
							moreView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}
	};
	/**
	 * Formats add_time as a calendar date in the device's default time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Queries comments for productId, so it must run after bindProductData; the reply arrives in
	 * commentCallback.
	 */
	private void loadComments() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "products");
		params.put("m", "get_product_comment");
		params.put("product_id", productId);
		ApiRequest2 apiRequest = new ApiRequest2(params);
		RequestManager.getInstance().addToRequestQueue(new RequestTask(commentCallback, apiRequest));
	}
	/**
	 * Rebuilds the comment area from the first entries of commentList, at most two. With five
	 * comments the limit is 2 and two rows are inflated; with one comment the limit is 1.
	 */
	private void showComments() {
		View view = null;
		if (commentList.size() > 0) {
			int size = commentList.size();
			int limit =(size > 2) ? 2: size;
			if (commentLayout.getChildCount() > 0) {
				commentLayout.removeAllViews();
			}
			for (int i = 0; i < limit; i++) {
				JSONObject commentItem = commentList.get(i);
				view = View.inflate(getActivity(), R.layout.common_item, null);
				TextView content = (TextView) view.findViewById(R.id.content);
				LinearLayout imgLayout = (LinearLayout) view.findViewById(R.id.addImg);
				TextView  user = (TextView) view.findViewById(R.id.userName);
				TextView date = (TextView) view.findViewById(R.id.commonDate);
				View divider = view.findViewById(R.id.divider);
				// Only the first row keeps its divider.
				if (i > 0) {
					divider.setVisibility(View.GONE);
				}
				try {
					String contentStr= JsonUtil.getString(commentItem, "content");
					String time = JsonUtil.getString(commentItem, "add_time");
					String username = JsonUtil.getString(commentItem, "username");
					// add_time is parsed as whole seconds and multiplied by 1000 because Date
					// takes milliseconds; for example, 60 becomes 60000 ms, one minute past the
					// epoch.
					String time_temp = dateFormat.format(new Date(Long.parseLong(time)*1000));
					content.setText(contentStr);
					user.setText(username);
					date.setText(time_temp);
					JSONArray picArr =  JsonUtil.getJSONArray(commentItem, "comment_pic");
					if (picArr != null) {
						for (int j = 0; j < picArr.length(); j++) {
							// Each picture gets a 10 dp left margin, the default icon while
							// loading, and a size that ViewSizer works out from the server's
							// height and width, passed height first.
							int width = JsonUtil.getInt(picArr.getJSONObject(j), "width");
							int height = JsonUtil.getInt(picArr.getJSONObject(j), "height");
							String picUrl = JsonUtil.getString(picArr.getJSONObject(j), "url");
							LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							params.leftMargin = CommonUtil.dpToPx(getActivity(), 10);
							NetworkImageView imageView = new NetworkImageView(getActivity());
							imageView.setScaleType(ScaleType.FIT_XY);
							imageView.setDefaultImageResId(R.drawable.icon_default);
							imageView.setImageUrl(picUrl, RequestManager.getInstance().getImageLoader());
							imageView.setLayoutParams(params);
							ViewSizer.setGridItemSize(getActivity(), imageView, height, width);
							imgLayout.addView(imageView);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				commentLayout.addView(view);
			}
		}
	}
	/**
	 * Asks for packages filtered by the cached province and city and by brandId, which
	 * bindProductData sets. It is called from commentCallback, so it runs only after the comment
	 * request finishes.
	 */
	private void loadSetmealList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "setmeal");
		params.put("m", "setmeal_list");
		params.put("province_id", provinceId);
		params.put("city_id", cityId);
		params.put("brand_id", brandId);
		ApiRequest2 request = new ApiRequest2(params);
		RequestManager.getInstance().addToRequestQueue(new RequestTask(setmealCallback, request));
	}
	private List<JSONObject> lookList = new ArrayList<JSONObject>();
	/**
	 * Handles the package list. The getActivity check returns early when the fragment is detached,
	 * because the following lines cast and use the host. It dismisses the loading indicator,
	 * records the footmark and copies the data array into lookList before rendering.
	 */
	private ResponseCallback<ApiRequest2> setmealCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 request) {
			if (state == RequestState.FINISH) {
				if (getActivity() == null) {
					return false;
				}
				((ProductDetailActivity)getActivity()).dismissLoading();
				recordFootmark();
				ApiError error = request.error;
				if (error.isSuccess() && request.response != null) {
					try {
						JSONArray data = JsonUtil.getJSONArray(request.response, "data");
						lookList.clear();
						for (int i = 0; i< data.length(); i++) {
							lookList.add(data.getJSONObject(i));
						}
						showLookItems();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}
	};
	
	private ResponseCallback<ApiRequest2> recordCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 request) {
			if (RequestState.FINISH == state) {
				ApiError error = request.error;
				if (error.isSuccess()) {
					
				}
			}
			return false;
		}
	};
	
	/**
	 * Sends a footmark for productId only when a non-empty authcode is cached, so guests never
	 * trigger this request.
	 */
	private void recordFootmark() {
		String authCode = SpCache.getString(getActivity(), "authcode", "");
		if (!TextUtils.isEmpty(authCode)) {
			AddTrackRequest footmarkRequest = new AddTrackRequest(recordCallback, authCode, productId);
			RequestManager.getInstance().addToRequestQueue(footmarkRequest);
		}
	}
	
	/**
	 * Rebuilds the related-package row with at most three items: eight packages give three views
	 * and an empty list gives none. The row is cleared in every case, so stale items disappear.
	 */
	public void showLookItems(){
		View inflate = null;
		int size = 0;
		if (lookList.size() > 0) {
			size = lookList.size();
			int limit = (size > 3) ? 3: size;
			size = limit;
		}
		if (lookLayout.getChildCount() > 0) {
			lookLayout.removeAllViews();
		}
		for (int i = 0; i < size; i++) {
			inflate = View.inflate(getActivity(), R.layout.look_item, null);
			NetworkImageView itemImg = (NetworkImageView) inflate.findViewById(R.id.adImgId);
			TextView healthDepict = (TextView) inflate.findViewById(R.id.checkupDetail);
			TextView alePrice = (TextView) inflate.findViewById(R.id.nowPriceId);
			TextView originPrice = (TextView) inflate.findViewById(R.id.originalPriceId);
			final JSONObject lookItem = lookList.get(i);
			// Tapping an item opens a new ProductDetailActivity for that package's product_id,
			// stacked on top of this one.
			inflate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						String productId = JsonUtil.getString(lookItem,"product_id");
						Intent intent = new Intent(getActivity(),ProductDetailActivity.class);
						intent.putExtra("product_id", productId);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			try {
				String setmealName = JsonUtil.getString(lookItem, "setmeal_name");
				String coverPic = JsonUtil.getString(lookItem, "cover_pic");
				JsonUtil.getString(lookItem, "cover_pic_width");
				JsonUtil.getString(lookItem, "cover_pic_height");
				itemImg.setDefaultImageResId(R.drawable.icon_default);
				itemImg.setImageUrl(coverPic, RequestManager.getInstance().getImageLoader());
				healthDepict.setText(setmealName);
				String originPriceStr = JsonUtil.getString(lookItem, "setmeal_original_price");
				String nowPrice = JsonUtil.getString(lookItem, "setmeal_price");
				String originPriceValue = CommonUtil.formatPriceWithSymbol(originPriceStr);
				String nowPriceValue = CommonUtil.formatPriceWithSymbol(nowPrice);
				originPrice.setText(originPriceValue);
				// setFlags replaces every paint flag with strike-through alone, so anti-aliasing
				// is turned back on afterwards.
				TextPaint tp = originPrice.getPaint(); 
				tp.setFlags(Paint. STRIKE_THRU_TEXT_FLAG );
				tp.setAntiAlias(true);
				alePrice.setText(nowPriceValue);
				lookLayout.addView(inflate);
				ViewSizer.setThirdWidthFixedHeight(getActivity(), itemImg);
			    // Gives items after the first a 5 dp left margin to space out the row, and sets
			    // each item's id to its index.
			    LinearLayout item = (LinearLayout) lookLayout.getChildAt(i);
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				item.setId(i);
				if (i>0) {
					params.leftMargin = CommonUtil.dpToPx(getActivity(), 5);
				}
				item.setLayoutParams(params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies the product bean into the views and stores brandName, genderId, brandId and productId
	 * in fields for later requests and clicks. The banner is sized from the server's cover height
	 * and width.
	 */
	private void bindProductData() {
		String adImgUrl = productBean.cover_pic;
		int adWidth = productBean.cover_pic_width;
		int adHeight = productBean.cover_pic_height;
		String logoUrl = productBean.brand_logo;
		String saleNum =  productBean.sale_num;
		brandName = productBean.brand_name;
		genderId = productBean.gender_id;
		brandId = productBean.brand_id;
		adImage.setDefaultImageResId(R.drawable.icon_default_16_10);
		adImage.setImageUrl(adImgUrl, RequestManager.getInstance().getImageLoader());
		ViewSizer.setAspectSizeByScale(getActivity(), adImage,adHeight,adWidth, 1);
		productId =productBean.product_id;
		String setmealDes =productBean.setmeal_desc;
		// The description view is made visible only when there is text; otherwise its layout
		// visibility is left as it is.
		if (!TextUtils.isEmpty(setmealDes)) {
			setmealDescView.setVisibility(View.VISIBLE);
			setmealDescView.setText(setmealDes);
		}
		String setmealName = productBean.setmeal_name;
		String originPrice = productBean.setmeal_original_price;
		String nowPrice = productBean.setmeal_price;
		List<City_info> cityList = productBean.city_info;
		String areaStr ="";
		String areaName = "";
		// Area names are joined with '、' for the suitable-area line, so cities A and B give 'A、B';
		// areaName builds the same list with two-space separators.
		if (cityList != null) {
			for(int i= 0 ; i< cityList.size(); i++) {
				areaName = areaName+((i>0)?"  ":"")+cityList.get(i).city_name;
				areaStr = areaStr + ((i>0)?"、":"")+ cityList.get(i).city_name;
			}
		}
		List<Suit_info> suitList =productBean.suit_info;
		String suitpeople ="";
		// Suitable groups and project names are joined with two spaces, so X and Y give 'X  Y'; a
		// single entry has no separator.
		for (int i = 0; i< suitList.size(); i++) {
			suitpeople = suitpeople +((i>0)?"  ":"")+suitList.get(i).suit_name;
		}
		List<Project_info> itemList = productBean.project_info;
		String productItem = "";
		for (int i = 0; i< itemList.size(); i++) {
			productItem = productItem + ((i> 0)?"  ":"")+ itemList.get(i).project_name;
		}
		healthDepictView.setText(setmealName);
		String originPriceStr = CommonUtil.formatPriceWithSymbol(originPrice);
		originalPriceView.setText(originPriceStr);
		TextPaint tp = originalPriceView.getPaint(); 
		tp.setFlags(Paint. STRIKE_THRU_TEXT_FLAG );
		tp.setAntiAlias(true);
		String nowPriceStr = CommonUtil.formatPriceWithSymbol(nowPrice);
		nowPriceView.setText(nowPriceStr);
		brandNameView.setText(this.getString(R.string.brand_name_str, brandName));
		brandTextView.setText(brandName);
		logoImage.setDefaultImageResId(R.drawable.icon_default);
		logoImage.setImageUrl(logoUrl, RequestManager.getInstance().getImageLoader());
		// Each of the three gender codes picks a fixed label in an orange font; any other code
		// leaves the view's existing text.
		if(genderId.equals("2")){
			suitSexView.setText(Html.fromHtml("<font>适用性别: </font>"+"<font color=\"#ea7e24\">[仅供女性适用]</font>"));
		}else if(genderId.equals("1")){
			suitSexView.setText(Html.fromHtml("<font>适用性别: </font>"+"<font color=\"#ea7e24\">[仅供男性适用]</font>"));
		}else if(genderId.equals("99")){
			suitSexView.setText(Html.fromHtml("<font>适用性别: </font>"+"<font color=\"#ea7e24\">[男女不限]</font>"));
		}
		suitPersonView.setText(this.getString(R.string.suit_people_str, suitpeople));
		suitAreaView.setText(this.getString(R.string.suit_area_str, areaStr));
		checkupItemView.setText(this.getString(R.string.checkup_item_str, productItem));
		// The sale count is shown as received, without formatting.
		saleNumView.setText("已售:"+saleNum);
		
	}
	private List<JSONObject> couponList = new ArrayList<JSONObject>();
	private CouponDialog couponDialog;
	
	/**
	 * Builds up to three coupon chips from productBean.coupon_list, or shows the no-coupon message
	 * when the list is empty. Six coupons give three chips, but tapping any chip opens a dialog
	 * that holds all six.
	 */
	private void bindCoupons() {
		final List<CouponBean> coupons = productBean.coupon_list;
		if (coupons.size() > 0) {
			if (couponLayout.getChildCount() > 0) {
				couponLayout.removeAllViews();
			}
			couponLayout.removeAllViews();
			noCouponView.setVisibility(View.GONE);
			couponLayout.setVisibility(View.VISIBLE);
			couponList.clear();
			int size = coupons.size();
			int limit = (size> 3) ?3:size;
			for (int i = 0; i< limit; i++) {
				LinearLayout addItem = new LinearLayout(getActivity());
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.gravity = android.view.Gravity.CENTER;
				// Chip ids are their index, and a 5 dp left margin separates each chip after the
				// first.
				addItem.setId(i);
				addItem.setGravity(android.view.Gravity.CENTER);
				if (i>0) {
					params.leftMargin = CommonUtil.dpToPx(getActivity(), 5);
				}
				addItem.setLayoutParams(params);
				TextView content = new TextView(getActivity());
				LinearLayout.LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				contentParams.gravity = android.view.Gravity.CENTER;
				content.setGravity(android.view.Gravity.CENTER);
				content.setLayoutParams(contentParams);
				addItem.addView(content);
				couponLayout.addView(addItem);
				content.setTextColor(getResources().getColor(R.color.white));
				content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
				// Guests are sent to the login screen; logged-in users get a cancelable dialog
				// whose cancel button dismisses it.
				addItem.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (LoginChecker.isLoggedIn(getActivity())) {
									couponDialog = new CouponDialog(getActivity(), R.style.loading_dialog, R.layout.add_coupon);
									couponDialog.setCancelable(true);
									couponDialog.setCanceledOnTouchOutside(true);
									couponDialog.setCoupons(coupons);
									couponDialog.show();
									Button cancle = (Button) couponDialog.findViewById(R.id.cancleCoupon);
									cancle.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											couponDialog.dismiss();
										}
									});
								} else {
									LoginChecker.startLoginActivity(getActivity(), 0);
								}
							}
						});
				final CouponBean couponBean = coupons.get(i);
				// Color codes 1 to 3 pick a background drawable; any other code leaves the chip
				// without one.
				if (couponBean.color.equals("1")) {
					addItem.setBackgroundResource(R.drawable.btn_coupon_one);
				} else if (couponBean.color.equals("2")) {
					addItem.setBackgroundResource(R.drawable.btn_coupon_two);
				} else if (couponBean.color.equals("3")) {
					addItem.setBackgroundResource(R.drawable.btn_coupon_three);
				}
				// Type "1" is a threshold reduction and reads full_money and minus_money. Type "2"
				// is a discount and reads discount_num. Any other type leaves the
				// chip without text.
				if (couponBean.type.equals("1")) {
					String fullCut = couponBean.full_money;
					String cutOff = couponBean.minus_money;
					String fullValue =CommonUtil.formatMoneyText(fullCut);
					String cutValue = CommonUtil.formatMoneyText(cutOff);
					content.setText("满"+fullValue+"减"+cutValue);
				} else if (couponBean.type.equals("2")) {
					// discount_num is formatted by CommonUtil.formatRatio before it is placed in
					// the discount text.
					double discount = couponBean.discount_num;
					String discountValue = CommonUtil.formatRatio(discount);
					content.setText("本店享受"+discountValue+"折优惠");
				}
			}
		} else {
			noCouponView.setVisibility(View.VISIBLE);
			couponLayout.setVisibility(View.GONE);
			noCouponView.setText("暂无可领取优惠券");
		}
	}
	/**
	 * Two-phase dismiss flag shared with ToolPopupWindow. False means the next dismiss plays the
	 * exit animation; true means the animation has ended and the window may close for real.
	 */
	private boolean dismissReady = false;
	/**
	 * Popup menu below the top bar. Constructing it shows it at once, so callers only need new. It
	 * also writes the fragment's toolLayout, which dismiss animates.
	 */
	public class ToolPopupWindow extends PopupWindow {

		public ToolPopupWindow(Context context, View parent) {
			View view = View.inflate(context, R.layout.product_detail_tool, null);
			view.findViewById(R.id.divideThree).setVisibility(view.VISIBLE);
			view.findViewById(R.id.shareTv).setVisibility(view.VISIBLE);
			toolLayout = (LinearLayout) view.findViewById(R.id.toolLayout);
			Animation animIn = AnimationUtils.loadAnimation(context, R.anim.popup_window_up_dwon);
			toolLayout.startAnimation(animIn);
			// Full-width window, focusable so it takes input while shown; the backBgLayout overlay
			// is made visible alongside it.
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setTouchable(true);
			setOutsideTouchable(false);
			setContentView(view);
			showAsDropDown(parent, 0, 0);
			update();
			backBgLayout.setVisibility(View.VISIBLE);
			// Footmarks need login and otherwise open the login screen; search and home open
			// directly.
			view.findViewById(R.id.footMarkTv).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (LoginChecker.isLoggedIn(getActivity())) {
						Intent intent = new Intent(getActivity(), FootmarkActivity.class);
						startActivity(intent);
					} else {
						LoginChecker.startLoginActivity(getActivity(), 0);
					}
				}
			});
			view.findViewById(R.id.searchTv).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), SearchProductActivity.class);
					startActivity(intent);
				}
			});
			view.findViewById(R.id.homePageTv).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), MainActivity.class);
					startActivity(intent);
				}
			});
			((TextView)view.findViewById(R.id.shareTv)).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The popup is dismissed first, so its exit animation starts before the share
					// UI appears. Sharing is skipped when no product has been bound.
					ToolPopupWindow.this.dismiss();
					if (productBean != null) {
						// The title joins the brand and package name with one space, e.g. 'Brand
						// Pack'.
						String title = productBean.brand_name+" "+productBean.setmeal_name;
						String text = getActivity().getString(R.string.share_text);
						String imgUrl = productBean.cover_pic;
						String shareUrl =productBean.share_url;
						ShareHelper shareHelper = new ShareHelper(getActivity());
						shareHelper.share(title, text, imgUrl, shareUrl);
					}
				}
			});
		}
		@Override
		public void dismiss() {
			if (dismissReady) {
				dismissReady = false;
				super.dismiss();
				return;
			}
			if (!dismissReady) {
				Animation animOut = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_window_dwon_up);
				toolLayout.startAnimation(animOut);
				animOut.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationEnd(Animation arg0) {
						dismissReady = true;
						ToolPopupWindow.this.dismiss();
					}
				});
			}
			backBgLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// Brand store and more comments need login and otherwise open the login screen; the tool
		// button builds and shows a new popup on each tap.
		switch(view.getId()) {
		case R.id.action_back:
			((ProductDetailActivity)getActivity()).onBackPressed();
			break;
		case R.id.brandLayout:
			if (LoginChecker.isLoggedIn(getActivity())) {
				Intent intent = new Intent(getActivity(), BrandStoreActivity.class);
				intent.putExtra("brand_id", brandId);
				intent.putExtra("brand_name", brandName);
				startActivity(intent);
			}else {
				LoginChecker.startLoginActivity(getActivity(), 0);
			}
			break;
		case R.id.detailToolIb:
			toolPopup = new ToolPopupWindow(getActivity(), topTabLayout);
			break;
		case R.id.moreTv:
			if (LoginChecker.isLoggedIn(getActivity())) {
				Intent intent = new Intent(getActivity(), CommonActivity.class);
				// Passes the current productId, which stays empty if the product was never bound.
				intent.putExtra("productId", productId);
				startActivity(intent);
			}else {
				LoginChecker.startLoginActivity(getActivity(), 0);
			}
			
			break;
		}
	}
}
