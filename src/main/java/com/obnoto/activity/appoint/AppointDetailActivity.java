/*
 * Shows one appointment, fetched from the view_appoint API by the "appoint_id" and "msg_id"
 * extras, and offers actions on it. onCreate finds the views and sends the request; onResponse
 * stores the reply in responseData and calls bindDetail, which fills the views and the fields that
 * the click handlers later read. The center name, center phone, edit, cancel and rebook views get
 * their click listeners only inside bindDetail, so those actions cannot run before the data has
 * arrived. Cancelling goes through a confirm dialog whose CancelConfirmListener reaches the
 * private cancelAppoint through invokeCancel. Editing and rebooking both open
 * ReviseAppointActivity and differ only in the "revisetype" extra.
 */
package com.obnoto.activity.appoint;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.obnoto.activity.BaseActivity;
import com.obnoto.activity.NoticeActivity;
import com.obnoto.location.MapActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CancelConfirmListener;
import unnamed.CancelAppointCallback;
import unnamed.ApiResponse;
import unnamed.RequestManager;
import unnamed.ResponseListener;
import unnamed.ResultState;
import unnamed.CancelAppointRequest;
import unnamed.RequestTask;
import unnamed.RequestParams;
import unnamed.JsonUtil;
import unnamed.PrefsUtil;
import unnamed.CallConfirmDialog;

/**
 * 我的预约详情
 * 
 */
public class AppointDetailActivity extends BaseActivity implements
		View.OnClickListener, ResponseListener<RequestParams> {

	private TextView titleView, noticeView, ovalUpDescView, ovalDownDescView,
			userNameView, sexView, ageView, idCardView, dateView,
			centerNameView, centerPhoneView, setmealNameView;
	private Button cancelButton;
	private ImageButton editButton;
	private LinearLayout againAppointLayout;
	private CallConfirmDialog confirmDialog;
	private String appointId;
	private String examCenterId;
	/**
	 * The "expired" value from appoint_info. bindDetail treats a value ending in "0" as a pending
	 * appointment and any other value as expired.
	 */
	private String expired;
	/**
	 * The data object of the last successful view_appoint reply; bindDetail reads "appoint_info"
	 * from it.
	 */
	private JSONObject responseData;
	private JSONObject appointInfo;

	/**
	 * Coordinates are kept as strings and are parsed to double only when the center name is
	 * clicked.
	 */
	private String centerLatitude;
	private String centerLongitude;
	private String centerName;

	private String companyId;
	private String companyName;
	private String setmealGender;
	private String productId;
	private String coverPic;
	private String mobile;
	private String msgId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint_detail);
		appointId = getIntent().getStringExtra("appoint_id");
		msgId = getIntent().getStringExtra("msg_id");
		initViews();
		loadDetail();
	}

	private void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(this);
		editButton = (ImageButton) findViewById(R.id.edit_ib);
		cancelButton = (Button) findViewById(R.id.cancel_bt);
		titleView = (TextView) findViewById(R.id.title_tv);
		noticeView = (TextView) findViewById(R.id.notice_tv);
		noticeView.setOnClickListener(this);
		ovalUpDescView = (TextView) findViewById(R.id.oval_up_desc_tv);
		ovalDownDescView = (TextView) findViewById(R.id.oval_down_desc_tv);
		userNameView = (TextView) findViewById(R.id.user_name_tv);
		sexView = (TextView) findViewById(R.id.sex_tv);
		ageView = (TextView) findViewById(R.id.age_tv);
		idCardView = (TextView) findViewById(R.id.idcard_tv);
		dateView = (TextView) findViewById(R.id.date_tv);
		centerNameView = (TextView) findViewById(R.id.center_name_tv);
		centerPhoneView = (TextView) findViewById(R.id.center_phone_tv);
		setmealNameView = (TextView) findViewById(R.id.setmeal_name_tv);
		againAppointLayout = (LinearLayout) findViewById(R.id.again_appoint_ll);
	}

	/**
	 * The d/c/m entries select the view_appoint endpoint. The stored authcode defaults to an empty
	 * string. Because this activity is passed as the listener, the reply arrives in onResponse.
	 * msgId goes into the map as is, so it is null when the extra was absent.
	 */
	private void loadDetail() {
		showProgress();
		Map<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "appoint");
		params.put("m", "view_appoint");
		params.put("authcode",
				PrefsUtil.getString(getApplicationContext(), "authcode", ""));
		params.put("appoint_id", appointId);
		params.put("msg_id", msgId);
		RequestParams requestParams = new RequestParams(params);
		RequestTask requestTask = new RequestTask(this, requestParams);
		RequestManager.getInstance().execute(requestTask);
	}

	private void bindDetail() {
		try {
			// Every value is read before any view is updated. A JSONException raised anywhere in
			// the block skips all later steps, so no listener gets attached.
			appointInfo = JsonUtil.getJSONObject(responseData, "appoint_info");
			String userName = JsonUtil.getString(appointInfo, "user_name");
			examCenterId = JsonUtil.getString(appointInfo, "exam_center_id");
			expired = JsonUtil.getString(appointInfo, "expired");
			companyId = JsonUtil.getString(appointInfo, "company_id");
			companyName = JsonUtil.getString(appointInfo, "company_name");
			String userRelation = JsonUtil
					.getString(appointInfo, "user_relation");
			String appointmentExamTime = JsonUtil.getString(appointInfo,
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

			titleView.setText(userRelation + "的预约");

			userNameView.setText(userName);
			// Any gender value other than "1", including an empty one, shows the female label.
			sexView.setText(gender.equals("1") ? "男" : "女");
			ageView.setText(age);
			// appointment_exam_time holds seconds since the epoch and Date expects milliseconds,
			// so 1500000000 becomes 1500000000000. The result is formatted as yyyy.MM.dd in the
			// device's default time zone.
			dateView.setText(new SimpleDateFormat("yyyy.MM.dd")
					.format(new Date(Long.parseLong(appointmentExamTime) * 1000)));
			centerNameView.setText(centerName);
			centerNameView.setOnClickListener(this);
			centerPhoneView.setText(centerPhone);
			centerPhoneView.setOnClickListener(this);
			idCardView.setText(idCard);
			setmealNameView.setText(setmealName);
			// For example, expired "0" with days "0" hides the upper text and shows the today
			// label. With days "3" it shows the countdown label over "3天". Any expired value not
			// ending in "0" shows the expired-days text and the rebook prompt.
			if (expired.endsWith("0")) {
				if (days.equals("0")) {
					ovalUpDescView.setVisibility(View.GONE);
					ovalDownDescView.setText("今日体检");
				} else {
					ovalUpDescView.setText("距体检");
					ovalDownDescView.setText(days + "天");
				}
				// Cancel and edit are made visible and clickable only for a pending appointment;
				// the expired branch wires the rebook layout instead.
				cancelButton.setVisibility(View.VISIBLE);
				cancelButton.setOnClickListener(this);
				editButton.setVisibility(View.VISIBLE);
				editButton.setOnClickListener(this);
			} else {
				ovalUpDescView.setText("已过期" + days + "天");
				ovalDownDescView.setText("重新预约");
				againAppointLayout.setOnClickListener(this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * tag 1 comes from the edit button and 2 from the rebook layout. Several extras are copied
	 * from the displayed text, so the receiver gets formatted values such as the yyyy.MM.dd date
	 * and the gender label rather than the raw API fields.
	 */
	private void openRevise(int tag) {
		Intent intent = new Intent(this, ReviseAppointActivity.class);
		// 修改
		intent.putExtra("revisetype", tag);
		intent.putExtra("appoint_id", appointId);
		intent.putExtra("user_name", userNameView.getText().toString());
		intent.putExtra("sex", sexView.getText().toString());
		intent.putExtra("age", ageView.getText().toString());
		intent.putExtra("id_card", idCardView.getText().toString());
		intent.putExtra("phone", mobile);
		intent.putExtra("center_name", centerNameView.getText().toString());
		intent.putExtra("setmeal_name", setmealNameView.getText().toString());
		intent.putExtra("date", dateView.getText().toString());
		intent.putExtra("cover_pic", coverPic);
		intent.putExtra("company_id", companyId);
		intent.putExtra("company_name", companyName);
		intent.putExtra("product_id", productId);
		intent.putExtra("exam_center_id", examCenterId);
		intent.putExtra("setmeal_gender", setmealGender);
		startActivity(intent);
	}

	/**
	 * Any earlier dialog is dismissed and dropped before a new one is built, so at most one is
	 * showing.
	 */
	private void showCancelDialog() {
		if (confirmDialog != null) {
			if (confirmDialog.isShowing()) {
				confirmDialog.dismiss();
			}
			confirmDialog = null;
		}
		confirmDialog = new CallConfirmDialog(this, "您确定要取消此次预约",
				"取消后不能恢复");
		confirmDialog.setCancelText("我再想想");
		confirmDialog.setConfirmText("弃意已决");
		confirmDialog.setConfirmListener(new CancelConfirmListener(this)
		);
		confirmDialog.show();
	}

	/**
	 * The reply goes to CancelAppointCallback, not to onResponse. The progress indicator shown
	 * here is not hidden in this class.
	 */
	private void cancelAppoint() {
		showProgress();
		RequestManager.getInstance().execute(

				new CancelAppointRequest(new CancelAppointCallback(this),
						PrefsUtil
								.getString(getApplicationContext(), "authcode",
										""),
						appointId));
	}

	@Override
	public boolean onResponse(ResultState tag, RequestParams responseData) {
		// Only the FINISH state is handled; loading is hidden whether or not the call succeeded,
		// and false is returned in every case.
		if (ResultState.FINISH == tag) {
			hideLoading();
			boolean success = ((ApiResponse) responseData.response).isSuccess();
			// A failed reply or one without data leaves the views as laid out and attaches no
			// action listeners.
			if (success && responseData.data != null) {
				this.responseData = responseData.data;
				bindDetail();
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
		case R.id.edit_ib:
			openRevise(1);
			break;
		case R.id.notice_tv:
			Intent noticeIntent = new Intent(this, NoticeActivity.class);
			noticeIntent.putExtra("notice_id", 1);
			startActivity(noticeIntent);
			break;
		case R.id.center_name_tv:
			// Reachable only after bindDetail has attached this listener, which is also when the
			// coordinates are set.
			MapActivity.launch(this, centerName,
					Double.parseDouble(centerLatitude),
					Double.parseDouble(centerLongitude));
			break;
		// Dials only when the trimmed phone text is non-empty. ACTION_DIAL opens the dialer with
		// the number filled in but does not place the call.
		case R.id.center_phone_tv:
			if (!TextUtils.isEmpty(centerPhoneView.getText().toString()
					.trim())) {
				startActivity(new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:" + centerPhoneView.getText().toString()
								.trim())));
			}
			break;
		case R.id.again_appoint_ll:
			openRevise(2);
			break;
		case R.id.cancel_bt:
			showCancelDialog();
			break;
		}
	}

	/**
	 * Static entry that lets code outside this class trigger the private cancelAppoint on a given
	 * instance.
	 */
	public static void invokeCancel(AppointDetailActivity activity) {
		activity.cancelAppoint();
	}
}
