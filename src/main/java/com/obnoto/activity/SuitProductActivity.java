/*
 * Shows a paged list of set-meal products that the user can narrow with a right-side drawer of
 * city, brand, price and gender filters. onCreate reads the starting filters from intent extras,
 * resolves the city name into province and city ids, and picks one of two adapters by showType.
 * onStart then requests page 1 if that adapter is empty. loadData turns the current filter fields
 * into a request whose response goes to one of two listener objects built with this activity. The
 * drawer's confirm button reloads from page 1, while the clear button resets the filters and
 * dialogs without reloading.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.obnoto.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.AreaManager;
import unnamed.BrandDialog;
import unnamed.BrandSelectListener;
import unnamed.CollectionAdapter;
import unnamed.DistrictDialog;
import unnamed.DistrictSelectListener;
import unnamed.ExchangeCouponActivity;
import unnamed.ItemClickListener;
import unnamed.PriceDialog;
import unnamed.PriceSelectListener;
import unnamed.PrefsUtil;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;
import unnamed.ScrollListener;
import unnamed.SetmealListAdapter;
import unnamed.SuitTypeOneListener;
import unnamed.SuitTypeTwoListener;

/**
 * 套餐商品
 */
public class SuitProductActivity extends BaseActivity implements View.OnClickListener, XListView.RefreshLoadCallback
{
    /**
     * 列表控件
     */
    private XListView listView;
    /**
     * 返回
     */
    private ImageButton backBtn;
    /**
     * 筛选1图标
     */
    private ImageButton selectBtn;
    /**
     * typeone适配器
     */
    private CollectionAdapter typeOneAdapter;
    /**
     * typetwo适配器
     */
    private SetmealListAdapter typeTwoAdapter;
    /**
     * 侧滑筛选抽屉
     */
    private DrawerLayout drawerLayout;
    /**
     * llright
     */
    private LinearLayout rightLayout;
    /**
     * 显示的list
     */
    private List<JSONObject> jsonList = new ArrayList<JSONObject>();
    /**
     * 另一布局的list
     */
    private List<Object> objectList = new ArrayList<Object>();
    /**
     * 传入的商品名
     */
    private String productName = "";
    /**
     * Sent as uc_id in every request; it is set only from the uc_id extra and otherwise stays
     * null.
     */
    private String ucId;
    /**
     * 列表页码（默认20条）
     */
    private int pageNo = 0;
    /**
     * 性别
     */
    private String gender = "";
    /**
     * 最低价
     */
    private String lowPrice = "";
    /**
     * 最高价
     */
    private String highPrice = "";
    /**
     * 传进来的地址
     */
    public String cityName;
    /**
     * 城市的ID
     */
    public String cityId = "";
    /**
     * 城市的fid
     */
    public String provinceId = "";
    /**
     * brandId
     */
    public String brandId = "";
    /**
     * brandName
     */
    public String brandName = "";
    /**
     * 品类id
     */
    private String categoryId = "";
    /**
     * Raw gender extra. onCreate treats "99" as "let the user choose"; any other value, including
     * the empty default, becomes a fixed gender and the picker is hidden.
     */
    private String genderExtra = "";
    /**
     * 来源页面
     */
    public String fromSource="";
    /**
     * 传入的关键字
     */
    public String keywords = "";
    /**
     * 显示类型
     */
    private String showType = "2";
    /**
     * Used only for the initial price label; when it is empty the label shows the all-items text
     * instead.
     */
    public String priceStr = "";
    private TextView cityTv, brandTv, priceTv, ensureTv, cancelTv;
    private RadioGroup sexGroup;
    /**
     * Kept only to widen the drawer panel to a fraction of the screen width in onCreate.
     */
    private ViewGroup.LayoutParams rightLayoutParams;
    /**
     * Each dialog is created on first open and reused after that, so earlier selections are still
     * shown when it reopens.
     */
    private PriceDialog priceDialog;
    public DistrictDialog cityDialog;
    public BrandDialog brandDialog;
    private RelativeLayout brandLayout, priceLayout, cityLayout;
    /**
     * genderLayout's visibility decides whether the confirm button reads the radio group or keeps
     * the gender from the intent.
     */
    private LinearLayout genderLayout,titleLayout;
    private TextView clearTv;
    private LinearLayout emptyView;
    // 列表置顶按钮
    private ImageView pinnedTopView;
    /**
     * Both response listeners are built once with this activity; loadData sends showType "1" to
     * the first and "2" to the second.
     */
    private ResponseListener<RequestParams> typeOneCallback = new SuitTypeOneListener(this);
    private ResponseListener<RequestParams> typeTwoCallback = new SuitTypeTwoListener(this);

    /**
     * get pageNo
     */
    public static int getPageNo( SuitProductActivity suitProductActivity ) {
        // Static accessors like this one take the activity as an argument. They read or write
        // private state for code that holds a SuitProductActivity reference.
        return suitProductActivity.pageNo;
    }
    /**
     * set pageNo
     */
    public static void setPageNo( SuitProductActivity suitProductActivity , int pageNo ) {
        // Whatever this leaves in pageNo is the page onLoadMore requests next, because onLoadMore
        // itself never changes the value.
        suitProductActivity.pageNo = pageNo;
    }
    /**
     * 显示价格框
     */
    private void showPriceDialog() {
        // Built with PriceSelectListener on first use; later calls only show the existing dialog,
        // and clearSelection resets it through reset().
        if (priceDialog == null) {
            priceDialog = new PriceDialog(SuitProductActivity.this, R.style.search_dialog,
                    R.layout.select_price, new PriceSelectListener(this));
            priceDialog.show();
        } else {
            priceDialog.show();
        }
    }
    public static void setLowPrice( SuitProductActivity suitProductActivity , String lowPrice){
        suitProductActivity.lowPrice = lowPrice;
    }
    public static List getJsonList( SuitProductActivity suitProductActivity ){
        // Returns the field itself, not a copy, so changes made through the result are seen by
        // this activity.
        return suitProductActivity.jsonList;
    }
    /**
     * 加载数据
     * @param currentPage
     */
    private void loadData(int currentPage) {
        // Every filter is added on each call, so an unset filter is sent as its empty-string
        // default rather than left out.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("d", "api");
        map.put("c", "setmeal");
        map.put("m", "setmeal_list");
        map.put("page", String.valueOf(currentPage));
        // Page size is fixed at 20 whatever page is requested; page 3, for example, asks for items
        // 41 to 60 if the server counts from page 1.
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
        map.put("show_type", showType);

        RequestParams params = new RequestParams(map);

        // Only "1" and "2" are routed; any other showType builds the params but queues no request.
        // The result arrives later in the chosen listener, not here.
        if (showType.equals("1")) {
            RequestManager.getInstance().addRequest(new RequestTask(typeOneCallback, params));
        } else if (showType.equals("2")) {
            RequestManager.getInstance().addRequest(new RequestTask(typeTwoCallback, params));
        }
    }
    public static void setHighPrice ( SuitProductActivity suitProductActivity , String highPrice ){
        suitProductActivity.highPrice = highPrice;
    }
    public static XListView getListView ( SuitProductActivity suitProductActivity ){
        return suitProductActivity.listView;
    }
    public static LinearLayout  getEmptyView ( SuitProductActivity suitProductActivity ){
        return suitProductActivity.emptyView;
    }
    /**
     * 显示品牌对话框
     */
    private void showBrandDialog() {
        // The dialog receives cityId and provinceId only when it is first built. Later city
        // changes do not reach it, because afterwards it is only shown again.
        if (brandDialog == null) {
            brandDialog = new BrandDialog(this, R.style.search_dialog,
                    R.layout.select_brand, cityId, provinceId,
                    new BrandSelectListener(this));
            brandDialog.show();
        } else {
            brandDialog.show();
        }
    }
    public static CollectionAdapter getTypeOneAdapter( SuitProductActivity suitProductActivity ){
        return suitProductActivity.typeOneAdapter;
    }
    public static List getObjectList( SuitProductActivity suitProductActivity ){
        return suitProductActivity.objectList;
    }
    public static SetmealListAdapter getTypeTwoAdapter( SuitProductActivity suitProductActivity ){
        return suitProductActivity.typeTwoAdapter;
    }
    /**
     * 显示城市对话框
     */
    private void showCityDialog() {
        // Created lazily like the other dialogs; DistrictSelectListener receives this activity to
        // act on the choice.
        if (cityDialog == null) {
            cityDialog = new DistrictDialog(this, R.style.search_dialog,
                    R.layout.activity_select_district,
                    new DistrictSelectListener(this));
            cityDialog.show();
        } else {
            cityDialog.show();
        }

    }
    public static String getShowType( SuitProductActivity suitProductActivity ) {
        return suitProductActivity.showType;
    }
    /**
     * 清空筛选
     */
    private void clearSelection() {
        // A dialog is reset only if it has been opened at least once; an unopened dialog has no
        // state to clear.
        if (cityDialog != null) {
            cityDialog.adapter.clearChecked();
            // After clearing, the first entry is marked checked again, so the city list keeps one
            // selected item.
            cityDialog.adapter.getCheckedList().set(0, true);
            cityDialog.adapter.notifyDataSetChanged();
        }
        if (priceDialog != null) {
            priceDialog.reset();
        }
        if (brandDialog != null) {
            // In the coupon flow with a preset brand name, the brand list is hidden instead of
            // having its checks cleared.
            if (fromSource.equals(ExchangeCouponActivity.class.getSimpleName())&&!brandName.equals("")) {
                brandDialog.listLayout.setVisibility(View.GONE);
            } else {
                brandDialog.adapter.clearChecked();
                brandDialog.adapter.notifyDataSetChanged();
            }
        }
        brandTv.setText("全部");
        priceTv.setText("全部");
        // The city falls back to the stored preference, not the defaultCity extra. The province
        // and city ids are then looked up again from that name.
        cityName = PrefsUtil.getString(this, "city", "北京市");
        provinceId = AreaManager.getInstance(this).getCity(cityName).getFid();
        cityId = AreaManager.getInstance(this).getCity(cityName).getId();
        cityTv.setText(cityName);
        sexGroup.check(R.id.allSexId);
        // Only the filter fields are reset and no request is sent, so the list changes only after
        // confirm; categoryId and keywords stay as they were passed in.
        gender = "";
        lowPrice = "";
        highPrice = "";
        brandId = "";

    }
    public static ImageView getPinnedTopView( SuitProductActivity suitProductActivity ) {
        return suitProductActivity.pinnedTopView;
    }
    /**
     * Maps the checked button to the request value: all gives "", male gives "1", female gives
     * "2". An unmatched id also yields "".
     */
    private String getSelectedGender(){
        String gender = "";
        switch (sexGroup.getCheckedRadioButtonId()) {
        case R.id.allSexId:
            gender = "";
            break;
        case R.id.male:
            gender = "1";
            break;
        case R.id.female:
            gender = "2";
            break;
        }
        return gender;
    }
    public static TextView getPriceTv ( SuitProductActivity suitProductActivity ){
        return suitProductActivity.priceTv;
    }
    public static TextView getBrandTv ( SuitProductActivity suitProductActivity ) {
        return suitProductActivity.brandTv;
    }
    public static TextView getCityTv ( SuitProductActivity suitProductActivity ) {
        return suitProductActivity.cityTv;
    }
    /** 上拉加载 **/
    @Override
    public void onLoadMore() {
        // Auto-load is switched off before each request, and the page sent is pageNo as it stands.
        listView.setIsAutoLoadMore(false);
        loadData(pageNo);
    }
    /** 下拉刷新 **/
    @Override
    public void onRefresh() {
        // A pull-to-refresh always restarts from page 1 with the current filters.
        pageNo = 1;
        listView.setIsAutoLoadMore(false);
        loadData(pageNo);
    }
    @Override
    public void onBackPressed() {
        // Back first closes an open filter drawer and leaves the screen only when the drawer is
        // already closed.
        if (drawerLayout.isDrawerOpen(rightLayout)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.action_back:
            onBackPressed();
            break;
         //搜索框
        case R.id.titleLayout:
            Intent intent = new Intent(SuitProductActivity.this, SearchProductActivity.class);
            startActivity(intent);
            break;
        // 筛选确认按钮
        case R.id.ensure:
                // Gender is read from the radio group only while its row is visible; otherwise the
                // value set in onCreate is kept.
                if (genderLayout.getVisibility() == View.VISIBLE) {
                    gender = getSelectedGender();
                }
                drawerLayout.closeDrawer(rightLayout);
                // Confirming always restarts paging at page 1, using the filter fields as they
                // stand at that moment.
                pageNo = 1;
                loadData(pageNo);
            break;
            case R.id.pinnedTopIb:
                listView.setSelection(0);
                break;
            // 筛选取消按钮
            case R.id.cacle:
                // Cancel only closes the drawer; it neither reloads nor applies the radio-group
                // gender.
                drawerLayout.closeDrawer(rightLayout);
                break;
            // 城市布局
            case R.id.cityLayout:
                showCityDialog();
                break;
            // 价格布局
            case R.id.priceLayout:
                showPriceDialog();
                break;
            // 品牌布局
            case R.id.brandLayout:
                showBrandDialog();
                break;
            // 清空全部
            case R.id.clearSelect:
                clearSelection();
                break;
            // 筛选
            case R.id.select:
                drawerLayout.openDrawer(rightLayout);
                break;
            
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suit_product_item);
        // Starts from the stored city preference, with a literal default when none is saved; a
        // defaultCity extra below replaces it.
        cityName = PrefsUtil.getString(this, "city", "北京市");
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("defaultCity") != null) {
                cityName = intent.getStringExtra("defaultCity");
            }
            // In the non-coupon path this value is later overwritten by the genderExtra handling
            // at the end of onCreate.
            if(intent.getStringExtra("genderFirst")!=null){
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
            // 传入的关键字
            if (intent.getStringExtra("keywords") != null) {
                keywords = intent.getStringExtra("keywords");
            }
            // 品牌筛选
            if (intent.getStringExtra("brand_id") != null) {
                brandId = intent.getStringExtra("brand_id");
            }
            // 显示类型
            if (intent.getStringExtra("show_type") != null) {
                showType = intent.getStringExtra("show_type");
            }
            //品牌名
            if (intent.getStringExtra("brand_name") != null) {
                brandName = intent.getStringExtra("brand_name");
            }
            // 商品名
            if (intent.getStringExtra("name") != null) {
                productName = intent.getStringExtra("name");
            }
            //品类ID
            if (intent.getStringExtra("category_id") != null) {
                categoryId = intent.getStringExtra("category_id");
            }
            if (intent.getStringExtra("uc_id") != null) {
                ucId = intent.getStringExtra("uc_id");
            }
            if (intent.getStringExtra("gender") != null) {
                genderExtra = intent.getStringExtra("gender");
            }
            if (intent.getStringExtra("from") != null) {
                fromSource = intent.getStringExtra("from");
            }
        }
        // Resolved after all extras are read, so a defaultCity extra takes effect; getFid supplies
        // the province id and getId the city id.
        provinceId = AreaManager.getInstance(this).getCity(cityName).getFid();
        cityId = AreaManager.getInstance(this).getCity(cityName).getId();

        titleLayout=(LinearLayout)findViewById(R.id.titleLayout);
        titleLayout.setOnClickListener(this);
        brandLayout = (RelativeLayout) findViewById(R.id.brandLayout);
        genderLayout=(LinearLayout)findViewById(R.id.genderLayout);
        priceLayout = (RelativeLayout) findViewById(R.id.priceLayout);
        cityLayout = (RelativeLayout) findViewById(R.id.cityLayout);
        priceTv = (TextView) findViewById(R.id.getPrice);
        cityTv = (TextView) findViewById(R.id.getCityTv);
        brandTv = (TextView) findViewById(R.id.getBrand);
        pinnedTopView = (ImageView) findViewById(R.id.pinnedTopIb);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        pinnedTopView.setOnClickListener(this);
        brandLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        sexGroup = (RadioGroup) findViewById(R.id.sexId);
        clearTv = (TextView) findViewById(R.id.clearSelect);
        clearTv.setOnClickListener(this);
        selectBtn = (ImageButton) findViewById(R.id.select);
        selectBtn.setOnClickListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_index);
        rightLayout = (LinearLayout) findViewById(R.id.ll_right);
        rightLayoutParams = rightLayout.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        // The panel is 90% of the display width, e.g. 1080 px gives 972 px; the int cast drops any
        // fraction.
        rightLayoutParams.width = (int) (display.getWidth() * 0.9);
        rightLayout.setLayoutParams(rightLayoutParams);
        ensureTv = (TextView) findViewById(R.id.ensure);
        cancelTv = (TextView) findViewById(R.id.cacle);
        ensureTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        // A brand name from the intent is shown as the label; without one the label reads all.
        if(!brandName.equals("")){
            brandTv.setText(brandName);
        }else{
            brandTv.setText("全部");
        }
        if (!priceStr.equals("")) {
            priceTv.setText(priceStr);
        } else {
            priceTv.setText("全部");
        }
        cityTv.setText(cityName);
        listView = (XListView) findViewById(R.id.listView);
        backBtn = (ImageButton) findViewById(R.id.action_back);
        backBtn.setOnClickListener(this);
        typeOneAdapter = new CollectionAdapter(this);
        typeTwoAdapter = new SetmealListAdapter(this);
        
        // The adapter follows the same showType rule as loadData; any value other than "1" or "2"
        // leaves the list without an adapter.
        if (showType.equals("1")) {
            listView.setAdapter(typeOneAdapter);
        } else if (showType.equals("2")) {
            listView.setAdapter(typeTwoAdapter);
        }
        String from = intent.getStringExtra("searchProductActivity");
        if (from != null) {
            if (from.equals("searchProductActivity")) {
            }
        }
        // This activity receives the list's refresh and load-more callbacks, and auto-load starts
        // disabled.
        listView.setPullRefreshEnable(true);
        listView.setCallback(this);
        listView.setIsAutoLoadMore(false);
        listView.setOnItemClickListener(new ItemClickListener(this));
        listView.setOnScrollListener(new ScrollListener(this));
        // 如果是优惠券使用流程进入
        if(fromSource.equals(ExchangeCouponActivity.class.getSimpleName())){
            genderLayout.setVisibility(View.GONE);
            if(brandName.equals("")) {
            }
        } else {
            // "99" clears gender and shows the picker; any other value becomes the fixed gender
            // with the picker hidden.
            if(genderExtra.equals("99")){
                gender = "";
                genderLayout.setVisibility(View.VISIBLE);
            }else{
                gender = genderExtra;
                genderLayout.setVisibility(View.GONE);
            }
        }

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first. An empty adapter triggers a page-1 load, while
        // a filled one is only redrawn, so returning to the screen keeps the pages already loaded.
        if (showType.equals("1")) {
            if (typeOneAdapter.isEmpty()) {
                pageNo = 1;
                loadData(pageNo);
            } else {
                typeOneAdapter.notifyDataSetChanged();
            }
        } else if (showType.equals("2")) {
            if (typeTwoAdapter.isEmpty()) {
                pageNo = 1;
                loadData(pageNo);
            } else {
                typeTwoAdapter.notifyDataSetChanged();
            }
        }
    }
    
}
