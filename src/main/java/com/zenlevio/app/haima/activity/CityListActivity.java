/*
 * Lets the user pick a city or, when the intent's showtype extra is MODE_PROVINCE, a province, and
 * hands the choice back to the caller with result code 9999 under the "cityName" or "provinceName"
 * extra. There are four ways to choose: the located address, a recent-history grid read from
 * HistoryDao, a hot-city grid filled by a server request, and an expandable province-to-city list
 * built from AreaDao. onCreate must call initViews before loadHotCities, because the request
 * callback refills the list that is already bound to hotCityAdapter. Location starts only after
 * the permission grant handler runs, and onLocationReceived then makes the address row selectable.
 * Province mode hides the history and hot sections, and a group click returns that province
 * instead of expanding it.
 */
package com.zenlevio.app.haima.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.AreaBean;
import com.zenlevio.app.haima.location.SupraLocation;
import com.zenlevio.app.haima.net.App;
import com.zenlevio.app.haima.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AreaDao;
import unnamed.ApiError;
import unnamed.HistoryDao;
import unnamed.SupraLocationCallback;
import unnamed.LocationHelper;
import unnamed.RequestManager;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ApiRequest2;
import unnamed.SpCache;
import unnamed.MethodOrder;
import unnamed.PermissionHelper;
import unnamed.PermissionGranted;

public class CityListActivity extends BaseActivity implements View.OnClickListener, SupraLocationCallback,
		ResponseCallback<ApiRequest2> {

	/**
	 * Intent extra key read in onCreate; when the extra is missing the value falls back to 0,
	 * which is MODE_CITY.
	 */
	public static final String EXTRA_SHOW_TYPE = "showtype";
	public static final int MODE_CITY = 0; // 选择城市
	public static final int MODE_PROVINCE = 1; // 选择省份

	private TextView titleTv;
	private TextView addressTv;
	private TextView hotCityTv; // 热门城市标题
	private TextView recentTv; // 最近访问标题
	private ScrollView scrollView;
	private MyGridView recentGridView; // 最近访问城市
	private MyGridView hotGridView;
	private ArrayList<String> historyCities;
	private CityGridAdapter historyAdapter;
	private CityGridAdapter hotCityAdapter;
	/**
	 * Created once and afterwards only cleared and refilled, because hotCityAdapter holds this
	 * same list instance; assigning a new list would leave the grid showing stale data.
	 */
	private ArrayList<String> hotCities = new ArrayList<String>();

	private List<AreaBean> subCities;
	private List<AreaBean> provinceList;
	private ExpandableListView districtList;
	private DistrictAdapter districtAdapter;

	/**
	 * Either MODE_CITY or MODE_PROVINCE; any other value sets no title and skips the hot-city
	 * request.
	 */
	private int showType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);

		showType = getIntent().getIntExtra(EXTRA_SHOW_TYPE, 0);
		initViews();
		if(showType == CityListActivity.MODE_CITY){
			loadHotCities();
		}
		// Request code 100 matches the value in the annotations on onLocationPermissionGranted and
		// onLocationPermissionDenied, so changing one without the others disconnects them.
		PermissionHelper.requestPermissions(this, 100, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
	}

	/**
	 * 定位权限已授予，开始定位
	 */
	@PermissionGranted(requestCode = 100)
	public void onLocationPermissionGranted(){
		// The helper is initialised with the application context before the request, and this
		// activity is passed as the callback that later receives onLocationReceived.
		LocationHelper.getInstance().init(App.getInstance());
		LocationHelper.getInstance().requestLocation(this);
	}

	@MethodOrder(order = 100)
	private void onLocationPermissionDenied(){
		// On denial the address row only shows the failure text and gets no click listener, so it
		// cannot be chosen.
		showLocateFailed();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Hands the result to PermissionHelper together with this activity; nothing else in this
		// class calls the annotated grant or denial handlers.
		PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * 加载省市数据
	 */
	private void loadDistricts() {
		// Top-level entries are the areas whose parent id is "0".
		provinceList = AreaDao.getInstance(this).getAreasByFid("0");
		// Children are looked up by a computed parent id rather than by any field of the province:
		// the province at index i gets fid 1000 + 100*i, so index 0 uses "1000" and index 2 uses
		// "1200". This pairing is correct only while getAreasByFid("0") returns provinces in that
		// order.
		int id = 1000;
		for (int i = 0; i < provinceList.size(); i++) {
			subCities = AreaDao.getInstance(this).getAreasByFid(id + "");
			provinceList.get(i).setSubList(subCities);
			id = id + 100;
		}
		// Called from initViews after districtList is bound; the adapter keeps provinceList, which
		// onGroupClick also indexes by group position.
		districtAdapter = new DistrictAdapter(provinceList);
		districtList.setAdapter(districtAdapter);
		districtAdapter.notifyDataSetChanged();
	}

	private void initViews() {
		titleTv = (TextView) findViewById(R.id.title);
		if (showType == MODE_CITY) {
			titleTv.setText("\u9009\u62e9\u57ce\u5e02");
		} else if (showType == MODE_PROVINCE) {
			titleTv.setText("\u9009\u62e9\u7701\u4efd");
		}
		addressTv = (TextView) findViewById(R.id.address_tv);
		addressTv.setFocusable(true);
		addressTv.setFocusableInTouchMode(true);
		addressTv.requestFocus();
		hotCityTv = (TextView) findViewById(R.id.hot_city_tv);
		recentTv = (TextView) findViewById(R.id.mRecentTV);
		scrollView = (ScrollView) findViewById(R.id.mScrollView);
		recentGridView = (MyGridView) findViewById(R.id.mRecentGridView);
		recentGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 透明选择背景
		recentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// History entries are returned exactly as stored and are not saved again.
				finishWithCity(historyCities.get(position));
			}
		});
		hotGridView = (MyGridView) findViewById(R.id.mHotGridView);
		hotGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 透明选择背景
		hotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// A fixed suffix string is appended to the server's name, and the suffixed value
				// is both stored in history and returned, so a later tap on that history entry
				// returns the same form.
				saveCityHistory(hotCities.get(position) + "\u5e02");
				finishWithCity(hotCities.get(position) + "\u5e02");
			}
		});
		districtList = (ExpandableListView) findViewById(R.id.district_elv);
		districtList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view,
										int position, long id) {
				// Returning true in province mode consumes the group click, so the row returns the
				// province instead of expanding; in city mode false lets the list expand the group
				// to show its cities.
				boolean flag = false;
				if (showType == MODE_PROVINCE) {
					String name = provinceList.get(position).getName();
					finishWithProvince(name);
					flag = true;
				}
				return flag;
			}
		});

		findViewById(R.id.back_ib).setOnClickListener(this);

		hotCityAdapter = new CityGridAdapter(hotCities);
		// History is read only once here; any entry saved on this screen is followed at once by
		// finish, so the grid never needs refreshing.
		historyCities = HistoryDao.getInstance(this).getRecords("city_history");
		historyAdapter = new CityGridAdapter(historyCities);
		recentGridView.setAdapter(historyAdapter);
		hotGridView.setAdapter(hotCityAdapter);

		// Only visibility changes; the grids stay bound to their adapters.
		if (showType == CityListActivity.MODE_PROVINCE) {
			recentGridView.setVisibility(View.GONE);
			hotGridView.setVisibility(View.GONE);
			hotCityTv.setVisibility(View.GONE);
			recentTv.setVisibility(View.GONE);
		}

		loadDistricts();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_ib:
				finish();
				break;
			// Reachable only after onLocationReceived has attached this listener, which it does
			// only when a city was located.
			case R.id.address_tv:
				if (showType == MODE_CITY) {
					saveCityHistory(addressTv.getText().toString());
					finishWithCity(addressTv.getText().toString());
				} else if (showType == MODE_PROVINCE) {
					// In province mode the text shows the located province; the AreaBean matched
					// by name prefix supplies the name that is returned, and nothing happens when
					// that bean has no name.
					AreaBean bean = AreaDao.getInstance(this)
							.getAreaByNamePrefix(
									addressTv.getText().toString());
					if (bean.getName() != null) {
						finishWithProvince(bean.getName());
					}
				}
				break;
		}
	}

	/**
	 * 保存城市到历史记录
	 *
	 * @param cityName
	 */
	public void saveCityHistory(String cityName) {
		HistoryDao.getInstance(this).saveRecord("city_history", cityName);
	}

	/**
	 * 返回选择的城市
	 *
	 * @param cityName
	 */
	private void finishWithCity(String cityName) {
		Intent intent = new Intent();
		intent.putExtra("cityName", cityName);
		// Both city and province results use 9999, so callers tell them apart by the extra key.
		setResult(9999, intent);
		finish();
	}

	/**
	 * 返回选择的省份
	 *
	 * @param provinceName
	 */
	private void finishWithProvince(String provinceName) {
		Intent intent = new Intent();
		intent.putExtra("provinceName", provinceName);
		super.setResult(9999, intent);
		finish();
	}

	/**
	 * 请求热门城市
	 */
	private void loadHotCities() {
		// The loading indicator is dismissed in onResult once the request reaches FINISH, whether
		// or not it succeeded.
		showLoading();
		HashMap<String, String> map = new HashMap<>();
		// These keys select the server action; the response is read as a "list" array of city name
		// strings.
		map.put("c", "setmeal");
		map.put("d", "api");
		map.put("m", "hot_city");
		ApiRequest2 params = new ApiRequest2(map);
		RequestManager.getInstance().addToRequestQueue(new RequestTask(this, params));
	}

	@Override
	public boolean onResult(RequestState state, ApiRequest2 params) {
		// Only the FINISH state touches the UI; all other states are ignored.
		if (RequestState.FINISH == state) {
			dismissLoading();
			if (params.error.isSuccess() && params.data != null) {
				try {
					// The old entries are cleared before parsing; if a JSON error occurs midway,
					// the list keeps the entries added so far and the grid is not notified.
					hotCities.clear();
					JSONArray cityArray = params.data.getJSONArray("list");
					for (int i = 0; i < cityArray.length(); i++) {
						hotCities.add(cityArray.getString(i));

					}
					hotCityAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	@Override
	public void onLocationReceived(SupraLocation supraLocation) {
		// An empty or null city counts as failure, so no coordinates are saved and the address row
		// stays unclickable.
		if (!TextUtils.isEmpty(supraLocation.getBaiduLocation().getCity())) {
			if (showType == MODE_CITY) {
				addressTv.setText(supraLocation.getBaiduLocation().getCity());
			} else if (showType == MODE_PROVINCE) {
				addressTv.setText(supraLocation.getBaiduLocation()
						.getProvince());
			}
			// 经度和纬度保存到sharedpreferences
			SpCache.putString2(this, "longitude",
					""+supraLocation.getBaiduLocation().getLongitude());
			SpCache.putString2(this, "latitude",
					""+supraLocation.getBaiduLocation().getLatitude());
			// Attaching the listener here is what turns the located address into a selectable
			// choice.
			addressTv.setOnClickListener(this);
		} else {
			showLocateFailed();
		}
	}

	/**
	 * 显示定位失败
	 */
	private void showLocateFailed() {
		// The failure text uses a smaller 12sp size, which stays in effect for the rest of this
		// screen.
		addressTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		addressTv
				.setText("\u5b9a\u4f4d\u5931\u8d25,\u8bf7\u5728\u5e94\u7528\u7ba1\u7406\u4e2d\u68c0\u67e5\u662f\u5426\u5f00\u542f\u4e86\u5b9a\u4f4d\u6743\u9650");
	}

	@Override
	protected void onDestroy() {
		// Stops the helper started in onLocationPermissionGranted; this runs even when permission
		// was never granted.
		LocationHelper.getInstance().stop();
		super.onDestroy();
	}

	/**
	 * 城市的GridView适配器
	 *
	 */
	class CityGridAdapter extends BaseAdapter {

		/**
		 * The adapter keeps the caller's list reference, so changes to that list appear after
		 * notifyDataSetChanged.
		 */
		private ArrayList<String> cities;// 城市名集合

		public CityGridAdapter(ArrayList<String> cities) {
			this.cities = cities;
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView,
							android.view.ViewGroup parent) {
			// Inflates a new view for every position; the root of item_grid_tv must be a TextView
			// for this cast to succeed.
			TextView tv = (TextView) View
					.inflate(CityListActivity.this.getApplicationContext(),
							R.layout.item_grid_tv, null);
			tv.setText(cities.get(position));
			return tv;
		}
	}

	class GroupViewHolder {
		TextView groupNameView;
		ImageView arrowView;
	}

	class ChildViewHolder {
		TextView childNameView;
	}

	/**
	 * 省市列表适配器
	 *
	 */
	public class DistrictAdapter extends BaseExpandableListAdapter {

		private List<AreaBean> provinces;

		public DistrictAdapter(List<AreaBean> provinces) {
			super();
			this.provinces = provinces;
		}

		@Override
		public int getGroupCount() {
			return provinces.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Depends on loadDistricts having set a sub-list on every province; an empty sub-list
			// gives zero children.
			return provinces.get(groupPosition).getSubList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return provinces.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return provinces.get(groupPosition).getSubList()
					.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				// 用xml文件生成视图
				holder = new GroupViewHolder();
				convertView = LayoutInflater.from(CityListActivity.this).inflate(
						R.layout.district_parent_item, null);
				holder.groupNameView = (TextView) convertView
						.findViewById(R.id.parent_tv);
				holder.arrowView = (ImageView) convertView
						.findViewById(R.id.arrow_iv);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.groupNameView.setText(provinces.get(groupPosition).getName());
			if (showType == CityListActivity.MODE_CITY) {
				// In city mode, a group whose name equals one of four fixed strings hides its
				// arrow, and tapping the row returns that name as the city; the row's own listener
				// consumes the tap, so the group does not expand.
				if (provinces.get(groupPosition).getName().equals("\u5317\u4eac\u5e02")
						|| provinces.get(groupPosition).getName().equals("\u5929\u6d25\u5e02")
						|| provinces.get(groupPosition).getName().equals("\u4e0a\u6d77\u5e02")
						|| provinces.get(groupPosition).getName().equals("\u91cd\u5e86\u5e02")) {
					holder.arrowView.setVisibility(View.INVISIBLE);
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							saveCityHistory(provinces.get(groupPosition).getName());
							finishWithCity(provinces.get(groupPosition).getName());
						}
					});

				} else {
					holder.arrowView.setVisibility(View.VISIBLE);
					// 复用的视图可能带有直辖市的点击事件
					convertView.setOnClickListener(null);
					// setOnClickListener(null) leaves the view clickable, so clickable is reset as
					// well; otherwise the row would still swallow taps and the list could not
					// expand it.
					convertView.setClickable(false);
				}
				// The arrow points up when the group is expanded and down when it is collapsed.
				if (isExpanded) {
					holder.arrowView
							.setImageResource(R.drawable.personal_jiaren_jiantou_up);
				} else {
					holder.arrowView
							.setImageResource(R.drawable.personal_jiaren_jiantou_down);
				}
			} else if (showType == CityListActivity.MODE_PROVINCE) {
				// Province rows never show an arrow, since tapping them returns the province
				// instead of expanding.
				holder.arrowView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			if (convertView == null) {
				// 用xml文件生成视图
				holder = new ChildViewHolder();
				convertView = LayoutInflater.from(CityListActivity.this).inflate(
						R.layout.district_child_item, null);
				holder.childNameView = (TextView) convertView
						.findViewById(R.id.child_tv);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			holder.childNameView.setText(provinces.get(groupPosition)
					.getSubList().get(childPosition).getName());
			// A new listener is attached on every bind, so a recycled view always returns the city
			// at its current position; clicks are handled here, which is why isChildSelectable
			// returns false.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					saveCityHistory(provinces.get(groupPosition)
							.getSubList().get(childPosition).getName());
					finishWithCity(provinces.get(groupPosition)
							.getSubList().get(childPosition).getName());
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}
}
