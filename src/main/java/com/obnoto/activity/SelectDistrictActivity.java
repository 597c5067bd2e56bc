/*
 * Builds a two-level district picker: the areas under code "0" become the top level, each gets the
 * areas of a computed parent code as its children, and the tree goes to an expandable list
 * adapter. onCreate must bind the list view before loadDistricts runs.
 */
package com.obnoto.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.zenlevio.app.R;
import com.obnoto.bean.AreaBean;

import java.util.List;

import unnamed.AreaManager;
import unnamed.DistrictAdapter;

public class SelectDistrictActivity extends BaseActivity implements View.OnClickListener {
	private ExpandableListView districtListView;
	private List<AreaBean> provinceList;
	private List<AreaBean> districtSubList;
	private DistrictAdapter districtAdapter;
	
	private void loadDistricts(){
		//设置地区视图
		provinceList = AreaManager.getInstance(this).getAreaList("0");
		String parentCode;
		int parentInt = 1000;
		// 更新地区数据，各省下级地区的父编码从1000起，每省递增100
		for (int i = 0; i < provinceList.size(); i++) {
			parentCode = parentInt + "";
			districtSubList = AreaManager.getInstance(this).getAreaList(parentCode);
			provinceList.get(i).setSubList(districtSubList);
			parentInt += 100;
		}
		
		districtAdapter = new DistrictAdapter(this, provinceList);
		districtListView.setAdapter(districtAdapter);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.action_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_district);
		
		districtListView = (ExpandableListView)findViewById(R.id.district_elv);
		
		findViewById(R.id.action_back).setOnClickListener(this);
		
		loadDistricts();
	}
}
