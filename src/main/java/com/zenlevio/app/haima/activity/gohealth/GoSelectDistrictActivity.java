/*
 * Lets the user pick a district among the areas served by a product. It requests the product's geo
 * list and flattens the provinces into one list of cities, each with its districts as children,
 * for the expandable list adapter. Choosing a district returns the province, city and district ids
 * and names to the caller with result code 9999 and closes the screen.
 */
package com.zenlevio.app.haima.activity.gohealth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.bean.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ApiError;
import unnamed.DistrictExpandableAdapter2;
import unnamed.GsonUtil;
import unnamed.JsonUtil;
import unnamed.ProductionApi;
import unnamed.ProductionRequest;
import unnamed.RequestState;
import unnamed.ResponseCallback;

public class GoSelectDistrictActivity extends BaseActivity implements View.OnClickListener,
		ExpandableListView.OnChildClickListener, ResponseCallback<ProductionRequest> {
	private ExpandableListView districtList;
	private DistrictExpandableAdapter2 adapter;
	private String productId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_district);

		productId = getIntent().getStringExtra("product_id");

		findViewById(R.id.action_back).setOnClickListener(this);
		districtList = (ExpandableListView) findViewById(R.id.district_elv);
		adapter = new DistrictExpandableAdapter2(this);
		districtList.setAdapter(adapter);
		districtList.setOnChildClickListener(this);

		loadDistricts();
	}

	private void loadDistricts(){
		showLoading();
		ProductionApi.getGeos(this,productId);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_back:
				onBackPressed();
				break;
		}
	}

	@Override
	public boolean onResult(RequestState state, ProductionRequest t) {
		if (RequestState.FINISH == state) {
			dismissLoading();
			if (t.error.getCode() == 200 && t.response != null) {
				JSONArray geos;
				try {
					geos = JsonUtil.getJSONArray(JsonUtil.getJSONObject(t.response, "data"), "geos");
					if (geos != null) {
						for (int i=0; i < geos.length(); i++) {
							ProvinceBean provinceBean = GsonUtil.fromJson2(geos.get(i).toString(), ProvinceBean.class);
							for(int j = 0; j < provinceBean.geos.size(); j++){
								// Each city is stamped with its province's code, name and id, so a
								// tap later needs only the city to report the province.
								provinceBean.geos.get(j).province_code = provinceBean.code;
								provinceBean.geos.get(j).province_name = provinceBean.name;
								provinceBean.geos.get(j).province_id = provinceBean.id;
								cities.add(provinceBean.geos.get(j));
							}
						}
						// The adapter gets the flattened city list, so group positions index
						// cities directly.
						adapter.setProvinces(cities);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	private List<ProvinceBean.CityBean> cities = new ArrayList<>();
	@Override
	public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {

		Intent intent = new Intent();
		// Group position i selects the city in cities, and child position i1 selects the district
		// within that city's geos.
		String provinceId = cities.get(i).province_id;
		String provinceName = cities.get(i).province_name;
		String cityId = cities.get(i).id;
		String cityName = cities.get(i).name;
		String districtId = cities.get(i).geos.get(i1).id;
		String districtName = cities.get(i).geos.get(i1).name;
		intent.putExtra("provinceId",provinceId);
		intent.putExtra("provinceName",provinceName);
		intent.putExtra("cityId",cityId);
		intent.putExtra("cityName",cityName);
		intent.putExtra("districtId",districtId);
		intent.putExtra("districtName",districtName);
		// Callers read the six extras from a result with code 9999.
		setResult(9999,intent);
		finish();

		return false;
	}

}
