/*
 * Lets the user pick an exam center and a date for an appointment. The calendar starts on
 * DateUtil's getDate(1). Centers are requested for the current date on every resume, and
 * CalendarDateListener can request them again through requestCentersFrom and update the date
 * through setDate. Tapping a row selects it unless the center is full, and confirming requires a
 * selection. fromType 1 asks for confirmation and then sends a create-appointment request through
 * ConfirmDialogListener and invokeCreate. fromType 2 either forwards to SelectPersonActivity or
 * returns the choice to the caller, depending on appointType. The static getters and setters give
 * those helper classes access to private state.
 */
package com.obnoto.activity.appoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.obnoto.activity.BaseActivity;
import com.obnoto.activity.SelectPersonActivity;
import com.obnoto.widget.calendar.CollapseCalendarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CenterAdapter;
import unnamed.CalendarDateListener;
import unnamed.CalendarCollapseListener;
import unnamed.CreateAppointCallback;
import unnamed.ConfirmDialogListener;
import unnamed.AreaManager;
import unnamed.ApiResponse;
import unnamed.RequestManager;
import unnamed.ResponseListener;
import unnamed.ResultState;
import unnamed.RequestTask;
import unnamed.RequestParams;
import unnamed.JsonUtil;
import unnamed.PrefsUtil;
import unnamed.CreateAppointRequest;
import unnamed.CallConfirmDialog;
import unnamed.CalendarManager;
import unnamed.DateUtil;

/**
 * 选择分院
 * 
 * 
 */
public class AppointSelectActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ResponseListener<RequestParams> {
	private ArrayList<JSONObject> centerList = new ArrayList<JSONObject>();
	/**
	 * -1 means no center is selected. It is reset on every successful reload, so an old index
	 * never points into a new list.
	 */
	private int selectedIndex = -1;
	private ListView listView;
	private RelativeLayout emptyView;
	private CollapseCalendarView calendarView;
	private CalendarManager calendarManager;
	private ImageView arrowView;
	/**
	 * String form of the chosen day; it is sent with center requests and with the final
	 * appointment or result.
	 */
	private String date;
	/**
	 * 1 means confirm shows the dialog and then creates the appointment; 2 means confirm calls
	 * submitSelection. Any other value makes confirm do nothing after validation.
	 */
	private int fromType;
	private String authCode;
	private String productId;
	/**
	 * Read only by submitSelection: 1 forwards to SelectPersonActivity and 2 returns a result;
	 * other values do nothing.
	 */
	private int appointType;
	/**
	 * In createAppoint, 1 means the order JSON holds company_id and order_checkuper_id at top
	 * level; any other value means they are nested.
	 */
	private int fromOrder;
	/**
	 * Built during field initialization with this activity, before onCreate runs.
	 */
	private BaseAdapter centerAdapter = new CenterAdapter(this);
	private CallConfirmDialog confirmDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint_select);
		fromType = getIntent().getIntExtra("from_type", 0);
		appointType = getIntent().getIntExtra("appoint_type", 0);
		productId = getIntent().getStringExtra("productid");
		fromOrder = getIntent().getIntExtra("fromOrder", 0);
		authCode = PrefsUtil.getString(this, "authcode", "");
		initViews();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.mListView);
		emptyView =  (RelativeLayout) findViewById(R.id.empty_view);
		findViewById(R.id.confirm_bt).setOnClickListener(this);
		findViewById(R.id.down_up_rl).setOnClickListener(this);
		arrowView = (ImageView) findViewById(R.id.jiantou_iv);
		findViewById(R.id.back_ib).setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(centerAdapter);
		// The first date also seeds the calendar title and the CalendarManager, so the list, the
		// title and the calendar start on the same day.
		date = DateUtil.getInstance().getDate(1).toString();
		calendarManager = new CalendarManager(DateUtil.getInstance().getDate(1),
				CalendarManager.Mode.WEEK, DateUtil.getInstance(), DateUtil.getInstance().getBeginDate(1));
		calendarView = (CollapseCalendarView) findViewById(R.id.calendar);
		calendarManager.setOnDateChangeListener(new CalendarDateListener(this));
		calendarView.setTitleText(DateUtil.getInstance().getDate(1).toString());
		calendarView.setCalendarManager(calendarManager);
		calendarView.setListener(new CalendarCollapseListener(
				this));

	}

	/**
	 * The stored city name, with a default city name as fallback, is looked up twice in
	 * AreaManager: getFid supplies the province id and getId supplies the city id. exam_center_id
	 * is sent only when the intent carries it. The reply arrives in onResponse.
	 */
	private void requestCenters(String date) {
		showProgress();
		Map<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "appoint");
		params.put("m", "get_center_percent");
		String provinceId = AreaManager.getInstance(this)
				.findCity(PrefsUtil.getString(this, "city", "北京市"))
				.getFid();
		String cityId = AreaManager.getInstance(this)
				.findCity(PrefsUtil.getString(this, "city", "北京市"))
				.getId();
		params.put("province_id", provinceId);
		params.put("city_id", cityId);
		params.put("longitude",
				PrefsUtil.getString(this, "longitude", ""));
		params.put("latitude",
				PrefsUtil.getString(this, "latitude", ""));
		params.put("date", date);
		params.put("product_id", productId);
		if (getIntent().getStringExtra("exam_center_id") != null) {
			params.put("exam_center_id",
					getIntent().getStringExtra("exam_center_id"));
		}
		RequestParams requestParams = new RequestParams(params);
		RequestTask requestTask = new RequestTask(this, requestParams);
		RequestManager.getInstance().execute(requestTask);

	}

	/**
	 * Static wrapper so the calendar listener can reload centers for a newly chosen date.
	 */
	public static void requestCentersFrom(AppointSelectActivity activity,
			String date) {
		activity.requestCenters(date);
	}

	public static ArrayList getCenterList(AppointSelectActivity activity) {
		return activity.centerList;
	}

	public static int getSelectedIndex(AppointSelectActivity activity) {
		return activity.selectedIndex;
	}
	
	public static void setDate(AppointSelectActivity activity, String date) {
		activity.date = date;
	}
	
	public static ImageView getArrowView(AppointSelectActivity activity) {
		return activity.arrowView;
	}

	public static CollapseCalendarView getCalendarView(AppointSelectActivity activity) {
		return activity.calendarView;
	}
	
	/**
	 * Any earlier dialog is dismissed and dropped first, so at most one confirm dialog is showing.
	 */
	private void showConfirmDialog() {
		if (confirmDialog != null) {
			if (confirmDialog.isShowing()) {
				confirmDialog.dismiss();
			}
			confirmDialog = null;
		}
		confirmDialog = new CallConfirmDialog(this, "",
				"确定预约?");
		confirmDialog.setConfirmListener(new ConfirmDialogListener(this));
		confirmDialog.show();
	}
	
	public static String getDate(AppointSelectActivity activity) {
		return activity.date;
	}
	/**
	 * onClick calls this only when selectedIndex is not -1, so centerList.get(selectedIndex) has a
	 * valid row. For appointType 2, result code 9999 carries the center id, the center name and
	 * the date back to the caller before finishing.
	 */
	private void submitSelection() {
		if (appointType == 1) {
			try {
				Intent intent = new Intent (this, SelectPersonActivity.class);
				intent.putExtra ("json", getIntent().getStringExtra("json"));
				intent.putExtra("date", date);
				intent.putExtra("exam_center_id",
						centerList.get(selectedIndex).getString("exam_center_id"));
				intent.putExtra("appoint_type", appointType);
				intent.putExtra("fromOrder", fromOrder);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (appointType == 2) {
			try {
				Intent intent = new Intent ();
				intent.putExtra("exam_center_id",
						centerList.get(selectedIndex).getString("exam_center_id"));
				intent.putExtra("center_name",
						centerList.get(selectedIndex).getString("center_name"));
				intent.putExtra("date", date);
				this.setResult(9999, intent);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The "json" extra must hold the order. When fromOrder is 1, company_id and order_checkuper_id
	 * are read from its top level; otherwise they are read from the nested company_info and
	 * checkuper_info objects. extra1 and extra2 are always sent empty. The reply goes to
	 * CreateAppointCallback, not to onResponse.
	 */
	private void createAppoint() {
		try {
		String orderIdString = "";
		String productIdString = "";
		String companyIdString = "";
		String orderCheckuperIdString = "";
		String extra1 = "";
		String extra2 = "";
		String orderInfoString = this.getIntent().getStringExtra("json");
		JSONObject orderInfoObject = new JSONObject(orderInfoString);
		orderIdString = JsonUtil.getString(orderInfoObject, "order_id");
		productIdString = JsonUtil.getString(orderInfoObject, "product_id");
		if (fromOrder == 1) {
			companyIdString = JsonUtil.getString(orderInfoObject, "company_id");
			orderCheckuperIdString = JsonUtil.getString(orderInfoObject, "order_checkuper_id");
		} else {
			JSONObject companyInfo = JsonUtil.getJSONObject(orderInfoObject, "company_info");
			companyIdString = JsonUtil.getString(companyInfo, "company_id");
			JSONObject checkuperInfo = JsonUtil.getJSONObject(orderInfoObject, "checkuper_info");
			orderCheckuperIdString = JsonUtil.getString(checkuperInfo, "order_checkuper_id");
		}
		String examCenterIdString= JsonUtil.getString(centerList.get(selectedIndex), "exam_center_id");
		RequestManager.getInstance().execute(
				new CreateAppointRequest(new CreateAppointCallback(this), authCode,
						orderIdString, productIdString, examCenterIdString, date, companyIdString, orderCheckuperIdString, extra1, extra2));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void invokeCreate(AppointSelectActivity activity){
		activity.createAppoint();
	}

	@Override
	public boolean onResponse(ResultState tag, RequestParams responseData) {
		if (ResultState.FINISH == tag) {
			boolean success = ((ApiResponse) responseData.response).isSuccess();
			// Loading is hidden for every finished reply.
			hideLoading();
			if (success && responseData.data != null) {
				try {
					// The list is cleared only after a successful reply, so a failed request keeps
					// the previous centers and selection.
					centerList.clear();
					JSONArray array = responseData.data.getJSONArray("center_list");
					for (int i = 0; i < array.length(); i++) {
						centerList.add(array.getJSONObject(i));
					}
					// An empty center_list hides the list and shows the empty view; a non-empty
					// one does the reverse.
					if (centerList.size()<1) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}else {
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}
					selectedIndex = -1;
					centerAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.confirm_bt:
			// Confirm needs at least one center and a selected row; otherwise only a toast is
			// shown.
			if (centerList.size()<1||selectedIndex==-1) {
				showToast("请选择预约分院");
			}else {
				if (fromType == 1) {
					showConfirmDialog();
				}else if (fromType == 2) {
					submitSelection();	
				}
			}
			break;
		case R.id.down_up_rl:
			// Both are toggled together so the manager's mode and the view's layout change in
			// step.
			calendarManager.toggle();
			calendarView.toggle();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The comparison is on the exact string, so "100" blocks selection while a value such
			// as "99" selects the row. The adapter is notified so it can redraw the selection.
			if (centerList.get(position).getString("appoint_percent").equals("100")) {
				showToast("该分院今日已约满");
			}else {
				selectedIndex = position;
				centerAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		// Reloads centers for the currently selected date on every resume.
		requestCenters(date);
		super.onResume();
	}

	/**
	 * Holds the views of one center row. As a non-static inner class, each instance is tied to an
	 * enclosing activity.
	 */
	public class ViewHolder {
		public TextView titleView;
		public TextView subtitleView;
		public TextView statusView;
		public ImageView iconView;
		public LinearLayout container;
	}

}
