/*
 * Shows the personal settings list and a logout button. Tapping rows 1, 2 or 3 opens the
 * change-password, about and suggestion screens, and any other row does nothing. Logout sends the
 * login_out request with the stored auth code. On success it clears the local login data and
 * closes the screen; on failure it only hides the progress. getPersonalSettings returns the array
 * loaded in initViews, so it is null before onCreate.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.app.R;

import java.util.HashMap;

import unnamed.ApiResponse;
import unnamed.LoginChecker;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;
import unnamed.ResultState;
import unnamed.PrefsUtil;
import unnamed.SettingAdapter;

public class SettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseListener<RequestParams>{
	private ListView settingListView;
	private BaseAdapter settingAdapter = new SettingAdapter(this);
	private String[] personalSettings;
	
	public class SettingViewHolder{
		public TextView titleText;
		public TextView valueText;
	}
	
	private void initViews(){
		personalSettings = getResources().getStringArray(R.array.personal_setting);
		
		Button loginOutBtn = (Button)findViewById(R.id.login_out_bt);
		findViewById(R.id.back_ib).setOnClickListener(this);
		loginOutBtn.setOnClickListener(this);
		
		settingListView = (ListView)findViewById(R.id.setting_lv);
		settingListView.setAdapter(settingAdapter);
		settingListView.setOnItemClickListener(this);
	}
	
	public static String[] getPersonalSettings(SettingActivity obj) {
		return obj.personalSettings;
	}
	
	
	private void requestLoginOut(){
		showProgress();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "user");
		params.put("m", "login_out");
		// The auth code defaults to "" when none is stored, and the request is still sent.
		params.put("authcode", PrefsUtil.getString(getApplicationContext(), "authcode", ""));
		
		RequestTask requestTask = new RequestTask(this, new RequestParams(params));
		RequestManager.getInstance().addTask(requestTask);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.login_out_bt:
			requestLoginOut();
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 1:
			startActivity(new Intent(this,ChangePasswordActivity.class));
			break;
		case 2:
			startActivity(new Intent(this,AboutActivity.class));
			break;
		case 3:
			startActivity(new Intent(this,SuggestActivity.class));
			break;
		}
	}

	/**
	 * 注销回调
	 */
	@Override
	public boolean onResponse(ResultState resultState, RequestParams requestParams) {
		if (resultState == ResultState.FINISH) {
			// Hides the progress that requestLoginOut showed.
			hideLoading();
			ApiResponse apiResponse = (ApiResponse) requestParams.response;
			if (apiResponse.isSuccess()) {
				//清除用户数据
				LoginChecker.clearLoginInfo(getApplicationContext());
				finish();
			}
		}
		return false;
	}
}
