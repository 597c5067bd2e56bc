/*
 * Lets the user browse areas as an expandable list. Provinces and their sub-areas are read from
 * the local AreaDao when the activity is created. The back button closes the screen.
 */
package com.zenlevio.app.haima.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.AreaBean;

import java.util.List;

import unnamed.AreaDao;
import unnamed.DistrictAdapter;

public class SelectDistrictActivity extends BaseActivity implements View.OnClickListener {
	private ExpandableListView districtList;
	private List<AreaBean> provinces;
	private List<AreaBean> subAreas;
	private DistrictAdapter districtAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_district);
		districtList = (ExpandableListView)findViewById(R.id.district_elv);
		findViewById(R.id.action_back).setOnClickListener(this);
		loadDistricts();
	}
	
	private void loadDistricts(){
		provinces =AreaDao.getInstance(SelectDistrictActivity.this).getAreasByFid("0");
		// Provinces have parent id "0", and the children of the i-th province are fetched with
		// parent id 1000 + 100·i: 1000 for the first, 1100 for the second, 1200 for the third. The
		// pairing therefore follows the order in which getAreasByFid("0") returns the provinces.
		int childId = 1000;
		for (int i = 0; i < provinces.size(); i++) {
			subAreas = AreaDao.getInstance(SelectDistrictActivity.this).getAreasByFid(childId + "");
			provinces.get(i).setSubList(subAreas);
			childId +=100;
		}
		districtAdapter = new DistrictAdapter(SelectDistrictActivity.this,provinces);
		districtList.setAdapter(districtAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			onBackPressed();
			break;
		}
	}
	
}
