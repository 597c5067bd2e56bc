/*
 * Shows the user's shopping cart as a paged, pull-to-refresh list of brands and their products,
 * and lets the user pick products to order or delete. Each cart page is requested through
 * RequestManager, and fetchCartListener merges the pages into brands, then refreshes the adapter,
 * the total price and the empty or filled layout. Selection lives in BrandListAdapter: one checked
 * flag per brand and, in each brand's combo adapter, one flag per product, all looked up by the
 * same indices as brands. Ordering, the total, and deletion all read those flags, and a delete is
 * mirrored locally once the server confirms it.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ActionSheetDialog;
import unnamed.ApiError;
import unnamed.BrandListAdapter;
import unnamed.BrandParser;
import unnamed.CommonUtil;
import unnamed.RequestManager;
import unnamed.JsonUtil;
import unnamed.LoginChecker;
import unnamed.SpCache;
import unnamed.ApiRequest2;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;

public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, XListView.Callback {

    /**
     * Brands as loaded from the server. Index i must match adapter.getCheckedStates() and
     * adapter.getComboAdapter(i); removeDeletedProducts keeps the three in step.
     */
    public List<Brand> brands = new ArrayList<>();
    /**
     * Next page to request. It is reset to 1 by onStart and onRefresh, and advanced by
     * fetchCartListener only after a page that was not empty.
     */
    public int page = 0;
    /**
     * Read once here and sent with every cart request.
     */
    private String authCode;
    private TextView checkUpStoreText;
    private ImageButton backButton;
    private CheckedTextView allSelectedBox;
    private CheckedTextView allDeleteSelectedBox;
    private TextView totalPriceText;
    private TextView ensureText;
    private XListView listView;
    private BrandListAdapter adapter;
    private RelativeLayout emptyLayout;
    private RelativeLayout cartLayout;
    //能够打开删除编辑模式的按钮
    private ToggleButton deleteToggle;
    //价格布局
    private LinearLayout totalLayout;
    //能够在编辑模式中显示的删除布局
    private RelativeLayout deleteLayout;
    //在编辑模式中的删除确定按钮
    private TextView enDeleteSureText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_cart);
        listView = (XListView) findViewById(R.id.shoppingListView);
        //检测门店
        checkUpStoreText = (TextView) findViewById(R.id.ensure_tv);
        checkUpStoreText.setOnClickListener(this);
        //默认均为全选
        allSelectedBox = (CheckedTextView) findViewById(R.id.allSelected);
        // Both select-all boxes start checked; fetchCartListener clears them when the cart comes
        // back empty.
        allSelectedBox.setChecked(true);
        allDeleteSelectedBox = (CheckedTextView) findViewById(R.id.allDeleteSelected);
        allDeleteSelectedBox.setChecked(true);
        authCode = SpCache.getString(ShoppingCartActivity.this, "authcode", "");
        totalPriceText = (TextView) findViewById(R.id.totalNowPrice);
        backButton = (ImageButton) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
        allSelectedBox.setOnClickListener(this);
        allDeleteSelectedBox.setOnClickListener(this);
        adapter = new BrandListAdapter(this);
        listView.setAdapter(adapter);
        // Pulling down calls onRefresh and reaching the end calls onLoadMore, through the
        // XListView.Callback set below.
        listView.setPullLoadEnable(true);
        listView.setCallback(this);
        ensureText = (TextView) findViewById(R.id.ensure);
        deleteToggle = (ToggleButton) findViewById(R.id.deleteBt);
        deleteToggle.setOnCheckedChangeListener(this);
        ensureText.setOnClickListener(this);
        totalLayout = (LinearLayout) findViewById(R.id.total);
        deleteLayout = (RelativeLayout) findViewById(R.id.deleteLayout);
        enDeleteSureText = (TextView) findViewById(R.id.enDeletesure);
        enDeleteSureText.setOnClickListener(this);
        emptyLayout = (RelativeLayout) findViewById(R.id.oneLayout);
        cartLayout = (RelativeLayout) findViewById(R.id.twoLayout);

    }

    @Override
    protected void onStart() {
        // The first page is fetched each time the activity becomes visible, so the cart is
        // reloaded when the user returns from another screen; page 1 makes the listener replace
        // the list.
        super.onStart();
        //请求购物车数据
        page = 1;
        requestCartPage(page);
    }

    /*
   * 获取购物车列表
   */
    private ResponseCallback<ApiRequest2> fetchCartListener = new ResponseCallback<ApiRequest2>() {

        @Override
        public boolean onResult(RequestState state, ApiRequest2 param) {
            // Only a finished, successful response with data changes the list; other states and
            // errors leave the current cart and views as they are.
            if (RequestState.FINISH == state) {
                if (param.error.isSuccess()) {
                    if (param.data != null) {
                        try {
                            JSONArray jsonArray = JsonUtil.getJSONArray(param.data, "list");
                            //要下拉刷新
                            if (page <= 1) {
                                brands.clear();
                            }

                            //返回数据不为空，则继续下拉加载,并且下次请求页数增加
                            if (jsonArray.length() > 0) {
                                brands.addAll(BrandParser.parseBrands(jsonArray));
                                //开启自动加载更多
                                listView.setIsAutoLoadMore(true);
                                listView.stopRefresh();
                                listView.stopLoadMore();
                                page++;
                            }
                            //如果加载完了，不能再加载而且显示停用
                            if (jsonArray.length() <= 0 || brands.size() <= 0) {
                                listView.stopRefresh();
                                listView.stopLoadMore();
                                listView.footerView.setState(XListView.Footer.STATE_NO_MORE);
                            }
                            adapter.setBrands(brands);
                            adapter.notifyDataSetChanged();
                            // Recomputed after every load because newly added products may already
                            // be checked in the adapter.
                            updateTotalPrice();
                            //空布局
                            if (brands.size() <= 0) {
                                allDeleteSelectedBox.setChecked(false);
                                allSelectedBox.setChecked(false);
                                emptyLayout.setVisibility(View.VISIBLE);
                                cartLayout.setVisibility(View.GONE);
                                deleteToggle.setVisibility(View.GONE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                                cartLayout.setVisibility(View.VISIBLE);
                                deleteToggle.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return false;
        }
    };

    @Override
    public void onRefresh() {
        // Setting page to 1 makes fetchCartListener clear the list before adding the reply; auto
        // load-more stays off until a non-empty page turns it back on.
        page = 1;
        listView.setIsAutoLoadMore(false);
        requestCartPage(page);
    }

    @Override
    public void onLoadMore() {
        // No increment here: page was already advanced by the listener after the previous page.
        listView.setIsAutoLoadMore(false);
        //请求后增加页数
        requestCartPage(page);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ensure:
                // A logged-in user with at least one checked product goes to ConfirmOrderActivity
                // with a trimmed copy of the selection from getSelectedBrands.
                if (LoginChecker.isLoggedIn(this)) {
                    if (getSelectedBrands().size() > 0) {
                        Intent orderIntent = new Intent(this, ConfirmOrderActivity.class);
                        orderIntent.putExtra("list_brand", (Serializable) getSelectedBrands());
                        startActivity(orderIntent);
                    } else {
                        showToast("亲您购物车没数据哦!!");
                    }
                } else {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    // Without a login the same selection is handed to LoginActivity along with
                    // loginCode 5.
                    loginIntent.putExtra("list_brand", (Serializable) getSelectedBrands());
                    loginIntent.putExtra("loginCode", 5);
                    startActivity(loginIntent);
                }
                break;
            //检测门店
            case R.id.ensure_tv:
                if (LoginChecker.isLoggedIn(this)) {
                    Intent checkUpStoreIntent = new Intent(this, CheckUpStoreActivity.class);
                    startActivity(checkUpStoreIntent);
                } else {
                    LoginChecker.startLoginActivity(this, 0);
                }
                break;
            case R.id.action_back:
                onBackPressed();
                break;
            //全选
            case R.id.allSelected:
            case R.id.allDeleteSelected:
                // Both boxes take the inverse of allSelectedBox's old state, whichever was
                // clicked. allDeleteSelectedBox is set before allSelectedBox changes, so both get
                // the same value.
                boolean checked = !allSelectedBox.isChecked();
                allDeleteSelectedBox.setChecked(!allSelectedBox.isChecked());
                allSelectedBox.setChecked(checked);
                // Every brand flag and every product flag is overwritten, then the total and the
                // list are redrawn.
                for (int i = 0; i < adapter.getCheckedStates().size(); i++) {
                    adapter.getCheckedStates().set(i, checked);
                    for (int j = 0; j < adapter.getComboAdapter(i).getCheckedStates().size(); j++) {
                        adapter.getComboAdapter(i).getCheckedStates().set(j, checked);
                    }
                }
                updateTotalPrice();
                adapter.notifyDataSetChanged();
                break;
            case R.id.enDeletesure:
                ActionSheetDialog sheetDialog = new ActionSheetDialog(this);
                sheetDialog.builder().setTitle("是否确认删除选中商品").setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("确定", ActionSheetDialog.SheetColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The dialog can only be cancelled by its own buttons; confirming with an
                        // empty cart does nothing.
                        if (brands.size() > 0) {
                            deleteSelectedProducts();
                        }
                    }
                }).show();
        }
    }

    /**
     * Builds new Brand objects holding only the name, id and checked products of each brand.
     * Brands with nothing checked are left out, so the result is empty when nothing is selected.
     */
    public List<Brand> getSelectedBrands() {
        List<Brand> brandList = new ArrayList<>();
        for (int i = 0; i < brands.size(); i++) {
            Brand brand = new Brand();
            brand.brand_name = brands.get(i).brand_name;
            brand.brand_id = brands.get(i).brand_id;
            List products = new ArrayList<>();
            for (int j = 0; j < brands.get(i).productList.size(); j++) {
                if (adapter.getComboAdapter(i).getCheckedStates().get(j)) {
                    products.add(brands.get(i).productList.get(j));
                }
            }
            brand.productList = products;
            if (products.size() > 0) {
                brandList.add(brand);
            }
        }
        return brandList;
    }

    /**
     * Sums product_num times the parsed current_price for each checked product; for example, 2 of
     * "12.50" plus 1 of "3" gives 28.0 before formatting.
     */
    public void updateTotalPrice() {
        double totalPrice = 0;
        for (int i = 0; i < brands.size(); i++) {
            for (int j = 0; j < brands.get(i).productList.size(); j++) {
                if (adapter.getComboAdapter(i).getCheckedStates().get(j)) {
                    totalPrice += brands.get(i).productList.get(j).product_num * Double.parseDouble(brands.get(i).productList.get(j).current_price);
                }
            }
        }
        //显示选中商品总金额
        String currentPriceText = CommonUtil.formatPriceWithSymbol(String.valueOf(totalPrice));
        totalPriceText.setText(currentPriceText);
    }

    /**
     * Sets both the normal and the edit-mode select-all boxes together, so they never disagree.
     */
    public void setAllChecked(boolean allChecked) {
        allSelectedBox.setChecked(allChecked);
        //购物车编辑模式
        allDeleteSelectedBox.setChecked(allChecked);
    }

    /**
     * The page argument shadows the field. Each request asks for 10 rows, and replies go to
     * fetchCartListener.
     */
    private void requestCartPage(int page) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("d", "api");
        requestParams.put("c", "order");
        requestParams.put("m", "get_cart_products");
        requestParams.put("authcode", authCode);
        requestParams.put("page", String.valueOf(page));
        requestParams.put("per_page", "10");

        ApiRequest2 params = new ApiRequest2(requestParams);

        RequestTask requestTask = new RequestTask(fetchCartListener, params);
        //添加请求
        RequestManager.getInstance().addToRequestQueue(requestTask);
    }

    /*
     * 选中的商品进行删除
	 */

    private void deleteSelectedProducts() {
        // Joins the cart_pro_id of each checked product with commas, e.g. ids 7, 9 and 12 become
        // "7,9,12". With nothing checked, the parameter is an empty string.
        String product_id = "";
        int count = 0;
        for (int i = 0; i < brands.size(); i++) {
            for (int j = 0; j < brands.get(i).productList.size(); j++) {
                if (adapter.getComboAdapter(i).getCheckedStates().get(j)) {
                    product_id += (count > 0 ? "," : "") + brands.get(i).productList.get(j).cart_pro_id;
                    count++;
                }
            }
        }

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("d", "api");
        requestParams.put("c", "order");
        requestParams.put("m", "del_cart_product");
        requestParams.put("authcode", authCode);
        requestParams.put("cart_pro_id", product_id);
        ApiRequest2 params = new ApiRequest2(requestParams);
        // The loading dialog is dismissed in deleteListener when the request finishes.
        showLoading("删除中...");
        RequestManager.getInstance().addToRequestQueue(new RequestTask(deleteListener, params));

    }

    private ResponseCallback<ApiRequest2> deleteListener = new ResponseCallback<ApiRequest2>() {


        @Override
        public boolean onResult(RequestState state, ApiRequest2 param) {
            if (RequestState.FINISH == state) {
                dismissLoading();
                if (param.error.isSuccess()) {
                    if (param.data != null) {
                        // On success the cart is not fetched again; the same checked flags that
                        // built the request decide what is removed locally.
                        removeDeletedProducts();
                        // An emptied cart switches to the empty layout and hides the edit toggle;
                        // otherwise the total is recomputed for the remaining rows.
                        if (brands.size() > 0) {
                            updateTotalPrice();
                            emptyLayout.setVisibility(View.GONE);
                            cartLayout.setVisibility(View.VISIBLE);
                            deleteToggle.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            cartLayout.setVisibility(View.GONE);
                            deleteToggle.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            return false;
        }
    };

    /**
     * Removes checked products, their checked flags, and brands left with no products. j and i
     * step back after each removal because the following elements shift down one index; so do the
     * later combo adapters' brand indices.
     */
    public void removeDeletedProducts() {
        for (int i = 0; i < brands.size(); i++) {
            for (int j = 0; j < brands.get(i).productList.size(); j++) {
                // For example, with products [A checked, B, C checked]: A is removed, j goes back
                // to 0 and finds B unchecked, then C is removed, leaving [B].
                if (adapter.getComboAdapter(i).getCheckedStates().get(j)) {
                    adapter.getComboAdapter(i).getCheckedStates().remove(j);
                    // An empty flag list means the last product of this brand is being removed, so
                    // its combo adapter goes too and the later adapters are renumbered to their
                    // new positions.
                    if (adapter.getComboAdapter(i).getCheckedStates().size() <= 0) {
                        adapter.getComboAdapters().remove(i);
                        for (int k = i; k < adapter.getComboAdapters().size(); k++) {
                            adapter.getComboAdapter(k).brandIndex = k;
                        }
                    }
                    //移除该行商品
                    brands.get(i).productList.remove(j);
                    j--;
                }
            }

            // The brand's own flag and the brand are removed together so that indices stay aligned
            // for the next i.
            if (brands.get(i).productList.size() == 0) {
                //移除选中状态
                adapter.getCheckedStates().remove(i);
                //移除制定商品品牌
                brands.remove(i);
                i--;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Edit mode swaps the price and order bar for the delete bar; it only changes which bar is
        // visible, not the checked flags.
        if (isChecked) {
            totalLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            totalLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
        }
    }


}
