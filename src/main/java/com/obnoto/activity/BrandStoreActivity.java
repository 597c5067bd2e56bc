/*
 * Shows one brand's store page: a product list with a header holding a banner, a logo, a category
 * grid and a sort bar, plus a right-hand drawer for filters. Every search setting lives in a
 * field, and loadProducts sends all of them in a single request. onCreate reads the brand from the
 * intent, builds the filter views, attaches the header to the XListView and starts four requests:
 * the first product page, the categories, the store info and the store refresh. Responses go to
 * listener classes constructed with this activity, which reach its private state through the
 * static accessors at the end. Sort buttons, the drawer's confirm button and pull-to-refresh set
 * pageIndex to 1 before reloading, while load-more sends whatever pageIndex currently holds.
 */
package com.obnoto.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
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
import com.obnoto.net.network.ui.NetworkImageView;
import com.obnoto.widget.MyGridView;
import com.obnoto.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.StoreInfoListener;
import unnamed.DistrictSelectListener;
import unnamed.StoreRefreshListener;
import unnamed.CategoryListener;
import unnamed.ProductListListener;
import unnamed.CartCountListener;
import unnamed.ProductItemClickListener;
import unnamed.ProductListScrollListener;
import unnamed.SortItemClickListener;
import unnamed.PriceSelectListener;
import unnamed.FootMarkClickListener;
import unnamed.HomePageClickListener;
import unnamed.PopupDismissAnimationListener;
import unnamed.SortGridAdapter;
import unnamed.CollectionAdapter;
import unnamed.AreaManager;
import unnamed.RequestManager;
import unnamed.ResponseListener;
import unnamed.RequestTask;
import unnamed.RequestParams;
import unnamed.BrandStoreApi;
import unnamed.CustomerServiceHelper;
import unnamed.PrefsUtil;
import unnamed.LoginChecker;
import unnamed.BrandDialog;
import unnamed.DistrictDialog;
import unnamed.PriceDialog;

public class BrandStoreActivity extends BaseActivity implements View.OnClickListener, XListView.RefreshLoadCallback {
    private RelativeLayout brandStoreDetailLayout;
    private LinearLayout toolLayout;
    private RelativeLayout priceLayout;
    private LinearLayout topTabLayout;
    private ImageView detailToolImage;
    private ImageButton backButton;
    private TextView kefuText;
    private TextView collectText;
    private TextView filterText;
    private TextView shoppingCartText;
    private TextView ensureText;
    private TextView cancelText;
    private RelativeLayout brandLayout;
    private RelativeLayout cityLayout;
    private TextView clearSelectText;
    public BrandDialog brandFilterView;
    /**
     * Empty until onCreate copies the brand_id extra. It is sent as the brand filter in product
     * requests and as the only argument of the store info and store refresh requests, and
     * resetFilters sets it back to empty.
     */
    public String brandId = "";
    public String brandName = "";
    public TextView brandStoreText;
    public TextView brandStoreViewsText;
    private String keyword = "";
    private MyGridView sortGridView;
    public String storeId = "";
    /**
     * filterTag and keyword are sent with every product request but are never changed inside this
     * class, so they stay empty here.
     */
    private String filterTag = "";
    /**
     * Empty until a sort button is tapped; after that it is one of "recommend", "sale_num",
     * "new_product" or "sale_price".
     */
    private String sortKey = "";
    /**
     * Takes only the values "", "asc" or "desc". Only the price-rank case sets it non-empty, and
     * the other three sort buttons clear it again.
     */
    private String sortOrder = "";
    public String cityId = "";
    public String cityName;
    public String cityParentId = "";
    private XListView listView;
    private CollectionAdapter productAdapter;
    private SortGridAdapter sortAdapter;
    /**
     * Starts at 0, but onCreate sets it to 1 before the first request, so no request is ever sent
     * with page 0.
     */
    private int pageIndex = 0;
    /**
     * Shared with the listener classes through getProductList, which hands out this same list
     * object.
     */
    private List<JSONObject> productList = new ArrayList();
    private List<JSONObject> sortList = new ArrayList();

    /**
     * Constructing one inflates the tool menu, plays its drop-down animation, shows it at once and
     * reveals the dimmed background. No separate show call is needed.
     */
    public class ToolPopup extends PopupWindow {
        public ToolPopup(final Context context, View parentView) {
            View view = View.inflate(context, R.layout.product_detail_tool, null);
            // Hides the divider and the search entry of the shared tool layout, so this screen's
            // menu shows only the footprint and home-page entries.
            view.findViewById(R.id.divideTwo).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.searchTv)).setVisibility(View.GONE);
            // Stored in the outer field so that dismiss can animate the same view later.
            toolLayout = (LinearLayout) view.findViewById(R.id.toolLayout);
            toolLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.popup_window_up_dwon));
            // -1 is MATCH_PARENT, so the popup spans the full width; -2 on the next line is
            // WRAP_CONTENT for the height.
            setWidth(-1);
            setHeight(-2);
            // The popup gets a non-null background so it can receive the back key and focus-driven
            // dismissal while it stays focusable.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setTouchable(true);
            setOutsideTouchable(false);
            setContentView(view);
            // 48 is Gravity.TOP, so the popup is placed relative to the top of the anchor view.
            showAsDropDown(parentView, 0, 0, 48);
            update();
            // 0 is View.VISIBLE; the dim layer stays shown until dismiss sets it to 8, which is
            // View.GONE.
            backBgLayout.setVisibility(0);
            ((TextView) view.findViewById(R.id.footMarkTv)).setOnClickListener(new FootMarkClickListener(this));
            ((TextView) view.findViewById(R.id.homePageTv)).setOnClickListener(new HomePageClickListener(this));
        }

        /**
         * Lets the click listeners, which receive only the popup, get back to the enclosing
         * activity.
         */
        public static BrandStoreActivity getActivity(ToolPopup popup) {
            return popup.getOuterActivity();
        }

        @Override
        public void dismiss() {
            if (popupDismissed) {
                BrandStoreActivity.this.popupDismissed = false;
                super.dismiss();
            } else {
                Animation animUp = AnimationUtils.loadAnimation(BrandStoreActivity.this, R.anim.popup_window_dwon_up);
                toolLayout.startAnimation(animUp);
                animUp.setAnimationListener(new PopupDismissAnimationListener(this));
            }
            backBgLayout.setVisibility(8);
        }

        private BrandStoreActivity getOuterActivity() {
            return BrandStoreActivity.this;
        }
    }

    /**
     * Each callback is built once per activity and passed to every request of its kind, so
     * responses always reach this instance.
     */
    private ResponseListener<RequestParams> cartCountCallback = new CartCountListener(this);

    private ResponseListener<RequestParams> categoryCallback = new CategoryListener(this);

    private RelativeLayout backBgLayout;

    public ToolPopup toolPopup;

    public DistrictDialog districtDialog;

    private RadioGroup sexGroup;

    private DrawerLayout drawerLayout;

    private LinearLayout rightLayout;

    private ViewGroup.LayoutParams rightLayoutParams;
    private TextView shoppingCartNumText;
    private PriceDialog priceDialog;
    private JSONObject brandStoreData;

    private ResponseListener<RequestParams> productListCallback = new ProductListListener(this);

    private NetworkImageView bannerImage;
    private NetworkImageView logoImage;
    private ImageView pinnedTopImage;
    private LinearLayout priceRankLayout;
    public TextView sortOneText;
    public TextView sortTwoText;
    public TextView sortThreeText;
    public TextView sortFourText;
    private ImageView priceImage;
    private String minPrice = "";
    private String maxPrice = "";
    private String sexFilter = "";
    /**
     * Written only through setPopupDismissed and read by ToolPopup.dismiss to pick between
     * animating and actually closing.
     */
    private boolean popupDismissed;
    private ResponseListener<RequestParams> storeInfoCallback = new StoreInfoListener(this);
    private ResponseListener<RequestParams> storeRefreshCallback = new StoreRefreshListener(this);
    private TextView cityText;
    private TextView priceText;
    /**
     * Has to run after setContentView, because it looks up views in the activity layout. The city
     * defaults to the saved "city" preference, and AreaManager turns that name into the parent id
     * and the id sent with product requests.
     */
    private void initFilterViews() {
        cityName = PrefsUtil.getString(this, "city", "北京市");
        cityParentId = AreaManager.getInstance(this).getByName(cityName).getFid();
        cityId = AreaManager.getInstance(this).getByName(cityName).getId();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_index);
        rightLayout = (LinearLayout) findViewById(R.id.ll_right);
        rightLayoutParams = rightLayout.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        // The drawer takes 90% of the screen width, truncated to an int. For example, a 1080 px
        // display gives (int)(1080 * 0.9) = 972 px.
        rightLayoutParams.width = (int) (display.getWidth() * 0.9);
        rightLayout.setLayoutParams(rightLayoutParams);
        priceText = (TextView) findViewById(R.id.getPrice);
        cityText = (TextView) findViewById(R.id.getCityTv);
        brandText = (TextView) findViewById(R.id.getBrand);
        // Both rows start with the same "all" label that resetFilters restores later.
        brandText.setText("全部");
        priceText.setText("全部");
        cityText.setText(cityName);
        ensureText = (TextView) findViewById(R.id.ensure);
        cancelText = (TextView) findViewById(R.id.cacle);
        ensureText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        sexGroup = (RadioGroup) findViewById(R.id.sexId);
        clearSelectText = (TextView) findViewById(R.id.clearSelect);
        clearSelectText.setOnClickListener(this);
        brandLayout = (RelativeLayout) findViewById(R.id.brandLayout);
        // The brand row is hidden, so the page's brand comes only from the intent extra, never
        // from this drawer.
        brandLayout.setVisibility(View.GONE);
        priceLayout = (RelativeLayout) findViewById(R.id.priceLayout);
        priceLayout.setOnClickListener(this);
        cityLayout = (RelativeLayout) findViewById(R.id.cityLayout);
        cityLayout.setOnClickListener(this);
    }

    private TextView brandText;
    private String categoryId;

    // Requests one page of products with the current filter and sort settings.
    private void loadProducts(int pageIndex) {
        // The values are passed by position, so the order here must match requestProducts'
        // parameter list. categoryId is the only filter field without an initial value.
        BrandStoreApi.requestProducts(productListCallback,pageIndex,cityParentId,cityId,brandId,keyword,minPrice,maxPrice,sexFilter,categoryId,storeId,filterTag,sortKey,sortOrder);
    }

    private void loadStoreInfo() {
        BrandStoreApi.requestStoreInfo(storeInfoCallback, brandId);
    }

    private void loadStoreRefresh() {
        BrandStoreApi.requestStoreRefresh(storeRefreshCallback, brandId);
    }

    private void loadCategories() {
        BrandStoreApi.requestCategories(categoryCallback);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        listView.setIsAutoLoadMore(false);
        loadProducts(pageIndex);
    }

    @Override
    public void onLoadMore() {
        // Unlike onRefresh, pageIndex is left as it is, so the page requested is whichever value
        // it holds when the list reaches its end.
        listView.setIsAutoLoadMore(false);
        loadProducts(pageIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
            case R.id.brandStoreDetailLayout:
                // The intent is created before the null check, but it is only started once store
                // data has arrived.
                Intent brandStoreDetailIntent = new Intent(this, BrandStoreDetailActivity.class);
                // brandStoreData starts null and is set only through setBrandStoreData; a tap
                // before that does nothing.
                if (brandStoreData == null) {
                    break;
                }
                // JSONObject is passed as its string form, so the receiving activity gets a JSON
                // text extra under "brandStoreData".
                brandStoreDetailIntent.putExtra("brandStoreData",brandStoreData.toString());
                startActivity(brandStoreDetailIntent);
                break;
            case R.id.kefuTv:
                if (LoginChecker.isLoggedIn(this)) {
                    CustomerServiceHelper.open(this);
                } else {
                    LoginChecker.startLogin(this, 0);
                }
                break;
            case R.id.collectTv:
                if (LoginChecker.isLoggedIn(this)) {
                    startActivity(new Intent(this, MyCollectionActivity.class));
                } else {
                    LoginChecker.startLogin(this, 0);
                }
                break;
            case R.id.filterTv:
                drawerLayout.openDrawer(rightLayout);
                break;
            case R.id.topTabLayout:
                Intent intent = new Intent(this, SearchProductActivity.class);
                startActivity(intent);
                break;
            case R.id.detailToolIb:
                // Each tap builds and shows a new popup anchored to the top tab bar, and the field
                // keeps only the most recent one.
                toolPopup = new ToolPopup(this, topTabLayout);
                break;
            case R.id.shoppingCartTv:
                if (LoginChecker.isLoggedIn(this)) {
                    startActivity(new Intent(this, ShoppingCartActivity.class));
                } else {
                    // Differs from the customer-service and collection cases only in the code
                    // passed to startLogin.
                    LoginChecker.startLogin(this, 7);
                }
                break;
            case R.id.pinnedTopIb:
                listView.setSelection(0);
                break;
            case R.id.cacle:
                drawerLayout.closeDrawer(rightLayout);
                break;
            case R.id.ensure:
                // Only the sex choice is read from the drawer here. The city and price fields
                // already hold whatever was last assigned to them, and all of them go into the
                // page-1 reload below.
                sexFilter = getSexSelection();
                drawerLayout.closeDrawer(rightLayout);
                pageIndex = 1;
                loadProducts(pageIndex);
                break;
            case R.id.cityLayout:
                showDistrictDialog();
                break;
            case R.id.priceLayout:
                showPriceDialog();
                break;
            case R.id.clearSelect:
                resetFilters();
                break;
            case R.id.bt_sortOne:
                // Clearing sortOrder and restoring the plain price icon means the next price tap
                // starts again from ascending.
                sortOrder = "";
                priceImage.setBackgroundResource(R.drawable.price);
                sortKey = "recommend";
                pageIndex = 1;
                loadProducts(pageIndex);
                sortOneText.setTextColor(getResources().getColor(R.color.common_blue));
                sortTwoText.setTextColor(getResources().getColor(R.color.c_333333));
                sortThreeText.setTextColor(getResources().getColor(R.color.c_333333));
                sortFourText.setTextColor(getResources().getColor(R.color.c_333333));
                break;
            case R.id.bt_sortTwo:
                sortOrder = "";
                priceImage.setBackgroundResource(R.drawable.price);
                sortKey = "sale_num";
                pageIndex = 1;
                loadProducts(pageIndex);
                sortOneText.setTextColor(getResources().getColor(R.color.c_333333));
                sortTwoText.setTextColor(getResources().getColor(R.color.common_blue));
                sortThreeText.setTextColor(getResources().getColor(R.color.c_333333));
                sortFourText.setTextColor(getResources().getColor(R.color.c_333333));
                break;
            case R.id.bt_sortThree:
                sortOrder = "";
                priceImage.setBackgroundResource(R.drawable.price);
                sortKey = "new_product";
                pageIndex = 1;
                loadProducts(pageIndex);
                sortOneText.setTextColor(getResources().getColor(R.color.c_333333));
                sortTwoText.setTextColor(getResources().getColor(R.color.c_333333));
                sortThreeText.setTextColor(getResources().getColor(R.color.common_blue));
                sortFourText.setTextColor(getResources().getColor(R.color.c_333333));
                break;
            case R.id.priceRankLayout:
                // Price sorting cycles through its states. From "" it goes to "asc" and swaps the
                // icon; from "asc" it goes to "desc" with the down animation; from "desc" it goes
                // back to "asc" with the up animation. So taps on a fresh sort give asc, desc,
                // asc, desc.
                sortKey = "sale_price";
                if (sortOrder.equals("")) {
                    sortOrder = "asc";
                    priceImage.setBackgroundResource(R.drawable.price_b);
                } else {
                    if (sortOrder.equals("asc")) {
                        sortOrder = "desc";
                        Animation downLoadAnimation = AnimationUtils.loadAnimation(this, R.anim.brand_store_price);
                        priceImage.startAnimation(downLoadAnimation);
                    } else {
                        if (sortOrder.equals("desc")) {
                            sortOrder = "asc";
                            Animation upLoadAnimation = AnimationUtils.loadAnimation(this, R.anim.brand_store_price_up);
                            priceImage.startAnimation(upLoadAnimation);
                        }
                    }
                }
                // Every tap, including the first, reloads page 1 with the new order.
                pageIndex = 1;
                loadProducts(pageIndex);
                sortOneText.setTextColor(getResources().getColor(R.color.c_333333));
                sortTwoText.setTextColor(getResources().getColor(R.color.c_333333));
                sortThreeText.setTextColor(getResources().getColor(R.color.c_333333));
                // sortFourText is highlighted even though the tap was handled by priceRankLayout.
                sortFourText.setTextColor(getResources().getColor(R.color.common_blue));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key closes an open filter drawer first; the activity finishes only when the
        // drawer is already closed.
        if (drawerLayout.isDrawerOpen(rightLayout)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_store);
        Intent intent = getIntent();
        // brand_name is read only when brand_id is present. Without brand_id both fields stay
        // empty, and the store requests are sent with an empty id.
        if (intent != null && intent.getStringExtra("brand_id") != null) {
            brandId = intent.getStringExtra("brand_id");
            brandName = intent.getStringExtra("brand_name");
        }
        // Called before the list is looked up, because it also sets up the city ids that the first
        // product request below reads.
        initFilterViews();
        listView = (XListView) findViewById(R.id.listView);
        topTabLayout = (LinearLayout) findViewById(R.id.topTabLayout);
        backButton = (ImageButton) findViewById(R.id.action_back);
        backBgLayout = (RelativeLayout) findViewById(R.id.backBgLayout);
        backButton.setOnClickListener(this);
        topTabLayout.setOnClickListener(this);
        kefuText = (TextView) findViewById(R.id.kefuTv);
        collectText = (TextView) findViewById(R.id.collectTv);
        filterText = (TextView) findViewById(R.id.filterTv);
        shoppingCartNumText = (TextView) findViewById(R.id.shopping_cart_num);
        shoppingCartText = (TextView) findViewById(R.id.shoppingCartTv);
        pinnedTopImage = (ImageView) findViewById(R.id.pinnedTopIb);
        detailToolImage = (ImageButton) findViewById(R.id.detailToolIb);
        detailToolImage.setOnClickListener(this);
        pinnedTopImage.setOnClickListener(this);
        shoppingCartText.setOnClickListener(this);
        filterText.setOnClickListener(this);
        collectText.setOnClickListener(this);
        kefuText.setOnClickListener(this);
        // The header holds the banner, the logo, the category grid and the sort bar. It scrolls as
        // the first row of the product list.
        View headView = View.inflate(this, R.layout.brand_store_head, null);
        bannerImage = (NetworkImageView) headView.findViewById(R.id.bannerImg);
        logoImage = (NetworkImageView) headView.findViewById(R.id.logoImg);
        sortGridView = (MyGridView) headView.findViewById(R.id.sortGridView);
        sortOneText = (TextView) headView.findViewById(R.id.bt_sortOne);
        sortTwoText = (TextView) headView.findViewById(R.id.bt_sortTwo);
        sortThreeText = (TextView) headView.findViewById(R.id.bt_sortThree);
        sortFourText = (TextView) headView.findViewById(R.id.bt_sortFour);
        priceRankLayout = (LinearLayout) headView.findViewById(R.id.priceRankLayout);
        priceImage = (ImageView) headView.findViewById(R.id.priceImg);
        brandStoreText = (TextView) headView.findViewById(R.id.brandStoreTv);
        brandStoreViewsText = (TextView) headView.findViewById(R.id.brandStoreViews);
        brandStoreDetailLayout = (RelativeLayout) headView.findViewById(R.id.brandStoreDetailLayout);
        brandStoreDetailLayout.setOnClickListener(this);
        priceRankLayout.setOnClickListener(this);
        sortOneText.setOnClickListener(this);
        sortTwoText.setOnClickListener(this);
        sortThreeText.setOnClickListener(this);
        sortAdapter = new SortGridAdapter(this);
        sortGridView.setAdapter(sortAdapter);
        productAdapter = new CollectionAdapter(this);
        listView.setAdapter(productAdapter);
        listView.setPullRefreshEnable(true);
        listView.setCallback(this);
        // Auto load-more starts off; onRefresh and onLoadMore also switch it off before each
        // request.
        listView.setIsAutoLoadMore(false);
        listView.addHeaderView(headView);
        // The four requests are sent one after another with no ordering between their replies, so
        // each listener has to cope with arriving first or last.
        pageIndex = 1;
        loadProducts(pageIndex);
        loadCategories();
        loadStoreInfo();
        loadStoreRefresh();
        listView.setOnItemClickListener(new ProductItemClickListener(this));
        listView.setOnScrollListener(new ProductListScrollListener(this));
        sortGridView.setOnItemClickListener(new SortItemClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the cart badge is refreshed after visiting the
        // cart or logging in. Logged-out users get the badge hidden and no request.
        if (LoginChecker.isLoggedIn(this)) {
            loadCartCount();
        } else {
            shoppingCartNumText.setVisibility(View.GONE);
        }
    }

    private void loadCartCount() {
        HashMap<String, String> params = new HashMap<>();
        // "d", "c" and "m" pick the endpoint, here order/get_cart_pro_num, and the reply goes to
        // cartCountCallback.
        params.put("d", "api");
        params.put("c", "order");
        params.put("m", "get_cart_pro_num");
        // The stored authcode defaults to an empty string when none is saved.
        params.put("authcode", PrefsUtil.getString(this, "authcode", ""));
        RequestParams http_params = new RequestParams(params);
        RequestTask requestTask = new RequestTask(cartCountCallback, http_params);
        RequestManager.getInstance().add(requestTask);
    }

    private void resetFilters() {
        // Clears the drawer's choices but starts no request and leaves the sort fields untouched.
        // The new values take effect on the next confirm, sort or refresh. The dialogs are reset
        // only if they were ever created.
        if (priceDialog != null) {
            priceDialog.reset();
        }
        if (brandFilterView != null) {
            brandFilterView.adapter.clearSelection();
            brandFilterView.adapter.notifyDataSetChanged();
        }
        brandText.setText("全部");
        priceText.setText("全部");
        // The city goes back to the saved preference, not to the value onCreate saw, so a
        // preference changed meanwhile is picked up here.
        cityName = PrefsUtil.getString(this, "city", "北京市");
        cityParentId = AreaManager.getInstance(this).getByName(cityName).getFid();
        cityId = AreaManager.getInstance(this).getByName(cityName).getId();
        cityText.setText(cityName);
        sexGroup.check(R.id.allSexId);
        sexFilter = "";
        minPrice = "";
        maxPrice = "";
        // Clearing brandId also clears the id that loadStoreInfo and loadStoreRefresh send.
        brandId = "";
    }

    private void showPriceDialog() {
        // The dialog is created on the first tap and then reused, so its previous selection stays
        // until resetFilters calls reset.
        if (priceDialog == null) {
            priceDialog = new PriceDialog(this, R.style.search_dialog, R.layout.select_price, new PriceSelectListener(this));
            priceDialog.show();
            return;
        }
        priceDialog.show();
    }

    private void showDistrictDialog() {
        // Same lazy creation as the price dialog. The field is public, so outside code can also
        // reach this instance.
        if (districtDialog == null) {
            districtDialog = new DistrictDialog(this, R.style.search_dialog, R.layout.activity_select_district, new DistrictSelectListener(this));
            districtDialog.show();
            return;
        }
        districtDialog.show();
    }

    private String getSexSelection() {
        // Maps the checked radio button to the sex code: male gives "1", female gives "2", and
        // "all" or no selection gives "".
        switch (sexGroup.getCheckedRadioButtonId()) {
            case R.id.male:
                return "1";
            case R.id.female:
                return "2";
            default:
                return "";
        }
    }

    // Accessors used by the listener and adapter classes.
    public static void setPageIndex(BrandStoreActivity brandStoreActivity,int pageIndex){
        brandStoreActivity.pageIndex=pageIndex;
    }

    public static TextView getPriceText(BrandStoreActivity brandStoreActivity){
        return brandStoreActivity.priceText;
    }

    public static void setMinPrice(BrandStoreActivity brandStoreActivity,String minPrice){
        brandStoreActivity.minPrice=minPrice;
    }

    public static void setMaxPrice(BrandStoreActivity brandStoreActivity,String maxPrice){
        brandStoreActivity.maxPrice=maxPrice;
    }

    public static TextView getCityText(BrandStoreActivity brandStoreActivity){
        return brandStoreActivity.cityText;
    }

    /**
     * Arms ToolPopup.dismiss so that its next call really closes the popup instead of starting the
     * animation again.
     */
    public static void setPopupDismissed(BrandStoreActivity brandStoreActivity,boolean popupDismissed){
        brandStoreActivity.popupDismissed = popupDismissed;
    }

    public static int getPageIndex(BrandStoreActivity brandStoreActivity){
        return brandStoreActivity.pageIndex;
    }

    public static CollectionAdapter getProductAdapter(BrandStoreActivity brandStoreActivity){
        return brandStoreActivity.productAdapter;
    }

    public static NetworkImageView getLogoImage(BrandStoreActivity brandStoreActivity){
        return brandStoreActivity.logoImage;
    }

    public static NetworkImageView getBannerImage(BrandStoreActivity brandStoreActivity){
        return brandStoreActivity.bannerImage;
    }

    public static TextView getShoppingCartNumText(BrandStoreActivity brandStoreActivity){
        return brandStoreActivity.shoppingCartNumText;
    }

    /**
     * Returns the activity's own list object as a raw List, so changes made by callers are seen by
     * this activity.
     */
    public static List getProductList(BrandStoreActivity brandStoreActivity){
        return brandStoreActivity.productList;
    }

    /**
     * Until this is called, taps on the store-detail header do nothing.
     */
    public static void setBrandStoreData(BrandStoreActivity brandStoreActivity,JSONObject brandStoreData){
        brandStoreActivity.brandStoreData=brandStoreData;
    }

    public static List getSortList(BrandStoreActivity brandStoreActivity){
        return brandStoreActivity.sortList;
    }

    public static SortGridAdapter getSortAdapter(BrandStoreActivity brandStoreActivity){
        return brandStoreActivity.sortAdapter;
    }

    public static ImageView getPinnedTopImage(BrandStoreActivity brandStoreActivity){
        return brandStoreActivity.pinnedTopImage;
    }

    public static XListView getListView(BrandStoreActivity brandStoreActivity){
        return brandStoreActivity.listView;
    }

    public static JSONObject getBrandStoreData(BrandStoreActivity brandStoreActivity){
        return brandStoreActivity.brandStoreData;
    }


}
