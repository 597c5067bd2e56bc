/*
 * Shows recommended brands for a checkup result and turns the chosen one into an order. onCreate
 * reads the "type" and "result_id" extras and binds the adapter to the brands list. It then asks
 * BrandStoreApi for brands, with this activity as the response listener. onResult refills that
 * same list from the response's "data" array and pre-selects the first entry. The ensure button
 * runs submitOrder, which reads the selection back from the list and packs the chosen set meal and
 * its checked add-on packages into a one-brand list for ConfirmOrderActivity.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlevio.app.R;
import com.obnoto.bean.Brand;
import com.obnoto.bean.Product;
import com.obnoto.bean.RecommendBrandBean;
import com.obnoto.widget.PullToRefreshListView.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.BrandSelectListener;
import unnamed.BrandStoreApi;
import unnamed.LoginChecker;
import unnamed.RecommendBrandAdapter;
import unnamed.RequestParams;
import unnamed.ResponseListener;
import unnamed.ResultState;

/**
 * @Description:支付-品牌推荐页
 */
public class RecommendBrandActivity extends BaseActivity implements View.OnClickListener, ResponseListener<RequestParams> {

	/**
	 * Filled from the launching intent in onCreate, and null when the extra is missing; both are
	 * passed unchanged to the brand request.
	 */
	private String type;
	private String resultId;
	private TextView ensureText;
	private RecommendBrandAdapter adapter;
	/**
	 * Refilled in place by onResult and handed to the adapter again after each load; submitOrder
	 * and getCheckedIndex read the selection from it.
	 */
	private List<RecommendBrandBean> brands = new ArrayList<RecommendBrandBean>();

	private void requestBrands() {
		// The reply arrives later in onResult, because this activity is passed as the listener.
		BrandStoreApi.getRecommendBrands(this, resultId, type);
	}

	private void initViews() {
		View backBt = findViewById(R.id.action_back);
		backBt.setOnClickListener(this);

		XListView listView = (XListView) findViewById(R.id.listView);
		adapter = new RecommendBrandAdapter(this);
		adapter.setData(brands);
		listView.setAdapter(adapter);
		TextView totalPrice = (TextView) findViewById(R.id.totalNowPrice);
		ensureText = (TextView)findViewById(R.id.ensure);
		ensureText.setOnClickListener(this);

		// The select listener receives the total-price view, which the activity keeps no field
		// for.
		adapter.setOnSelectListener(new BrandSelectListener(this, totalPrice));
	}

	private void submitOrder() {
		// A user who is not logged in is sent to login, and nothing is ordered.
		if (LoginChecker.isLoggedIn(this)) {
			if(getCheckedIndex() >=0){
				// Uses the first checked brand only, even if several carry the flag.
				RecommendBrandBean brand = brands.get(getCheckedIndex());
				Brand target = new Brand();
				target.setBrandName(brand.brand_info.brand_name);
				target.setBrandId(brand.brand_info.brand_id);


				RecommendBrandBean.Setmeal_info setmealInfo = brand.setmeal_info;
				List<Product> shoppingcartList = new ArrayList<Product>();
				Product product = new Product();
				product.setCurrentPrice(String.valueOf(setmealInfo.setmeal_price));
				product.setOriginalPrice(String.valueOf(setmealInfo.setmeal_original_price));
				product.setHeight(setmealInfo.cover_pic_height);
				product.setWidth(setmealInfo.cover_pic_width);
				product.setUrl(setmealInfo.cover_pic);
				product.setProductName(setmealInfo.setmeal_name);
				product.setProductId(setmealInfo.product_id); //很重要
				product.setProductNum(1);
				shoppingcartList.add(product);
				// Only packages whose isChilderCheck flag is set become extra products, each
				// linked to the main product through setMianProductId with quantity 1. For
				// example, three packages with two checked yield a list of three products.
				for(int i=0;i<brand.setmeal_package.size();i++){
					if(brand.setmeal_package.get(i).isChilderCheck){
						RecommendBrandBean.Setmeal_package setmealPackage  = brand.setmeal_package.get(i);
						Product products = new Product();
						products.setMianProductId(setmealInfo.product_id);
						products.setProductNum(1);
						products.setSetmealPackage(true);
						products.setCurrentPrice(String.valueOf(setmealPackage.package_price));
						// A package carries one price, which is used as both its current and its
						// original price.
						products.setOriginalPrice(String.valueOf(setmealPackage.package_price));
						products.setHeight(setmealPackage.cover_pic_height);
						products.setWidth(setmealPackage.cover_pic_width);
						products.setUrl(setmealPackage.cover_pic);
						products.setProductName(setmealPackage.package_name);
						products.setProductId(setmealPackage.product_id); //很重要
						shoppingcartList.add(products);
					}
				}
				target.setLists(shoppingcartList);
				List<Brand> shoppingList = new ArrayList<Brand>();
				shoppingList.add(target);
				Intent intent = new Intent(this, ConfirmOrderActivity.class);
				// The one-element Brand list goes as a Serializable extra under "listShopping", so
				// its Brand and Product contents must themselves be serializable for the extra to
				// be written.
				intent.putExtra("listShopping", (Serializable) shoppingList);
				startActivity(intent);
			}else{
				showToast("请选择体检项目");
			}
		}else{
			LoginChecker.toLogin(this);
		}
	}

	/**
	 * Returns the index of the first brand with ischeck set, or -1 when none is set, which
	 * includes an empty list. After a load with at least one brand, this is 0 until the selection
	 * changes.
	 */
	private int getCheckedIndex() {
		for (int i = 0; i < brands.size(); i++) {
			if (brands.get(i).ischeck) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Swaps the field for the given list without passing it to the adapter; the raw List type
	 * admits any element type.
	 */
	public static void setBrands(RecommendBrandActivity target, List srcs) {
		target.brands = srcs;
	}

	@Override
	public boolean onResult(ResultState resultState, RequestParams params) {
		// Only the FINISH state is handled; other states leave the loading indicator and the list
		// untouched.
		if (resultState == ResultState.FINISH) {
			hideLoading();
			ApiResponse response = (ApiResponse) params.response;
			if (response.isSuccess()) {
				JSONObject jsonObject = params.json;
				if (jsonObject != null) {
					try {
						// The list is cleared before parsing, so a JSONException partway through
						// leaves only the brands parsed before it. Each element is turned back
						// into text and mapped by Gson.
						brands.clear();
						JSONArray array = jsonObject.getJSONArray("data");
						Gson gson = new Gson();
						for (int i = 0; i < array.length(); i++) {
							brands.add(gson.fromJson(array.getJSONObject(i).toString(), RecommendBrandBean.class));
						}
						// Pre-selects the first brand, so pressing ensure without a tap orders it.
						if (brands.size() > 0) {
							brands.get(0).ischeck = true;
						}
						adapter.setData(brands);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_back:
				finish();
				break;
			case R.id.ensure:
				submitOrder();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_brand);
		type = getIntent().getStringExtra("type");
		resultId = getIntent().getStringExtra("result_id");
		initViews();

		requestBrands();
	}
}
