/*
 * Shows a paged, pull-to-refresh list of set-meal data and a right-hand filter drawer whose
 * choices open a separate results screen. onCreate merges cached and Intent-supplied filters into
 * fields, wires the views and picks a list adapter from showType; onStart, onRefresh and
 * onLoadMore all go through loadProducts, which queues one request whose callback fills
 * productList or brandItems. The shared page counter is reset to 1 for a fresh load and advanced
 * by the callbacks only after a non-empty batch. The filter dialogs are created lazily and reused,
 * and the ToolPopup inner class shares toolLayout and popupAnimating with this activity.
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.bean.ProductBean;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AreaDao;
import unnamed.AreaPickListener;
import unnamed.ApiError;
import unnamed.BrandSelectDialog;
import unnamed.CheckupBrandAdapter;
import unnamed.CitySelectListener;
import unnamed.CityDialog;
import unnamed.ComboAdapter;
import unnamed.ChatHelper;
import unnamed.GsonUtil;
import unnamed.RequestManager;
import unnamed.JsonUtil;
import unnamed.LoginChecker;
import unnamed.PriceRangeDialog;
import unnamed.SpCache;
import unnamed.ApiRequest2;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;

/**
 * Handles its own clicks and XListView refresh/load-more callbacks; showType "1" shows a flat
 * product list, "2" a brand-grouped list, and any other value leaves the list without an adapter
 * and sends no request.
 */
public class SuitComboActivity extends BaseActivity implements View.OnClickListener,
		XListView.Callback  {
	/**
	 * Replaced by a new ToolPopup on every tool-button click; the constructor shows it
	 * immediately.
	 */
	public ToolPopup detailToolPopup;
	private XListView listView;
	private ImageButton backButton, detailToolButton;
	private ComboAdapter productAdapter;
	private CheckupBrandAdapter brandAdapter;
	private TextView tabTitle;
	
	private DrawerLayout drawerLayout;
	private TextView ensureText;
	private TextView cancelText;
	private LinearLayout rightLayout;
	private ViewGroup.LayoutParams rightLayoutParams;
	
	private TextView cityText;
	private TextView brandText;
	private TextView priceText;
	private PriceRangeDialog priceDialog;
	private BrandSelectDialog brandDialog;
	/**
	 * When true, the gender row is hidden and resetFilter leaves gender unchanged.
	 */
	private boolean hasSexDemand;
	private RadioGroup sexGroup;
	private TextView clearSelectText;
	private String gender = "";
	private String lowPrice = "", highPrice = "";
	private String categoryId = "";
	private String ucId;
	private RelativeLayout brandLayout;
	private RelativeLayout priceLayout;
	private RelativeLayout cityLayout;
	private RelativeLayout titleLayout;
	private RelativeLayout backBgLayout;
	private LinearLayout genderLayout;
	private LinearLayout emptyView;
	private ImageView pinnedTopButton;
	/**
	 * Chooses adapter, callback and click handling; defaults to "2", the brand-grouped list,
	 * unless the Intent sets show_type.
	 */
	private String showType = "2";
	private TextView kefuText;
	private TextView collectText;
	private TextView filterText;
	private TextView shoppingCartText;
	private TextView cartNumText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.care_old_man);
		
		// The cached city is the fallback; a non-null defaultCity extra overrides it just below.
		city = SpCache.getString(this, "city", "北京市");
		
		Intent intent = getIntent();
		if (intent != null) {
			// Each extra replaces its field's default only when present, so missing extras keep
			// the initial empty strings or "2" for showType.
			if (intent.getStringExtra("defaultCity") != null) {
				city = intent.getStringExtra("defaultCity");
			}
			hasSexDemand = intent.getBooleanExtra("has_sex_demand", false);
			if (null != intent.getStringExtra("priceStr")) {
				priceStr = intent.getStringExtra("priceStr");
			}
			if (null != intent.getStringExtra("lowPrice")) {
				lowPrice = intent.getStringExtra("lowPrice");
			}
			if (null != intent.getStringExtra("highPrice")) {
				highPrice = intent.getStringExtra("highPrice");
			}
			if (null != intent.getStringExtra("keywords")) {
				keywords = intent.getStringExtra("keywords");
			}
			if (null != intent.getStringExtra("brand_id")) {
				brandId = intent.getStringExtra("brand_id");
			}
			if (null != intent.getStringExtra("show_type")) {
				showType = intent.getStringExtra("show_type");
			}
			if (null != intent.getStringExtra("brand_name")) {
				brandName2 = intent.getStringExtra("brand_name");
			}
			if (null != intent.getStringExtra("name")) {
				pageTitle = intent.getStringExtra("name");
			}
			if (null != intent.getStringExtra("category_id")) {
				categoryId = intent.getStringExtra("category_id");
			}
			if (null != intent.getStringExtra("uc_id")) {
				ucId = intent.getStringExtra("uc_id");
			}
			if (null != intent.getStringExtra("gender")) {
				gender = intent.getStringExtra("gender");
			}
			if (null != intent.getStringExtra("from")) {
				from = intent.getStringExtra("from");
			}
		}
		
		
		backBgLayout = (RelativeLayout) findViewById(R.id.backBgLayout);
		kefuText = (TextView) findViewById(R.id.kefuTv);
		collectText = (TextView) findViewById(R.id.collectTv);
		filterText = (TextView) findViewById(R.id.filterTv);
		cartNumText = (TextView) findViewById(R.id.shopping_cart_num);
		
		shoppingCartText = (TextView) findViewById(R.id.shoppingCartTv);
		shoppingCartText.setOnClickListener(this);
		filterText.setOnClickListener(this);
		collectText.setOnClickListener(this);
		kefuText.setOnClickListener(this);
		
		
		// Province and city ids come from the area record looked up by city name and are later
		// sent as the province_id and city_id request parameters.
		provinceId = AreaDao.getInstance(this).getAreaByName(city).getFid();
		cityId = AreaDao.getInstance(this).getAreaByName(city).getId();
		
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		brandLayout = (RelativeLayout) findViewById(R.id.brandLayout);
		genderLayout = (LinearLayout) findViewById(R.id.genderLayout);
		priceLayout = (RelativeLayout) findViewById(R.id.priceLayout);
		cityLayout = (RelativeLayout) findViewById(R.id.cityLayout);
		priceText = (TextView) findViewById(R.id.getPrice);
		cityText = (TextView) findViewById(R.id.getCityTv);
		brandText = (TextView) findViewById(R.id.getBrand);
		pinnedTopButton = (ImageView) findViewById(R.id.pinnedTopIb);
		emptyView = (LinearLayout) findViewById(R.id.empty_view);
		
		pinnedTopButton.setOnClickListener(this);
		brandLayout.setOnClickListener(this);
		priceLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		
		sexGroup = (RadioGroup) findViewById(R.id.sexId);
		clearSelectText = (TextView) findViewById(R.id.clearSelect);
		clearSelectText.setOnClickListener(this);
		
		detailToolButton = (ImageButton) findViewById(R.id.detailToolIb);
		detailToolButton.setOnClickListener(this);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_index);
		rightLayout = (LinearLayout) findViewById(R.id.ll_right);
		
		// The filter drawer is sized to 90% of the display width, e.g. a 1080-pixel-wide screen
		// gives 972 pixels.
		rightLayoutParams = rightLayout.getLayoutParams();
		Display display = getWindowManager().getDefaultDisplay();
		rightLayoutParams.width = (int) (display.getWidth()*0.9);
		rightLayout.setLayoutParams(rightLayoutParams);
		
		ensureText = (TextView) findViewById(R.id.ensure);
		cancelText = (TextView) findViewById(R.id.cacle);
		ensureText.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		
		// Labels show the passed brand name and price text, or the placeholder label when these
		// are empty.
		if (!brandName2.equals("")) {
			brandText.setText(brandName2);
		} else {
			brandText.setText("全部");
		}
		
		if (!priceStr.equals("")) {
			priceText.setText(priceStr);
		} else {
			priceText.setText("全部");
		}
		
		cityText.setText(city);
		
		listView = (XListView) findViewById(R.id.listView);
		backButton = (ImageButton) findViewById(R.id.action_back);
		tabTitle = (TextView) findViewById(R.id.tabTitle);
		backButton.setOnClickListener(this);
		
		productAdapter = new ComboAdapter(this);
		brandAdapter = new CheckupBrandAdapter(this);
		// Only one adapter is attached, and it must match the callback loadProducts picks, since
		// each callback feeds only its own adapter.
		if (showType.equals("1")) {
			listView.setAdapter(productAdapter);
		} else if (showType.equals("2")) {
			listView.setAdapter(brandAdapter);
		}
		
		listView.setPullRefreshEnable(true);
		listView.setCallback(this);
		listView.setIsAutoLoadMore(false);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is skipped and both lists are read at position-1, so list index 0
				// matches list position 1.
				if (position == 0) {
					return;
				}
				try {
					if (showType.equals("1")) {
						String product_id = productList.get(position-1).product_id;
						
						Intent intent = new Intent(SuitComboActivity.this, ProductDetailActivity.class);
						intent.putExtra("product_id", product_id);
						startActivity(intent);
					} else if (showType.equals("2")) {
						// brandItems mixes Brand headers and raw JSONObject entries; a Brand row
						// opens the brand store, an entry opens product detail by its product_id.
						if (brandItems.get(position-1) instanceof Brand) {
							Brand checkupBrand = (Brand)brandItems.get(position-1);
							
							Intent intent = new Intent(SuitComboActivity.this, BrandStoreActivity.class);
							intent.putExtra("brand_id", checkupBrand.brand_id);
							intent.putExtra("brand_name", checkupBrand.brand_name);
							startActivity(intent);
						} else if (brandItems.get(position-1) instanceof JSONObject) {
							String product_id = JsonUtil.getString((JSONObject)brandItems.get(position-1), "product_id");
							
							Intent intent = new Intent(SuitComboActivity.this, ProductDetailActivity.class);
							intent.putExtra("product_id", product_id);
							startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The back-to-top button appears once more than three rows have scrolled past the
				// top and hides again above that.
				if (firstVisibleItem > 3) {
					pinnedTopButton.setVisibility(View.VISIBLE);
				} else {
					pinnedTopButton.setVisibility(View.GONE);
				}
			}
		});

		// Gender code "1" checks male, "2" female, and anything else, including the default empty
		// string, checks the all option.
		if (gender.equals("1")) {
			sexGroup.check(R.id.male);
		} else if (gender.equals("2")) {
			sexGroup.check(R.id.female);
		} else {
			sexGroup.check(R.id.allSexId);
		}
		
		if (hasSexDemand) {
			genderLayout.setVisibility(View.GONE);
		} else {
			genderLayout.setVisibility(View.VISIBLE);
		}
		
		tabTitle.setText(pageTitle);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A fresh load runs only when the active adapter is empty; returning to a filled list just
		// redraws it without reloading.
		if (showType.equals("1")) {
			if (productAdapter.isEmpty()) {
				page = 1;
				loadProducts(page);
			} else {
				productAdapter.notifyDataSetChanged();
			}
		} else if (showType.equals("2")) {
			if (brandAdapter.isEmpty()) {
				page = 1;
				loadProducts(page);
			} else {
				brandAdapter.notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * Accumulates ProductBean items across pages for showType "1"; cleared when a page of 1 or
	 * less is loaded.
	 */
	private List<ProductBean> productList = new ArrayList<ProductBean>();
	/**
	 * Flattened brand list for showType "2": each Brand is followed by the JSONObject entries from
	 * its "list" array.
	 */
	private List<Object> brandItems = new ArrayList<Object>();
	private String pageTitle = "";
	/**
	 * Handles showType "1" responses: parses the "data" array into ProductBean items and hands the
	 * whole list to productAdapter.
	 */
	private ResponseCallback<ApiRequest2> productCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 caller) {
			if (state == RequestState.FINISH) {
				listView.stopRefresh();
				listView.stopLoadMore();
				if (caller.error.isSuccess()) {
					JSONObject info = caller.response;
					try {
						if (info != null) {
							JSONArray array = JsonUtil.getJSONArray(caller.response, "data");
							// page still holds the requested number here, so a first-page or
							// refresh response replaces the list instead of appending to it.
							if (page <= 1) {
								productList.clear();
							}
							
							// After a non-empty batch the page counter advances, e.g. page 1 with
							// 20 items becomes 2, so the next load-more asks for page 2; an empty
							// batch leaves page unchanged and marks the footer as having no more.
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									String item_json = array.getJSONObject(i).toString();
									ProductBean item = GsonUtil.fromJson2(item_json, ProductBean.class);
									productList.add(item);
								}

								listView.invalidate();
								listView.setPullLoadEnable(true);
								listView.setIsAutoLoadMore(true);
								listView.stopRefresh();
								listView.stopLoadMore();
								page ++;
							} else {
								listView.stopRefresh();
								listView.stopLoadMore();
								listView.footerView.setState(XListView.Footer.STATE_NO_MORE);
							}
							
							// The empty view replaces the list whenever the accumulated list is
							// empty, including after a refresh that returned nothing.
							if (productList.size() > 0) {
								listView.setVisibility(View.VISIBLE);
								emptyView.setVisibility(View.GONE);
							} else {
								emptyView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
							
							productAdapter.setProducts(productList);
							productAdapter.notifyDataSetChanged();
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
	 * Handles showType "2" responses with the same paging and empty-view rules as productCallback,
	 * but flattens brands and their entries into brandItems.
	 */
	private ResponseCallback<ApiRequest2> brandCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 caller) {
			if (state == RequestState.FINISH) {
				listView.stopRefresh();
				listView.stopLoadMore();
				if (caller.error.isSuccess()) {
					JSONObject info = caller.response;
					try {
						if (info != null) {
							JSONArray array = JsonUtil.getJSONArray(caller.response, "data");
							if (page <= 1) {
								brandItems.clear();
							}
							
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									Brand checkupBrand = new Brand();
									checkupBrand.brand_id = JsonUtil.getString(array.getJSONObject(i), "brand_id");
									checkupBrand.brand_logo = JsonUtil.getString(array.getJSONObject(i), "brand_logo");
									checkupBrand.brand_name = JsonUtil.getString(array.getJSONObject(i), "brand_name");
									JSONArray array2 = JsonUtil.getJSONArray(array.getJSONObject(i), "list");
									// 加载品牌下的更多套餐与品牌
									if (array2 != null && array2.length() > 0) {
										checkupBrand.dataNum = 1;
										brandItems.add(checkupBrand);
										for (int j = 0; j < array2.length(); j++) {
											brandItems.add(array2.getJSONObject(j));
										}
									} else {
										checkupBrand.dataNum = 0;
										brandItems.add(checkupBrand);
									}
								}

								listView.invalidate();
								listView.setPullLoadEnable(true);
								listView.setIsAutoLoadMore(true);
								listView.stopRefresh();
								listView.stopLoadMore();
								page ++;
							} else {
								listView.stopRefresh();
								listView.stopLoadMore();
								listView.footerView.setState(XListView.Footer.STATE_NO_MORE);
							}
							
							if (brandItems.size() > 0) {
								listView.setVisibility(View.VISIBLE);
								emptyView.setVisibility(View.GONE);
							} else {
								emptyView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
							
							brandAdapter.setItems(brandItems);
							brandAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}
	};
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_back:
			onBackPressed();
			break;
		case R.id.kefuTv:
			if (LoginChecker.isLoggedIn(this)) {
				ChatHelper.startServiceConversation(this);
			} else {
				LoginChecker.startLoginActivity(this, 0);
			}
			break;
		case R.id.collectTv:
			if (LoginChecker.isLoggedIn(this)) {
				startActivity(new Intent(this, MyCollectionActivity.class));
			} else {
				LoginChecker.startLoginActivity(this, 0);
			}
			break;
		case R.id.filterTv:
			drawerLayout.openDrawer(rightLayout);
			break;
		case R.id.shoppingCartTv:
			if (LoginChecker.isLoggedIn(this)) {
				Intent intent = new Intent(this, ShoppingCartActivity.class);
				startActivity(intent);
			} else {
				LoginChecker.startLoginActivity(this, 7);
			}
			break;
		case R.id.pinnedTopIb:
			listView.setSelection(0);
			break;
		case R.id.cacle:
			drawerLayout.closeDrawer(rightLayout);
			break;
		case R.id.cityLayout:
			showDistrictDialog();
			break;
		case R.id.priceLayout:
			showPriceDialog();
			break;
		case R.id.brandLayout:
			showBrandDialog();
			break;
		case R.id.clearSelect:
			resetFilter();
			break;
		// Confirm does not reload this list; it reads the checked gender and opens
		// SuitProductActivity with all current filters and show_type "1".
		case R.id.ensure:
			// getGenderCode yields "99" when neither male nor female is checked, whereas
			// resetFilter sets an empty string.
			gender = getGenderCode();
			drawerLayout.closeDrawer(rightLayout);
			Intent intent = new Intent(this, SuitProductActivity.class);
			intent.putExtra("brand_id", brandId);
			intent.putExtra("brand_name", brandName2);
			intent.putExtra("gender", gender);
			intent.putExtra("lowPrice", lowPrice);
			intent.putExtra("selectedCity", city);
			intent.putExtra("highPrice", highPrice);
			intent.putExtra("show_type", "1");
			intent.putExtra("priceStr", priceText.getText().toString().trim());
			intent.putExtra("category_id", categoryId);
			intent.putExtra("has_sex_demand", hasSexDemand);
			startActivity(intent);
			break;
		case R.id.topTabLayout:
			startActivity(new Intent(this, SearchProductActivity.class));
			break;
		case R.id.detailToolIb:
			// The popup anchors to the title bar and shows itself in its constructor, so no
			// further call is needed here.
			detailToolPopup = new ToolPopup(SuitComboActivity.this, titleLayout);
			break;
		default:
			break;
		}
	}

	private void showPriceDialog() {
		// Each filter dialog is built once on first use and reused afterwards, keeping its
		// selection between openings; its listener writes back to this activity's fields and
		// labels.
		if (priceDialog == null) {
			priceDialog = new PriceRangeDialog(
					SuitComboActivity.this,
					R.style.search_dialog,
					R.layout.select_price, new CitySelectListener() {
						@Override
						public void onCitySelected(String text, String low,
								String high) {
							priceText.setText(text);
							lowPrice = low;
							highPrice = high;
						}
					});
			priceDialog.show();
		} else {
			priceDialog.show();
		}
	}

	private void showBrandDialog() {
		if (brandDialog == null) {
			brandDialog = new BrandSelectDialog(SuitComboActivity.this, brandId);
			brandDialog.setOnBrandSelectedListener(new BrandSelectDialog.OnBrandSelectedListener() {
				@Override
				public void onBrandSelected(Brand checkupBrand) {
					brandId = checkupBrand.brand_id;
					brandText.setText(checkupBrand.brand_name);
					brandName2 = checkupBrand.brand_name;
				}
			});
			brandDialog.show();
		} else {
			brandDialog.show();
		}
	}

	/**
	 * Shown and reused by showDistrictDialog and reset by resetFilter; stays null until the city
	 * row is first tapped.
	 */
	public CityDialog districtDialog;
	/**
	 * Current city name; it selects provinceId and cityId and is passed on as selectedCity when
	 * filters are confirmed.
	 */
	public String city;
	private void updateCity(String text) {
		city = text;
	}

	private void showDistrictDialog() {
		if (districtDialog == null) {
			districtDialog = new CityDialog(SuitComboActivity.this, R.style.search_dialog, R.layout.activity_select_district, city, new AreaPickListener() {
				@Override
				public void onAreaPicked(String text, String fid, String id) {
					updateCity(text);
					cityText.setText(text);
					// Picking a city updates the name, label and both ids together, so later
					// requests use the new location.
					provinceId = AreaDao.getInstance(SuitComboActivity.this).getAreaByName(text).getFid();
					cityId = AreaDao.getInstance(SuitComboActivity.this).getAreaByName(text).getId();
				    cityText.setTextColor(Color.parseColor("#333333"));
				}
			});
			districtDialog.show();
		} else {
			districtDialog.show();
		}
	}
	
	/**
	 * Next page to request; it starts at 0, is set to 1 for every fresh load and is advanced only
	 * by the list callbacks.
	 */
	private int page = 0;
	@Override
	public void onRefresh() {
		// Refresh restarts at page 1, which makes the callback clear the accumulated list before
		// adding results.
		page = 1;
		listView.setIsAutoLoadMore(false);
		loadProducts(page);
	}
	
	@Override
	public void onLoadMore() {
		// Load-more requests the current page value, already advanced by the last non-empty
		// response; auto-load stays off until a callback re-enables it.
		listView.setIsAutoLoadMore(false);
		loadProducts(page);
	}
	
	/**
	 * Filter ids sent by loadProducts; brandId is also set by the Intent and the brand dialog.
	 */
	public String cityId = "", provinceId = "", brandId = "";
	/**
	 * Resets only the dialogs that already exist, then returns the price range and city to
	 * defaults; brandId, brandName2 and the brand label are not changed here.
	 */
	private void resetFilter() {
		if (districtDialog != null) {
			districtDialog.districtAdapter.resetChecked();
			districtDialog.districtAdapter.getGroupChecked().set(0, true);
			districtDialog.districtAdapter.notifyDataSetChanged();
		}
		if (priceDialog != null) {
			priceDialog.showOnlyAllPrice();
		}
		if (brandDialog != null) {
			brandDialog.selectFirstBrand();
		}
		
		priceText.setText("全部");
		
		// The city goes back to the cached value, not to any defaultCity extra the screen was
		// opened with.
		city = SpCache.getString(this, "city", "北京市");
		provinceId = AreaDao.getInstance(SuitComboActivity.this).getAreaByName(city).getFid();
		cityId = AreaDao.getInstance(SuitComboActivity.this).getAreaByName(city).getId();
		cityText.setText(city);
		
		// Gender is cleared only when the gender row is visible, so a gender passed with
		// has_sex_demand survives the reset.
		if (!hasSexDemand) {
			sexGroup.check(R.id.allSexId);
			gender = "";
		}
		lowPrice = "";
		highPrice = "";
	}
	
	/**
	 * Maps the checked radio button to a code: male gives "1", female "2", any other state "99".
	 */
	private String getGenderCode() {
		String genderName = "";
		switch (sexGroup.getCheckedRadioButtonId()) {
		case R.id.male:
			genderName = "1";
			break;
		case R.id.female:
			genderName = "2";
			break;
		default:
			genderName = "99";
			break;
		}
		return genderName;
	}
	
	public String from = "";
	public String keywords = "", priceStr = "", brandName2 = "";
	/**
	 * Builds one setmeal_list request with every current filter and queues it with the callback
	 * that matches showType; other showType values queue nothing.
	 */
	private void loadProducts(int page) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "setmeal");
		params.put("m", "setmeal_list");
		params.put("page", String.valueOf(page));
		// Fixed page size of 20 items per request.
		params.put("per_page", String.valueOf(20));
		params.put("province_id", provinceId);
		params.put("city_id", cityId);
		params.put("brand_id", brandId);
		params.put("category_id", categoryId);
		params.put("low_price", lowPrice);
		params.put("high_price", highPrice);
		params.put("gender", gender);
		params.put("uc_id", ucId);
		params.put("keywords", keywords);
		params.put("show_type", showType);
		ApiRequest2 payload = new ApiRequest2(params);
		if (showType.equals("1")) {
			RequestManager.getInstance().addToRequestQueue(new RequestTask(productCallback, payload));
		} else if (showType.equals("2")) {
			RequestManager.getInstance().addToRequestQueue(new RequestTask(brandCallback, payload));
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open filter drawer and leaves the activity only when the drawer is
		// already closed.
		if (drawerLayout.isDrawerOpen(rightLayout)) {
			drawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Shows the cart badge for a positive "num"; counts above 9 use the wider background, e.g. 12,
	 * and 0 or less hides the badge.
	 */
	private ResponseCallback<ApiRequest2> cartCountCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 caller) {
			if (state == RequestState.FINISH) {
				if (caller.error.isSuccess()) {
					JSONObject info = caller.response;
					try {
						if (info != null) {
							int carCount = JsonUtil.getInt(caller.data, "num");
							
							if (carCount > 0) {
								if (carCount > 9) {
									cartNumText.setBackgroundResource(R.drawable.buy_product_double_num);
								} else {
									cartNumText.setBackgroundResource(R.drawable.buy_product_num_shape);
								}
								cartNumText.setText(""+carCount);
								cartNumText.setVisibility(View.VISIBLE);
								cartNumText.setText(String.valueOf(carCount));
						    } else {
						    	cartNumText.setText("0");
						    	cartNumText.setVisibility(View.GONE);
						    }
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
	 * Queues the cart-count request with the cached authcode; the result is shown only through
	 * cartCountCallback.
	 */
	private void loadCartCount() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "order");
		params.put("m", "get_cart_pro_num");
		params.put("authcode", SpCache.getString(this, "authcode", ""));
		ApiRequest2 payload = new ApiRequest2(params);
		RequestManager.getInstance().addToRequestQueue(new RequestTask(cartCountCallback, payload));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The cart count is fetched on each resume while logged in; otherwise the badge is hidden.
		if (LoginChecker.isLoggedIn(this)) {
			loadCartCount();
        } else {
        	cartNumText.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Set by each ToolPopup constructor and animated by its dismiss, so a newer popup replaces the
	 * one dismiss will animate.
	 */
	private LinearLayout toolLayout;
	/**
	 * True only between the end of the hide animation and the real dismiss that follows it.
	 */
	private boolean popupAnimating = false;
	@SuppressLint("NewApi")
	public class ToolPopup extends PopupWindow {
		public ToolPopup(final Context ctx, final View view) {
			View contentView = View.inflate(ctx, R.layout.product_detail_tool, null);
			toolLayout = (LinearLayout) contentView.findViewById(R.id.toolLayout);
			toolLayout.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.popup_window_up_dwon));
			
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable is set together with focusable true so the window can take
			// focus and receive touches.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setTouchable(true);
			setOutsideTouchable(false);
			setContentView(contentView);
			showAsDropDown(view, 0, 0, Gravity.TOP);
			update();
			
			backBgLayout.setVisibility(View.VISIBLE);
			
			TextView footmarkTv = (TextView) contentView.findViewById(R.id.footMarkTv);
			footmarkTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (LoginChecker.isLoggedIn(SuitComboActivity.this)) {
						Intent intent = new Intent(SuitComboActivity.this, FootmarkActivity.class);
						startActivity(intent);
					} else {
						LoginChecker.startLoginActivity(SuitComboActivity.this, 0);
					}
				}
			});
			
			TextView searchTv = (TextView) contentView.findViewById(R.id.searchTv);
			searchTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(SuitComboActivity.this, SearchProductActivity.class);
					intent.putExtra("category_id", categoryId);
					intent.putExtra("has_sex_demand", hasSexDemand);
					intent.putExtra("gender", gender);
					startActivity(intent);
				}
			});
			
			TextView homeTv = (TextView) contentView.findViewById(R.id.homePageTv);
			homeTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(SuitComboActivity.this, MainActivity.class);
					startActivity(intent);
				}
			});
		}

		// Plays the hide animation first, then dismisses for real once it ends.
		@Override
		public void dismiss() {
			// First call: the flag is false, so the hide animation starts; when it ends the flag
			// is set and dismiss runs again, which resets the flag and closes the window.
			if (popupAnimating) {
				popupAnimating = false;
				super.dismiss();
			} else {
				Animation animation = AnimationUtils.loadAnimation(SuitComboActivity.this, R.anim.popup_window_dwon_up);
				toolLayout.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						popupAnimating = true;
						dismiss();
					}
				});
			}
			// This runs on both passes, so the backdrop is hidden as soon as the hide animation
			// starts.
			backBgLayout.setVisibility(View.GONE);
		}
		
		
	}
}
