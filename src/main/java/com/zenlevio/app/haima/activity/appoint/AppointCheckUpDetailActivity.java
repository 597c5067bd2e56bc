/*
 * Shows one finished check-up appointment: who was examined, the center, the appointment date and
 * a list of report statuses. onCreate binds the views and sends one request with the appointment
 * id taken from the Intent. The activity is its own ResponseCallback. When the request finishes
 * successfully, onResult parses the "finished_info" object into a bean and fills the views through
 * bindDetail.
 */
package com.zenlevio.app.haima.activity.appoint;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.bean.AppointCheckUpDetailBean;
import com.zenlevio.app.haima.widget.ChilderListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

import unnamed.ApiError;
import unnamed.ApiRequest2;
import unnamed.GsonUtil;
import unnamed.ReportStatusAdapter;
import unnamed.RequestManager;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;
import unnamed.SpCache;

/**
 * 体检报告查看界面
 *
 */
public class AppointCheckUpDetailActivity extends BaseActivity implements View.OnClickListener, ResponseCallback<ApiRequest2> {
	private static final String TAG = AppointCheckUpDetailActivity.class.getSimpleName();
	
	/**
	 * Intent extra key for the appointment id. If the extra is missing, the id is null and is sent
	 * as null.
	 */
	public static final String APPOINT_ID_KEY="appointid";
	private TextView userNameView;//姓名
	private TextView addressView;//体检中心
	private TextView appointmentDateView;//体检时间
	private ChilderListView reportListView;//报告列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkup_detail);
		
		// Views must be bound before the request, because bindDetail writes into them when the
		// response arrives.
		initViews();
		
		String appointid = getIntent().getStringExtra(APPOINT_ID_KEY);
		loadDetail(appointid);
	}
	
	public void initViews(){
		findViewById(R.id.back_ib).setOnClickListener(this);
		userNameView = (TextView) findViewById(R.id.user_name_tv);
		addressView = (TextView) findViewById(R.id.address_tv);
		appointmentDateView = (TextView) findViewById(R.id.date_tv);
		reportListView = (ChilderListView) findViewById(R.id.mlistView);
	}
	
	private void loadDetail(String appointId) {
		showLoading("加载中...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "appoint");
		params.put("d", "api");
		params.put("m", "view_finished_appoint");
		params.put("appoint_id", appointId);
		// The stored authcode is sent, or an empty string when none is saved.
		params.put("authcode", SpCache.getString(this, "authcode", ""));
		ApiRequest2 request = new ApiRequest2(params);
		// This activity is passed as the callback, so the result comes back through onResult.
		RequestManager.getInstance().addToRequestQueue(new RequestTask(this,request));
	}
	
	@Override
	public boolean onResult(RequestState requestState, ApiRequest2 request) {
		// Only the FINISH state is handled. The loading dialog is dismissed there, whether the
		// request succeeded or not.
		if(requestState == RequestState.FINISH){
			dismissLoading();
			if(request.error.isSuccess()){
				if(request.response!=null){
					try {
						String json = request.data.getString("finished_info").toString();
						AppointCheckUpDetailBean bean = (AppointCheckUpDetailBean) GsonUtil.fromJson2(json, AppointCheckUpDetailBean.class);
						bindDetail(bean);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}
	
	//展示预约详情
	private void bindDetail(AppointCheckUpDetailBean bean){
		// Displays as relation(name), for example "self(Wang)".
		userNameView.setText(bean.user_relation+"("+bean.user_name+")");
		addressView.setText(bean.center_name);
		reportListView.setAdapter(new ReportStatusAdapter(this, bean.report_status));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// appointment_exam_time is a string of seconds, so it is multiplied by 1000 to get
		// milliseconds. A non-numeric value throws NumberFormatException. The date uses the
		// device's default time zone.
		String appointtime = format.format(new Date(Long.parseLong(bean.appointment_exam_time)*1000)).toString();
		appointmentDateView.setText(appointtime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		default:
			break;
		}
	}
}
