/*
 * Shows one registration request, fetched by the referral id passed in the intent, and lets the
 * user cancel it. onCreate binds the views and then sends the detail request with this activity as
 * the callback. onResult parses the response's data object into appointDetail, and bindDetail
 * fills the views from it. The cancel button opens a confirm dialog. Confirming sends a
 * CancelReferralRequest; on success it posts the string "update_guhao_appoint" on EventBus and
 * closes the screen.
 */
package com.zenlevio.app.haima.activity.guahao;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.bean.GuahaoAppointDetailBean;

import io.rong.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

import unnamed.ApiRequest2;
import unnamed.ApiError;
import unnamed.ApiRequests;
import unnamed.CancelReferralRequest;
import unnamed.CommonDialog;
import unnamed.GsonUtil;
import unnamed.RequestManager;
import unnamed.RequestState;
import unnamed.ResponseCallback;
import unnamed.SpCache;

public class AccurateAppointDetailActivity extends BaseActivity implements android.view.View.OnClickListener, ResponseCallback<ApiRequest2> {
	/**
	 * Intent extra key that launchers must use to pass the referral id read in onCreate.
	 */
	public static String EXTRA_REFERRAL_ID = "j_referral_id";
	private String referralId;
	@BindView(R.id.back_ib)
	public ImageButton backIb;

	@BindView(R.id.title)
	public TextView title;

	@BindView(R.id.order_status_tv)
	public TextView orderStatusTv;
	@BindView(R.id.cancel_bt)
	public Button cancelBt;
	@BindView(R.id.desc_tv)
	public TextView descTv;
	@BindView(R.id.name_tv)
	public TextView nameTv;
	@BindView(R.id.appoint_date_tv)
	public TextView appointDateTv;
	@BindView(R.id.hospital_tv)
	public TextView hospitalTv;
	@BindView(R.id.alternative_hospital_tv)
	public TextView alternativeHospitalTv;
	@BindView(R.id.department_tv)
	public TextView departmentTv;
	@BindView(R.id.submit_date_tv)
	public TextView submitDateTv;
	private GuahaoAppointDetailBean appointDetail;
	/**
	 * Holds the cancel-confirmation dialog, replaced each time it is shown.
	 */
	private CommonDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accurate_appoint_detail);

		referralId = getIntent().getStringExtra(EXTRA_REFERRAL_ID);

		// Initialize ButterKnife
		ButterKnife.bind(this);

		initViews();
		loadAppointDetail();
	}

	private void initViews() {
		title.setText("挂号详情");
		backIb.setOnClickListener(this);
		cancelBt.setOnClickListener(this);
	}

	/**
	 * The cached authcode and the referral id go to getReferralDetail; the result arrives in
	 * onResult.
	 */
	private void loadAppointDetail() {
		showLoading();
		ApiRequests.getReferralDetail(this, SpCache.getString(this, "authcode",
				""), referralId);
	}
	
	private void bindDetail() {
		//1=预约中, 2=预约成功, 3=预约失败, 4=取消预约中, 5=取消预约成功, 6=取消预约失败
		String orderTitle = "";
		// Any status outside 1 to 6 leaves the status text empty and hides the cancel button.
		if(appointDetail.status.equals("1")){
			orderTitle = "预约中";
		}else if(appointDetail.status.equals("2")){
			orderTitle = "预约成功";
		}else if(appointDetail.status.equals("3")){
			orderTitle = "预约失败";
		}else if(appointDetail.status.equals("4")){
			orderTitle = "取消预约中";
		}else if(appointDetail.status.equals("5")){
			orderTitle = "取消预约成功";
		}else if(appointDetail.status.equals("6")){
			orderTitle = "取消预约失败";
		}
		orderStatusTv.setText(orderTitle);
		
		//只有预约中和预约成功才显示取消按钮
		if(appointDetail.status.equals("1") || appointDetail.status.equals("2"))
			cancelBt.setVisibility(View.VISIBLE);
		else cancelBt.setVisibility(View.GONE);
		
		descTv.setText(appointDetail.desc);
		nameTv.setText(appointDetail.patient_name);
		// Shows the confirmed appointment date when present, otherwise the requested one.
		if(TextUtils.isEmpty(appointDetail.check_appoint_date)){
			appointDateTv.setText(appointDetail.appoint_date);
		}else{
			appointDateTv.setText(appointDetail.check_appoint_date);
		}
		hospitalTv.setText(appointDetail.hospital_name);
		alternativeHospitalTv.setText(appointDetail.alternative_hospital_name);
		departmentTv.setText(appointDetail.dept_name);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// add_time is numeric seconds, multiplied by 1000 for Date, then formatted in the device's
		// time zone.
		submitDateTv.setText(sdf.format(new Date(Long.parseLong(appointDetail.add_time) * 1000L)));
	}

	@Override
	public boolean onResult(RequestState status, ApiRequest2 request) {
		if (status == RequestState.FINISH) {
			dismissLoading();
			ApiError error = request.error;
			if (error.isSuccess()) {
				// A response without a "data" object throws JSONException, which is only logged,
				// so the views stay unfilled.
				try {
					String json = request.response.getJSONObject("data")
							.toString();
					appointDetail = (GuahaoAppointDetailBean) GsonUtil.fromJson2(json,
							GuahaoAppointDetailBean.class);
					bindDetail();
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
		case R.id.cancel_bt:
			showCancelConfirm();
			break;
		}
	}

	private void showCancelConfirm() {
		// Dismisses any earlier confirm dialog before creating a new one, so taps never stack
		// dialogs.
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
		loadingDialog = new CommonDialog(this, "", "确定要取消本预约挂号");
		loadingDialog.setContentGravity(Gravity.LEFT);
		loadingDialog
				.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
					@Override
					public void onButtonClick(int which) {
						// Only button 1 cancels; any other button just closes the dialog.
						if (1 == which) {
							cancelAppoint();
						}
					}
				});
		loadingDialog.show();
	}

	private void cancelAppoint() {
		showLoading();
		// 调用取消预约接口
		RequestManager.getInstance().addToRequestQueue(
				new CancelReferralRequest(new ResponseCallback<ApiRequest2>() {
					@Override
					public boolean onResult(RequestState status,
							ApiRequest2 request) {
						if (status == RequestState.FINISH) {
							dismissLoading();
							ApiError error = request.error;
							if (error.isSuccess()) {
								showToast("取消预约成功");
								// Lets registered EventBus subscribers refresh their appointment
								// data before this screen finishes.
								EventBus.getDefault().post("update_guhao_appoint");
								finish();
							}
						}
						return false;
					}
				}, SpCache.getString(this, "authcode", ""), referralId));
	}

}
