/*
 * Lists the recommended brand packages for one project and turns the checked package into a
 * one-item order. The data comes from one of two API calls, depending on whether an ailment id was
 * passed; the response array becomes brandList, with the first entry pre-checked. The adapter
 * reports price changes and hands back its current list. confirmSelection requires a login, takes
 * the first checked entry, copies its brand and package fields plus its checked extras into a
 * Brand with one ProductBean, and passes that to ConfirmOrderActivity.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.bean.ProductBean;
import com.zenlevio.app.haima.bean.RecommendBrandBean;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.BrandRecommendAdapter;
import unnamed.AreaDao;
import unnamed.ApiError;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import unnamed.LoginChecker;
import unnamed.SpCache;

public class RecommendBrandActivity extends BaseActivity implements View.OnClickListener, ResponseCallback<ApiRequest2> {

	/**
	 * Intent extra keys; RecommendActivity sends type, result_id and minPrice but no ailment id,
	 * which selects the result-based request.
	 */
	public static final String EXTRA_AILMENT_ID = "ailmentId";
	public static final String EXTRA_RESULT_ID = "result_id";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_MIN_PRICE = "minPrice";
	/** 当前页面需要的参数 */
	private String productType;
	private String resultId;
	private String minPrice;
	private String ailmentId;
	private TextView ensureButton;
	private BrandRecommendAdapter brandAdapter;
	/**
	 * Shared with the adapter through setBrands, and swapped for the adapter's list on every price
	 * change, so it always holds the current check states.
	 */
	private List<RecommendBrandBean> brandList = new ArrayList<RecommendBrandBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_brand);
		productType = getIntent().getStringExtra(EXTRA_TYPE);
		resultId = getIntent().getStringExtra(EXTRA_RESULT_ID);
		minPrice = getIntent().getStringExtra(EXTRA_MIN_PRICE);
		ailmentId = getIntent().getStringExtra(EXTRA_AILMENT_ID);
		initViews();
		loadBrands();
	}

	private void loadBrands() {
		// With an ailment id, the request uses the saved city's area ids and the authcode; without
		// one, it uses resultId, the type and the minimum price.
		if (ailmentId != null) {
			String cityIndex = SpCache.getString(this, "city", "北京市");
			String pid = AreaDao.getInstance(this).getAreaByName(cityIndex).getFid();
			String cid = AreaDao.getInstance(this).getAreaByName(cityIndex).getId();
			ApiRequests.getAilmentSetmealProducts(this, ailmentId, pid, cid, productType, SpCache.getString(this, "authcode", ""));
		} else {
			ApiRequests.getCSetmealProduct(this, resultId, productType, minPrice);
		}
	}

	private void initViews() {
		findViewById(R.id.action_back).setOnClickListener(this);
		XListView listView = (XListView) findViewById(R.id.listView);
		brandAdapter = new BrandRecommendAdapter(this);
		brandAdapter.setBrands(brandList);
		listView.setAdapter(brandAdapter);
		final TextView totalPriceTextView = (TextView) findViewById(R.id.totalNowPrice);
		ensureButton = (TextView) findViewById(R.id.ensure);
		ensureButton.setOnClickListener(this);
		brandAdapter.setPriceChangeListener(new BrandRecommendAdapter.PriceChangeListener() {
			
			@Override
			public void onPriceChanged(String totalPrice, String totalOrginPrice, String extension_ids, List<RecommendBrandBean> brandList) {
				totalPriceTextView.setText(totalPrice);
				// Keeps the activity's list identical to the adapter's, so confirmSelection sees
				// what the user checked.
				RecommendBrandActivity.this.brandList = brandList;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_back:
			finish();
			break;
		case R.id.ensure:
			confirmSelection();
			break;
		}
	}

	private void confirmSelection() {
		if (LoginChecker.isLoggedIn(this)) {
			// -1 means nothing is checked. The index is computed again on the next line, and both
			// calls give the same result.
			if (getCheckedIndex() < 0) {
				showToast("请选择体检项目");
			} else {
				RecommendBrandBean recommendBrandBean = brandList.get(getCheckedIndex());
				Brand brand = new Brand();
				brand.brand_name = recommendBrandBean.brand_info.brand_name;
				brand.brand_id = recommendBrandBean.brand_info.brand_id;
				RecommendBrandBean.Setmeal_info setmeal_info = recommendBrandBean.setmeal_info;
				ProductBean productBean = new ProductBean();
				List<ProductBean> productBeans = new ArrayList<ProductBean>();
				productBean.current_price = String.valueOf(setmeal_info.setmeal_price);
				productBean.original_price = String.valueOf(setmeal_info.setmeal_original_price);
				productBean.cover_pic_height = setmeal_info.cover_pic_height;
				productBean.cover_pic_width = setmeal_info.cover_pic_width;
				productBean.cover_pic = setmeal_info.cover_pic;
				productBean.product_name = setmeal_info.setmeal_name;
				productBean.product_id = setmeal_info.product_id;
				productBean.gender_id = setmeal_info.gender_id;
				// The order always holds exactly one unit of this package.
				productBean.product_num = 1;
				List<RecommendBrandBean.Setmeal_package> setmeal_packages = new ArrayList<RecommendBrandBean.Setmeal_package>();
				// Only the sub-packages flagged isChilderCheck are copied, in their original
				// order, as the product's extras.
				for (int i = 0; i < recommendBrandBean.setmeal_package.size(); i++) {
					if (recommendBrandBean.setmeal_package.get(i).isChilderCheck) {
						setmeal_packages.add(recommendBrandBean.setmeal_package.get(i));
					}
				}
				productBean.extraProductList = setmeal_packages;
				productBeans.add(productBean);
				brand.productList = productBeans;
				List<Brand> list_brand = new ArrayList<Brand>();
				list_brand.add(brand);
				Intent intent = new Intent(this, ConfirmOrderActivity.class);
				// The cast picks the Serializable overload of putExtra; ArrayList is serializable,
				// so every Brand and nested object must be too.
				intent.putExtra("list_brand", (Serializable) list_brand);
				startActivity(intent);
			}
		} else {
			LoginChecker.startLogin(this);
		}
		
	}

	/** 得到选中的推荐 */
	private int getCheckedIndex() {
		// Returns the first checked index; for checks [false, true, true] it returns 1, and for
		// none it returns -1.
		int project_position = -1;
		for (int i = 0; i < brandList.size(); i++) {
			if (brandList.get(i).ischeck) {
				project_position = i;
				break;
			}
		}
		return project_position;
	}

	@Override
	public boolean onResult(RequestState requestState, ApiRequest2 result) {
		if (requestState == RequestState.FINISH) {
			dismissLoading();
			if (result.error.isSuccess() && result.response != null) {
				try {
					// Cleared before parsing. If parsing fails partway, the list keeps the entries
					// parsed so far, but the adapter is not notified.
					brandList.clear();
					JSONArray dataJson = result.response.getJSONArray("data");
					Gson gson = new Gson();
					for (int i = 0; i < dataJson.length(); i++) {
						RecommendBrandBean recommendBrandBean = gson.fromJson(dataJson.getJSONObject(i).toString(), RecommendBrandBean.class);
						brandList.add(recommendBrandBean);
					}
					if (brandList.size() > 0) {
						// Pre-checking the first entry lets the user confirm without tapping a
						// package.
						brandList.get(0).ischeck = true;
					}
					brandAdapter.setBrands(brandList);
					brandAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

}
