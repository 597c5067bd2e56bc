/*
 * Lets the user pick a day at least four days ahead on a collapsible week calendar and one exam
 * center for that day, then routes the pick according to the intent's from_type and appoint_type.
 * Each resume and each newly accepted day sends get_center_percent for that day. onResult swaps in
 * the returned centers and clears selectedIndex, which the list adapter may then set again to the
 * center passed as examcenterid. Depending on the flow, the confirm button submits a booking after
 * a dialog, returns the pick with result code 9999, or opens the next screen. Direct bookings
 * first append the chosen center to the serialized brand list and carry that list onward.
 */
package com.zenlevio.app.haima.activity.appoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.activity.ConfirmOrderActivity;
import com.zenlevio.app.haima.activity.SelectPersonActivity;
import com.zenlevio.app.haima.bean.AppointListBean;
import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.bean.ExamCenterDetailBean;
import com.zenlevio.app.haima.bean.FamilyInfoBean;
import com.zenlevio.app.haima.widget.calendar.CollapseCalendarView;

import io.rong.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AreaDao;
import unnamed.ApiRequest2;
import unnamed.ApiError;
import unnamed.AppointRequest;
import unnamed.CalendarDay;
import unnamed.CalendarModeHelper;
import unnamed.CommonDialog;
import unnamed.GsonUtil;
import unnamed.RequestManager;
import unnamed.JsonUtil;
import unnamed.SpCache;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;

/**
 * 预约界面
 *
 */
public class AppointSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        ResponseCallback<ApiRequest2> {
    /**
     * Values of the appoint_type extra; together with from_type they choose which branch of the
     * confirm button runs.
     */
    public static final String APPOINT_TYPE_KEY = "appoint_type";
    public static final int APPOINT_TYPE_SELF = 1;
    public static final int APPOINT_TYPE_COMPANY = 2;
    public static final int APPOINT_TYPE_DIRECT = 3;
    /**
     * Separate from from_type: a fromOrder value of 1 makes submitOrder read the company and
     * checkuper ids from flat fields of the passed AppointListBean, and the flag is passed on to
     * SelectPersonActivity in the self flow.
     */
    public static final String FROM_ORDER_KEY = "fromOrder";
    public static final int FROM_ORDER_YES = 1;
    /**
     * Read only when appoint_type is direct. In the order flow, 1 returns the pick to the caller
     * and 2 books for the family member passed as checkuper_info; the direct flow passes the value
     * on unchanged.
     */
    public static final String DIRECT_APPOINT_TYPE_KEY = "direct_appoint_type";
    public static final int DIRECT_APPOINT_SELF = 1;
    public static final int DIRECT_APPOINT_FAMILY = 2;
    public static final String PRODUCT_ID_KEY = "productid";
    /**
     * from_type 1 handles the pick on this screen and 2 hands it to goToNextStep. Any other value,
     * including the default 0, makes the confirm button do nothing after its selection check.
     */
    public static final String FROM_TYPE_KEY = "from_type";
    public static final int FROM_TYPE_ORDER = 1;
    public static final int FROM_TYPE_DIRECT = 2;
    /**
     * Center id from the examcenterid extra, used only to preselect its row; null means no
     * preselection.
     */
    private String examCenterId;
    private RelativeLayout emptyView;
    /**
     * Centers from the latest response for selectedDate; list positions and selectedIndex index
     * into it.
     */
    private ArrayList<ExamCenterDetailBean> examCenters = new ArrayList<>();
    private CollapseCalendarView calendarView;
    private ListView centerListView;
    private CommonDialog confirmDialog;
    private ImageView arrowImage;

    /**
     * Brand, product and center tree from the list_brand extra. addCenterToBrandList and the
     * family branch change it in place before it is put into the next intent.
     */
    private List<Brand> brandList;
    // 日历状态控制
    private CalendarModeHelper weekCalendarHelper;
    private int appointType;
    private String ucId;
    /**
     * Date string of the current calendar pick, starting at today plus four days. It is sent with
     * requests, stamped on the chosen center and passed onward.
     */
    private String selectedDate;
    private String productId;
    /**
     * Cached auth code, empty when none is stored; it is sent only with the booking request.
     */
    private String authCode;
    private int fromOrderFlag;
    private int fromType;
    /**
     * Rows show the center and brand name, with a check image on the row at selectedIndex only.
     */
    private BaseAdapter centerAdapter = new BaseAdapter() {

        ExamCenterDetailBean getCenterAt(int position) {
            return examCenters.get(position);
        }

        @Override
        public int getCount() {
            return examCenters.size();
        }

        @Override
        public Object getItem(int position) {
            return getCenterAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(AppointSelectActivity.this, R.layout.item_appoint_select, null);
                holder.containView = convertView.findViewById(R.id.contain_view);
                holder.brandNameTv = convertView.findViewById(R.id.brand_name_tv);
                holder.centerNameTv = convertView.findViewById(R.id.center_name_tv);
                holder.checkImage = convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 体检中心名称
            ExamCenterDetailBean center = getCenterAt(position);
            String center_name = center.center_name;
            String brand_name = center.brand_name;

            holder.centerNameTv.setText(center_name);
            holder.brandNameTv.setText(brand_name);

            // 自动选中传入的体检中心
            if (examCenterId != null) {
                // The preselection fills selectedIndex only while it is -1, so a row the user
                // tapped is not overridden. After each response resets it, the matching center is
                // picked again, but only once its row is drawn.
                if (examCenterId.equals(center.exam_center_id)) {
                    if (selectedIndex == -1) {
                        selectedIndex = position;
                    }
                }
            }

            // 选中
            if (position == selectedIndex) {
                holder.checkImage.setVisibility(View.VISIBLE);
            } else {
                holder.checkImage.setVisibility(View.GONE);
            }

            return convertView;
        }

    };
    private final int MAX_CENTERS = 4;
    /**
     * Index into examCenters of the checked row, or -1 when none is checked; every center response
     * sets it back to -1.
     */
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_select);
        fromType = getIntent().getIntExtra(FROM_TYPE_KEY, 0);
        appointType = getIntent().getIntExtra(APPOINT_TYPE_KEY, 0);
        productId = getIntent().getStringExtra(PRODUCT_ID_KEY);
        fromOrderFlag = getIntent().getIntExtra(FROM_ORDER_KEY, 0);
        authCode = SpCache.getString(this, "authcode", "");
        brandList = (List<Brand>) getIntent().getSerializableExtra("list_brand");
        ucId = getIntent().getStringExtra("uc_id");
        examCenterId = getIntent().getStringExtra("examcenterid");
        initViews();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate. It loads selectedDate, and
        // the response clears the current selection.
        requestCenterPercent(selectedDate);
        super.onResume();
    }

    /**
     * Written by addCenterToBrandList from the matched product's gender_id and sent as the gender
     * extra in goToNextStep. It stays empty unless that method ran first and found the product.
     */
    String genderId = "";

    private void initViews() {
        centerListView = findViewById(R.id.mListView);
        emptyView = findViewById(R.id.empty_view);
        findViewById(R.id.confirm_bt).setOnClickListener(this);
        findViewById(R.id.down_up_rl).setOnClickListener(this);
        arrowImage = findViewById(R.id.jiantou_iv);
        findViewById(R.id.back_ib).setOnClickListener(this);
        centerListView.setOnItemClickListener(this);
        centerListView.setAdapter(centerAdapter);
        // The earliest bookable day is today plus four days; the same day seeds selectedDate, the
        // calendar helper and the title.
        selectedDate = CalendarDay.today().addDays(4).toString();
        weekCalendarHelper = new CalendarModeHelper(CalendarDay.today().addDays(4), CalendarModeHelper.Mode.WEEK, CalendarDay.today().addDays(4),
                CalendarDay.today().addMonths(1));
        calendarView = findViewById(R.id.calendar);
        // The arrow points down in week mode and up in the other mode.
        weekCalendarHelper.setOnModeChangeListener(new CalendarModeHelper.OnModeChangeListener() {
            @Override
            public void onModeChanged(CalendarModeHelper.Mode mode) {
                if (mode == CalendarModeHelper.Mode.WEEK) {
                    arrowImage.setImageResource(R.drawable.jiantou_down_yellow);
                } else {
                    arrowImage.setImageResource(R.drawable.jiantou_up_yellow);
                }
            }
        });
        calendarView.setTitleText(CalendarDay.today().addDays(4).toString());
        calendarView.bindHelper(weekCalendarHelper);
        calendarView.setListener(new CollapseCalendarView.OnDateSelectListener() {

            @Override
            public void onDateSelected(CalendarDay date) {
                // Today and the next three days are refused: the calendar goes back to
                // selectedDate and a toast is shown. For example, a tap on today plus three is
                // refused, while today plus four passes.
                if (date.toString().equals(CalendarDay.today().toString()) || date.toString().equals(CalendarDay.today().addDays(1).toString())
                        || date.toString().equals(CalendarDay.today().addDays(2).toString())
                        || date.toString().equals(CalendarDay.today().addDays(3).toString())) {
                    calendarView.setSelectedDate(selectedDate);
                    showToast("只能预约三天以后的分院");
                } else {
                    calendarView.setTitleText(date.toString());
                    // Tapping the day already shown sends no request. selectedDate is updated only
                    // after the request has been built with the new day.
                    if (!date.toString().equals(selectedDate)) {
                        requestCenterPercent(date.toString());
                    }

                    selectedDate = date.toString();
                }

            }
        });
    }

    /**
     * Builds a get_center_percent query for the given day and the cached city, sending the city's
     * area fid as province_id and its id as city_id, plus the cached coordinates and productId.
     * The reply arrives in onResult because this activity is the callback.
     */
    private void requestCenterPercent(String date) {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("d", "api");
        params.put("c", "appoint");
        params.put("m", "get_center_percent");
        // Falls back to the default city and coordinates when none are cached.
        String cityName = SpCache.getString(this, "city", "北京市");
        String provinceId = AreaDao.getInstance(this).getAreaByName(cityName).getFid();
        String cityId = AreaDao.getInstance(this).getAreaByName(cityName).getId();
        params.put("province_id", provinceId);
        params.put("city_id", cityId);
        params.put("longitude", SpCache.getString(this, "longitude", "116.33934"));
        params.put("latitude", SpCache.getString(this, "latitude", "40.041951"));
        params.put("date", date);
        params.put("product_id", productId);

        // Sent only when the caller passed an exam_center_id extra, which is a different key from
        // the examcenterid used for preselection.
        if (getIntent().getStringExtra("exam_center_id") != null) {
            params.put("exam_center_id", getIntent().getStringExtra("exam_center_id"));
        }
        ApiRequest2 requestParams = new ApiRequest2(params);
        RequestManager.getInstance().addToRequestQueue(new RequestTask(this, requestParams));
    }

    @Override
    public boolean onResult(RequestState state, ApiRequest2 result) {
        dismissLoading();// 停止加载动画
        if (RequestState.FINISH == state && result.error.isSuccess() && result.response != null) {
            try {
                // The list is replaced, not appended, because each reply holds all centers for one
                // date.
                examCenters.clear();
                JSONArray dataArray = result.data.getJSONArray("center_list");
                for (int i = 0; i < dataArray.length(); i++) {
                    ExamCenterDetailBean item = GsonUtil.fromJson2(dataArray.getJSONObject(i).toString(), ExamCenterDetailBean.class);
                    examCenters.add(item);
                }
                // An empty center_list hides the list and shows the empty view instead.
                if (examCenters.size() < 1) {
                    centerListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    centerListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                selectedIndex = -1;
                centerAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row moves the check mark; the adapter redraws all rows so the old mark
        // disappears.
        selectedIndex = position;
        centerAdapter.notifyDataSetChanged();
        final String appoint_percent = examCenters.get(position).appoint_percent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                finish();
                break;
            case R.id.confirm_bt:
                // Nothing proceeds until a center is checked, for example right after a new date's
                // reply has reset the selection.
                if (examCenters.size() < 1 || selectedIndex == -1) {
                    showToast("请选择预约分院");
                    break;
                }
                if (fromType == FROM_TYPE_ORDER) {
                    // Direct bookings from an order store the pick in brandList first, so the
                    // chosen center's date read below equals selectedDate.
                    if (appointType == APPOINT_TYPE_DIRECT) {
                        addCenterToBrandList();
                        if (getIntent().getIntExtra(DIRECT_APPOINT_TYPE_KEY, 0) == DIRECT_APPOINT_SELF) {// 自主预约
                            Intent intent = new Intent();
                            intent.putExtra("list_brand", (Serializable) brandList);
                            intent.putExtra("date", examCenters.get(selectedIndex).date);
                            intent.putExtra("exam_center_id", examCenters.get(selectedIndex).exam_center_id);
                            intent.putExtra("product_id", productId);
                            // The caller receives the updated brand list, the day, the center id
                            // and the product id with result code 9999.
                            setResult(9999, intent);
                            finish();
                        } else if (getIntent().getIntExtra(DIRECT_APPOINT_TYPE_KEY, 0) == DIRECT_APPOINT_FAMILY) {// 家属预约
                            Intent intent;

                            FamilyInfoBean item = (FamilyInfoBean) getIntent().getSerializableExtra("checkuper_info");
                            List<FamilyInfoBean> list = new ArrayList<>();
                            list.add(item);
                            // The family member becomes the only family entry of the first center
                            // under the first product of the first brand.
                            brandList.get(0).productList.get(0).examCenterDetailList.get(0).familyInfoList = list;
                            intent = new Intent(this, ConfirmOrderActivity.class);
                            intent.putExtra("list_brand", (Serializable) brandList);
                            intent.putExtra("date", examCenters.get(selectedIndex).date);
                            intent.putExtra("exam_center_id", examCenters.get(selectedIndex).exam_center_id);
                            intent.putExtra("product_id", productId);
                            intent.putExtra("uc_id", ucId);
                            startActivity(intent);
                        }
                    } else {
                        showConfirmDialog();
                    }
                } else if (fromType == FROM_TYPE_DIRECT) {
                    goToNextStep();
                }
                break;
            case R.id.down_up_rl:
                // The helper mode and the calendar view are toggled together, so the arrow and the
                // shown grid stay in step.
                weekCalendarHelper.toggleMode();
                calendarView.toggle();
                break;
            default:
                break;
        }

    }

    /**
     * Used when from_type is direct. Self bookings go to SelectPersonActivity with the passed
     * AppointListBean. Company bookings return the center id, name and day with result code 9999.
     * Direct bookings store the pick in brandList and go to SelectPersonActivity with that list.
     */
    private void goToNextStep() {
        if (appointType == APPOINT_TYPE_SELF) {
            Intent intent = new Intent(this, SelectPersonActivity.class);
            intent.putExtra("appointListBean", (AppointListBean) getIntent().getSerializableExtra("appointListBean"));
            intent.putExtra("date", selectedDate);
            intent.putExtra("exam_center_id", examCenters.get(selectedIndex).exam_center_id);
            intent.putExtra("appoint_type", appointType);
            intent.putExtra("fromOrder", fromOrderFlag);
            startActivity(intent);
        } else if (appointType == APPOINT_TYPE_COMPANY) {
            Intent intent = new Intent();
            intent.putExtra("exam_center_id", examCenters.get(selectedIndex).exam_center_id);
            intent.putExtra("center_name", examCenters.get(selectedIndex).center_name);
            intent.putExtra("date", selectedDate);
            setResult(9999, intent);
            finish();
        } else if (appointType == APPOINT_TYPE_DIRECT) {
            Intent intent = new Intent(this, SelectPersonActivity.class);
            // Must run before genderId and the center's date are read below, since it sets both.
            addCenterToBrandList();
            intent.putExtra("exam_center_id", examCenters.get(selectedIndex).exam_center_id);
            intent.putExtra("list_brand", (Serializable) brandList);
            intent.putExtra("appoint_type", appointType);
            intent.putExtra("productid", productId);
            intent.putExtra("gender", genderId);
            intent.putExtra("date", examCenters.get(selectedIndex).date);
            intent.putExtra("direct_appoint_type", getIntent().getIntExtra(DIRECT_APPOINT_TYPE_KEY, 0));
            startActivity(intent);
        }
    }

    /**
     * Books the checked center on selectedDate for the order in the appointListBean extra, sending
     * the auth code and the order, product, company and checkuper ids.
     */
    private void submitOrder() {
        AppointListBean item = (AppointListBean) getIntent().getSerializableExtra("appointListBean");
        String orderId = item.order_id;
        String product_id = item.product_id;
        String companyId;
        String orderCheckUpId;
        // With fromOrder 1 the ids are flat fields of the bean; otherwise they sit in its
        // company_info and checkuper_info.
        if (fromOrderFlag == FROM_ORDER_YES) {
            companyId = item.company_id;
            orderCheckUpId = item.order_checkuper_id;
        } else {
            companyId = item.company_info.company_id;
            orderCheckUpId = item.checkuper_info.order_checkuper_id;
        }
        // 分院id
        String center_id = examCenters.get(selectedIndex).exam_center_id;
        RequestManager.getInstance().addToRequestQueue(new AppointRequest(new ResponseCallback<ApiRequest2>() {
            @Override
            public boolean onResult(RequestState state, ApiRequest2 result) {
                // On success, the order and appoint lists are told to refresh through two EventBus
                // string events, the server's msg is shown and the screen closes. On failure the
                // screen stays open.
                if (state == RequestState.FINISH && result.error.isSuccess()) {
                    // 刷新订单列表,预约列表
                    EventBus.getDefault().post("update_order");
                    EventBus.getDefault().post("update_appoint");
                    String msg;
                    try {
                        msg = JsonUtil.getString(result.response, "msg");
                        showToast(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finish();
                }

                return false;
            }
        }, authCode, orderId, product_id, center_id, selectedDate, companyId, orderCheckUpId, "", ""));
    }

    /**
     * Any earlier dialog is closed and dropped, so only one dialog is ever showing; button index 1
     * confirms and calls submitOrder.
     */
    private void showConfirmDialog() {
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
        confirmDialog = new CommonDialog(AppointSelectActivity.this, "", "确定预约?");
        confirmDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {

            @Override
            public void onButtonClick(int buttonIndex) {
                if (1 == buttonIndex) {
                    submitOrder();
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Stamps selectedDate on the checked center and appends that same object to the first product,
     * in any brand, whose product_id equals productId, unless that product already lists the same
     * center on the same day. For example, confirming center A twice on one day adds it once,
     * while A on another day adds a second entry. If no product matches, nothing is added and
     * genderId keeps its old value.
     */
    private void addCenterToBrandList() {
        ExamCenterDetailBean item = examCenters.get(selectedIndex);
        item.date = selectedDate;
        for (int i = 0; i < brandList.size(); i++) {
            for (int j = 0; j < brandList.get(i).productList.size(); j++) {
                if (brandList.get(i).productList.get(j).product_id.equals(productId)) {
                    genderId = brandList.get(i).productList.get(j).gender_id;
                    for (int k = 0; k < brandList.get(i).productList.get(j).examCenterDetailList.size(); k++) {
                        if (brandList.get(i).productList.get(j).examCenterDetailList.get(k).exam_center_id.equals(item.exam_center_id)
                                && brandList.get(i).productList.get(j).examCenterDetailList.get(k).date.equals(item.date)) {
                            // 已选择该中心该日期
                            return;
                        }
                    }
                    // 未选择该中心该日期
                    brandList.get(i).productList.get(j).examCenterDetailList.add(item);
                    return;
                }
            }
        }
    }

    /**
     * Holds the row views, found once per inflated row and reused through the view tag.
     */
    class ViewHolder {
        LinearLayout containView;
        TextView centerNameTv;
        TextView brandNameTv;
        ImageView checkImage;
    }
}
