/*
 * Lists checkup packages recommended for one ailment in the user's city and opens brand
 * recommendations for a tapped package. onCreate binds views with ButterKnife, resolves the cached
 * city to an area fid and id, then sends one request with this activity as the callback. onResult
 * appends the parsed packages to setmealList, which onItemClick later indexes to build the next
 * intent.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.Attention_project_data;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ApiRequests;
import unnamed.ApiError;
import unnamed.AreaDao;
import unnamed.AttentionProjectAdapter;
import unnamed.GsonUtil;
import unnamed.JsonUtil;
import unnamed.SpCache;
import unnamed.ApiRequest2;
import unnamed.RequestState;
import unnamed.ResponseCallback;

public class AilmentRecommendsetmealActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseCallback<ApiRequest2> {

	@BindView(R.id.title)
	public TextView title;

	@BindView(R.id.back_ib)
	public ImageButton backIb;

	@BindView(R.id.listView)
	public XListView listView;
	private List<Attention_project_data> setmealList = new ArrayList<Attention_project_data>();
	private AttentionProjectAdapter adapter;
	public static final String KEY_AILMENT_ID = "ailmentId";
	private String ailmentId;
	private String cityFid;
	private String cityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ailment_recommend_setmeal);
		// Binding must come before initViews, which uses the bound title, back button and list.
		ButterKnife.bind(this);
		ailmentId = getIntent().getStringExtra(KEY_AILMENT_ID);
		// The city name defaults to 北京市 when none is cached, and the same name is looked up twice,
		// once for the fid and once for the id.
		String cityName = SpCache.getString(this, "city", "北京市");
		cityFid = AreaDao.getInstance(this).getAreaByName(cityName).getFid();
		cityId = AreaDao.getInstance(this).getAreaByName(cityName).getId();
		initViews();
		loadSetmeals();
	}

	public void initViews() {
		backIb.setOnClickListener(this);
		title.setText("体检项目");
		adapter = new AttentionProjectAdapter(this);
		// Pull-to-refresh and load-more are both off, so the list shows only the result of the
		// single request made in onCreate.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	private void loadSetmeals() {
		// authcode defaults to an empty string when none is cached.
		ApiRequests.getAilmentSetmeals(this, ailmentId, cityFid, cityId, SpCache.getString(this, "authcode", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		}
	}

	@Override
	public boolean onResult(RequestState state, ApiRequest2 params) {
		if (RequestState.FINISH == state) {
			if (params.error.isSuccess()) {
				if (params.response != null) {
					try {
						JSONArray array = JsonUtil.getJSONArray(params.response, "data");
						// A missing data array still refreshes the adapter; parsed entries are
						// appended, never cleared.
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								Attention_project_data bean = (Attention_project_data) GsonUtil.fromJson2(array.getJSONObject(i).toString(), Attention_project_data.class);
								setmealList.add(bean);
							}
						}
						adapter.setProjects(setmealList);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the list header
		if (position > 0) {
			// Example: tapping position 3 reads setmealList index 2. Its star_num and min_price
			// travel as strings under type and minPrice, together with the ailment id.
			Intent intent = new Intent(this, RecommendBrandActivity.class);
			intent.putExtra("type", String.valueOf(setmealList.get(position - 1).star_num));
			intent.putExtra("minPrice", String.valueOf(setmealList.get(position - 1).min_price));
			intent.putExtra("ailmentId", ailmentId);
			startActivity(intent);
		}
	}
}
