/*
 * Shows a paged package list from the setmeal_list API, either as a flat product list (showType
 * "1") or grouped under brand headers (showType "2"), filtered by city, price, brand, gender and
 * keywords. Filters start from intent extras and change through the side drawer, its price, city
 * and brand dialogs, and the search screen; the dialogs only write fields, and the new values take
 * effect on the next refresh. Loading is restarted with setAutoRefreshing, and the XListView
 * callback then reaches onRefresh or onLoadMore, which call loadProducts. Every request is wrapped
 * by forCurrentRefresh, so only replies from the latest refresh reach the two list callbacks,
 * which append rows, advance the shared pageNo and switch between the list and the empty view.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import unnamed.ApiRequest2;
import unnamed.CheckupBrandAdapter;
import unnamed.CitySelectListener;
import unnamed.ComboAdapter;
import unnamed.BrandSelectDialog;
import unnamed.CityDialog;
import unnamed.GsonUtil;
import unnamed.JsonUtil;
import unnamed.PriceRangeDialog;
import unnamed.RequestManager;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;
import unnamed.SpCache;

public class SuitProductActivity  extends BaseActivity
        implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener,XListView.Callback{

    /**
     * Only one of the two adapters is attached, chosen once in initViews from showType:
     * productAdapter for "1" and brandAdapter for "2".
     */
    private ComboAdapter productAdapter;
    private CheckupBrandAdapter brandAdapter;
    /**
     * Accumulates every page of the flat list; a reply that arrives while pageNo is 1 or less
     * clears it before appending.
     */
    private List<ProductBean> products = new ArrayList<ProductBean>();
    /**
     * Mixes Brand header objects and raw JSONObject product rows in display order; onItemClick
     * tells them apart with instanceof.
     */
    private List<Object> brandItems = new ArrayList<Object>();
    private String productName=""; // 关键字
    /**
     * Next page to request; onRefresh sets it to 1 and each non-empty reply increments it, so
     * onLoadMore asks for the page after the last one received.
     */
    private int pageNo = 0;
    // Bumped by every refresh; replies to requests sent before the latest refresh are ignored.
    private int refreshSerial = 0;
    private ImageButton backButton, selectButton;
    private XListView listView;

    private String gender="99"; // 性别 1 男 2 女 99 不限
    private RadioGroup sexGroup;
    /**
     * Stays null unless the intent carries "uc_id"; it is sent as the uc_id parameter and
     * forwarded to the product detail screen.
     */
    private String ucId;
    //价格
    private String lowPrice="";
    private String highPrice="";
    private String categoryId="";
    private String showType="2";//1:套餐列表2:品牌列表
    // 价格弹窗
    private PriceRangeDialog priceDialog;
    // 品牌弹窗
    private BrandSelectDialog brandDialog;

    private TextView keywordsText,brandText,clearButton,ensureButton,cancelButton;
    private RelativeLayout priceLayout,brandLayout,cityLayout;
    private LinearLayout emptyView,titleLayout,genderLayout,rightLayout;
    private ImageView backToTopButton;

    private DrawerLayout drawerLayout;
    private ViewGroup.LayoutParams rightLayoutParams;

    private TextView priceText,cityText;
    public CityDialog cityDialog;//城市弹窗
    /**
     * Read from SpCache "city", falling back to 北京市; resetFilters returns selectedCity to this
     * value.
     */
    private String defaultCity;//默认的城市。北京市
    private String selectedCity;//筛选出来的城市，默认北京市
    /**
     * provinceId is the area's getFid value and cityId its getId value, both looked up by city
     * name through AreaDao whenever the city changes.
     */
    public String provinceId="";
    public String cityId="";
    public String brandId="";
    public String brandName="";
    /**
     * onActivityResult checks the literal 99, so this value and that check must change together.
     */
    private final int requestCode=99;

    /**
     * When true, the gender row is hidden, the drawer never overwrites gender and resetFilters
     * keeps it.
     */
    private boolean hasSexDemand;
    /**
     * When true, the brand row gets no click listener and resetFilters keeps brandId.
     */
    private boolean hasBrandDemand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suit_product_item);
        // selectedCity starts as the cached city and is replaced only when the intent has a
        // non-null "selectedCity" extra.
        defaultCity = SpCache.getString(this, "city", "北京市");
        selectedCity = defaultCity;

        // Each string extra overrides its field only when present, so a missing extra keeps the
        // field's default, such as gender "99" or showType "2"; priceStr and keywords are declared
        // further down but their "" initializers run when the object is built, before onCreate.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("selectedCity") != null) {
                selectedCity = intent.getStringExtra("selectedCity");
            }
            if (intent.getStringExtra("gender") != null) {
                gender = intent.getStringExtra("gender");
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
                showType = intent.getStringExtra("show_type");
            }
            if (intent.getStringExtra("brand_name") != null) {
                brandName = intent.getStringExtra("brand_name");
            }
            if (intent.getStringExtra("name") != null) {
                productName = intent.getStringExtra("name");
            }
            if (intent.getStringExtra("category_id") != null) {
                categoryId = intent.getStringExtra("category_id");
            }
            if (intent.getStringExtra("uc_id") != null) {
                ucId = intent.getStringExtra("uc_id");
            }
            hasSexDemand = intent.getBooleanExtra("has_sex_demand",false);
            hasBrandDemand = intent.getBooleanExtra("has_brand_demand",false);
        }
        // Area ids must be resolved before any load, because loadProducts sends provinceId and
        // cityId as they stand.
        provinceId = AreaDao.getInstance(this).getAreaByName(selectedCity).getFid();
        cityId = AreaDao.getInstance(this).getAreaByName(selectedCity).getId();
        initViews();
    }


    /**
     * Binds the views, sizes the drawer and puts the starting filter values onto the labels and
     * radio group; it must run after the intent extras are read.
     */
    private void initViews() {

        titleLayout =(LinearLayout)findViewById(R.id.titleLayout);
        titleLayout.setOnClickListener(this);
        brandLayout =(RelativeLayout)findViewById(R.id.brandLayout);
        genderLayout = findViewById(R.id.genderLayout);
        priceLayout =(RelativeLayout)findViewById(R.id.priceLayout);
        cityLayout =(RelativeLayout)findViewById(R.id.cityLayout);
        priceText=(TextView)findViewById(R.id.getPrice);
        cityText = findViewById(R.id.getCityTv);
        brandText = findViewById(R.id.getBrand);
        keywordsText=(TextView)findViewById(R.id.inputTv);
        backToTopButton=(ImageView)findViewById(R.id.pinnedTopIb);
        emptyView=(LinearLayout)findViewById(R.id.empty_view);
        backToTopButton.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        // 性别选择
        sexGroup = (RadioGroup) findViewById(R.id.sexId);
        // 重做筛选
        clearButton = (TextView) findViewById(R.id.clearSelect);
        clearButton.setOnClickListener(this);
        selectButton = findViewById(R.id.select);
        selectButton.setOnClickListener(this);
        // 侧滑布局
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_index);
        rightLayout = (LinearLayout) findViewById(R.id.ll_right);
        // 侧滑布局宽度为屏幕宽度的90%
        rightLayoutParams = rightLayout.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        // The drawer panel takes 90% of the display width, e.g. 1080 px becomes (int)(1080 * 0.9)
        // = 972 px.
        rightLayoutParams.width = (int) (display.getWidth() * 0.9);
        rightLayout.setLayoutParams(rightLayoutParams);
        // 筛选确认
        ensureButton = (TextView) findViewById(R.id.ensure);
        // 取消 筛选
        cancelButton = (TextView) findViewById(R.id.cacle);
        ensureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // An empty priceStr means no price filter came in, so the label shows 全部.
        if(!priceStr.equals("")){
            priceText.setText(priceStr);
        }else{
            priceText.setText("全部");
        }
        cityText.setText(selectedCity);
        listView= (XListView) findViewById(R.id.listView);
        backButton = (ImageButton) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
        productAdapter = new ComboAdapter(this);
        brandAdapter = new CheckupBrandAdapter(this);
        // Any showType other than "1" or "2" attaches no adapter, and loadProducts then queues no
        // request.
        if (showType.equals("1")){
            listView.setAdapter(productAdapter);

        }else if(showType.equals("2")){
            listView.setAdapter(brandAdapter);
        }


        listView.setPullRefreshEnable(true);
        listView.setCallback(this);
        // Auto load-more stays off until the first non-empty page arrives; the list callbacks
        // switch it on.
        listView.setIsAutoLoadMore(false);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        // Maps the gender code onto a radio button: "1" male, "2" female, anything else the
        // unrestricted button.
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

        if(keywords!=null){
            keywordsText.setText(keywords);
            keywordsText.setTextColor(getResources().getColor(R.color.c_333333));
        }
        if(!brandName.equals("")){
            brandText.setText(brandName);
        } else {
            brandText.setText("全部");
        }
        // With a fixed brand the row is left without a listener, so the brand dialog can never be
        // opened.
        if (!hasBrandDemand) {
            brandLayout.setOnClickListener(this);
        }
    }

    /**
     * On every start the active adapter is checked: when it is empty a load is started, otherwise
     * the list is only redrawn, so returning from a detail screen keeps the loaded pages.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (showType.equals("1")) {
            if (productAdapter.isEmpty()) {
                // The same setAutoRefreshing, stopRefresh, stopLoadMore sequence restarts loading
                // here, in the ensure click and in onActivityResult.
                listView.setAutoRefreshing();
                listView.stopRefresh();
                listView.stopLoadMore();
            } else {

                productAdapter.notifyDataSetChanged();
            }
        }else if(showType.equals("2")){
            if (brandAdapter.isEmpty()) {
                listView.setAutoRefreshing();
                listView.stopRefresh();
                listView.stopLoadMore();
            } else {

                brandAdapter.notifyDataSetChanged();
            }

        }

    }
    /**
     * Filter clicks only change fields or open dialogs; only ensure and a search result restart
     * loading, so cancel closes the drawer and keeps any dialog choices for the next refresh.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleLayout:
                Intent intent=new Intent(this,SearchProductActivity.class);
                intent.putExtra("keywords",keywords);
                intent.putExtra("from", SuitProductActivity.class.getSimpleName());
                // Opens the search screen with the current keywords; the chosen keywords come back
                // through onActivityResult under requestCode 99.
                startActivityForResult(intent,requestCode);
                break;
            case R.id.action_back:
                onBackPressed();
                break;
            case R.id.select:
                drawerLayout.openDrawer(rightLayout);
                break;
            case R.id.ensure:
                // The radio group is read only on confirm, so toggling gender without pressing
                // ensure changes nothing.
                if (!hasSexDemand) {
                    gender = getSelectedGender();
                }
                drawerLayout.closeDrawer(rightLayout);
                listView.setAutoRefreshing();
                listView.stopRefresh();
                listView.stopLoadMore();
                break;
            case R.id.pinnedTopIb:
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
                resetFilters();
                break;
            default:
                break;
        }
    }

    /**
     * Each dialog is built on first use and reused afterwards, so its selection persists between
     * openings; the listener copies the picked label into priceText and the bounds into lowPrice
     * and highPrice.
     */
    private void showPriceDialog() {
        if (priceDialog == null) {
            priceDialog = new PriceRangeDialog(this,
                    R.style.search_dialog, R.layout.select_price, new CitySelectListener() {

                @Override
                public void onCitySelected(String name, String low, String high) {
                    priceText.setText(name);
                    lowPrice = low;
                    highPrice = high;
                }
            });
            priceDialog.show();
        } else {
            priceDialog.show();
        }
    }

    /**
     * The dialog receives brandId only when it is first built; a later change to brandId, such as
     * a reset, reaches it only through selectFirstBrand.
     */
    private void showBrandDialog() {
        if (brandDialog == null) {
            brandDialog = new BrandSelectDialog(this, brandId);
            brandDialog.setOnBrandSelectedListener(new BrandSelectDialog.OnBrandSelectedListener() {
                @Override
                public void onBrandSelected(Brand brand) {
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
     * 城市选择弹窗
     */
    private void showCityDialog() {
        // Picking an area sets selectedCity and recomputes provinceId and cityId from the picked
        // city name through AreaDao.
        if(cityDialog==null){
            cityDialog=new CityDialog(this,R.style.search_dialog, R.layout.activity_select_district, selectedCity, new AreaPickListener() {

                @Override
                public void onAreaPicked(String city, String district, String id) {
                    selectedCity=city;
                    cityText.setText(selectedCity);

                    provinceId= AreaDao.getInstance(SuitProductActivity.this).getAreaByName(city).getFid();
                    cityId= AreaDao.getInstance(SuitProductActivity.this).getAreaByName(city).getId();

                    cityText.setTextColor(Color.parseColor("#333333"));

                }
            });
            cityDialog.show();
        }else{
            cityDialog.show();
        }
    }

    /**
     * 刷新数据
     */
    @Override
    public void onRefresh() {
        pageNo = 1;
        refreshSerial++;
        listView.setIsAutoLoadMore(false);
        loadProducts(pageNo);
    }

    @Override
    public void onLoadMore() {
        listView.setIsAutoLoadMore(false);
        loadProducts(pageNo);
    }

    /**
     * Returns every filter to its default without reloading; the user still has to press ensure.
     * The dialogs are reset only if they were already built.
     */
    private void resetFilters() {
        if (cityDialog != null) {
            cityDialog.districtAdapter.resetChecked();
            // After clearing all checks, the first group is marked checked again.
            cityDialog.districtAdapter.getGroupChecked().set(0, true);
            cityDialog.districtAdapter.notifyDataSetChanged();
        }
        if (priceDialog != null){
            priceDialog.showOnlyAllPrice();
        }
        if (brandDialog != null) {
            brandDialog.selectFirstBrand();
        }

        priceText.setText("全部");
        selectedCity=defaultCity;
        provinceId= AreaDao.getInstance(SuitProductActivity.this).getAreaByName(selectedCity).getFid();
        cityId= AreaDao.getInstance(SuitProductActivity.this).getAreaByName(selectedCity).getId();
        cityText.setText(selectedCity);
        // The radio button is reset even when the gender row is hidden, but gender itself changes
        // only without a fixed gender.
        sexGroup.check(R.id.allSexId); // 性别默认不限
        if (!hasSexDemand) {
            gender="99";
        }
        if (!hasBrandDemand) {
            brandId = "";
            brandText.setText("全部");
        }
        lowPrice  = "";
        highPrice = "";
    }


    // 获取选择的性别 男 1 女 2
    private String getSelectedGender() {
        String gender;
        switch (sexGroup.getCheckedRadioButtonId()) {
            case R.id.male:
                gender = "1";
                break;
            case R.id.female:
                gender = "2";
                break;
            default:
                // 不限
                gender = "99";
                break;
        }
        return gender;
    }

    // 套餐列表返回的套餐数组
    private ResponseCallback<ApiRequest2> productLoadCallback =  new ResponseCallback<ApiRequest2>() {
        @Override
        public boolean onResult(RequestState state, ApiRequest2 request) {
            if (RequestState.FINISH != state) {
                return false;
            }
            if (!request.error.isSuccess()) {
                return false;
            }
            JSONObject response = request.response;
            try {

                if (response != null) {
                    JSONArray productArray = JsonUtil.getJSONArray(request.response, "data");
                    // pageNo is read when the reply arrives; after onRefresh it is 1, so the old
                    // rows are dropped before the new page is appended.
                    if(pageNo<=1){
                        // 第一页时清空原有数据
                        products.clear();
                    }
                    // A non-empty page advances pageNo and re-enables loading more; an empty page
                    // leaves pageNo unchanged and shows the no-more footer.
                    if (productArray.length() > 0) {
                        for (int i = 0; i < productArray.length() ; i++) {
                            // Each element of "data" is turned back into a JSON string and mapped
                            // onto ProductBean by GsonUtil.
                            products.add((ProductBean) GsonUtil.fromJson2(productArray.getJSONObject(i).toString(), ProductBean.class));
                        }
                        listView.invalidate();
                        listView.setPullLoadEnable(true);
                        listView.setIsAutoLoadMore(true);
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        pageNo ++;
                    } else {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        listView.footerView.setState(XListView.Footer.STATE_NO_MORE);
                    }

                    // The empty view replaces the list only when no rows remain in total, not when
                    // just the latest page is empty.
                    if (products.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    productAdapter.setProducts(products);
                    productAdapter.notifyDataSetChanged();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    //品牌列表数据
    private ResponseCallback<ApiRequest2> brandLoadCallback =  new ResponseCallback<ApiRequest2>() {
        @Override
        public boolean onResult(RequestState state, ApiRequest2 request) {
            if (RequestState.FINISH != state) {
                return false;
            }
            if (!request.error.isSuccess()) {
                return false;
            }
            JSONObject response = request.response;
            try {

                if (response != null) {
                    JSONArray productArray = JsonUtil.getJSONArray(request.response, "data");
                    if(pageNo<=1){
                        // 第一页时清空原有数据
                        brandItems.clear();
                    }
                    if (productArray.length() > 0) {
                        for (int i = 0; i < productArray.length() ; i++) {

                            Brand header = new Brand();
                            header.brand_id = JsonUtil.getString(productArray.getJSONObject(i), "brand_id");
                            header.brand_logo = JsonUtil.getString(productArray.getJSONObject(i), "brand_logo");
                            header.brand_name = JsonUtil.getString(productArray.getJSONObject(i), "brand_name");
                            JSONArray productListArray = JsonUtil.getJSONArray(productArray.getJSONObject(i), "list");
                            if (productListArray != null && productListArray.length() > 0) {
                                // dataNum marks whether product rows follow the header: 1 when the
                                // brand's "list" has entries, 0 when it is missing or empty.
                                header.dataNum = 1;
                                brandItems.add(header);
                                for (int j = 0; j < productListArray.length(); j++) {
                                    // Product rows are stored as the raw JSONObject, so
                                    // onItemClick reads product_id straight from the JSON.
                                    brandItems.add(productListArray.getJSONObject(j));
                                }
                            } else {
                                header.dataNum = 0;
                                brandItems.add(header);
                            }

                        }
                        listView.invalidate();
                        listView.setPullLoadEnable(true);
                        listView.setIsAutoLoadMore(true);
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        pageNo ++;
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
            return false;
        }
    };
    public String spareText="";
    /**
     * Sent as the keywords parameter and replaced by the keywords returned from the search screen.
     */
    public String keywords="";

    /**
     * The parameter shadows the field, so callers pass pageNo explicitly; d, c and m select the
     * endpoint, and every filter is sent even when empty, at 20 rows per page.
     */
    private void loadProducts(int pageNo) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("d", "api");
        map.put("c", "setmeal");
        map.put("m", "setmeal_list");

        map.put("page", String.valueOf(pageNo));
        map.put("per_page", String.valueOf(20));

        map.put("province_id", provinceId);
        map.put("city_id", cityId);
        map.put("brand_id", brandId);
        map.put("category_id", categoryId);
        map.put("low_price", lowPrice);
        map.put("high_price", highPrice);
        // 性别
        map.put("gender", gender);
        map.put("uc_id", ucId);
        map.put("keywords", keywords);
        map.put("show_type", showType);
        ApiRequest2 request = new ApiRequest2(map);
        // The same request goes to the callback for the current showType, each wrapped so that it
        // is tied to the current refresh.
        if (showType.equals("1")) {

            RequestManager.getInstance().addToRequestQueue(new RequestTask(forCurrentRefresh(productLoadCallback), request));
        } else if( showType.equals("2")){
            RequestManager.getInstance().addToRequestQueue(new RequestTask(forCurrentRefresh(brandLoadCallback), request));
        }

    }

    /**
     * Captures refreshSerial when the request is sent; e.g. captured 3, then a refresh makes it 4,
     * and the reply returns false without reaching target.
     */
    private ResponseCallback<ApiRequest2> forCurrentRefresh(final ResponseCallback<ApiRequest2> target) {
        final int serial = refreshSerial;
        return new ResponseCallback<ApiRequest2>() {
            @Override
            public boolean onResult(RequestState state, ApiRequest2 request) {
                return serial == refreshSerial && target.onResult(state, request);
            }
        };
    }

    // 侧滑菜单打开时先关闭菜单
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(rightLayout)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Starting price label from the intent; only initViews reads it, and the price dialog writes
     * priceText directly.
     */
    public String priceStr = "";

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != 0) {
            try {

                if(showType.equals("1")){
                    String product_id = products.get(position - 1).product_id;
                    Intent intent=new Intent(SuitProductActivity.this, ProductDetailActivity.class);
                    intent.putExtra("product_id", product_id);
                    intent.putExtra("uc_id", ucId);

                    Bundle bundle = new Bundle();
                    // Forwards the checkuper_info extra from this screen's own intent to the
                    // detail screen.
                    bundle.putSerializable("checkuper_info",getIntent().getSerializableExtra("checkuper_info"));
                    intent.putExtras(bundle);

                    startActivity(intent);
                } else if(showType.equals("2")){
                    // A Brand header opens that brand's store screen; a JSONObject row opens the
                    // product detail with only product_id.
                    if(brandItems.get(position - 1) instanceof Brand){
                        // 点击品牌跳转到品牌门店
                        Brand brand = (Brand) brandItems.get(position - 1);
                        Intent intent = new Intent(this, BrandStoreActivity.class);
                        intent.putExtra("brand_id", brand.brand_id);
                        intent.putExtra("brand_name", brand.brand_name);
                        startActivity(intent);
                    } else if (brandItems.get(position - 1) instanceof JSONObject) {
                        // 否则跳转到套餐详情
                        String product_id = JsonUtil.getString((JSONObject) brandItems.get(position - 1), "product_id");
                        Intent intent=new Intent(SuitProductActivity.this, ProductDetailActivity.class);
                        intent.putExtra("product_id", product_id);
                        startActivity(intent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // The back-to-top button appears once the first visible position is past 3 and hides again
        // above that.
        if (firstVisibleItem > 3) {
            backToTopButton.setVisibility(View.VISIBLE);
        } else {
            backToTopButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted as long as data is present; the returned keywords replace
        // the current ones and loading restarts.
        if(requestCode==99&&data!=null){
            keywords=data.getStringExtra("keywords");
            keywordsText.setText(keywords);
            listView.setAutoRefreshing();
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }
}
