/*
 * Runs the check-up store screen: a pull-to-refresh list of set meals under a header that holds a
 * rolling ad gallery, its dot row and a category grid, plus a right-hand filter drawer. onCreate
 * wires the views and submits three requests through RequestManager (set meals page 1, ads,
 * categories), and each answer goes to its own ResponseListener built with this activity. The
 * static accessors at the end let outside code reach the private page counter, lists, adapters and
 * views. Filter values held in fields (gender, price bounds, brand, city) are passed on to
 * SuitProductActivity when the drawer is confirmed, and onResume refreshes the cart badge.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.obnoto.widget.MyGridView;
import com.obnoto.widget.PullToRefreshListView.XListView;
import com.obnoto.widget.roll.MyAdGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AdItemClickListener;
import unnamed.AdListCallback;
import unnamed.AreaManager;
import unnamed.BrandDialog;
import unnamed.BrandSelectListener;
import unnamed.CartCountCallback;
import unnamed.CategoryCallback;
import unnamed.CustomerServiceHelper;
import unnamed.DistrictDialog;
import unnamed.DistrictSelectListener;
import unnamed.ListScrollListener;
import unnamed.LoginChecker;
import unnamed.PrefsUtil;
import unnamed.PriceDialog;
import unnamed.PriceSelectListener;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;
import unnamed.SetmealItemClickListener;
import unnamed.SetmealListAdapter;
import unnamed.SetmealListCallback;
import unnamed.SortGridAdapter;
import unnamed.SortItemClickListener;

public class CheckUpStoreActivity extends BaseActivity implements View.OnClickListener, XListView.OnRefreshLoadCallback {
    private DrawerLayout drawerLayout;
    /**
     * Rows of the set meal list; this class never writes to it and only hands it out through
     * getSetmealItems.
     */
    private List<JSONObject> setmealItems=new ArrayList<JSONObject>();
    private XListView listView;
    /** Current page of the set meal list. */
    private int page=0;
    private ImageButton backBtn;
    private ImageButton branchBtn;
    /**
     * Header gallery whose rolling is stopped in onDestroy and restarted in onRestart, both only
     * when adList holds at least one entry.
     */
    private MyAdGallery adGallery;
    /** View to hold the roll image dots */
    private LinearLayout pointsLayout;
    private LinearLayout titleLayout;
    /** Grid element for product classification */
    private MyGridView sortGridView;
    private SortGridAdapter sortAdapter;
    private SetmealListAdapter listAdapter;
    /**Advertising list*/
    private JSONArray adList;
    /**Move to top switch*/
    private ImageView pinnedTopBtn;
    /**Right drawer view*/
    private LinearLayout rightLayout;
    private TextView priceTv;
    private TextView brandTv;
    private TextView cityTv;
    /**
     * Kept so the drawer width can be changed in initViews and written back with setLayoutParams.
     */
    private ViewGroup.LayoutParams rightLayoutParams;
    private RadioGroup sexGroup;
    /** Reset screening conditions */
    private TextView clearSelectTv;
    /**Brand Selection Popup View*/
    public BrandDialog brandDialog;
    /**Screening condition*/
    private String genderId="";
    /**
     * Price bounds of the filter; they start empty, are set from outside through setLowPrice and
     * setHighPrice, and return to empty in resetFilters.
     */
    private String lowPrice="";
    private String highPrice="";
    private TextView ensureTv;
    private TextView cancelTv;
    /**Screening brand condition*/
    public String brandId="";
    public String brandName="";
    /** District Selection Popup View*/
    public DistrictDialog districtDialog;
    private RelativeLayout brandLayout;
    private RelativeLayout priceLayout;
    /** Screening conditions for the city */
    private RelativeLayout cityLayout;
    /** Selected city */
    public String cityName;
    /**
     * Both ids come from the AreaManager entry found by cityName: cityId from getId and provinceId
     * from its getFid. They filter loadSetmeals and are passed to the brand dialog.
     */
    public String cityId;
    public String provinceId;
    /**Price Selection Popup View*/
    private PriceDialog priceDialog;
    private TextView kefuTv;
    private TextView collectTv;
    private TextView filterTv;
    private TextView cartTv;
    private TextView cartNumTv;
    private FrameLayout rollLayout;
    
    /**
     * Reads the saved "city" preference (a fixed default name when none is saved), resolves its
     * ids, sizes the right drawer and registers the drawer's click targets on this activity.
     */
    private void initViews(){
        cityName = PrefsUtil.getString(this, "city", "北京市");
        provinceId = AreaManager.getInstance(this).findByName(cityName).getFid();
        cityId = AreaManager.getInstance(this).findByName(cityName).getId();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_index);
        rightLayout = (LinearLayout) findViewById(R.id.ll_right);
        rightLayoutParams = rightLayout.getLayoutParams();
        // Get the screen display
        Display display = getWindowManager().getDefaultDisplay();
        // The right drawer takes 90% of the screen width
        rightLayoutParams.width = (int) (display.getWidth() * 0.9);
        rightLayout.setLayoutParams(rightLayoutParams);

        priceTv=(TextView) findViewById(R.id.getPrice);
        cityTv=(TextView) findViewById(R.id.getCityTv);
        brandTv=(TextView) findViewById(R.id.getBrand);
        // Same placeholder text that resetFilters writes back when the filters are cleared.
        brandTv.setText("全部");
        priceTv.setText("全部");
        cityTv.setText(cityName);
        ensureTv=(TextView) findViewById(R.id.ensure);
        cancelTv=(TextView) findViewById(R.id.cacle);
        ensureTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        sexGroup = (RadioGroup) findViewById(R.id.sexId);
        clearSelectTv=(TextView) findViewById(R.id.clearSelect);
        clearSelectTv.setOnClickListener(this);
        brandLayout=(RelativeLayout) findViewById(R.id.brandLayout);
        brandLayout.setOnClickListener(this);
        priceLayout=(RelativeLayout) findViewById(R.id.priceLayout);
        priceLayout.setOnClickListener(this);
        cityLayout=(RelativeLayout) findViewById(R.id.cityLayout);
        cityLayout.setOnClickListener(this);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkup_store);
        // initViews calls findViewById, so it must run after setContentView above.
        initViews();
        listView=(XListView) findViewById(R.id.checkupListView);
        titleLayout=(LinearLayout) findViewById(R.id.titleLayout);
        kefuTv=(TextView) findViewById(R.id.kefuTv);
        collectTv=(TextView) findViewById(R.id.collectTv);
        filterTv=(TextView) findViewById(R.id.filterTv);
        cartNumTv=(TextView) findViewById(R.id.shopping_cart_num);
        cartTv=(TextView) findViewById(R.id.shoppingCartTv);
        branchBtn=(ImageButton) findViewById(R.id.branchIb);
        branchBtn.setOnClickListener(this);
        cartTv.setOnClickListener(this);
        filterTv.setOnClickListener(this);
        collectTv.setOnClickListener(this);
        kefuTv.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        backBtn=(ImageButton) findViewById(R.id.action_back);
        backBtn.setOnClickListener(this);
        pinnedTopBtn=(ImageView) findViewById(R.id.pinnedTopIb);
        pinnedTopBtn.setOnClickListener(this);
        // Repeats the city lookup from initViews; the preference isn't written between the two
        // reads, so both produce the same values, and loadSetmeals below sends them.
        cityName = PrefsUtil.getString(this, "city", "北京市");
        provinceId = AreaManager.getInstance(this).findByName(cityName).getFid();
        cityId = AreaManager.getInstance(this).findByName(cityName).getId();
        // The header is inflated on its own and attached with addHeaderView, so the gallery, dots
        // and category grid scroll with the list and take up position 0 of the list.
        View view=View.inflate(this,R.layout.checkup_head,null);
        adGallery=(MyAdGallery) view.findViewById(R.id.adRoll);
        view.findViewById(R.id.custom_image).setOnClickListener(this);
        rollLayout=(FrameLayout) view.findViewById(R.id.rollLayout);
        adGallery.setMyOnItemClickListener(new AdItemClickListener(this));
        pointsLayout=(LinearLayout) view.findViewById(R.id.ll_points);
        sortGridView=(MyGridView) view.findViewById(R.id.sortGridView);
        sortGridView.setOnItemClickListener(new SortItemClickListener(this));
        listView.setOnItemClickListener(new SetmealItemClickListener(this));
        sortAdapter=new SortGridAdapter(this);
        sortGridView.setAdapter(sortAdapter);
        listAdapter=new SetmealListAdapter(this);
        listView.setAdapter(listAdapter);
        listView.setLoadEnabled(true);
        listView.setCallback(this);
        // Automatic loading at the bottom is off, so further pages come only through the
        // onLoadMore callback registered just above.
        listView.setIsAutoLoadMore(false);
        listView.addHeaderView(view);
        // The first request asks for page 1; the field's initial 0 is overwritten before any
        // request is sent.
        page=1;
        loadSetmeals(page);
        loadAds();
        loadCategories();
        listView.setOnScrollListener(new ListScrollListener(this));
    }

    /**Load setmeal packet*/
    private void loadSetmeals(int page){
        HashMap<String, String> map=new HashMap<String, String>();
        map.put("d", "api");
        map.put("c", "setmeal");
        map.put("m", "index_setmeal_list");
        map.put("page", String.valueOf(page));
        map.put("per_page", String.valueOf(5));
        map.put("province_id",provinceId);
        map.put("city_id",cityId);
        final RequestParams requestParams=new RequestParams(map);
        RequestManager.getInstance().submit(new RequestTask(setmealCallback, requestParams));
    }
    
    /**Call the interface to load ads*/
    private void loadAds(){
        HashMap<String, String> map=new HashMap<String, String>();
        map.put("d", "api");
        map.put("c", "adver");
        map.put("m", "adver_list");
        final RequestParams requestParams=new RequestParams(map);
        RequestManager.getInstance().submit(new RequestTask(adCallback, requestParams));
    }
    
    /**Load check-up category*/
    private void loadCategories(){
        HashMap<String, String> map=new HashMap<String, String>();
        map.put("d", "api");
        map.put("c", "setmeal");
        map.put("m", "setmeal_category_list");
        final RequestParams requestParams=new RequestParams(map);
        RequestManager.getInstance().submit(new RequestTask(categoryCallback, requestParams));
    }
    
    /**
     * Sends the saved authcode, or an empty string when none is saved; onResume calls this only
     * for logged-in users.
     */
    private void loadCartCount(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("d", "api");
        map.put("c", "order");
        map.put("m", "get_cart_pro_num");
        map.put("authcode", PrefsUtil.getString(this, "authcode", ""));
        final RequestParams requestParams = new RequestParams(map);
        RequestManager.getInstance().submit(new RequestTask(cartCountCallback, requestParams));
    }
    
    @Override
    public void onRefresh() {
        page=1;
        listView.setIsAutoLoadMore(false);
        loadSetmeals(page);
        loadAds();
        loadCategories();
    }
    
    @Override
    public void onLoadMore() {
        listView.setIsAutoLoadMore(false);
        loadSetmeals(page);
    }

    /** Advertising proxy */
    private ResponseListener<RequestParams> adCallback=new AdListCallback(this);
    
    /**
     * Not read or written elsewhere in this class; it is handed out through getDataList.
     */
    private List<Object> dataList=new ArrayList<Object>();
    
    /** Set meal interface proxy */
    private ResponseListener<RequestParams> setmealCallback=new SetmealListCallback(this);
    /** Check-up classification interface proxy */
    private ResponseListener<RequestParams> categoryCallback=new CategoryCallback(this);
    /** Shopping cart quantity */
    private ResponseListener<RequestParams> cartCountCallback = new CartCountCallback(this);
    
    @Override
    public void onBackPressed() {
        // Branches on a DrawerLayout query about rightLayout: in the true branch a DrawerLayout
        // call takes the place of the default back action; otherwise the activity handles back as
        // usual.
        if (drawerLayout.j(rightLayout)) {
            drawerLayout.b();
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onClick(View v) {
        // One switch handles every view registered with this listener, including custom_image from
        // the list header.
        switch (v.getId()) {
        case R.id.action_back: {
            onBackPressed();
        }
            break;
        case R.id.titleLayout: {
            Intent searchIntent = new Intent(this, SearchProductActivity.class);
            startActivity(searchIntent);
        }
            break;
        case R.id.kefuTv: {
            // Chat opens only for logged-in users; otherwise LoginChecker.startLogin is called
            // with 0, while the cart button passes 7.
            if(LoginChecker.isLoggedIn(this)){
                CustomerServiceHelper.openChat(this);
            }else{
                LoginChecker.startLogin(this,0);
            }
        }
            break;
        case R.id.collectTv: {
            if(LoginChecker.isLoggedIn(this)){
                Intent intent=new Intent(this,MyCollectionActivity.class);
                startActivity(intent);
            }else{
                LoginChecker.startLogin(this,0);
            }
        }
            break;
        case R.id.filterTv: {
            drawerLayout.h(rightLayout);
        }
            break;
        case R.id.shoppingCartTv: {
            if(LoginChecker.isLoggedIn(this)){
                Intent cartIntent=new Intent(this,ShoppingCartActivity.class);
                startActivity(cartIntent);
            }else{
                LoginChecker.startLogin(this,7);
            }
        }
            break;
        case R.id.pinnedTopIb: {
            // Position 0 is the header view, so this jumps back to the very top of the list.
            listView.setSelection(0);
        }
            break;
        case R.id.ensure:{
            // Gender is read from the radio group only at confirmation; the other filter values
            // are already held in fields by this point.
            genderId=this.getGenderId();
            drawerLayout.i(rightLayout);
            Intent intent=new Intent(this,SuitProductActivity.class);
            intent.putExtra("brand_id", brandId);
            intent.putExtra("brand_name", brandName);
            intent.putExtra("genderFirst", genderId);
            intent.putExtra("lowPrice", lowPrice);
            intent.putExtra("defaultCity", cityName);
            intent.putExtra("highPrice", highPrice);
            // show_type is always "1" from this screen, and priceStr carries the price label
            // exactly as displayed.
            intent.putExtra("show_type", "1");
            intent.putExtra("priceStr", priceTv.getText().toString().trim());
            startActivity(intent);
        }
            break;
        case R.id.cacle:{
            drawerLayout.i(rightLayout);
        }
            break;
        case R.id.cityLayout:{
            this.showDistrictDialog();
        }
            break;
        case R.id.priceLayout:{
            this.showPriceDialog();
        }
            break;
        case R.id.brandLayout:{
            this.showBrandDialog();
        }
            break;
        case R.id.clearSelect:{
            this.resetFilters();
        }
            break;
        case R.id.custom_image:{
            Intent questionIntent=new Intent(this,QuestionActivity.class);
            startActivity(questionIntent);
        }
            break;
        case R.id.branchIb: {
            Intent branchIntent=new Intent(this,MedicalBranchActivity.class);
            startActivity(branchIntent);
        }
            break;
        }
    }
    
    /**Reset screening conditions*/
    private void resetFilters() {
        if (priceDialog != null) {
            priceDialog.reset();
        }
        if (brandDialog != null) {
            // clearSelection is followed by notifyDataSetChanged so the open or reopened brand
            // list redraws without the old selection.
            brandDialog.adapter.clearSelection();
            brandDialog.adapter.notifyDataSetChanged();
        }
        brandTv.setText("全部");
        priceTv.setText("全部");
        cityName = PrefsUtil.getString(this, "city", "北京市");
        provinceId = AreaManager.getInstance(this).findByName(cityName).getFid();
        cityId = AreaManager.getInstance(this).findByName(cityName).getId();
        cityTv.setText(cityName);
        // Checking allSexId makes getGenderId return an empty string at the next confirmation.
        sexGroup.check(R.id.allSexId);
        genderId = "";
        lowPrice = "";
        highPrice = "";
        brandId = "";
        brandName = "";
    }

    /**
     * The dialog is created on first use and reused afterwards, so its selection carries over
     * between openings until resetFilters resets it.
     */
    private void showPriceDialog(){
        if(priceDialog==null){
            priceDialog=new PriceDialog(this, R.style.search_dialog,R.layout.select_price,new PriceSelectListener(this));
            priceDialog.show();
        }else{
            priceDialog.show();
        }
    }
    
    private void showDistrictDialog(){
        if(districtDialog==null){
            districtDialog= new DistrictDialog(this, R.style.search_dialog,R.layout.activity_select_district,new DistrictSelectListener(this));
            districtDialog.show();
        }else{
            districtDialog.show();
        }
    }
    
    private void showBrandDialog(){
        if(brandDialog==null){
            // The city and province ids passed here are the ones current when the dialog is first
            // opened; later openings reuse this instance.
            brandDialog= new BrandDialog(this,R.style.search_dialog,R.layout.select_brand, cityId,provinceId,new BrandSelectListener(this));
            brandDialog.show();
        }else{
            brandDialog.show();
        }
    }
    
    /**Get the gender selected by the user: male 1, female 2, otherwise empty*/
    private String getGenderId(){
        String genderId="";
        // getCheckedRadioButtonId returns -1 when nothing is checked, which falls through to the
        // empty result just like any other id.
        switch(sexGroup.getCheckedRadioButtonId()){
            case R.id.male: genderId="1"; break;
            case R.id.female: genderId="2"; break;
        }
        return genderId;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same condition as onRestart, so the roll is stopped only when there were ads to
        // roll.
        if (adList != null && adList.length() > 0) {
            adGallery.stopRoll();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when the activity comes back after being stopped, so the roll
        // restarts when the user returns from another screen.
        if (adList != null && adList.length() > 0) {
            adGallery.startRoll();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so coming back from the cart or login screens
        // refreshes the badge; logged-out users get the badge hidden.
        if(LoginChecker.isLoggedIn(this)){
            loadCartCount();
        }else{
            cartNumTv.setVisibility(View.GONE);
        }
    }
    
    /**
     * Static accessors take the activity explicitly and read or write its private fields directly.
     */
    public static void setPage(CheckUpStoreActivity activity,int page){
        activity.page=page;
    }
    
    /**
     * Returns the live list, not a copy, as a raw List.
     */
    public static List getDataList(CheckUpStoreActivity activity){
        return activity.dataList;
    }
    
    public static void setLowPrice(CheckUpStoreActivity activity,String lowPrice){
        activity.lowPrice=lowPrice;
    }
    
    public static void setHighPrice(CheckUpStoreActivity activity,String highPrice){
        activity.highPrice=highPrice;
    }
    
    public static TextView getPriceTv(CheckUpStoreActivity activity){
        return activity.priceTv;
    }
    
    public static TextView getBrandTv(CheckUpStoreActivity activity){
        return activity.brandTv;
    }
    
    public static TextView getCityTv(CheckUpStoreActivity activity){
        return activity.cityTv;
    }
    
    public static TextView getCartNumTv(CheckUpStoreActivity activity){
        return activity.cartNumTv;
    }
    
    public static List getSetmealItems(CheckUpStoreActivity activity){
        return activity.setmealItems;
    }
    
    public static int getPage(CheckUpStoreActivity activity){
        return activity.page;
    }
    
    public static SetmealListAdapter getListAdapter(CheckUpStoreActivity activity){
        return activity.listAdapter;
    }
    public static JSONArray getAdList(CheckUpStoreActivity activity){
        return activity.adList;
    }
    public static SortGridAdapter getSortAdapter(CheckUpStoreActivity activity){
        return activity.sortAdapter;
    }
    public static XListView getListView(CheckUpStoreActivity activity){
        return activity.listView;
    }
    public static MyAdGallery getAdGallery(CheckUpStoreActivity activity){
        return activity.adGallery;
    }
    public static LinearLayout getPointsLayout(CheckUpStoreActivity activity){
        return activity.pointsLayout;
    }
    /**
     * This is the value that onDestroy and onRestart test before touching the gallery roll.
     */
    public static void setAdList(CheckUpStoreActivity activity,JSONArray adList){
        activity.adList=adList;
    }
    public static FrameLayout getRollLayout(CheckUpStoreActivity activity){
        return activity.rollLayout;
    }
    public static LinearLayout getTitleLayout(CheckUpStoreActivity activity){
        return activity.titleLayout;
    }
    public static ImageView getPinnedTopBtn(CheckUpStoreActivity activity){
        return activity.pinnedTopBtn;
    }
}
