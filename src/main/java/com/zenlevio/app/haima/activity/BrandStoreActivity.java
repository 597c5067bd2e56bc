/*
 * Shows one brand's storefront: a header with banner, logo, name and view count, a grid of
 * categories, and a paged product list with sort tabs, plus a right drawer that gathers gender,
 * price and city filters. onCreate wires the views and then sends four requests: product page 1,
 * categories, a view-count ping, and brand info. Every product load goes through loadProducts,
 * which tags the request with a sequence number so only the newest reply reaches productCallback.
 * productCallback replaces or extends brandProducts and advances pageIndex. Sort taps reset to
 * page 1, while the drawer's confirm button opens SuitProductActivity instead of reloading this
 * list.
 */
package com.zenlevio.app.haima.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.ProductBean;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;
import com.zenlevio.app.haima.widget.MyGridView;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.ApiError;
import unnamed.AreaDao;
import unnamed.AreaPickListener;
import unnamed.CitySelectListener;
import unnamed.ComboAdapter;
import unnamed.ModelGridAdapter;
import unnamed.RequestManager;
import unnamed.JsonUtil;
import unnamed.GsonUtil;
import unnamed.ChatHelper;
import unnamed.LoginChecker;
import unnamed.SpCache;
import unnamed.ViewSizer;
import unnamed.BrandSelectDialog;
import unnamed.CityDialog;
import unnamed.PriceRangeDialog;
import unnamed.ApiRequest2;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;

/**
 * Brand storefront screen; it is its own click listener for every wired view and the XListView
 * callback for pull-to-refresh and load-more.
 */
@SuppressLint("NewApi")
public class BrandStoreActivity extends BaseActivity  implements OnClickListener,XListView.Callback {
	/**
	 * The four sort labels inside the list's tab header row; the sortTab* fields below are a
	 * second copy in the activity layout, kept in the same colors.
	 */
	public  TextView sortTextOne,sortTextTwo,sortTextThree,sortTextFour ;
	public TextView brandStoreNameText,brandViewsText;
	private MyGridView sortGridView;
	private XListView listView;
	private ImageButton backButton;
	private ImageView detailToolButton;
	private TextView kefuText,collectText;
	private TextView filterText;
	public TextView sortTabTextOne,sortTabTextTwo,sortTabTextThree,sortTabTextFour;
	private TextView shoppingCartText;
	private TextView shoppingCartNumText;
	private NetworkImageView bannerImage,logoImage;
	public   ImageView pinnedTopImage;
	private ModelGridAdapter brandCategoryAdapter;
	private ComboAdapter productAdapter;
	
	private LinearLayout  twoTitlesLayout;
	private RadioGroup sexRadioGroup;
	private TextView  ensureText,cancelText,cityText,priceText,clearSelectText,brandText;
	private RelativeLayout   priceLayout;
	private RelativeLayout   cityLayout;
	
	private LinearLayout  priceRankLayout,topTabLayout,priceRankTabLayout;
	private ImageView priceImage,priceTabImage;
	/**
	 * Next product page to request: set to 1 on refresh or a sort change, and raised by
	 * productCallback only after a non-empty page arrives.
	 */
	private int pageIndex = 0;
	/**
	 * Raised once per product request; a reply is handled only while its captured value still
	 * equals this field.
	 */
	private int productRequestSeq = 0;
	private List<JSONObject> brandCategories = new ArrayList<JSONObject>();
	/**
	 * Products shown in the list, in order; an entry at index i is drawn at list position i + 3.
	 */
	private List<ProductBean> brandProducts = new ArrayList<ProductBean>();
	public String brandId = "", cityFid = "";
	/**
	 * Price bounds from the price dialog; both go back to "" in resetFilters.
	 */
	private String     lowPrice = "", highPrice = "";
	public String brandName = "";
	private String keyword = "";
	private String categoryFilter;
	public 	String styleFilter = "";
	private String    materialFilter = "";
	/**
	 * One of "recommend", "sale_num", "new_product" or "sale_price" once a sort tab is tapped; ""
	 * until then.
	 */
	private String    sortField = "";
	/**
	 * Cycles "" → "asc" → "desc" → "asc" on price taps; reset to "" by any other sort tab.
	 */
	private String    priceOrder = "";
	
	public  String cityName,cityintId = "";
	private DrawerLayout drawerLayout;
	public CityDialog districtDialog;
	private PriceRangeDialog priceDialog;
	/**
	 * 右侧布局
	 */
	private LinearLayout rightDrawerLayout;
	/**
	 * 右侧布局params，用于设置右侧布局宽度
	 */
	private ViewGroup.LayoutParams rightLayoutParams;
	/**
	 * Stays "" until the drawer is confirmed; then it holds getGenderSelection's "1", "2" or "99".
	 */
	private  String  genderFilter = "";
	private LinearLayout  popupToolLayout;
	private RelativeLayout  backBgLayout;
	
    public  ToolPopup  toolPopup;
    public BrandSelectDialog  dialogHolder;
    private RelativeLayout  brandStoreDetailLayout,brandLayout;
    private JSONObject  brandStoreJson;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zenlevio.app.R.layout.brand_store);
		Intent in = getIntent();
		// The brand name is read only when a brand id is present, so both keep their "" defaults
		// for an intent without "brand_id".
		if (in != null && in.getStringExtra("brand_id") != null) {
			brandId = in.getStringExtra("brand_id");
			brandName=in.getStringExtra("brand_name");
		}
		 // Must run before the loads below, because it sets cityFid and cityintId, which
		 // loadProducts sends.
		 initDrawerViews();
		listView = (XListView) findViewById(com.zenlevio.app.R.id.listView);
		topTabLayout=(LinearLayout)findViewById(com.zenlevio.app.R.id.topTabLayout);
		backButton = (ImageButton)findViewById(com.zenlevio.app.R.id.action_back);
		backBgLayout=(RelativeLayout)findViewById(com.zenlevio.app.R.id.backBgLayout);
		backButton.setOnClickListener(this);
		topTabLayout.setOnClickListener(this);
		kefuText = (TextView)findViewById(com.zenlevio.app.R.id.kefuTv);
		collectText = (TextView)findViewById(com.zenlevio.app.R.id.collectTv);
		filterText = (TextView)findViewById(com.zenlevio.app.R.id.filterTv);
		shoppingCartNumText = (TextView)findViewById(com.zenlevio.app.R.id.shopping_cart_num);
		shoppingCartText = (TextView)findViewById(com.zenlevio.app.R.id.shoppingCartTv);
		pinnedTopImage=(ImageView)findViewById(com.zenlevio.app.R.id.pinnedTopIb);
		detailToolButton=(ImageButton)findViewById(com.zenlevio.app.R.id.detailToolIb);
		detailToolButton.setOnClickListener(this);
		pinnedTopImage.setOnClickListener(this);
		shoppingCartText.setOnClickListener(this);
		filterText.setOnClickListener(this);
		collectText.setOnClickListener(this);
		kefuText.setOnClickListener(this);
		twoTitlesLayout=(LinearLayout)findViewById(com.zenlevio.app.R.id.ll_twoTitles);
		
		
		View headView = View.inflate(this, com.zenlevio.app.R.layout.brand_store_head, null);
		View tabView = View.inflate(this, com.zenlevio.app.R.layout.brand_store_tab, null); 
		sortTextOne=(TextView)tabView.findViewById(com.zenlevio.app.R.id.bt_sortOne);
		sortTextTwo=(TextView)tabView.findViewById(com.zenlevio.app.R.id.bt_sortTwo);
		sortTextThree=(TextView)tabView.findViewById(com.zenlevio.app.R.id.bt_sortThree);
		sortTextFour=(TextView)tabView.findViewById(com.zenlevio.app.R.id.bt_sortFour);
		priceRankLayout=(LinearLayout)tabView.findViewById(com.zenlevio.app.R.id.priceRankLayout);
		priceImage=(ImageView)tabView.findViewById(com.zenlevio.app.R.id.priceImg);
		
		
		
		
		sortTabTextOne=(TextView)findViewById(com.zenlevio.app.R.id.bt_sortTabOne);
		sortTabTextTwo=(TextView)findViewById(com.zenlevio.app.R.id.bt_sortTabTwo);
		sortTabTextThree=(TextView)findViewById(com.zenlevio.app.R.id.bt_sortTabThree);
		sortTabTextFour=(TextView)findViewById(com.zenlevio.app.R.id.bt_sortTabFour);
		priceRankTabLayout=(LinearLayout)findViewById(com.zenlevio.app.R.id.priceRankTabLayout);
		priceTabImage=(ImageView)findViewById(com.zenlevio.app.R.id.priceTabImg);
		priceRankTabLayout.setOnClickListener(this);
		sortTabTextOne.setOnClickListener(this);
		sortTabTextTwo.setOnClickListener(this);
		sortTabTextThree.setOnClickListener(this);
		
		
		bannerImage=(NetworkImageView)headView.findViewById(com.zenlevio.app.R.id.bannerImg);
		logoImage=(NetworkImageView)headView.findViewById(com.zenlevio.app.R.id.logoImg);
		sortGridView = (MyGridView) headView.findViewById(com.zenlevio.app.R.id.sortGridView);
		brandStoreNameText=(TextView) headView.findViewById(com.zenlevio.app.R.id.brandStoreTv);
		brandViewsText=(TextView) headView.findViewById(com.zenlevio.app.R.id.brandStoreViews);
		brandStoreDetailLayout=(RelativeLayout)headView.findViewById(com.zenlevio.app.R.id.brandStoreDetailLayout);
		brandStoreDetailLayout.setOnClickListener(this);
		priceRankLayout.setOnClickListener(this);
		sortTextOne.setOnClickListener(this);
		sortTextTwo.setOnClickListener(this);
		sortTextThree.setOnClickListener(this);
		
		brandCategoryAdapter = new ModelGridAdapter(this);
		sortGridView.setAdapter(brandCategoryAdapter);

		productAdapter = new ComboAdapter(this);
		listView.setAdapter(productAdapter);
		listView.setPullRefreshEnable(true);
		listView.setCallback(this);
		listView.setIsAutoLoadMore(false);
		
		// Header order matters: with XListView's own refresh row first, this puts the tab row at
		// position 2 and the first product at position 3, as the item-click and scroll handlers
		// assume.
		listView.addHeaderView(headView);
		listView.addHeaderView(tabView);
		
		// The page is set to 1 before the first load so productCallback clears the list on this
		// reply instead of appending to it.
		pageIndex = 1;
		loadProducts(pageIndex);
		loadCategories();
		loadBrandStatus();
		loadBrandInfo();
		

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// products start after the refresh header and the two added header views
				if(position<3 || position-3>=brandProducts.size())
					return;
					ProductBean brandProduct=brandProducts.get(position-3); 
					if(brandProduct==null)
						return;
					String productId =brandProduct.product_id; 
					Intent in = new Intent(BrandStoreActivity.this,ProductDetailActivity.class);
					in.putExtra("product_id", productId);
					startActivity(in);  
			}
		});

		//滚动监听
		listView.setOnScrollListener(new OnScrollListener(){
		@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {		
				// Position 2 is the tab header row; once it reaches the top, the pinned copy of
				// the tabs is shown so sorting stays reachable.
				if(firstVisibleItem>=2){
					twoTitlesLayout.setVisibility(View.VISIBLE);
				}else{
					twoTitlesLayout.setVisibility(View.GONE);
				}
				// The back-to-top button appears only after the list has scrolled past the first
				// product row, position 3.
				if(firstVisibleItem>3){
					pinnedTopImage.setVisibility(View.VISIBLE);
				}else{
					pinnedTopImage.setVisibility(View.GONE);
				}
			}
		});
		
		
		sortGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent in = new Intent(BrandStoreActivity.this, SuitProductActivity.class);
					String categoryID=JsonUtil.getString(brandCategories.get(position), "category_id");
					String categoryIDBrand=JsonUtil.getString(brandCategories.get(position), "name");
					String sexId=JsonUtil.getString(brandCategories.get(position), "gender");
					in.putExtra("category_id", categoryID); 					
					in.putExtra("gender", sexId);
					// A category gender of "99" stands for no gender limit, so the target screen
					// is told not to filter on gender; any other value, such as "1", sets
					// has_sex_demand true.
					if(sexId.equals("99")){
						in.putExtra("has_sex_demand", false);
					}else{
						in.putExtra("has_sex_demand", true);
					}
					in.putExtra("brand_id", brandId);
					in.putExtra("brand_name", brandName);
					in.putExtra("has_brand_demand", true);
					in.putExtra("show_type", "1");
					startActivity(in);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
				
			}
		});
										
		
	}
	/**
	 * 初始化抽屉布局控件
	 */
	private void initDrawerViews() {
		// The city comes from the cached "city" preference, with a fixed fallback name, and its
		// area ids are looked up by that name. resetFilters repeats the same three steps.
		cityName = SpCache.getString(this, "city", "北京市");
		cityFid=AreaDao.getInstance(this).getAreaByName(cityName).getFid(); 
		cityintId=AreaDao.getInstance(this).getAreaByName(cityName).getId();
		drawerLayout = (DrawerLayout) findViewById(com.zenlevio.app.R.id.drawer_index);
		rightDrawerLayout = (LinearLayout) findViewById(com.zenlevio.app.R.id.ll_right);
		rightLayoutParams = rightDrawerLayout.getLayoutParams();
		Display display = getWindowManager().getDefaultDisplay();
		// The drawer is sized to 90% of the screen width; for example, a 1080 px wide display
		// gives 972 px.
		rightLayoutParams.width = (int) (display.getWidth() * 0.9);
		rightDrawerLayout.setLayoutParams(rightLayoutParams);
		priceText = (TextView)  findViewById(R.id.getPrice);
		 cityText = (TextView)  findViewById(R.id.getCityTv);
	     brandText = (TextView)  findViewById(R.id.getBrand);
	     // The brand row is hidden just below, since the brand is already fixed on this screen.
	     brandText.setText("全部");
		 priceText.setText("全部");
	     cityText.setText(cityName);
		ensureText = (TextView)  findViewById(R.id.ensure);
		cancelText = (TextView)  findViewById(R.id.cacle);
		ensureText.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		sexRadioGroup = (RadioGroup)  findViewById(R.id.sexId);
		clearSelectText = (TextView)  findViewById(R.id.clearSelect);
		clearSelectText.setOnClickListener(this);
		brandLayout = (RelativeLayout)  findViewById(R.id.brandLayout);
		brandLayout.setVisibility(View.GONE);
		priceLayout = (RelativeLayout)  findViewById(R.id.priceLayout);
		priceLayout.setOnClickListener(this);
		cityLayout = (RelativeLayout)  findViewById(R.id.cityLayout);
		cityLayout.setOnClickListener(this);
	}
	
	@Override
	public void onRefresh() {
		// Going back to page 1 makes productCallback replace the list instead of appending, and
		// auto load-more stays off until that reply arrives.
		pageIndex = 1;
		listView.setIsAutoLoadMore(false);
		loadProducts(pageIndex);
	}

	@Override
	public void onLoadMore() {
		// Auto load-more is off while a page is outstanding. productCallback turns it back on after
		// a non-empty page, or after a failed one while products are listed.
		listView.setIsAutoLoadMore(false);
		// pageIndex already points past the last page received, because productCallback advanced
		// it.
		loadProducts(pageIndex);
	}
	
	/**
	 * Failure path for a product load: it ends both spinners and allows auto load-more again only
	 * if some products are already listed, so an empty list does not keep retrying.
	 */
	private void stopProductLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setIsAutoLoadMore(!brandProducts.isEmpty());
	}
	
	private void loadBrandStatus() {
		// Records a view of this brand; the reply is handed to emptyCallback, which ignores it.
		ApiRequests.addBrandView(emptyCallback, brandId);
	}
	
	private void loadBrandInfo() {
		ApiRequests.getBrandShop(brandInfoCallback, brandId);
	}
	
	private void loadCategories() {
		ApiRequests.getSetmealCategories(categoryCallback);
	}
	
	private void loadProducts(int pageIndex) {
		// Example: if a sort tap sends request 5 while request 4 for page 2 is still pending, the
		// reply to 4 fails the equality check and is dropped before productCallback sees it.
		final int requestSeq = ++productRequestSeq;
		ApiRequests.getSetmealList(new ResponseCallback<ApiRequest2>() {
			@Override
			public boolean onResult(RequestState state, ApiRequest2 params) {
				// Replies to a request that a later load has replaced are ignored.
				return requestSeq == productRequestSeq && productCallback.onResult(state, params);
			}
		}, pageIndex, cityFid,
				cityintId, brandId, keyword, lowPrice, highPrice,
				genderFilter, categoryFilter, styleFilter, materialFilter,
				sortField, priceOrder);
	}
	
	/**
	 * Discards every reply. The success branch is empty and the method always returns false.
	 */
	private ResponseCallback<ApiRequest2> emptyCallback = new ResponseCallback<ApiRequest2>() {

		@Override
		public boolean onResult(RequestState state, ApiRequest2 params) {
			if(RequestState.FINISH == state) {
				if(params.error.isSuccess() && params.response != null) {
					
				}
			}
			return false;
		}
	};
	private ResponseCallback<ApiRequest2> brandInfoCallback = new ResponseCallback<ApiRequest2>() {

		@Override
		public boolean onResult(RequestState state, ApiRequest2 params) {
			if(RequestState.FINISH == state) {
				if(params.error.isSuccess() && params.response != null) {
					try {
						 // Kept in a field so the detail header can pass the raw brand data to
						 // BrandStoreDetailActivity; until this point that click does nothing.
						 brandStoreJson = JsonUtil.getJSONObject(params.response, "data");
						 // This local shadows the brandName field, so the field keeps the value
						 // from the intent.
						 String brandName = JsonUtil.getStringOrDefault(brandStoreJson, "brand_name", "");
						 String logo= JsonUtil.getStringOrDefault(brandStoreJson, "logo", "");
						 String banner = JsonUtil.getStringOrDefault(brandStoreJson, "banner","");
						 String viewNum = JsonUtil.getStringOrDefault(brandStoreJson, "view_num", "");
						 String brand_status  = JsonUtil.getStringOrDefault(brandStoreJson, "status", "");
						int banner_width  = JsonUtil.getIntOrDefault(brandStoreJson, "banner_width", 0);
						int banner_height  = JsonUtil.getIntOrDefault(brandStoreJson, "banner_height", 0);
						
						brandStoreNameText.setText(brandName+"店铺");
						brandViewsText.setText(viewNum+"人浏览");
						bannerImage.setDefaultImageResId(com.zenlevio.app.R.drawable.icon_default_10_3);
						bannerImage.setImageUrl(banner, RequestManager.getInstance().getImageLoader());
						// The banner's size is set from the reported banner height and width; both
						// default to 0 when the fields are absent.
						ViewSizer.setAspectSizeByScale(BrandStoreActivity.this, bannerImage, banner_height, banner_width, 1);
						logoImage.setDefaultImageResId(com.zenlevio.app.R.drawable.icon_default);
						logoImage.setImageUrl(logo, RequestManager.getInstance().getImageLoader());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}
	};
	
	private ResponseCallback<ApiRequest2> categoryCallback = new ResponseCallback<ApiRequest2>() {

		@Override
		public boolean onResult(RequestState state, ApiRequest2 params) {
			if(RequestState.FINISH==state) {
				// Cleared on every finished reply, but the adapter only receives the list when the
				// reply holds at least one category.
				brandCategories.clear();
				if(params.error.isSuccess() && params.response != null) {
					try {
						JSONArray jsonArray = JsonUtil.getJSONArray(params.response, "data");
						if(jsonArray.length()>0){
							for(int i=0;i<jsonArray.length();i++){
								brandCategories.add(jsonArray.getJSONObject(i));
							}
							brandCategoryAdapter.setItems(brandCategories);	
							brandCategoryAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}
	};
	
	private ResponseCallback<ApiRequest2> productCallback = new ResponseCallback<ApiRequest2>() {

		@Override
		public boolean onResult(RequestState state, ApiRequest2 params) {
			if(RequestState.FINISH==state) {				
				if(params.error.isSuccess() && params.response != null) {
					try {
						JSONArray jsonArray = JsonUtil.getJSONArray(params.response, "data");
						// A page-1 reply replaces the list and any later page appends to it;
						// pageIndex is still the page that was requested, because older replies
						// are filtered out in loadProducts.
						if(pageIndex<=1)brandProducts.clear();
						// Non-empty page: load-more and auto load-more are turned on and pageIndex
						// advances. For example, a page-1 reply with 20 items moves pageIndex to
						// 2, so the next onLoadMore asks for page 2.
						if(jsonArray.length()>0){
							for(int i=0;i<jsonArray.length();i++){
								brandProducts.add((ProductBean) GsonUtil.fromJson2(jsonArray.getJSONObject(i).toString(), ProductBean.class));
							}
							listView.invalidate();
							listView.setPullLoadEnable(true);
							listView.setIsAutoLoadMore(true);
							listView.stopRefresh();
							listView.stopLoadMore();
							pageIndex++;
						}else {
							listView.stopRefresh();
							listView.stopLoadMore();
							listView.footerView.setState(XListView.Footer.STATE_NO_MORE);
						}
					    // The adapter is refreshed in both branches, so an empty page 1 clears the
					    // products shown.
					    productAdapter.setProducts(brandProducts);
					    productAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that cannot be parsed is treated like a failed request.
						stopProductLoading();
					}
				} else {
					stopProductLoading();
				}
			}
			return false;
		}
	};

	/**
	 * Restores the cached city and clears the gender and price choices; the sort and the products
	 * shown are left as they are, and nothing is reloaded.
	 */
	private void resetFilters() {
		if(priceDialog!=null)
			priceDialog.hideAllIndicators();
		priceText.setText("全部");
		cityName = SpCache.getString(this, "city", "北京市");
		cityFid = AreaDao.getInstance(this).getAreaByName(cityName).getFid();
		cityintId = AreaDao.getInstance(this).getAreaByName(cityName).getId();
		cityText.setText(cityName);
		sexRadioGroup.check(R.id.allSexId);
		genderFilter = "";
		lowPrice = "";
		highPrice = "";
	}
	
	private void showPriceDialog() {
		// The dialog is built once and reused, so its chosen range survives across openings until
		// resetFilters hides its indicators.
		if(priceDialog==null) {
			priceDialog = new PriceRangeDialog(this, com.zenlevio.app.R.style.search_dialog, com.zenlevio.app.R.layout.select_price, new CitySelectListener() {
				@Override
				public void onCitySelected(String priceAll, String low,String height) {
					priceText.setText(priceAll);
					lowPrice=low;
					highPrice=height;
				}
			});
			priceDialog.show();
		} else {
			priceDialog.show();
		}
	}
	
	private void onDistrictSelected(String district) {
		cityName = district;
	}

	private void showDistrictDialog() {
		if(districtDialog == null) {
			// Built once with the city current at that moment; later calls only show the same
			// instance again.
			districtDialog = new CityDialog(this, com.zenlevio.app.R.style.search_dialog,
					com.zenlevio.app.R.layout.activity_select_district, cityName, new AreaPickListener() {
				
				@Override
				public void onAreaPicked(String district, String districtId, String districtFid) {
				    onDistrictSelected(district);
					cityText.setText(district);
					// Both area ids are kept next to the name for loadProducts. The confirm button
					// passes only the name on.
					cityFid = districtFid;
					cityintId= districtId;
					cityText.setTextColor(Color.parseColor("#333333"));
				
				
				}
			});
			districtDialog.show();
		} else {
			districtDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		Intent in;
		switch(v.getId()) {
		
			case com.zenlevio.app.R.id.action_back:
				onBackPressed();
				break;
			case com.zenlevio.app.R.id.ensure://确定
				// Gender is read only here, on confirm, so radio changes have no effect until
				// then.
				genderFilter=getGenderSelection();
				drawerLayout.closeDrawer(rightDrawerLayout);
				// Confirming opens a separate result screen with the brand and the drawer filters
				// instead of reloading this list.
				in=new Intent(this,SuitProductActivity.class);
				in.putExtra("brand_id", brandId);
				in.putExtra("brand_name", brandName);
				in.putExtra("gender", genderFilter);
				in.putExtra("lowPrice", lowPrice);
				in.putExtra("selectedCity",cityName);
				in.putExtra("highPrice", highPrice);
				in.putExtra("show_type", "1");
				in.putExtra("priceStr", priceText.getText().toString().trim());
				in.putExtra("has_brand_demand", true);
				startActivity(in);
			   break;
			case com.zenlevio.app.R.id.topTabLayout:
				in=new Intent(this,SearchProductActivity.class);
				in.putExtra("has_brand_demand", true);
				in.putExtra("brand_id", brandId);
				startActivity(in);
				break;
			case com.zenlevio.app.R.id.detailToolIb:
				// A new popup is built on each tap; the constructor shows it at once below the top
				// bar.
				toolPopup = new ToolPopup(this,topTabLayout);
				break;
				
				
			// Each sort tab and its pinned copy share one case. Both price arrows and priceOrder
			// are reset, page 1 is reloaded, and both rows are recolored so the tapped tab stands
			// out.
			case com.zenlevio.app.R.id.bt_sortTabOne :
		    case com.zenlevio.app.R.id.bt_sortOne :
		    	priceOrder = "";
		    	priceImage.setBackgroundResource(com.zenlevio.app.R.drawable.price);
				priceTabImage.setBackgroundResource(com.zenlevio.app.R.drawable.price);
				sortField= "recommend";
				pageIndex=1;
				loadProducts(pageIndex);
				sortTextOne.setTextColor(getResources().getColor(com.zenlevio.app.R.color.common_blue));
				sortTextTwo.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
				sortTextThree.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
				sortTextFour.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
				sortTabTextOne.setTextColor(getResources().getColor(com.zenlevio.app.R.color.common_blue));
				sortTabTextTwo.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
				sortTabTextThree.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
				sortTabTextFour.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
				break;
				case com.zenlevio.app.R.id.bt_sortTabTwo :
			    case com.zenlevio.app.R.id.bt_sortTwo :
			    	priceOrder = "";
			    	priceImage.setBackgroundResource(com.zenlevio.app.R.drawable.price);
					priceTabImage.setBackgroundResource(com.zenlevio.app.R.drawable.price);
			    	sortField= "sale_num";
			    	pageIndex=1;
					loadProducts(pageIndex);
					sortTextOne.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
					sortTextTwo.setTextColor(getResources().getColor(com.zenlevio.app.R.color.common_blue));
					sortTextThree.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
					sortTextFour.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
					sortTabTextOne.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
					sortTabTextTwo.setTextColor(getResources().getColor(com.zenlevio.app.R.color.common_blue));
					sortTabTextThree.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
					sortTabTextFour.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
					break;
		    case com.zenlevio.app.R.id.bt_sortTabThree :
		    case com.zenlevio.app.R.id.bt_sortThree :
		    	priceOrder = "";
		    	priceImage.setBackgroundResource(com.zenlevio.app.R.drawable.price);
				priceTabImage.setBackgroundResource(com.zenlevio.app.R.drawable.price);
		    	sortField= "new_product";
		    	pageIndex=1;
				loadProducts(pageIndex);
				sortTextOne.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
				sortTextTwo.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
				sortTextThree.setTextColor(getResources().getColor(com.zenlevio.app.R.color.common_blue));
				sortTextFour.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
				sortTabTextOne.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
				sortTabTextTwo.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
				sortTabTextThree.setTextColor(getResources().getColor(com.zenlevio.app.R.color.common_blue));
				sortTabTextFour.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
		    	break;
		    case com.zenlevio.app.R.id.priceRankTabLayout:
			case com.zenlevio.app.R.id.priceRankLayout  :
				sortField = "sale_price";
				// Example: the first tap sets "asc" and swaps in the arrow image, the second sets
				// "desc" with the down animation, and the third goes back to "asc" with the up
				// animation.
				if(priceOrder.equals("")){
					priceOrder="asc";
					priceImage.setBackgroundResource(com.zenlevio.app.R.drawable.price_b);
					priceTabImage.setBackgroundResource(com.zenlevio.app.R.drawable.price_b);
				}else if(priceOrder.equals("asc")){
					priceOrder="desc";
					Animation outOrofAnimation = AnimationUtils.loadAnimation(this,R.anim.brand_store_price);	
					 priceImage.startAnimation(outOrofAnimation);
					 priceTabImage.startAnimation(outOrofAnimation);
				}else if(priceOrder.equals("desc")){
					priceOrder="asc";
					Animation outOrofAnimation = AnimationUtils.loadAnimation(this,R.anim.brand_store_price_up);	
					 priceImage.startAnimation(outOrofAnimation);
					 priceTabImage.startAnimation(outOrofAnimation);
				}
				
				pageIndex=1;
				loadProducts(pageIndex);
				sortTextOne.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
				sortTextTwo.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
				sortTextThree.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
				sortTextFour.setTextColor(getResources().getColor(com.zenlevio.app.R.color.common_blue));
				sortTabTextOne.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
				sortTabTextTwo.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
				sortTabTextThree.setTextColor(getResources().getColor(com.zenlevio.app.R.color.c_333333));
				sortTabTextFour.setTextColor(getResources().getColor(com.zenlevio.app.R.color.common_blue));
				break;
			case com.zenlevio.app.R.id.pinnedTopIb:
				listView.setSelection(0);
				break;
			case com.zenlevio.app.R.id.cacle:
				drawerLayout.closeDrawer(rightDrawerLayout);
				break;
			case com.zenlevio.app.R.id.cityLayout:
				showDistrictDialog();
				break;
			case com.zenlevio.app.R.id.priceLayout:
				showPriceDialog();
				break;
			case com.zenlevio.app.R.id.clearSelect:
				resetFilters();
				break;
			case com.zenlevio.app.R.id.kefuTv:
				// Chat, favourites and cart need a login; otherwise the login screen is started
				// with the request code shown in each branch.
				if(LoginChecker.isLoggedIn(this)) {
					ChatHelper.startServiceConversation(this);
				} else {
					LoginChecker.startLoginActivity(this, 0);
				}
				break;
			case com.zenlevio.app.R.id.collectTv://我的收藏
				if(LoginChecker.isLoggedIn(this)) {
					in = new Intent(this,MyCollectionActivity.class);
					startActivity(in);	
				} else {
					LoginChecker.startLoginActivity(this, 0);
				}
				break;
			case com.zenlevio.app.R.id.filterTv://筛选
				drawerLayout.openDrawer(rightDrawerLayout);
				break;
			case com.zenlevio.app.R.id.shoppingCartTv://购物车
				if(LoginChecker.isLoggedIn(this)) {
					in = new Intent(this,ShoppingCartActivity .class);
					startActivity(in);	
				} else {
					LoginChecker.startLoginActivity(this, 7);
				}
				break;
		case com.zenlevio.app.R.id.brandStoreDetailLayout:    
			// Ignored until brandInfoCallback has stored the brand data.
			if(brandStoreJson==null)
				break;
			Intent  detailIntent=new Intent(this, BrandStoreDetailActivity.class);
			detailIntent.putExtra("brandStoreData", brandStoreJson.toString());
			startActivity(detailIntent);
			break;
		}
	}
	
	
	/**
	 * Maps the drawer's radio choice to a gender code: male gives "1", female gives "2", and
	 * anything else, the all option or no choice, gives "99".
	 */
	private String  getGenderSelection() {
		String  sexCho;
		switch(sexRadioGroup.getCheckedRadioButtonId()) {
			case  R.id.male:
				sexCho = "1";
				break;
			case  R.id.female:
				sexCho = "2";
				break;
			default:
				sexCho = "99";
				break;
		}
		return sexCho;
	}
	@Override
	protected void onResume() {
		super.onResume();
			// Runs on every resume, so the cart badge updates after returning from the cart or the
			// login screen.
			if(LoginChecker.isLoggedIn(this)) {
				loadCartCount();
			} else {
				shoppingCartNumText.setVisibility(View.GONE);
			}
	}
	
	private void loadCartCount() {
		// Builds the cart-count request by hand, sending the stored authcode preference along with
		// the route keys.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("d", "api");
		map.put("c", "order");
		map.put("m", "get_cart_pro_num");
		map.put("authcode", SpCache.getString(this, "authcode", ""));
		ApiRequest2 params = new ApiRequest2(map);
		RequestManager.getInstance().addToRequestQueue(new RequestTask(cartCountCallback, params));
	}
	
	private ResponseCallback<ApiRequest2> cartCountCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 params) {
			if(RequestState.FINISH == state) {
				if(params.error.isSuccess() && params.response != null) {
					try {
						// The count is read from params.data, not from params.response, which only
						// gates success.
						int  count = JsonUtil.getInt(params.data, "num");
						if(count>0){
							// Two-digit counts get the wider badge background; for example, 12
							// uses the double shape, 5 the single one, and 0 or less hides the
							// badge.
							if(count>9){
								shoppingCartNumText.setBackgroundResource(com.zenlevio.app.R.drawable.buy_product_double_num);
							}else{
								shoppingCartNumText.setBackgroundResource(com.zenlevio.app.R.drawable.buy_product_num_shape);
							}
							shoppingCartNumText.setText(count+"");
							shoppingCartNumText.setVisibility(View.VISIBLE);
							shoppingCartNumText.setText(String.valueOf(count));
						}else{
							shoppingCartNumText.setText("0");
							shoppingCartNumText.setVisibility(View.GONE);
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
	 * Set just before the second, real dismiss so that call skips the closing animation.
	 */
	private boolean  popupDismissing= false;
	/**
	 * Dropdown menu from the top-bar tool button, offering footprints, which need a login, and the
	 * home screen; the search entry and its divider are hidden.
	 */
	public class  ToolPopup  extends  PopupWindow{

		public ToolPopup(Context context, View  parent) {
			super();
			
			View view = View.inflate(context, com.zenlevio.app.R.layout.product_detail_tool, null);
			view.findViewById(R.id.divideTwo).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.searchTv)).setVisibility(View.GONE);
			popupToolLayout=(LinearLayout)view.findViewById(R.id.toolLayout);
			Animation  slideAnimation =AnimationUtils.loadAnimation(context, R.anim.popup_window_up_dwon);
			popupToolLayout.startAnimation(slideAnimation);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setTouchable(true);
			setOutsideTouchable(false);
			setContentView(view);
			// The popup appears from its constructor and shows the dimming backdrop at the same
			// moment; dismiss hides the backdrop again.
			showAsDropDown(parent, 0, 0);
			update();
			backBgLayout.setVisibility(View.VISIBLE);
			((TextView) view.findViewById(com.zenlevio.app.R.id.footMarkTv)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {  
					if(LoginChecker.isLoggedIn(BrandStoreActivity.this)) {
						Intent  in = new Intent(BrandStoreActivity.this, FootmarkActivity.class);	
						startActivity(in);
					} else { 
						LoginChecker.startLoginActivity(BrandStoreActivity.this, 0);
					}
				}
			});
			((TextView) view.findViewById(com.zenlevio.app.R.id.homePageTv)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						Intent in = new Intent(BrandStoreActivity.this,MainActivity.class);
						startActivity(in);
					
				}
			});

		}
		
		@Override
		public void dismiss() {
			if(popupDismissing){
				popupDismissing = false;
				super.dismiss();
			}else{
				Animation outOrofAnimation = AnimationUtils.loadAnimation(BrandStoreActivity.this,R.anim.popup_window_dwon_up);
				popupToolLayout.startAnimation(outOrofAnimation);
				outOrofAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {						
					}
					@Override
					public void onAnimationRepeat(Animation animation) {							
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						popupDismissing = true;
						ToolPopup.this.dismiss();
					}
				});
			}
			// The backdrop is hidden at the start of the animation as well as at the final close.
			backBgLayout.setVisibility(View.GONE);
		}
	}
	@Override
	public void onBackPressed() {
		// An open filter drawer is closed first; the back arrow in the bar takes this path too,
		// because it calls onBackPressed.
		if (drawerLayout.isDrawerOpen(rightDrawerLayout)) {
			drawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}
	}
	
	
}
