/*
 * Collects one examinee's name, phone, birthday and gender, a contact person, a province, city and
 * district plus a street address, and a bookable time. It then submits them as JSON strings in a
 * GoOrderAppointRequest for the order id from the launch intent. Person and contact details can be
 * filled from SelectPersonActivity and the area from GoSelectDistrictActivity, and each result
 * arrives in onActivityResult with code 9999 under a request code that decides which fields
 * change. Picking a time needs a chosen city first: openDatePicker asks ProductionApi for the
 * product's bookable dates in that area, and dateListCallback fills dateList and shows a
 * DateTimePicker. On a successful submit the screen posts a sticky "update_appoint" event and
 * finishes.
 */
package com.zenlevio.app.haima.activity.gohealth;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.activity.SelectPersonActivity;
import com.zenlevio.app.haima.bean.DateBean;
import com.zenlevio.app.haima.widget.WheelViewWidget.view.WheelView;

import io.rong.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiError;
import unnamed.RequestManager;
import unnamed.ApiRequest2;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.GoOrderAppointRequest;
import unnamed.ProductionRequest;
import unnamed.ProductionApi;
import unnamed.StringUtils;
import unnamed.LoginChecker;
import unnamed.GsonUtil;
import unnamed.JsonUtil;
import unnamed.SpCache;
import unnamed.DateTimePicker;

public class GoAppointActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, ResponseCallback<ApiRequest2> {
    /**
     * These request codes tell onActivityResult which picker is answering: the contact person, the
     * examinee, or the area.
     */
    private static final int REQUEST_CONTACT = 1;
    private static final int REQUEST_TESTER = 2;
    private static final int REQUEST_CITY = 3;
    private EditText testNameEt;
    private EditText testPhoneEt;
    private EditText contactNameEt;
    private EditText contactPhoneEt;
    private EditText addressEt;
    private RadioGroup genderGroup;
    private RadioButton maleRb;
    private RadioButton femaleRb;
    private RelativeLayout birthdayRl;
    private RelativeLayout selectCityRl;
    private RelativeLayout selectAppointDateRl;
    private TextView birthdayTv;
    private TextView cityTv;
    /**
     * 1 for male and 2 for female. It starts at 1 in initViews and is kept in step with the radio
     * group by onCheckedChanged.
     */
    private int gender;
    private String productName;
    private ImageView selectPersonInfoIv;
    private ImageView selectAppointInfoIv;
    private WheelView wheelViewPrimary;
    private WheelView wheelViewSecondary;
    private TextView selectAppointDateTv;
    /**
     * Set only by the area result. A null or empty value blocks the appointment date picker.
     */
    private String cityId;
    private String districtId;
    /**
     * Reused for every date fetch; dateListCallback clears it before refilling.
     */
    private ArrayList<DateBean> dateList = new ArrayList<>();
    private TextView productNameTv;
    /**
     * Holds the chosen birthday and seeds the date picker; until a pick, it is the current time.
     */
    Calendar calendar = Calendar.getInstance(Locale.CHINA);
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Caps the picker at the current time, so a birthday cannot lie in the future.
            view.setMaxDate(System.currentTimeMillis());
            calendar.set(Calendar.YEAR, year);
            // DatePicker's month is zero-based like Calendar's, so it is stored unchanged; picking
            // 5 March passes month 2.
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            updateBirthdayText();
        }
    };
    private String productId;
    private String orderId;
    private String provinceId;
    private String provinceName;
    private String cityName;
    private String districtName;

    /**
     * Writes the birthday as yyyy-MM-dd, for example 1990-03-05. submitAppoint sends this text as
     * the examinee birthday.
     */
    private void updateBirthdayText() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

        birthdayTv.setText(sdf.format(calendar.getTime()));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_appoint);

        orderId = getIntent().getStringExtra("order_id");
        productId = getIntent().getStringExtra("product_id");
        productName = getIntent().getStringExtra("product_name");
        initViews();
    }

    public void initViews() {
        findViewById(R.id.back_ib).setOnClickListener(this);
        findViewById(R.id.appoint_tv).setOnClickListener(this);
        selectPersonInfoIv = (ImageView) findViewById(R.id.select_person_info_iv);
        selectPersonInfoIv.setOnClickListener(this);
        selectAppointInfoIv = (ImageView) findViewById(R.id.select_appoint_info_iv);
        selectAppointInfoIv.setOnClickListener(this);
        testNameEt = (EditText) findViewById(R.id.test_name_et);
        testPhoneEt = (EditText) findViewById(R.id.test_phone_et);
        contactNameEt = (EditText) findViewById(R.id.contact_name_et);
        contactPhoneEt = (EditText) findViewById(R.id.contact_phone_et);
        addressEt = (EditText) findViewById(R.id.address_et);
        genderGroup = (RadioGroup) findViewById(R.id.radioGroup);
        genderGroup.setOnCheckedChangeListener(this);
        maleRb = (RadioButton) findViewById(R.id.male_rb);
        femaleRb = (RadioButton) findViewById(R.id.female_rb);
        // Male is checked by default, and gender is set to 1 to match.
        maleRb.setChecked(true);
        gender = 1;
        birthdayRl = (RelativeLayout) findViewById(R.id.birthday_rl);
        birthdayRl.setOnClickListener(this);
        selectCityRl = (RelativeLayout) findViewById(R.id.select_city_rl);
        selectCityRl.setOnClickListener(this);
        selectAppointDateRl = (RelativeLayout) findViewById(R.id.select_appoint_date_rl);
        selectAppointDateRl.setOnClickListener(this);
        selectAppointDateTv = (TextView) findViewById(R.id.select_appoint_date_tv);
        birthdayTv = (TextView) findViewById(R.id.birthday_tv);
        cityTv = (TextView) findViewById(R.id.city_tv);
        productNameTv = (TextView) findViewById(R.id.product_name_tv);
        productNameTv.setText(productName);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ib:
                finish();
                break;
            case R.id.select_person_info_iv:
                Intent intent2 = new Intent(GoAppointActivity.this, SelectPersonActivity.class);
                intent2.putExtra("appoint_type", 2);
                // Both the examinee and contact buttons open the same person picker with
                // appoint_type 2; only the request code decides which fields the result fills.
                startActivityForResult(intent2, REQUEST_TESTER);
                break;
            case R.id.birthday_rl:
                // Opens at the date held in calendar, which is today on the first open and the
                // last pick after that.
                DatePickerDialog birthdayDialog = new DatePickerDialog(GoAppointActivity.this, dateSetListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                birthdayDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                birthdayDialog.show();
                break;
            case R.id.select_appoint_info_iv:
                Intent intent3 = new Intent(GoAppointActivity.this, SelectPersonActivity.class);
                intent3.putExtra("appoint_type", 2);
                startActivityForResult(intent3, REQUEST_CONTACT);
                break;
            case R.id.select_city_rl:
                Intent intent1 = new Intent(GoAppointActivity.this, GoSelectDistrictActivity.class);
                intent1.putExtra("product_id", productId);
                startActivityForResult(intent1, REQUEST_CITY);
                break;
            case R.id.select_appoint_date_rl:
                // Bookable dates depend on the area, so the picker opens only after a city has
                // been chosen.
                if (TextUtils.isEmpty(cityId)) {
                    showToast("请先选择城市");
                } else
                    openDatePicker();
                break;
            case R.id.appoint_tv:
                submitAppoint();
                break;
        }
    }

    /**
     * 预约提交
     */
    private void submitAppoint() {
        // Checks run in a fixed order. The first failure focuses that field and shows a toast, and
        // nothing is sent until all of them pass.
        if (TextUtils.isEmpty(testNameEt.getText().toString().trim())) {
            testNameEt.setFocusable(true);
            testNameEt.requestFocus();
            showToast("请填写体检人姓名");
        } else if (!LoginChecker.isValidPhone(testPhoneEt.getText().toString().trim())) {
            testPhoneEt.setFocusable(true);
            testPhoneEt.requestFocus();
            showToast("请填写正确的体检人手机号");
        } else if (TextUtils.isEmpty(birthdayTv.getText().toString().trim())) {
            birthdayTv.setFocusable(true);
            birthdayTv.requestFocus();
            showToast("请填写体检人生日");
        } else if (TextUtils.isEmpty(contactNameEt.getText().toString().trim())) {
            contactNameEt.setFocusable(true);
            contactNameEt.requestFocus();
            showToast("请填写联系人姓名");
        } else if (!LoginChecker.isValidPhone(contactPhoneEt.getText().toString().trim())) {
            contactPhoneEt.setFocusable(true);
            contactPhoneEt.requestFocus();
            showToast("请填写正确的联系人手机号");
        }
        else if (TextUtils.isEmpty(cityTv.getText().toString().trim())) {
            cityTv.setFocusable(true);
            cityTv.requestFocus();
            showToast("请选择城市");
        } else if (TextUtils.isEmpty(addressEt.getText().toString().trim())) {
            addressEt.setFocusable(true);
            addressEt.requestFocus();
            showToast("请输入详细地址");
        } else if (TextUtils.isEmpty(selectAppointDateTv.getText().toString().trim())) {
            selectAppointDateTv.setFocusable(true);
            selectAppointDateTv.requestFocus();
            showToast("请选择预约时间");
        } else {
            String authCode = SpCache.getString(this, "authcode", "");
            String nonce = LoginChecker.randomString();
            // Appends a fixed +0800 offset to the picked time text before sending it as the
            // booking time.
            String bookTime = selectAppointDateTv.getText().toString().trim() + " +0800";
            String contactName = contactNameEt.getText().toString().trim();
            String contactPhone = contactPhoneEt.getText().toString().trim();
            String name = testNameEt.getText().toString().trim();
            String birthday = birthdayTv.getText().toString().trim();
            String phone = testPhoneEt.getText().toString().trim();
            String address = addressEt.getText().toString().trim();
            JSONObject contactJson = new JSONObject();
            try {
                contactJson.put("name", contactName);
                contactJson.put("phone", contactPhone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String contactInfo = contactJson.toString();
            JSONArray testeesJson = new JSONArray();
            JSONObject object = new JSONObject();
            try {
                object.put("name", name);
                object.put("phone", phone);
                object.put("birthday", birthday);
                object.put("gender", gender);
                // productionIds carries the single product id from the launch intent.
                object.put("productionIds",productId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // testees is a JSON array holding exactly one examinee object.
            testeesJson.put(object);
            String testees = testeesJson.toString();
            JSONObject addressJson = new JSONObject();
            try {
                // The ids are sent as integers, so the strings from the area picker must be
                // numeric; "110" becomes 110. The cityTv check above ensures an area result has
                // arrived before this runs.
                addressJson.put("provinceId",Integer.parseInt(provinceId));
                addressJson.put("provinceName",provinceName);
                addressJson.put("cityId",Integer.parseInt(cityId));
                addressJson.put("cityName",cityName);
                addressJson.put("districtId",Integer.parseInt(districtId));
                addressJson.put("districtName",districtName);
                addressJson.put("address",address);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String addressInfo = addressJson.toString();
            // The loading indicator shown here is dismissed in onResult once the request reaches
            // FINISH.
            showLoading();
            GoOrderAppointRequest request = new GoOrderAppointRequest(this, authCode, orderId, nonce, bookTime, contactInfo, testees,addressInfo);
            RequestManager.getInstance().addToRequestQueue(request);
        }
    }


    /**
     * 开选择时间，地点的对话框
     */
    private void openDatePicker() {
        // Asynchronous; the dates come back to dateListCallback, which opens the picker.
        ProductionApi.getBookDates(dateListCallback, productId, cityId, districtId);
    }

    /**
     * 获取可预约的日期列表
     */
    private ResponseCallback<ProductionRequest> dateListCallback = new ResponseCallback<ProductionRequest>() {
        @Override
        public boolean onResult(RequestState requestState, ProductionRequest request) {
            ApiError apiView = request.error;
            // Only code 200 with a response body builds the picker; otherwise nothing is shown.
            if (apiView.getCode() == 200) {
                if (request.response != null) {
                    try {
                        JSONObject json = JsonUtil.getJSONObject(request.response, "data");
                        JSONArray jsonArray = JsonUtil.getJSONArray(json, "dates");
                        // Clearing first keeps repeated opens from piling up duplicate dates.
                        dateList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            DateBean dateBean = (DateBean) GsonUtil.fromJson2(jsonArray.get(i).toString(), DateBean.class);
                            dateList.add(dateBean);
                        }
                        // A new picker is built for each fetch; the chosen text goes straight into
                        // selectAppointDateTv, which submitAppoint later reads.
                        DateTimePicker dateTimePicker = new DateTimePicker(GoAppointActivity.this, dateList);
                        dateTimePicker.setOnDateTimeSelectedListener(new DateTimePicker.OnDateTimeSelectedListener() {
                            @Override
                            public void onDateTimeSelected(String dateTime) {
                                selectAppointDateTv.setText(dateTime);
                            }
                        });
                        dateTimePicker.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONTACT:
                if (resultCode == 9999 && data != null) {
                    // "1" means the user picked themselves, so the name and phone come from the
                    // cached profile instead of the result extras.
                    if (data.getStringExtra("myself").equals("1")) {
                        contactNameEt.setText(SpCache.getString(this, "real_name", ""));
                        contactPhoneEt.setText(SpCache.getString(this, "mobile", ""));
                    } else {
                        contactNameEt.setText(data.getStringExtra("family_user_name"));
                        contactPhoneEt.setText(data.getStringExtra("mobile"));
                    }
                    // Moves focus to the product name, off the fields that were just filled.
                    productNameTv.requestFocus();
                    productNameTv.setFocusable(true);
                }
                break;
            case REQUEST_TESTER:
                if (resultCode == 9999 && data != null) {
                    if (data.getStringExtra("myself").equals("1")) {
                        testNameEt.setText(SpCache.getString(this, "real_name", ""));
                        testPhoneEt.setText(SpCache.getString(this, "mobile", ""));
                        // The birthday is derived from the cached id card only when LoginChecker
                        // accepts it; otherwise birthdayTv keeps its previous text. calendar is
                        // not updated, so the birthday picker still opens at its own last value.
                        String birthdayStr = SpCache.getString(this, "id_card", "");
                        if (LoginChecker.isValidIdCard(birthdayStr)) {
                            String birthday = StringUtils.getBirthday(birthdayStr);
                            birthdayTv.setText(birthday);
                        }
                        // A cached gender of "1" checks male and anything else checks female.
                        // Checking the button fires onCheckedChanged, which updates gender.
                        if (SpCache.getString(this, "gender", "").equals("1")) {
                            maleRb.setChecked(true);
                        } else {
                            femaleRb.setChecked(true);
                        }
                    } else {
                        String birthdayStr = data.getStringExtra("id_card");
                        if (LoginChecker.isValidIdCard(birthdayStr)) {
                            String birthday = StringUtils.getBirthday(birthdayStr);
                            birthdayTv.setText(birthday);
                        }
                        testNameEt.setText(data.getStringExtra("family_user_name"));
                        testPhoneEt.setText(data.getStringExtra("mobile"));
                        String genderStr = data.getStringExtra("sex");
                        // A family member's sex of 男 selects male, and any other value selects
                        // female.
                        if (genderStr.equals("男")) {
                            maleRb.setChecked(true);
                        } else {
                            femaleRb.setChecked(true);
                        }
                        productNameTv.requestFocus();
                        productNameTv.setFocusable(true);
                    }
                }
                break;
            case REQUEST_CITY:
                if (resultCode == 9999 && data != null) {
                    provinceId = data.getStringExtra("provinceId");
                    provinceName = data.getStringExtra("provinceName");
                    cityId = data.getStringExtra("cityId");
                    cityName = data.getStringExtra("cityName");
                    districtId = data.getStringExtra("districtId");
                    districtName = data.getStringExtra("districtName");
                    cityTv.setText(cityName + " " + districtName);
                    // The bookable dates belong to the old area, so the chosen time is cleared and
                    // must be picked again before submitAppoint will pass.
                    selectAppointDateTv.setText("");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Maps the checked button id to gender: male is 1, female is 2, and other ids leave it
        // unchanged.
        switch (i) {
            case R.id.male_rb:
                gender = 1;
                break;
            case R.id.female_rb:
                gender = 2;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onResult(RequestState requestState, ApiRequest2 request) {
        // Only the FINISH state is handled. A success with non-null data notifies listeners and
        // closes the screen; otherwise only the loading indicator is dismissed.
        if (requestState == RequestState.FINISH) {
            dismissLoading();
            if (request.error.isSuccess()) {
                if (request.data != null) {
                    showToast("预约成功");
                    EventBus.getDefault().postSticky("update_appoint");
                    finish();
                }
            }
        }
        return false;
    }
}
