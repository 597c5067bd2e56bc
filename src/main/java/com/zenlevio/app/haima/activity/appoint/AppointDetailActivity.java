/*
 * Shows one appointment's details. onCreate reads the appointment id and message id from the
 * launching intent, finds the views, then queues a view_appoint request whose result arrives in
 * onResult. fillDetail copies fields from the response's appoint_info object into the text views
 * and into fields that later clicks reuse, so the map, dial, edit and rebook actions only work
 * after a successful load. The expired flag decides which actions are wired: an unexpired
 * appointment gets the cancel button and edit icon, and an expired one gets the rebook panel.
 * Cancelling goes through a confirmation dialog and then a separate request that posts a sticky
 * event and closes the screen on success.
 */
package com.zenlevio.app.haima.activity.appoint;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.activity.NoticeActivity;
import com.zenlevio.app.haima.location.MapActivity;

import io.rong.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequest2;
import unnamed.ApiError;
import unnamed.CancelAppointRequest;
import unnamed.CommonDialog;
import unnamed.RequestManager;
import unnamed.JsonUtil;
import unnamed.LoginChecker;
import unnamed.SpCache;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;

public class AppointDetailActivity extends BaseActivity implements
        View.OnClickListener, ResponseCallback<ApiRequest2> {

    private TextView titleTv;
    private TextView userNameTv, sexTv, ageTv, idCardTv, dateTv, setmealNameTv;
    private TextView centerNameTv, centerPhoneTv;
    private TextView noticeTv;
    private ImageButton editIb;
    /**
     * fillDetail sets this label pair to a countdown, to "今日体检" on the day itself, or to the days
     * overdue with a rebook prompt.
     */
    private TextView ovalUpDescTv, ovalDownDescTv;// 显示天数或者距离天数
    private Button cancelBt;
    /**
     * appointId comes from the intent and is sent with both the detail and cancel requests;
     * companyId is filled from the response and only forwarded to the revise screen.
     */
    private String appointId, companyId;// 预约单id
    /**
     * Passed through from the msg_id intent extra and sent unchanged with the detail request, so
     * it is null when the extra is absent.
     */
    private String msgId;
    public static final String APPOINT_ID_EXTRA = "appoint_id";
    private CommonDialog cancelDialog;
    /**
     * Data object of the last successful detail response; fillDetail reads appoint_info from it.
     */
    private JSONObject responseJson; // 返回参数
    private JSONObject appointInfo;
    // 0表示不过期 1表示过期
    private String expired;
    /**
     * Kept as strings and only parsed with Double.parseDouble when the center name is tapped.
     */
    private String centerLatitude;
    private String centerLongitude;
    private String centerName;
    private LinearLayout againAppointLl;
    private int status;
    private String examCenterId, companyName;
    private String productId, coverPic;
    private String setmealGender;
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_detail);
        // getStringExtra gives null if the launcher did not set this extra.
        appointId = getIntent().getStringExtra(APPOINT_ID_EXTRA);
        msgId = getIntent().getStringExtra("msg_id");
        initViews();
        // Must run after initViews, because the response handler writes into the views found
        // there.
        loadDetail();
    }

    private void initViews() {
        findViewById(R.id.back_ib).setOnClickListener(this);
        editIb = (ImageButton) findViewById(R.id.edit_ib);
        cancelBt = (Button) findViewById(R.id.cancel_bt);
        titleTv = (TextView) findViewById(R.id.title_tv);
        noticeTv = (TextView) findViewById(R.id.notice_tv);
        noticeTv.setOnClickListener(this);
        ovalUpDescTv = (TextView) findViewById(R.id.oval_up_desc_tv);
        ovalDownDescTv = (TextView) findViewById(R.id.oval_down_desc_tv);
        userNameTv = (TextView) findViewById(R.id.user_name_tv);
        sexTv = (TextView) findViewById(R.id.sex_tv);
        ageTv = (TextView) findViewById(R.id.age_tv);
        idCardTv = (TextView) findViewById(R.id.idcard_tv);
        dateTv = (TextView) findViewById(R.id.date_tv);
        centerNameTv = (TextView) findViewById(R.id.center_name_tv);
        centerPhoneTv = (TextView) findViewById(R.id.center_phone_tv);
        setmealNameTv = (TextView) findViewById(R.id.setmeal_name_tv);
        againAppointLl = (LinearLayout) findViewById(R.id.again_appoint_ll);
    }

    private void loadDetail() {
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("d", "api");
        params.put("c", "appoint");
        params.put("m", "view_appoint");
        // The auth code is read from SpCache, with an empty string as the default when none is
        // stored.
        params.put("authcode",
                SpCache.getString(getApplicationContext(), "authcode", ""));
        params.put("appoint_id", appointId);
        params.put("msg_id", msgId);
        ApiRequest2 requestParams = new ApiRequest2(params);
        RequestManager.getInstance().addToRequestQueue(
                new RequestTask(this, requestParams));
    }

    @Override
    public boolean onResult(RequestState state, ApiRequest2 results) {
        if (RequestState.FINISH == state) {
            dismissLoading();
            ApiError apiView = results.error;
            if (apiView.isSuccess()) {
                if (null != results.response) {
                    responseJson = results.data;
                    fillDetail();
                }
            }
        }
        // Returns false for every state.
        return false;
    }

    private void fillDetail() {
        try {
            // All reads go through JsonUtil. A JSONException from any of them skips the rest of
            // the method, so views after that point stay unfilled.
            appointInfo = JsonUtil.getJSONObject(responseJson, "appoint_info");
            String userName = JsonUtil.getString(appointInfo, "user_name");
            examCenterId = JsonUtil.getString(appointInfo, "exam_center_id");
            expired = JsonUtil.getString(appointInfo, "expired");
            companyId = JsonUtil.getString(appointInfo, "company_id");
            companyName = JsonUtil.getString(appointInfo, "company_name");
            String relation = JsonUtil.getString(appointInfo, "user_relation");
            String date = JsonUtil.getString(appointInfo,
                    "appointment_exam_time");
            String idCard = JsonUtil.getString(appointInfo, "id_card");
            String days = JsonUtil.getString(appointInfo, "days");
            centerName = JsonUtil.getString(appointInfo, "center_name");
            String centerPhone = JsonUtil.getString(appointInfo,
                    "center_phone");
            centerLatitude = JsonUtil.getString(appointInfo,
                    "center_latitude");
            centerLongitude = JsonUtil.getString(appointInfo,
                    "center_longitude");
            String setmealName = JsonUtil
                    .getString(appointInfo, "setmeal_name");
            String age = JsonUtil.getString(appointInfo, "age");
            String gender = JsonUtil.getString(appointInfo, "gender");
            productId = JsonUtil.getString(appointInfo, "product_id");
            setmealGender = JsonUtil.getString(appointInfo, "setmeal_gender");
            coverPic = JsonUtil.getString(appointInfo, "cover_pic");
            mobile = JsonUtil.getString(appointInfo, "mobile");

            // An empty relation is shown as "本人", giving the title "本人的预约".
            if (TextUtils.isEmpty(relation)) {
                relation = "本人";
            }
            titleTv.setText(relation + "的预约");
            userNameTv.setText(userName);
            // A gender of "1" shows "男"; any other value, including an empty one, shows "女".
            sexTv.setText(gender.equals("1") ? "男" : "女");
            ageTv.setText(age);
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            // appointment_exam_time is in seconds, and multiplying by 1000 gives Date its
            // milliseconds. For example, 1500000000 becomes 1500000000000 ms and is then formatted
            // as yyyy.MM.dd in the device's default time zone.
            dateTv.setText(format.format(new Date(Long.parseLong(date) * 1000)));
            centerNameTv.setText(centerName);
            // The center name and phone listeners are only registered here, so the coordinates and
            // number they use are already set when a tap arrives.
            centerNameTv.setOnClickListener(this);
            centerPhoneTv.setText(centerPhone);
            centerPhoneTv.setOnClickListener(this);
            idCardTv.setText(idCard);
            setmealNameTv.setText(setmealName);
            // For example, "0" takes this branch and "1" takes the expired one.
            if (expired.endsWith("0")) {
                // 还没有过期
                if (days.equals("0")) {
                    // 体检时间是今天
                    ovalUpDescTv.setVisibility(View.GONE);
                    ovalDownDescTv.setText("今日体检");
                } else {
                    ovalUpDescTv.setText("距体检");
                    ovalDownDescTv.setText(days + "天");
                }
                // Only this branch makes cancel and edit visible and wires their clicks.
                cancelBt.setVisibility(View.VISIBLE);
                cancelBt.setOnClickListener(this);
                editIb.setVisibility(View.VISIBLE);
                editIb.setOnClickListener(this);
            } else {
                // 已经过期
                ovalUpDescTv.setText("已过期" + days + "天");
                ovalDownDescTv.setText("重新预约");
                againAppointLl.setOnClickListener(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                finish();
                break;
            case R.id.cancel_bt:
                showCancelDialog();
                break;
            case R.id.edit_ib:
                // Revise type 1 edits the current appointment, while the rebook panel passes 2.
                startReviseActivity(1);
                break;
            case R.id.notice_tv:
                Intent intent = new Intent(this, NoticeActivity.class);
                intent.putExtra("notice_id", 1);
                startActivity(intent);
                break;
            case R.id.center_name_tv:
                // The coordinate strings come from the response and are parsed only at this point.
                MapActivity
                        .start(this, centerName, Double
                                        .parseDouble(centerLatitude),
                                Double.parseDouble(centerLongitude));
                break;
            case R.id.center_phone_tv:

                // Dials only when the displayed number is non-empty after trimming.
                if (!TextUtils.isEmpty(centerPhoneTv.getText().toString()
                        .trim())) {
                    LoginChecker.dialPhone(this, centerPhoneTv.getText().toString()
                            .trim());
                }
                break;
            case R.id.again_appoint_ll:
                // 重新预约
                startReviseActivity(2);
            default:
                break;

        }
    }

    /**
     * Forwards the loaded details to ReviseAppointActivity. Personal fields are read back from the
     * text views, so their displayed forms are sent, such as sex as "男"/"女" and the date as
     * yyyy.MM.dd. Ids, mobile and cover_pic come from the fields set in fillDetail.
     */
    private void startReviseActivity(int reviseType) {
        Intent intent = new Intent(this, ReviseAppointActivity.class);
        intent.putExtra("revisetype", reviseType);
        intent.putExtra("appoint_id", appointId);
        intent.putExtra("user_name", userNameTv.getText().toString());
        intent.putExtra("sex", sexTv.getText().toString());
        intent.putExtra("age", ageTv.getText().toString());
        intent.putExtra("id_card", idCardTv.getText().toString());
        intent.putExtra("phone", mobile);
        intent.putExtra("center_name", centerNameTv.getText().toString());
        intent.putExtra("setmeal_name", setmealNameTv.getText().toString());
        intent.putExtra("date", dateTv.getText().toString());
        intent.putExtra("cover_pic", coverPic);
        intent.putExtra("company_id", companyId);
        intent.putExtra("company_name", companyName);
        intent.putExtra("product_id", productId);
        intent.putExtra("exam_center_id", examCenterId);
        intent.putExtra("setmeal_gender", setmealGender);

        startActivity(intent);
    }

    // 显示取消预约的弹窗
    private void showCancelDialog() {
        // Any earlier dialog is dismissed and dropped first, so a repeated tap shows only one
        // confirmation.
        if (cancelDialog != null) {
            if (cancelDialog.isShowing()) {
                cancelDialog.dismiss();
            }
            cancelDialog = null;
        }
        cancelDialog = new CommonDialog(this, "您确定要取消此次预约",
                "取消后不能恢复");
        cancelDialog.setCancelText("我再想想");
        cancelDialog.setConfirmText("弃意已决");
        cancelDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int type) {
                // Only type 1 starts the cancellation; any other type does nothing here.
                if (1 == type) {
                    cancelAppoint();
                }
            }
        });
        cancelDialog.show();

    }

    // 取消此次预约请求
    private void cancelAppoint() {
        showLoading();
        CancelAppointRequest request = new CancelAppointRequest(
                new ResponseCallback<ApiRequest2>() {
                    @Override
                    public boolean onResult(RequestState state,
                                            ApiRequest2 results) {
                        if (RequestState.FINISH == state) {
                            dismissLoading();
                            ApiError apiView = results.error;
                            // The event is posted as sticky, so a subscriber that registers later
                            // still receives "update_appoint".
                            if (apiView.isSuccess() && null != results.response) {
                                // 通知我的界面刷新
                                EventBus.getDefault().postSticky(
                                        "update_appoint");
                                showToast("成功取消预约");

                                // The screen closes only on success. On any other outcome the
                                // loading indicator is dismissed and the details stay on screen.
                                finish();
                            }
                        }
                        return false;
                    }
                },
                SpCache.getString(getApplicationContext(), "authcode", ""),
                appointId);
        RequestManager.getInstance().addToRequestQueue(request);
    }

}
