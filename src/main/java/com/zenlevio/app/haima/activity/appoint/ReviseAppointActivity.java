/*
 * Shows an existing booking's examinee, center, package and date from the launch extras, and lets
 * the user pick a different person or a new date and center before resubmitting. Person picks go
 * through SelectPersonActivity with request code 0, and date and center picks go through
 * AppointSelectActivity with request code 1. Both report back with result code 9999, and
 * onActivityResult then overwrites the shown text and the fields selfFlag, familyUid, date and
 * examCenterId that submitRevise sends. Confirming a dialog queues an UpdateAppointRequest. On
 * success, onResult posts a sticky "update_appoint" event and opens AppointActivity.
 */
package com.zenlevio.app.haima.activity.appoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.activity.SelectPersonActivity;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import io.rong.eventbus.EventBus;

import unnamed.ApiError;
import unnamed.RequestManager;
import unnamed.ApiRequest2;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.UpdateAppointRequest;
import unnamed.DateUtils;
import unnamed.SpCache;
import unnamed.CommonDialog;

/**
 * 修改/重新预约
 */
public class ReviseAppointActivity extends BaseActivity implements View.OnClickListener, ResponseCallback<ApiRequest2> {
    /**
     * Intent extra key for the revise type; callers put MODIFY_TYPE or RESCHEDULE_TYPE under it.
     */
    public static final String REVISE_TYPE_KEY = "revisetype";
    public static final int MODIFY_TYPE = 1;// 修改预约
    public static final int RESCHEDULE_TYPE = 2;// 重新预约
    private TextView titleTv;
    private Button confirmBt;
    private TextView userNameTv;
    private TextView sexTv;
    private TextView ageTv;
    private TextView idCardTv;
    private TextView centerNameTv;
    private TextView setmealNameTv;
    private TextView phoneTv;
    private TextView dateTv;// 预约时间
    private RelativeLayout userRl;// 选择体检人
    private String userName;
    private String sex;
    private String age;
    private String idCard;
    private String phone;
    private String centerName;
    private String setmealName;
    private String coverPic;
    /**
     * Holds the dotted display form from the extras or from a date pick; submitRevise rewrites it
     * to the dashed form before sending.
     */
    private String date;
    private String appointId;// 预约id
    /**
     * Set to "1" when the user picks themselves and "0" for a family member; it stays null until a
     * person is picked in onActivityResult.
     */
    private String selfFlag;// 是否自己
    /**
     * Empty for self, or the picked family member's uid; null until a person is picked.
     */
    private String familyUid;// 家人id
    private RelativeLayout dateCenterRl;// 选择时间和中心
    private int reviseType;
    private String companyId;
    private String companyName;
    private String productId;// 商品id
    private String examCenterId;// 中心id
    private String setmealGender;
    private CommonDialog confirmDialog;
    private ImageView arrowIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_appoint);
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        // Defaults to 0 when the extra is missing, and only MODIFY_TYPE is compared later, so 0
        // behaves like a reschedule.
        reviseType = getIntent().getIntExtra(REVISE_TYPE_KEY, 0);
        appointId = getIntent().getStringExtra("appoint_id");
        userName = getIntent().getStringExtra("user_name");
        sex = getIntent().getStringExtra("sex");
        age = getIntent().getStringExtra("age");
        idCard = getIntent().getStringExtra("id_card");
        phone = getIntent().getStringExtra("phone");
        centerName = getIntent().getStringExtra("center_name");
        setmealName = getIntent().getStringExtra("setmeal_name");
        coverPic = getIntent().getStringExtra("cover_pic");
        date = getIntent().getStringExtra("date");
        companyId = getIntent().getStringExtra("company_id");
        companyName = getIntent().getStringExtra("company_name");
        productId = getIntent().getStringExtra("product_id");
        examCenterId = getIntent().getStringExtra("exam_center_id");
        setmealGender = getIntent().getStringExtra("setmeal_gender");
    }

    private void initViews() {
        findViewById(R.id.back_ib).setOnClickListener(this);
        confirmBt = (Button) findViewById(R.id.confirm_bt);
        confirmBt.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_tv);
        // Any value other than MODIFY_TYPE, including the default 0, gets the reschedule title.
        titleTv.setText(reviseType == MODIFY_TYPE ? "修改预约" : "重新预约");
        userNameTv = (TextView) findViewById(R.id.user_name_tv);
        userNameTv.setText(userName);
        sexTv = (TextView) findViewById(R.id.sex_tv);
        sexTv.setText(sex);
        ageTv = (TextView) findViewById(R.id.age_tv);
        ageTv.setText(age);
        idCardTv = (TextView) findViewById(R.id.idcard_tv);
        idCardTv.setText(idCard);
        dateTv = (TextView) findViewById(R.id.date_tv);
        dateTv.setText(date);
        centerNameTv = (TextView) findViewById(R.id.center_name_tv);
        centerNameTv.setText(centerName);
        setmealNameTv = (TextView) findViewById(R.id.setmeal_name_tv);
        setmealNameTv.setText(setmealName);
        phoneTv = (TextView) findViewById(R.id.phone_tv);
        phoneTv.setText(phone);
        NetworkImageView niv = (NetworkImageView) findViewById(R.id.niv);
        // Loads the cover through the image loader shared by RequestManager.
        niv.setImageUrl(coverPic, RequestManager.getInstance().getImageLoader());
        userRl = (RelativeLayout) findViewById(R.id.user_rl);
        dateCenterRl = (RelativeLayout) findViewById(R.id.date_center_rl);
        dateCenterRl.setOnClickListener(this);
        arrowIv = (ImageView) findViewById(R.id.jiantou_iv);
        RelativeLayout companyRl = (RelativeLayout) findViewById(R.id.company_rl);
        TextView companyNameTv = (TextView) findViewById(R.id.company_name_tv);
        View companyView = findViewById(R.id.company_view);
        // A company id of "0" marks a personal booking, so the person row becomes clickable and
        // shows its arrow. Otherwise the person row gets no listener, the arrow is hidden, and the
        // company row and divider appear with the company name.
        if (companyId.equals("0")) {
            userRl.setOnClickListener(this);
            arrowIv.setVisibility(View.VISIBLE);
        } else {
            companyRl.setVisibility(View.VISIBLE);
            companyView.setVisibility(View.VISIBLE);
            companyNameTv.setText(companyName);
            arrowIv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_ib:
                finish();
                break;
            case R.id.confirm_bt:
                showConfirmDialog();
                break;
            case R.id.user_rl:
                intent = new Intent(this, SelectPersonActivity.class);
                // The result comes back with request code 0; the package gender is passed to the
                // person picker.
                intent.putExtra("appoint_type", 2);
                intent.putExtra("gender", setmealGender);
                startActivityForResult(intent, 0);
                break;
            case R.id.date_center_rl:
                intent = new Intent(this, AppointSelectActivity.class);
                intent.putExtra("from_type", 2);
                intent.putExtra("appoint_type", 2);
                intent.putExtra("productid", productId);
                intent.putExtra("exam_center_id", examCenterId);
                // The result comes back with request code 1 and replaces the date, the center name
                // and examCenterId.
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses and drops any earlier dialog before building a new one, so only one confirm dialog
     * is on screen. Only button type 1 goes on to submit.
     */
    private void showConfirmDialog() {
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
        confirmDialog = new CommonDialog(this, "确定修改预约", "修改后原预约将取消?");
        confirmDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {

            @Override
            public void onButtonClick(int buttonType) {
                if (1 == buttonType) {
                    submitRevise();
                }
            }
        });
        confirmDialog.show();
    }

    private void submitRevise() {
        showLoading();
        // Reassigns the field itself, so after this call date holds the dashed form that the
        // request receives.
        date = DateUtils.toDashDate(date);
        UpdateAppointRequest updateAppointRequest =
                new UpdateAppointRequest(this, SpCache.getString(this, "authcode", ""), appointId,
                        examCenterId, selfFlag, familyUid, date);
        RequestManager.getInstance().addToRequestQueue(updateAppointRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9999 is the result code both pickers report on success; any other code, or a missing
        // data intent, leaves the screen unchanged.
        if (requestCode == 0 && resultCode == 9999) {
            if (data != null) {
                // A person change reveals the confirm button only in modify mode, while a date
                // change at request code 1 reveals it in either mode.
                if (reviseType == MODIFY_TYPE) {
                    confirmBt.setVisibility(View.VISIBLE);
                }
                // "1" means the user picked themselves, so the details come from the cached
                // profile. A cached gender of "1" is shown as 男, and anything else as 女.
                if (data.getStringExtra("myself").equals("1")) {
                    String gender = SpCache.getString(this, "gender", "");
                    sexTv.setText(gender.equals("1") ? "男" : "女");
                    idCardTv.setText(SpCache.getString(this, "id_card", ""));
                    ageTv.setText(SpCache.getString(this, "age", ""));
                    phoneTv.setText(SpCache.getString(this, "mobile", ""));
                    userNameTv.setText(SpCache.getString(this, "real_name", ""));
                    selfFlag = "1";
                    familyUid = "";
                } else {
                    selfFlag = "0";
                    familyUid = data.getStringExtra("family_uid");
                    sexTv.setText(data.getStringExtra("sex"));
                    idCardTv.setText(data.getStringExtra("id_card"));
                    ageTv.setText(data.getStringExtra("age"));
                    phoneTv.setText(data.getStringExtra("mobile"));
                    userNameTv.setText(data.getStringExtra("family_user_name"));
                }
            }
        } else if (requestCode == 1 && resultCode == 9999) {
            if (data != null) {
                confirmBt.setVisibility(View.VISIBLE);
                date = data.getStringExtra("date");
                // Stored in dotted form for display; submitRevise converts it back to dashes.
                date = DateUtils.toDotDate(date);
                dateTv.setText(date);
                centerNameTv.setText(data.getStringExtra("center_name"));
                examCenterId = data.getStringExtra("exam_center_id");
            }
        }
    }

    @Override
    public boolean onResult(RequestState requestState, ApiRequest2 request) {
        // Only the FINISH state is handled. Success also needs non-null data; otherwise the
        // loading indicator is just dismissed.
        if (RequestState.FINISH == requestState) {
            dismissLoading();
            if (request.error.isSuccess()) {
                if (request.data != null) {
                    showToast("修改预约成功");
                    EventBus.getDefault().postSticky("update_appoint");
                    Intent intent = new Intent(this, AppointActivity.class);
                    startActivity(intent);
                }
            }
        }
        // Always returns false.
        return false;
    }

}
