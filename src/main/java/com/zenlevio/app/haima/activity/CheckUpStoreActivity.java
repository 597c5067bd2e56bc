/*
 * Shows a health check-up store screen: a pull-to-refresh list with a header holding a rotating ad
 * banner and category shortcuts, then brands each followed by their set-meal entries, and a
 * right-hand filter drawer. Refreshing resets the page to 1 and queues an ad request and a paged
 * set-meal request on the shared RequestManager queue. Their callbacks fill adsData and the mixed
 * items list, which the adapter renders. The drawer edits gender, price, brand and city through
 * dialogs that are built once and reused. The city choice also sets provinceId and cityId, which
 * later list requests send, and the confirm button hands every filter field to a result screen.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;
import com.zenlevio.app.haima.widget.roll.MyAdGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiError;
import unnamed.ApiRequest2;
import unnamed.AreaDao;
import unnamed.AreaPickListener;
import unnamed.BrandSelectDialog;
import unnamed.ChatHelper;
import unnamed.CheckupBrandAdapter;
import unnamed.CitySelectListener;
import unnamed.CityDialog;
import unnamed.JsonUtil;
import unnamed.LoginChecker;
import unnamed.PriceRangeDialog;
import unnamed.RequestManager;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;
import unnamed.SpCache;
import unnamed.ViewSizer;

/**
 * Serves as the click listener for the views wired in onCreate and initFilterViews and as the
 * XListView callback, so UI events enter through onClick, onRefresh and onLoadMore.
 */
public class CheckUpStoreActivity extends BaseActivity implements View.OnClickListener, XListView.Callback {

    public static final int REQUEST_CODE = 0x1003;
    private XListView listView;
    private ImageButton backButton, branchButton;
    private MyAdGallery adGallery;
    private LinearLayout pointsLayout, titleLayout;
    private CheckupBrandAdapter adapter;
    private JSONArray adsData;
    private ImageView pinnedTopButton;
    private TextView customerServiceText, collectText, filterText, shoppingCartText, cartNumText;
    private FrameLayout rollLayout;
    /**
     * Next page number to request. onRefresh sets it to 1 and setmealCallback adds one after each
     * non-empty page, so after a refresh and one load-more it is 3.
     */
    private int page = 0;
    private DrawerLayout drawerLayout;
    private TextView ensureText, cancelText;
    private LinearLayout rightLayout;
    private ViewGroup.LayoutParams rightLayoutParams;
    private RadioGroup sexGroup;
    private TextView brandText, priceText, cityText;
    private RelativeLayout priceLayout, brandLayout, cityLayout;
    private TextView clearText;

    /**
     * Gender filter code: getGender yields 1 for the male button, 2 for the female button and 99
     * when neither is checked. lowPrice and highPrice stay empty until the price dialog reports a
     * range.
     */
    private String gender = "99";
    private String lowPrice = "";
    private String highPrice = "";
    /**
     * selectedCity is the city shown in the drawer and sent on confirm. defaultCity is the cached
     * "city" preference, with a fixed fallback name when none is stored, and resetFilter returns
     * to it.
     */
    private String selectedCity, defaultCity;
    public BrandSelectDialog brandDialog;
    public CityDialog districtDialog;
    private PriceRangeDialog priceDialog;
    /**
     * Both stay empty until the brand dialog reports a choice. brandId is passed to the
     * BrandSelectDialog constructor, but only when that dialog is first built.
     */
    public String brandId = "", brandName = "";
    /**
     * Derived from a city name through AreaDao and sent with every set-meal request, so changing
     * the city in the drawer changes which set meals later pages return.
     */
    public String provinceId, cityId;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkup_store);

        // Runs before the list is set up so that defaultCity, provinceId and cityId are filled
        // before any set-meal request can read them.
        initFilterViews();

        listView = (XListView) findViewById(R.id.checkupListView);
        titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
        customerServiceText = (TextView) findViewById(R.id.kefuTv);
        collectText = (TextView) findViewById(R.id.collectTv);
        filterText = (TextView) findViewById(R.id.filterTv);
        cartNumText = (TextView) findViewById(R.id.shopping_cart_num);
        shoppingCartText = (TextView) findViewById(R.id.shoppingCartTv);
        branchButton = (ImageButton) findViewById(R.id.branchIb);
        branchButton.setOnClickListener(this);
        shoppingCartText.setOnClickListener(this);
        filterText.setOnClickListener(this);
        collectText.setOnClickListener(this);
        customerServiceText.setOnClickListener(this);
        titleLayout.setOnClickListener(this);

        backButton = (ImageButton) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
        pinnedTopButton = (ImageView) findViewById(R.id.pinnedTopIb);
        pinnedTopButton.setOnClickListener(this);

        // The header is inflated on its own and added to the list further down, so it takes the
        // list's first position and pushes data rows down.
        View headView = View.inflate(this, R.layout.checkup_head, null);
        adGallery = (MyAdGallery) headView.findViewById(R.id.adRoll);
        headView.findViewById(R.id.custom_image).setOnClickListener(this);
        View categoryView = headView.findViewById(R.id.category_view);
        categoryView.findViewById(R.id.category_enterprise_medical_ll).setOnClickListener(this);
        categoryView.findViewById(R.id.category_early_cancer_ll).setOnClickListener(this);
        categoryView.findViewById(R.id.category_early_cardiovascular_ll).setOnClickListener(this);
        categoryView.findViewById(R.id.category_early_care_older_tv).setOnClickListener(this);
        categoryView.findViewById(R.id.category_citybelle_tv).setOnClickListener(this);
        categoryView.findViewById(R.id.category_early_elite_gentleman_tv).setOnClickListener(this);
        categoryView.findViewById(R.id.category_white_collar_worker_tv).setOnClickListener(this);

        rollLayout = (FrameLayout) headView.findViewById(R.id.rollLayout);
        adGallery.setMyOnItemClickListener(new MyAdGallery.ItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                try {
                    // position indexes adsData, the same array whose img_url values were given to
                    // the gallery in adCallback, so banner i maps to ad entry i.
                    JSONObject jsonAd = adsData.getJSONObject(position);
                    String redirectType = JsonUtil.getString(jsonAd, "redirect_type");
                    String redirectUrl = JsonUtil.getString(jsonAd, "redirect_url");
                    // redirect_type "1" opens redirect_url in a web view for logged-in users and
                    // sends others to login. redirect_type "0" with adv_type_val "1" opens a
                    // product page using theme_id as the product id. Any other combination does
                    // nothing.
                    if (redirectType.equals("1")) {
                        if (LoginChecker.isLoggedIn(CheckUpStoreActivity.this)) {
                            Intent intent = new Intent(CheckUpStoreActivity.this, WebViewActivity.class);
                            intent.putExtra("prize_url", redirectUrl);
                            startActivity(intent);
                        } else {
                            LoginChecker.startLoginActivity(CheckUpStoreActivity.this, 0);
                        }
                    } else if (redirectType.equals("0") && JsonUtil.getString(jsonAd, "adv_type_val").equals("1")) {
                        String productId = JsonUtil.getString(jsonAd, "theme_id");
                        Intent intent = new Intent(CheckUpStoreActivity.this, ProductDetailActivity.class);
                        intent.putExtra("product_id", productId);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        pointsLayout = (LinearLayout) headView.findViewById(R.id.ll_points);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on header rows, or on positions beyond the loaded entries, fall outside
                // this range and are ignored.
                if (position >= 2 && position - 2 < items.size()) {
                    try {
                        // List positions run two ahead of items, so items.get(position - 2) is the
                        // entry for the row at that position. Header and footer rows are skipped
                        // before any lookup.
                        if (items.get(position - 2) instanceof Brand) {
                            Brand brand = (Brand) items.get(position - 2);
                            Intent intent = new Intent(CheckUpStoreActivity.this, BrandStoreActivity.class);
                            intent.putExtra("brand_id", brand.brand_id);
                            intent.putExtra("brand_name", brand.brand_name);
                            startActivity(intent);
                        } else if (items.get(position - 2) instanceof JSONObject) {
                            String productId = JsonUtil.getString(((JSONObject) items.get(position - 2)), "product_id");
                            Intent intent = new Intent(CheckUpStoreActivity.this, ProductDetailActivity.class);
                            intent.putExtra("product_id", productId);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Load-more starts disabled. setmealCallback turns it on only after a page with data
        // arrives, so the footer cannot ask for more before the first page exists.
        adapter = new CheckupBrandAdapter(this);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setCallback(this);
        listView.setIsAutoLoadMore(false);
        listView.addHeaderView(headView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Drives the title bar from the scroll position: transparent while the header is at
            // the top, white at 0.88 alpha once the first row scrolls away, then plain white. The
            // back-to-top button shows only when the first visible position is past 3.
            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listView.getFirstVisiblePosition() == 0) {
                    titleLayout.setBackgroundColor(0);
                    titleLayout.setAlpha(1.0f);
                }

                if (firstVisibleItem > 1) {
                    titleLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    titleLayout.setAlpha(255);
                } else if (firstVisibleItem > 0) {
                    titleLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    titleLayout.setAlpha((float) 0.88);
                }

                if (firstVisibleItem > 3) {
                    pinnedTopButton.setVisibility(View.VISIBLE);
                } else {
                    pinnedTopButton.setVisibility(View.GONE);
                }
            }
        });

        // Called after the adapter, callback and header are attached. The stop calls that follow
        // reset the refresh and load-more indicators.
        listView.setAutoRefreshing();
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Restores the drawer's gender, price and city choices to their defaults. The brand dialog is
     * moved back to its first brand, while brandId and brandText are not changed here.
     */
    private void resetFilter() {
        if (districtDialog != null) {
            // Dropping the city dialog makes the next showCityDialog build a new one, which is
            // constructed with defaultCity.
            districtDialog = null;
        }
        if (priceDialog != null) {
            priceDialog.showOnlyAllPrice();
        }
        if (brandDialog != null) {
            brandDialog.selectFirstBrand();
        }
        priceText.setText("全部");
        selectedCity = defaultCity;
        // Recomputes provinceId and cityId for the default city, so list loads after a reset use
        // it again.
        changeCity(defaultCity);
        cityText.setText(selectedCity);
        sexGroup.check(R.id.allSexId);
        gender = "99";
        lowPrice = "";
        highPrice = "";
    }

    /**
     * Builds the price dialog on first use and reuses it afterwards, so its selection persists
     * between openings until resetFilter calls showOnlyAllPrice.
     */
    private void showPriceDialog() {
        if (priceDialog == null) {
            priceDialog = new PriceRangeDialog(
                    this, R.style.search_dialog, R.layout.select_price, new CitySelectListener() {
                // The dialog reports a display label plus the min and max bounds. The label is
                // shown in the drawer, and the bounds are stored for the confirm button.
                @Override public void onCitySelected(String text, String minPrice, String maxPrice) {
                    priceText.setText(text);
                    lowPrice = minPrice;
                    highPrice = maxPrice;
                }
            });
            priceDialog.show();
        } else {
            priceDialog.show();
        }
    }

    /**
     * Built once with the brandId at that moment. Later openings reuse the same dialog, and each
     * selection updates brandId, brandName and the drawer label together.
     */
    private void showBrandDialog() {
        if (brandDialog == null) {
            brandDialog = new BrandSelectDialog(CheckUpStoreActivity.this, brandId);
            brandDialog.setOnBrandSelectedListener(new BrandSelectDialog.OnBrandSelectedListener() {
                @Override public void onBrandSelected(Brand brand) {
                    brandId = brand.brand_id;
                    brandText.setText(brand.brand_name);
                    brandName = brand.brand_name;
                }
            });
            brandDialog.show();
        } else {
            brandDialog.show();
        }
    }

    /**
     * Looks up the area by name twice: its parent id becomes provinceId and its own id becomes
     * cityId. This matches how initFilterViews sets the default city.
     */
    private void changeCity(String area) {
        provinceId = AreaDao.getInstance(this).getAreaByName(area).getFid();
        cityId = AreaDao.getInstance(this).getAreaByName(area).getId();
    }

    private void showCityDialog() {
        if (districtDialog == null) {
            districtDialog = new CityDialog(
                    CheckUpStoreActivity.this, R.style.search_dialog, R.layout.activity_select_district,
                    defaultCity, new AreaPickListener() {

                @Override
                public void onAreaPicked(String area, String provinceId, String cityId) {
                    // The ids passed to the listener are not used. changeCity looks the ids up
                    // again from the area name instead.
                    changeCity(area);
                    cityText.setText(area);
                    selectedCity = area;
                    cityText.setTextColor(Color.parseColor("#333333"));
                }

            });
            districtDialog.show();
        } else {
            districtDialog.show();
        }
    }

    @Override public void onBackPressed() {
        // When the filter drawer is open, back closes drawers and stays on this screen.
        // Otherwise it leaves as usual.
        if (drawerLayout.isDrawerOpen(rightLayout)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Maps the checked radio button to the code sent on confirm. With no button or the "all"
     * button checked, it falls to the default of 99.
     */
    private String getGender() {
        String gender;
        switch (sexGroup.getCheckedRadioButtonId()) {
            case R.id.male:
                gender = "1";
                break;
            case R.id.female:
                gender = "2";
                break;
            default:
                gender = "99";
        }
        return gender;
    }

    private void initFilterViews() {
        // The cached city name sets both the starting selection and, through AreaDao, the ids the
        // first list request sends.
        defaultCity = SpCache.getString(this, "city", "北京市");
        selectedCity = defaultCity;
        provinceId = AreaDao.getInstance(this).getAreaByName(defaultCity).getFid();
        cityId = AreaDao.getInstance(this).getAreaByName(defaultCity).getId();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_index);
        rightLayout = (LinearLayout) findViewById(R.id.ll_right);
        rightLayoutParams = rightLayout.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        // Makes the drawer panel 90 percent of the display width. A 1080-pixel-wide display gives
        // (int) (1080 * 0.9) = 972 pixels.
        rightLayoutParams.width = (int) (display.getWidth() * 0.9);
        rightLayout.setLayoutParams(rightLayoutParams);

        priceText = (TextView) findViewById(R.id.getPrice);
        cityText = (TextView) findViewById(R.id.getCityTv);
        brandText = (TextView) findViewById(R.id.getBrand);
        brandText.setText("全部");
        priceText.setText("全部");
        cityText.setText(defaultCity);
        ensureText = (TextView) findViewById(R.id.ensure);
        cancelText = (TextView) findViewById(R.id.cacle);
        ensureText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        sexGroup = (RadioGroup) findViewById(R.id.sexId);
        clearText = (TextView) findViewById(R.id.clearSelect);
        clearText.setOnClickListener(this);
        brandLayout = (RelativeLayout) findViewById(R.id.brandLayout);
        brandLayout.setOnClickListener(this);
        priceLayout = (RelativeLayout) findViewById(R.id.priceLayout);
        priceLayout.setOnClickListener(this);
        cityLayout = (RelativeLayout) findViewById(R.id.cityLayout);
        cityLayout.setOnClickListener(this);
    }

    /**
     * Asks the adver_list endpoint for banner data. adCallback handles the reply on the same queue
     * as the list requests.
     */
    private void loadAds() {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "adver");
        params.put("m", "adver_list");
        ApiRequest2 request = new ApiRequest2(params);
        RequestManager.getInstance().addToRequestQueue(new RequestTask(adCallback, request));
    }

    private ResponseCallback<ApiRequest2> adCallback = new ResponseCallback<ApiRequest2>() {
        // Acts only on the FINISH state and ignores failed or empty replies. An ad list that is
        // present but empty hides the whole banner frame instead of leaving a blank area.
        @Override public boolean onResult(RequestState state, ApiRequest2 request) {
            if (state == RequestState.FINISH) {
                ApiError error = request.error;
                if (!error.isSuccess()) {
                    return false;
                }
                if (request.response == null) {
                    return false;
                }
                try {
                    adsData = JsonUtil.getJSONArray(request.data, "advertisements_data");
                    if (adsData != null && adsData.length() > 0) {
                        rollLayout.setVisibility(View.VISIBLE);
                        // Clears the gallery's static image list and the indicator dots before
                        // setup receives the new URLs, so a repeated refresh starts from an empty
                        // banner.
                        if (MyAdGallery.images != null) {
                            MyAdGallery.images.clear();
                        }
                        pointsLayout.removeAllViews();
                        String[] imageUrls = new String[adsData.length()];
                        for (int i = 0; i < adsData.length(); i++) {
                            imageUrls[i] = JsonUtil.getString(adsData.getJSONObject(i), "img_url");
                        }
                        // Sizes the gallery to a 16:9 box before setup, so the banner height
                        // follows the screen width.
                        ViewSizer.setSixteenNineSize(CheckUpStoreActivity.this, adGallery);
                        adGallery.setup(CheckUpStoreActivity.this, imageUrls, 3000, pointsLayout,
                                R.drawable.circle_b, R.drawable.circle_w);
                    } else {
                        rollLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    };

    /**
     * A pull-to-refresh restarts at page 1, so setmealCallback clears items before adding.
     * Load-more is switched off again until that page arrives, and the ads are reloaded as well.
     */
    @Override
    public void onRefresh() {
        page = 1;
        listView.setIsAutoLoadMore(false);
        loadSetmeals(page);
        loadAds();
    }

    /**
     * Requests the current page value, which setmealCallback has already moved one past the last
     * loaded page.
     */
    @Override
    public void onLoadMore() {
        listView.setIsAutoLoadMore(false);
        loadSetmeals(page);
    }

    /**
     * Holds, in display order, each Brand followed directly by the JSONObject set-meal entries
     * from its list. The row click handler and the adapter both rely on this order.
     */
    private List<Object> items = new ArrayList<>(); //brand item and setmeal item

    /**
     * The page argument only fills the request. setmealCallback reads the page field, not this
     * argument, to decide whether to clear items and to advance the page.
     */
    private void loadSetmeals(int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "setmeal");
        params.put("m", "index_setmeal_list");
        // Asks for five brands per page, each with its nested set-meal list, filtered by the
        // current province and city ids.
        params.put("page", String.valueOf(page));
        params.put("per_page", String.valueOf(5));
        params.put("province_id", provinceId);
        params.put("city_id", cityId);
        ApiRequest2 request = new ApiRequest2(params);
        RequestManager.getInstance().addToRequestQueue(new RequestTask(setmealCallback, request));
    }

    private ResponseCallback<ApiRequest2> setmealCallback = new ResponseCallback<ApiRequest2>() {
        @Override public boolean onResult(RequestState state, ApiRequest2 request) {
            if (state == RequestState.FINISH) {
                ApiError error = request.error;
                if (!error.isSuccess()) {
                    return false;
                }
                if (request.response == null) {
                    return false;
                }
                try {
                    JSONArray data = JsonUtil.getJSONArray(request.response, "data");
                    // When page is 0 or 1, this reply starts a fresh list, so earlier rows are
                    // dropped. Later pages are appended.
                    if (page <= 1) {
                        items.clear();
                    }
                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            Brand brand = new Brand();
                            brand.brand_id = JsonUtil.getString(data.getJSONObject(i), "brand_id");
                            brand.brand_logo = JsonUtil.getString(data.getJSONObject(i), "brand_logo");
                            brand.brand_name = JsonUtil.getString(data.getJSONObject(i), "brand_name");
                            JSONArray setmeals = JsonUtil.getJSONArray(data.getJSONObject(i), "list");
                            // A brand with set meals gets dataNum 1 and is followed by each of its
                            // entries. A brand with a missing or empty list still gets a row, with
                            // dataNum 0. For example, a brand with 3 set meals adds 4 items.
                            if (setmeals != null && setmeals.length() > 0) {
                                brand.dataNum = 1;
                                items.add(brand);
                                for (int j = 0; j < setmeals.length(); j++) {
                                    items.add(setmeals.getJSONObject(j));
                                }
                            } else {
                                brand.dataNum = 0;
                                items.add(brand);
                            }
                        }
                        listView.invalidate();
                        listView.setPullLoadEnable(true);
                        listView.setIsAutoLoadMore(true);
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        // Advances the page only after a page with data, so the next load-more
                        // asks for the following page.
                        CheckUpStoreActivity.this.page++;
                    } else {
                        // An empty page leaves page unchanged and sets the footer to its no-more
                        // state, so further load-mores repeat the same page number.
                        listView.stopRefresh();
                        listView.footerView.setState(XListView.Footer.STATE_NO_MORE);
                    }
                    // The adapter gets the whole list on every reply, including an emptied one
                    // after a refresh that returned nothing.
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the banner's auto-scroll only when ads were loaded. onRestart starts it again
        // under the same condition.
        if (adsData != null && adsData.length() > 0) {
            adGallery.stopAutoScroll();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (adsData != null && adsData.length() > 0) {
            adGallery.startAutoScroll();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleLayout:
                startActivity(new Intent(CheckUpStoreActivity.this, SearchProductActivity.class));
                break;
            case R.id.action_back:
                onBackPressed();
                break;
            // Reads the gender from the radio group at confirm time, closes the drawer and passes
            // every filter field, with the price label, to the result screen. show_type is always
            // "1" here.
            case R.id.ensure:
                gender = getGender();
                drawerLayout.closeDrawer(rightLayout);
                Intent intent = new Intent(CheckUpStoreActivity.this, SuitProductActivity.class);
                intent.putExtra("brand_id", brandId);
                intent.putExtra("brand_name", brandName);
                intent.putExtra("gender", gender);
                intent.putExtra("lowPrice", lowPrice);
                intent.putExtra("selectedCity", selectedCity);
                intent.putExtra("highPrice", highPrice);
                intent.putExtra("show_type", "1");
                intent.putExtra("priceStr", priceText.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.kefuTv:
                // Customer service, favourites and the cart need a login. Without one, each opens
                // the login screen instead, passing 0, or 7 for the cart.
                if (LoginChecker.isLoggedIn(CheckUpStoreActivity.this)) {
                    ChatHelper.startServiceConversation(CheckUpStoreActivity.this);
                } else {
                    LoginChecker.startLoginActivity(CheckUpStoreActivity.this, 0);
                }
                break;
            case R.id.collectTv:
                if (LoginChecker.isLoggedIn(CheckUpStoreActivity.this)) {
                    startActivity(new Intent(this, MyCollectionActivity.class));
                } else {
                    LoginChecker.startLoginActivity(CheckUpStoreActivity.this, 0);
                }
                break;
            case R.id.filterTv:
                drawerLayout.openDrawer(rightLayout);
                break;
            case R.id.shoppingCartTv:
                if (LoginChecker.isLoggedIn(CheckUpStoreActivity.this)) {
                    startActivity(new Intent(CheckUpStoreActivity.this, ShoppingCartActivity.class));
                } else {
                    LoginChecker.startLoginActivity(CheckUpStoreActivity.this, 7);
                }
                break;
            case R.id.pinnedTopIb:
                // Jumps back to position 0, the header, which the scroll listener then follows by
                // making the title bar transparent again and hiding this button.
                listView.setSelection(0);
                break;
            case R.id.cacle:
                drawerLayout.closeDrawer(rightLayout);
                break;
            case R.id.cityLayout:
                showCityDialog();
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
            case R.id.custom_image:
                startActivity(new Intent(CheckUpStoreActivity.this, QuestionActivity.class));
                break;
            case R.id.branchIb:
                startActivity(new Intent(CheckUpStoreActivity.this, MedicalBranchActivity.class));
                break;
            // Opens a web view with a URL built by LoginChecker.buildUrl from the wap
            // company_consult parameters, under a fixed title.
            case R.id.category_enterprise_medical_ll:
                Intent enterpriseMedical = new Intent(CheckUpStoreActivity.this, WebViewActivity.class);
                HashMap<String, String> params = new HashMap<>();
                params.put("d", "wap");
                params.put("c", "company_consult");
                params.put("m", "consult");
                enterpriseMedical.putExtra("prize_url", LoginChecker.buildUrl(params));
                enterpriseMedical.putExtra("title", "企业体检");
                startActivity(enterpriseMedical);
                break;
            case R.id.category_early_cancer_ll:
                // Each category opens SuitComboActivity with its own category id. The first four
                // pass gender 99 and no gender requirement.
                openSuitCombo("早期防癌", "3", "99", false);
                break;
            case R.id.category_early_cardiovascular_ll:
                openSuitCombo("心脑血管", "5", "99", false);
                break;
            case R.id.category_early_care_older_tv:
                openSuitCombo("关爱老人", "1", "99", false);
                break;
            case R.id.category_white_collar_worker_tv:
                openSuitCombo("职场白领", "2", "99", false);
                break;
            case R.id.category_early_elite_gentleman_tv:
                // These two categories fix the gender to the codes getGender uses for male (1) and
                // female (2) and set has_sex_demand to true.
                openSuitCombo("精英男士", "6", "1", true);
                break;
            case R.id.category_citybelle_tv:
                openSuitCombo("都市丽人", "4", "2", true);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on every return to the screen, so the cart badge follows changes made on other screens.
     * A logged-out user has the badge hidden without any request.
     */
    @Override protected void onResume() {
        super.onResume();
        if (LoginChecker.isLoggedIn(CheckUpStoreActivity.this)) {
            loadCartCount();
        } else {
            cartNumText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the cart count badge when num is above zero and hides it otherwise. Counts above 9 use
     * the wider background, so 12 gets the double-width shape and 5 the round one.
     */
    private ResponseCallback<ApiRequest2> cartCountCallback = new ResponseCallback<ApiRequest2>() {
        @Override public boolean onResult(RequestState state, ApiRequest2 request) {
            if (RequestState.FINISH == state) {
                ApiError error = request.error;
                if (!error.isSuccess()) {
                    return false;
                }
                if (request.response == null) {
                    return false;
                }
                try {
                    int num = JsonUtil.getInt(request.data, "num");
                    if (num > 0) {
                        if (num > 9) {
                            cartNumText.setBackgroundResource(R.drawable.buy_product_double_num);
                        } else {
                            cartNumText.setBackgroundResource(R.drawable.buy_product_num_shape);
                        }
                        cartNumText.setText("" + num);
                        cartNumText.setVisibility(View.VISIBLE);
                        cartNumText.setText(String.valueOf(num));
                    } else {
                        cartNumText.setText("0");
                        cartNumText.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    };

    private void loadCartCount() {
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "order");
        params.put("m", "get_cart_pro_num");
        // Sends the stored authcode, or an empty string when none is saved.
        params.put("authcode", SpCache.getString(CheckUpStoreActivity.this, "authcode", ""));
        ApiRequest2 request = new ApiRequest2(params);
        RequestManager.getInstance().addToRequestQueue(new RequestTask(cartCountCallback, request));
    }

    /**
     * Sends the category display name, its id, the gender code and whether that category requires
     * a gender to SuitComboActivity.
     */
    private void openSuitCombo(String name, String categoryId, String gender, boolean hasSexDemand) {
        Intent intent = new Intent(CheckUpStoreActivity.this, SuitComboActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("gender", gender);
        intent.putExtra("has_sex_demand", hasSexDemand);
        startActivity(intent);
    }
}
