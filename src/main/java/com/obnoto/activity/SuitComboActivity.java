/*
 * Shows a paged list of set-meal items fetched from the "setmeal_list" API, in one of two modes
 * chosen by show_type: "1" pairs CollectionAdapter with gridCallback, and "2" pairs
 * SetmealListAdapter with listCallback. onCreate reads the filters, title and mode from the
 * launching intent, turns the city name into province and city ids, and wires the views and
 * callbacks. onStart then loads page 1 if the active adapter is empty. Filter values live in
 * fields that loadSetmealPage reads on every request. clearFilters resets those fields, and the
 * confirm button reloads page 1 with them.
 */
package com.obnoto.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.obnoto.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.SetmealGridCallback;
import unnamed.SetmealListCallback2;
import unnamed.CartCountCallback2;
import unnamed.ItemClickListener2;
import unnamed.ListScrollListener2;
import unnamed.PriceSelectListener2;
import unnamed.BrandSelectListener2;
import unnamed.DistrictSelectListener2;
import unnamed.FootMarkClickListener;
import unnamed.SearchClickListener;
import unnamed.HomePageClickListener;
import unnamed.PopupDismissAnimationListener;
import unnamed.SetmealListAdapter;
import unnamed.CollectionAdapter;
import unnamed.ExchangeCouponActivity;
import unnamed.AreaManager;
import unnamed.RequestManager;
import unnamed.ResponseListener;
import unnamed.RequestTask;
import unnamed.RequestParams;
import unnamed.CustomerServiceHelper;
import unnamed.PrefsUtil;
import unnamed.LoginChecker;
import unnamed.BrandDialog;
import unnamed.DistrictDialog;
import unnamed.PriceDialog;

/**
 * Every click listener set in onCreate is this activity, so onClick routes events by view id; the
 * list view calls onRefresh and onLoadMore through XListView.RefreshLoadCallback.
 */
public class SuitComboActivity extends BaseActivity implements View.OnClickListener, XListView.RefreshLoadCallback {
	public BrandDialog brandDialog;
	public String city;
	private ImageButton backBtn;
	private CollectionAdapter gridAdapter;
	private SetmealListAdapter listAdapter;
	private List<JSONObject> jsonItems = new ArrayList<JSONObject>();
	private List<Object> items = new ArrayList<Object>();
	private ImageButton detailToolBtn;
	private ImageView pinnedTopBtn;
	private ResponseListener<RequestParams> gridCallback;
	private ResponseListener<RequestParams> listCallback;
	private ResponseListener<RequestParams> cartCallback;
	private TextView tabTitleTv;
	private TextView kefuTv;
	private TextView collectTv;
	private TextView filterTv;
	private RelativeLayout backBgLayout;
	private RelativeLayout brandLayout;
	private RelativeLayout priceLayout;
	private RelativeLayout titleLayout;
	private RelativeLayout cityLayout;
	private LinearLayout toolLayout;
	public ToolPopupWindow toolPopup;
	private String title = "";
	private boolean popupDismissable = false;
	private DrawerLayout drawerLayout;
	private LinearLayout ll;
	private ViewGroup.LayoutParams params;
	private TextView clearSelectTv;
	private TextView ensureTv;
	private TextView cancelTv;
	/**
	 * Starts at 0, but each path that loads from scratch (onStart, onRefresh, confirm) sets it to
	 * 1 first; onLoadMore sends whatever value it holds.
	 */
	private int page = 0;
	private RadioGroup sexId;
	public DistrictDialog districtDialog;
	private String gender = "";
	private XListView listView;
	private TextView priceTv;
	private TextView cityTv;
	private TextView brandTv;
	private String lowPrice = "";
	private String highPrice = "";
	private String categoryId = "";
	public String cityId = "";
	public String provinceId = "";
	public String brandId = "";
	public String brandName = "";
	/**
	 * Unlike the other filter strings, this has no initial value, so it stays null unless the
	 * intent carries "uc_id".
	 */
	private String ucId;
	private PriceDialog priceDialog;
	private LinearLayout genderLayout;
	private String genderFirst = "";
	public String priceStr = "";
	public String fromSource = "";
	public String keywords = "";
	/**
	 * Defaults to "2", so the list adapter and listCallback are used unless the intent supplies
	 * another "show_type".
	 */
	private String show_type = "2";
	private LinearLayout empty_view;
	private TextView shoppingCartTv;
	private TextView shopping_cart_num;

	/**
	 * Builds one request from the current filter fields and queues it on the shared
	 * RequestManager. The callback for the current show_type receives the response.
	 */
	private void loadSetmealPage(int page) {
		RequestParams params;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("d", "api");
		map.put("c", "setmeal");
		map.put("m", "setmeal_list");
		map.put("page", String.valueOf(page));
		// The page size is fixed at 20 items per request.
		map.put("per_page", String.valueOf(20));
		map.put("province_id", provinceId);
		map.put("city_id", cityId);
		map.put("brand_id", brandId);
		map.put("category_id", categoryId);
		map.put("low_price", lowPrice);
		map.put("high_price", highPrice);
		map.put("gender", gender);
		map.put("uc_id", ucId);
		map.put("keywords", keywords);
		map.put("show_type", show_type);
		params = new RequestParams(map);
		// Only "1" and "2" send a request; any other show_type builds the parameters but queues
		// nothing.
		if (show_type.equals("1")) {
			RequestTask requestTask = new RequestTask(gridCallback, params);
			RequestManager.getInstance().addTask(requestTask);
		} else if (show_type.equals("2")) {
			RequestTask requestTask = new RequestTask(listCallback, params);
			RequestManager.getInstance().addTask(requestTask);
		}
	}

	/**
	 * The dialog is created on first use and reused afterwards, so its selection state survives
	 * between openings; clearFilters relies on this to reset it.
	 */
	private void showDistrictDialog() {
		if (districtDialog == null) {
			districtDialog = new DistrictDialog(this, R.style.search_dialog, R.layout.activity_select_district, new DistrictSelectListener2(this));
			districtDialog.show();
		} else {
			districtDialog.show();
		}
	}

	private void showPriceDialog() {
		if (priceDialog == null) {
			priceDialog = new PriceDialog(this, R.style.search_dialog, R.layout.select_price, new PriceSelectListener2(this));
			priceDialog.show();
		} else {
			priceDialog.show();
		}
	}

	private void showBrandDialog() {
		if (brandDialog == null) {
			// The brand dialog gets cityId and provinceId as they are when it is first built;
			// later openings reuse that instance without passing the ids again.
			brandDialog = new BrandDialog(this, R.style.search_dialog, R.layout.select_brand, cityId, provinceId, new BrandSelectListener2(this));
			brandDialog.show();
		} else {
			brandDialog.show();
		}
	}

	/**
	 * Resets the filter fields and the dialogs that already exist to their defaults, but sends no
	 * request; the new filters take effect when the user presses confirm.
	 */
	private void clearFilters() {
		// 清除列表选中标识
		if (districtDialog != null) {
			districtDialog.adapter.clearChecked();
			// After clearing, index 0 is checked again, so the district list shows its first row
			// as selected.
			districtDialog.adapter.getCheckedStates().set(0, true);
			districtDialog.adapter.notifyDataSetChanged();
		}
		if (priceDialog != null) {
			priceDialog.reset();
		}
		if (brandDialog != null) {
			// When opened from ExchangeCouponActivity with a brand name, the brand dialog's
			// options are hidden instead of being unchecked, though brandId below is still
			// cleared.
			if(fromSource.equals(ExchangeCouponActivity.class.getSimpleName())&&!brandName.equals("")){
				brandDialog.optionLayout.setVisibility(View.GONE);
			}else{
				brandDialog.adapter.clearChecked();
				brandDialog.adapter.notifyDataSetChanged();
			}
		}
		// 清除选中值
		brandTv.setText("全部");
		priceTv.setText("全部");
		// The city comes from preferences, or "北京市" if none is stored, so a "defaultCity" intent
		// extra is not restored here.
		city = PrefsUtil.getString(this, "city", "北京市");
		// Each id comes from a separate AreaManager lookup by city name; getFid is used as the
		// province id and getId as the city id.
		provinceId = AreaManager.getInstance(this).getAreaByName(city).getFid();
		cityId = AreaManager.getInstance(this).getAreaByName(city).getId();
		cityTv.setText(city);
		sexId.check(R.id.allSexId);
		gender = "";
		lowPrice = "";
		highPrice = "";
		// keywords, categoryId, ucId and brandName keep their intent values.
		brandId = "";
	}

	/**
	 * Queues a cart item count request that cartCallback handles. The authcode is read from
	 * preferences and sent as "" when none is stored; onResume calls this only after a login
	 * check.
	 */
	private void loadCartCount() {
		RequestParams params;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("d", "api");
		map.put("c", "order");
		map.put("m", "get_cart_pro_num");
		map.put("authcode", PrefsUtil.getString(this, "authcode", ""));
		params = new RequestParams(map);
		RequestTask requestTask = new RequestTask(cartCallback, params);
		RequestManager.getInstance().addTask(requestTask);
	}

	/**
	 * Building an instance displays it at once under the given anchor view, so each press of the
	 * tool button creates and shows a new window.
	 */
	public class ToolPopupWindow extends PopupWindow {
		public ToolPopupWindow(Context context, View parent) {
			View popView = View.inflate(context, R.layout.product_detail_tool, null);
			// This writes the activity's toolLayout field, which dismiss uses for its exit
			// animation on the most recently created popup.
			toolLayout = (LinearLayout) popView.findViewById(R.id.toolLayout);
			toolLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.popup_window_up_dwon));

			setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setTouchable(true);
			setOutsideTouchable(false);
			setContentView(popView);
			showAsDropDown(parent, 0, 0, Gravity.TOP);
			update();
			// The background layer shown here is hidden again in dismiss.
			backBgLayout.setVisibility(View.VISIBLE);
			TextView footMarkTv = (TextView) popView.findViewById(R.id.footMarkTv);
			footMarkTv.setOnClickListener(new FootMarkClickListener(this));

			TextView searchTv = (TextView) popView.findViewById(R.id.searchTv);
			searchTv.setOnClickListener(new SearchClickListener(this));

			TextView homePageTv = (TextView) popView.findViewById(R.id.homePageTv);
			homePageTv.setOnClickListener(new HomePageClickListener(this));
		}

		@Override
		public void dismiss() {
			// The window really closes only while popupDismissable is true, and that call clears
			// the flag. When the flag is false the call starts the exit animation on toolLayout
			// and leaves the window showing. backBgLayout is hidden on every call.
			if (popupDismissable) {
				popupDismissable = false;
				super.dismiss();
			} else {
				Animation anim = AnimationUtils.loadAnimation(SuitComboActivity.this, R.anim.popup_window_dwon_up);
				toolLayout.startAnimation(anim);
				anim.setAnimationListener(new PopupDismissAnimationListener(this));
			}
			backBgLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns the checked radio button into the API gender code: male gives "1", female gives "2",
	 * and anything else (such as the all-sexes button) gives "".
	 */
	private String selectedGender() {
		String gender = "";
		switch (sexId.getCheckedRadioButtonId()) {
		case R.id.male:
			gender = "1";
			break;
		case R.id.female:
			gender = "2";
			break;
		default:
			break;
		}
		return gender;
	}

	@Override
	public void onBackPressed() {
		if (drawerLayout.j(ll)) {
			drawerLayout.b();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * A refresh always restarts from page 1, using the current filters.
	 */
	@Override
	public void onRefresh() {
		// 下拉刷新
		page = 1;
		// Auto load-more is switched off before each request, in both refresh and load-more.
		listView.setIsAutoLoadMore(false);
		loadSetmealPage(page);
	}

	@Override
	public void onLoadMore() {
		// 加载下一页
		listView.setIsAutoLoadMore(false);
		// Unlike onRefresh, this sends the stored page number without changing it.
		loadSetmealPage(page);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_back:
			onBackPressed();
			break;
		case R.id.shoppingCartTv:
			if (LoginChecker.isLoggedIn(this)) {
				Intent intent = new Intent(this, ShoppingCartActivity.class);
				startActivity(intent);
			} else {
				// The numbers passed to toLogin differ by entry point: 7 for the cart, 0 for
				// customer service and collections.
				LoginChecker.toLogin(this, 7);
			}
			break;
		case R.id.pinnedTopIb:
			listView.setSelection(0);
			break;
		case R.id.detailToolIb:
			// Replaces any earlier toolPopup reference; the constructor shows the window.
			toolPopup = new ToolPopupWindow(this, titleLayout);
			break;
		case R.id.filterTv:
			drawerLayout.h(ll);
			break;
		// The radio group is read only here, so gender changes in the panel take effect only on
		// confirm, which also restarts at page 1.
		case R.id.ensure:
			gender = selectedGender();
			drawerLayout.i(ll);
			page = 1;
			loadSetmealPage(page);
			break;
		case R.id.cacle:
			// 取消选择，收回右边侧边栏
			drawerLayout.i(ll);
			break;
		case R.id.clearSelect:
			// 清除选择
			clearFilters();
			break;
		case R.id.cityLayout:
			// 所在地区
			showDistrictDialog();
			break;
		case R.id.priceLayout:
			// 价格
			showPriceDialog();
			break;
		case R.id.brandLayout:
			// 品牌
			showBrandDialog();
			break;
		// The title tab opens product search instead of filtering this list.
		case R.id.topTabLayout:
			Intent intent = new Intent(this, SearchProductActivity.class);
			startActivity(intent);
			break;
		case R.id.kefuTv:
			if (LoginChecker.isLoggedIn(this)) {
				CustomerServiceHelper.open(this);
			} else {
				LoginChecker.toLogin(this, 0);
			}
			break;
		case R.id.collectTv:
			if (LoginChecker.isLoggedIn(this)) {
				startActivity(new Intent(this, MyCollectionActivity.class));
			} else {
				LoginChecker.toLogin(this, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Intent extras are read before any view is set up, because the view texts, adapter choice and
	 * gender panel all depend on them. No data is loaded here; onStart does that.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.care_old_man);
		gridCallback = new SetmealGridCallback(this);
		listCallback = new SetmealListCallback2(this);
		cartCallback = new CartCountCallback2(this);
		// The stored city, defaulting to "北京市", is used unless the intent carries "defaultCity".
		city = PrefsUtil.getString(this, "city", "北京市");

		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getStringExtra("defaultCity") != null) {
				city = intent.getStringExtra("defaultCity");
			}
			if (intent.getStringExtra("genderFirst") != null) {
				gender = intent.getStringExtra("genderFirst");
			}
			if (intent.getStringExtra("priceStr") != null) {
				priceStr = intent.getStringExtra("priceStr");
			}
			if (intent.getStringExtra("lowPrice") != null) {
				lowPrice = intent.getStringExtra("lowPrice");
			}
			if (intent.getStringExtra("highPrice") != null) {
				highPrice = intent.getStringExtra("highPrice");
			}
			if (intent.getStringExtra("keywords") != null) {
				keywords = intent.getStringExtra("keywords");
			}
			if (intent.getStringExtra("brand_id") != null) {
				brandId = intent.getStringExtra("brand_id");
			}
			if (intent.getStringExtra("show_type") != null) {
				show_type = intent.getStringExtra("show_type");
			}
			if (intent.getStringExtra("brand_name") != null) {
				brandName = intent.getStringExtra("brand_name");
			}
			if (intent.getStringExtra("name") != null) {
				title = intent.getStringExtra("name");
			}
			if (intent.getStringExtra("category_id") != null) {
				categoryId = intent.getStringExtra("category_id");
			}
			if (intent.getStringExtra("uc_id") != null) {
				ucId = intent.getStringExtra("uc_id");
			}
			if (intent.getStringExtra("gender") != null) {
				genderFirst = intent.getStringExtra("gender");
			}
			if (intent.getStringExtra("from") != null) {
				fromSource = intent.getStringExtra("from");
			}
		}
		backBgLayout = (RelativeLayout) findViewById(R.id.backBgLayout);
		kefuTv = (TextView) findViewById(R.id.kefuTv);
		collectTv = (TextView) findViewById(R.id.collectTv);
		filterTv = (TextView) findViewById(R.id.filterTv);
		shopping_cart_num = (TextView) findViewById(R.id.shopping_cart_num);
		shoppingCartTv = (TextView) findViewById(R.id.shoppingCartTv);
		shoppingCartTv.setOnClickListener(this);
		filterTv.setOnClickListener(this);
		collectTv.setOnClickListener(this);
		kefuTv.setOnClickListener(this);
		// This lookup must run after city is final, because it uses the name from preferences or
		// the intent.
		provinceId = AreaManager.getInstance(this).getAreaByName(city).getFid();
		cityId = AreaManager.getInstance(this).getAreaByName(city).getId();
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		brandLayout = (RelativeLayout) findViewById(R.id.brandLayout);
		genderLayout = (LinearLayout) findViewById(R.id.genderLayout);
		priceLayout = (RelativeLayout) findViewById(R.id.priceLayout);
		cityLayout = (RelativeLayout) findViewById(R.id.cityLayout);
		priceTv = (TextView) findViewById(R.id.getPrice);
		cityTv = (TextView) findViewById(R.id.getCityTv);
		brandTv = (TextView) findViewById(R.id.getBrand);
		pinnedTopBtn = (ImageView) findViewById(R.id.pinnedTopIb);
		empty_view = (LinearLayout) findViewById(R.id.empty_view);
		pinnedTopBtn.setOnClickListener(this);
		brandLayout.setOnClickListener(this);
		priceLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		sexId = (RadioGroup) findViewById(R.id.sexId);
		clearSelectTv = (TextView) findViewById(R.id.clearSelect);
		clearSelectTv.setOnClickListener(this);
		detailToolBtn = (ImageButton) findViewById(R.id.detailToolIb);
		detailToolBtn.setOnClickListener(this);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_index);
		ll = (LinearLayout) findViewById(R.id.ll_right);
		params = ll.getLayoutParams();
		Display display = getWindowManager().getDefaultDisplay();
		// The view found by R.id.ll_right is set to 90% of the display width; on a 1080-pixel-wide
		// display that is (int)(1080 * 0.9) = 972 pixels.
		params.width = (int)(display.getWidth() * 0.9);
		ll.setLayoutParams(params);
		ensureTv = (TextView) findViewById(R.id.ensure);
		cancelTv = (TextView) findViewById(R.id.cacle);
		ensureTv.setOnClickListener(this);
		cancelTv.setOnClickListener(this);
		if (!brandName.equals("")) {
			brandTv.setText(brandName);
		} else {
			brandTv.setText("全部");
		}
		if (!priceStr.equals("")) {
			priceTv.setText(priceStr);
		} else {
			priceTv.setText("全部");
		}
		cityTv.setText(city);
		listView = (XListView) findViewById(R.id.listView);
		backBtn = (ImageButton) findViewById(R.id.action_back);
		tabTitleTv = (TextView) findViewById(R.id.tabTitle);
		backBtn.setOnClickListener(this);
		gridAdapter = new CollectionAdapter(this);
		listAdapter = new SetmealListAdapter(this);
		// Only the adapter for the current mode is attached; both are created, and onStart checks
		// the matching one.
		if (show_type.equals("1")) {
			listView.setAdapter(gridAdapter);
		} else if (show_type.equals("2")) {
			listView.setAdapter(listAdapter);
		}
		listView.setRefreshEnabled(true);
		listView.setCallback(this);
		listView.setIsAutoLoadMore(false);
		listView.setOnItemClickListener(new ItemClickListener2(this));
		listView.setOnScrollListener(new ListScrollListener2(this));
		// In coupon mode the gender panel is hidden and gender keeps the "genderFirst" extra. The
		// title is the brand name, or "使用代金券" when there is none.
		if (fromSource.equals(ExchangeCouponActivity.class.getSimpleName())) {
			genderLayout.setVisibility(View.GONE);
			if (brandName.equals("")) {
				tabTitleTv.setText("使用代金券");
			} else {
				tabTitleTv.setText(brandName);
			}
		} else {
			// A "gender" extra of "99" means no preset: gender is cleared and the panel shown. Any
			// other value, for example "2", becomes the gender filter and the panel is hidden;
			// with no extra, genderFirst stays "" and gender becomes "".
			if (genderFirst.equals("99")) {
				gender = "";
				genderLayout.setVisibility(View.VISIBLE);
			} else {
				gender = genderFirst;
				genderLayout.setVisibility(View.GONE);

			}
			tabTitleTv.setText(title);
		}
	}

	/**
	 * Runs each time the activity returns to the foreground, so the cart count is requested again
	 * or its badge is hidden for logged-out users.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (LoginChecker.isLoggedIn(this)) {
			loadCartCount();
		} else {
			shopping_cart_num.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads page 1 only when the active adapter is empty. When it already holds items, as on
	 * return from another screen, the adapter is refreshed without a new request.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (show_type.equals("1")) {
			if (gridAdapter.isEmpty()) {
				page = 1;
				loadSetmealPage(page);
			} else {
				gridAdapter.notifyDataSetChanged();
			}
		} else if (show_type.equals("2")) {
			if (listAdapter.isEmpty()) {
				page = 1;
				loadSetmealPage(page);
			} else {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
