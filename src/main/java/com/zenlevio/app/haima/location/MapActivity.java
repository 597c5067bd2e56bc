/*
 * Shows a destination passed in intent extras as a marker on a Baidu map, and tracks the device
 * position with a LocationClient. onCreate reads the extras, draws the marker and a navigation
 * button above it, and starts location updates. onReceiveLocation stores each fix in
 * currentLocation and centres the map on the first one. Tapping the button opens a chooser that
 * lists only the installed map apps. Each choice builds a route intent from currentLocation to
 * destination, starts it and finishes this activity. onDestroy stops location and nulls mapView.
 */
package com.zenlevio.app.haima.location;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.net.App;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionSheetDialog;
import unnamed.LocationHelper;
import unnamed.CommonUtil;

/**
 * 实现功能 ：显示目标位置，跳转百度地图或高德地图导航
 */

public class MapActivity extends BaseActivity implements View.OnClickListener,
		BDLocationListener {

	/**
	 * These extra keys are written by start and read in onCreate and navigateToAmap; coordinates
	 * must be put as doubles.
	 */
	public static final String LAT_EXTRA = "lat";
	public static final String LON_EXTRA = "lon";
	public static final String LABEL_EXTRA = "label";

	private static final String TAG = MapActivity.class.getSimpleName();

	private MapView mapView;
	private BaiduMap baiduMap;

	private LatLng destination;// 目标地理位置
	/**
	 * This stays null until the first location callback; both navigateTo methods check it and show
	 * a toast instead of routing.
	 */
	private LatLng currentLocation;// 当前地理位置
	private ImageView navView;// 导航按钮
	LocationClient mLocClient;
	/**
	 * This is true only until the first fix, so the map is recentred once and later fixes do not
	 * pull the view away while the user pans.
	 */
	boolean firstFix = true;

	public static void start(Context context, String address, double lat,
			double lon) {
		Intent intent = new Intent(context, MapActivity.class);
		intent.putExtra(LABEL_EXTRA, address);
		intent.putExtra(LAT_EXTRA, lat);
		intent.putExtra(LON_EXTRA, lon);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialized before setContentView inflates the layout that contains the
		// MapView.
		SDKInitializer.initialize(App.getInstance());
		setContentView(R.layout.activity_map);

		// 获取通过intent传进来的参数
		Intent intent = getIntent();
		TextView labelView = (TextView) findViewById(R.id.label);
		labelView.setText(CommonUtil.ellipsize(
				intent.getStringExtra(LABEL_EXTRA), 15));
		// A missing coordinate extra falls back to 0, putting that axis of the marker at 0.
		destination = new LatLng(intent.getDoubleExtra(LAT_EXTRA, 0),
				intent.getDoubleExtra(LON_EXTRA, 0));

		// 设置导航按钮
		navView = new ImageView(this);
		navView.setImageResource(R.drawable.nav_border);
		findViewById(R.id.action_back).setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.map);
		baiduMap = mapView.getMap();
		// 设置当前位置
		baiduMap.clear();
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null));
		baiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(this); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll makes the client report fixes in the coordinate system the map draws in, so fixes
		// line up with the destination marker.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 1000 ms scan span keeps fixes arriving about once a second until mLocClient.stop() in
		// onDestroy.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 显示目标定位的红色图钉
		BitmapDescriptor bdA = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
		OverlayOptions options = new MarkerOptions().position(destination)
				.icon(bdA);
		// 在地图上绘制目标位置
		baiduMap.addOverlay(options);
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
				.newLatLng(destination);
		// The map first centres on the destination; onReceiveLocation moves it to the device
		// position on the first fix.
		baiduMap.setMapStatus(mapStatusUpdate);
		// 导航按钮显示在目标位置上方
		InfoWindow mInfoWindow = new InfoWindow(navView, destination, -50);
		// 显示InfoWindow
		baiduMap.showInfoWindow(mInfoWindow);
		// 设置导航按钮点击事件
		navView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 开始当前位置导航
				showNavigationChooser();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Pause and resume are forwarded to the MapView, which the map SDK needs to stop and
		// restart rendering with the activity.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位

		mLocClient.stop();
		LocationHelper.getInstance().stop();
		// Location updates are stopped before the MapView is destroyed, so the location layer is
		// not fed after teardown.
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		// onReceiveLocation tests this field, so any fix delivered after this point is dropped.
		mapView = null;
		super.onDestroy();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {

		// map view 销毁后不在处理新接收的位置

		if (location == null || mapView == null)
			return;

		// 构造定位数据
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(100).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		// 设置定位数据
		baiduMap.setMyLocationData(locData);
		// Each fix overwrites currentLocation, so a route starts from the most recent position
		// received.
		currentLocation = new LatLng(location.getLatitude(),

		location.getLongitude());

		// Example: with a destination of 31.2,121.5 and a first fix at 31.3,121.4, onCreate had
		// centred the map on 31.2,121.5, and it now animates to 31.3,121.4. The second fix only
		// moves the location dot.
		if (firstFix) {
			firstFix = false;
			// 移动到定位
			MapStatusUpdate msu = MapStatusUpdateFactory
					.newLatLng(currentLocation);
			baiduMap.animateMapStatus(msu);
		}
	}

	// 导航
	private void navigate() {
		String location = getIntent().getStringExtra(LABEL_EXTRA);

		if (isAppInstalled(this, "com.baidu.BaiduMap")) {
			try {
				Intent intent = Intent
						.getIntent("intent://map/direction?origin="
								+ String.valueOf(currentLocation.latitude)
								+ ","
								+ String.valueOf(currentLocation.longitude)
								+ "&destination="
								+ String.valueOf(destination.latitude) + ","
								+ String.valueOf(destination.longitude)
								+ "&mode=driving&src=hema#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				this.startActivity(intent);
				System.out.println(intent);
				finish();
			} catch (URISyntaxException e) {
			}
		} else if (isAppInstalled(this, "com.autonavi.minimap")) {
			// 高德地图路径规划
			Intent intent = new Intent(
					"android.intent.action.VIEW",
					android.net.Uri.parse("androidamap://route?sourceApplication=com.zenlevio.app&slat="
							+ currentLocation.latitude
							+ "&slon="
							+ currentLocation.longitude
							+ "&sname="
							+ "当前位置"
							+ "&dlat="
							+ destination.latitude
							+ "&dlon="
							+ destination.longitude
							+ "&dname="
							+ location + "&dev=0&m=0&t=2"));
			intent.setPackage("com.autonavi.minimap");
			startActivity(intent);
			finish();
		} else {
			showToast(("未找到百度地图或高德地图"));
		}

	}

	/** 判断应用安装. */
	private boolean isAppInstalled(Context context, String packagename) {
		// Collects every installed package name and checks it for packagename; a null list from
		// the package manager gives false.
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pInfo != null) {
			for (int i = 0; i < pInfo.size(); i++) {
				String pn = pInfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packagename);
	}

	private void showNavigationChooser() {
		// Both apps are checked before the dialog is built, so the sheet appears only with at
		// least one item, each added only if its app is present.
		if (!isAppInstalled(this, "com.baidu.BaiduMap") && !isAppInstalled(this, "com.autonavi.minimap")) {
			showToast(("未找到百度地图或高德地图"));

		} else {
			ActionSheetDialog actionsheet = new ActionSheetDialog(this);
			actionsheet.builder().setTitle("提示:是否跳转到").setCancelable(true)
					.setCanceledOnTouchOutside(true);

			if (isAppInstalled(this, "com.baidu.BaiduMap")) {
				actionsheet.addSheetItem("百度地图", ActionSheetDialog.SheetColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {

							@Override
							public void onClick(int paramInt) {
								navigateToBaidu();
							}
						});
			}
			if (isAppInstalled(this, "com.autonavi.minimap")) {
				actionsheet.addSheetItem("高德地图", ActionSheetDialog.SheetColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {

							@Override
							public void onClick(int paramInt) {
								navigateToAmap();
							}
						});
			}
			actionsheet.show();
		}
	}
	private void navigateToBaidu(){
		// Before the first fix there is no origin to route from, so the user is asked to try
		// again.
		if (currentLocation == null) {
			showToast(("正在定位，请稍后再试"));
			return;
		}
		try {
			// The #Intent;scheme=bdapp;package=com.baidu.BaiduMap;end tail lets Intent.getIntent
			// build an intent for that scheme and package. Example: an origin of 39.91,116.4 and a
			// destination of 39.99,116.31 give
			// origin=39.91,116.4&destination=39.99,116.31&mode=driving.
			Intent intent = Intent
					.getIntent("intent://map/direction?origin="
							+ String.valueOf(currentLocation.latitude)
							+ ","
							+ String.valueOf(currentLocation.longitude)
							+ "&destination="
							+ String.valueOf(destination.latitude) + ","
							+ String.valueOf(destination.longitude)
							+ "&mode=driving&src=hema#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			this.startActivity(intent);
			System.out.println(intent);
			// Finishing after the hand-off means that coming back from the map app skips this
			// screen.
			finish();
		} catch (URISyntaxException e) {
		}
	}
	private void navigateToAmap(){
		if (currentLocation == null) {
			showToast(("正在定位，请稍后再试"));
			return;
		}
		// The label is encoded with Uri.encode, so spaces, & or Chinese characters in the address
		// cannot break the query string.
		Intent intent  = new Intent("android.intent.action.VIEW", 
				android.net.Uri.parse("androidamap://route?sourceApplication=com.zenlevio.app&slat="
				+ currentLocation.latitude
				+ "&slon="
				+ currentLocation.longitude
				+ "&sname="
				+ "当前位置"
				+ "&dlat="
				+ destination.latitude
				+ "&dlon="
				+ destination.longitude
				+ "&dname="
				+ Uri.encode(getIntent().getStringExtra(LABEL_EXTRA)) + "&dev=0&m=0&t=2"));
		// setPackage restricts resolution to com.autonavi.minimap, so no other app handling
		// androidamap URIs is offered.
		intent.setPackage("com.autonavi.minimap");
		startActivity(intent);
		finish();
	}
}
