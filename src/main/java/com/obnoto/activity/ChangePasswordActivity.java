/*
 * Lets a logged-in user change their password. The three fields are checked in a fixed order, and
 * the first failing check shows a message, may clear fields and moves focus. When all checks pass,
 * a change_password request carrying the stored authcode is queued. The activity is its own
 * response listener: on a successful finished response it clears the saved user info, opens the
 * login screen, and finishes itself and the settings screen, so the user has to log in again with
 * the new password.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.app.R;
import com.obnoto.net.App;

import java.util.HashMap;

import unnamed.ApiResponse;
import unnamed.LoginChecker;
import unnamed.PrefsUtil;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;
import unnamed.ResultState;

/**
 * 修改密码页面
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, ResponseListener<RequestParams> {

	private EditText oldPasswordEt;
	private EditText newPasswordEt;
	private EditText confirmPasswordEt;

	String[] placeholders = new String[] { "" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(this);
		findViewById(R.id.confirm_bt).setOnClickListener(this);

		oldPasswordEt = (EditText) findViewById(R.id.old_password);
		newPasswordEt = (EditText) findViewById(R.id.new_password1);
		confirmPasswordEt = (EditText) findViewById(R.id.new_password2);

		TextView phone = (TextView) findViewById(R.id.phone_tv);
		// Shows the saved mobile number, or only the label when none is stored.
		phone.setText("现手机号:" + PrefsUtil.getString(this,"mobile", ""));

	}
	
    public void submit() {
		String oldPassword = oldPasswordEt.getText().toString().trim();
		String password = newPasswordEt.getText().toString().trim();
		String repassword = confirmPasswordEt.getText().toString().trim();

		
		// Order of checks: old, new and repeat fields empty, then old and new format, then
		// equality; only the first failure is reported.
		if (TextUtils.isEmpty(oldPasswordEt.getText().toString().trim())) {
			showToast("请输入原密码");
			oldPasswordEt.setFocusable(true);
			oldPasswordEt.requestFocus();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
			newPasswordEt.setFocusable(true);
			newPasswordEt.requestFocus();
		} else if (TextUtils.isEmpty(repassword)) {
			Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_LONG).show();
			confirmPasswordEt.setFocusable(true);
			confirmPasswordEt.requestFocus();
 		} else if (!LoginChecker.isValidPassword(oldPassword)) {
 			// An invalid old password clears only the old field.
 			Toast.makeText(this, "请输入6-12位由数字、字母或下划线组成的密码", Toast.LENGTH_LONG).show();
 			oldPasswordEt.setText("");
 			oldPasswordEt.setFocusable(true);
 			oldPasswordEt.requestFocus();
 		} else if (!LoginChecker.isValidPassword(password)) {
 			// An invalid new password clears both new fields, since the repeat has to match it
 			// anyway.
 			Toast.makeText(this, "请输入6-12位由数字、字母或下划线组成的密码", Toast.LENGTH_LONG).show();
 			confirmPasswordEt.setText("");
 			newPasswordEt.setText("");
 			newPasswordEt.setFocusable(true);
 			newPasswordEt.requestFocus();
		} else if (!password.equals(repassword)) {
			Toast.makeText(this, "两次输入密码 不一致", Toast.LENGTH_LONG).show();
			confirmPasswordEt.setText("");
			newPasswordEt.setText("");
			newPasswordEt.setFocusable(true);
			newPasswordEt.requestFocus();
		} else {
			showProgressMessage("正在提交");
			HashMap<String, String> param = new HashMap<String, String>();
			// The d, c and m entries pick the server route for this request; authcode is read from
			// preferences.
			param.put("d", "api");
			param.put("c", "user");
			param.put("m", "change_password");
			param.put("authcode", PrefsUtil.getString(getApplicationContext(),"authcode", ""));
			param.put("old_password", oldPassword);
			param.put("new_password", password);
			param.put("confirm_password", repassword);
			RequestManager.getInstance().addRequest(new RequestTask(this, new RequestParams(param)));
		}
	}

	@Override
	public boolean onResponse(ResultState state, RequestParams requestParams) {
		// Only the FINISH state is handled here; any other state is ignored.
		if (state == ResultState.FINISH) {
			hideLoading();
			ApiResponse response = (ApiResponse) requestParams.result;
			// Success needs both the response's success flag and non-null data; otherwise nothing
			// beyond hiding the loader happens.
			if (response.isSuccess() && requestParams.data != null) {
				Toast.makeText(this, "修改密码成功,请重新登录", Toast.LENGTH_LONG).show();
				LoginChecker.clearUserInfo(this);
				startActivity(new Intent(this, LoginActivity.class));
				finish();
				// The settings screen is closed as well, so the stack holds only the new login
				// screen for the cleared account.
				App.getInstance().finishActivities(new String[]{SettingActivity.class.getSimpleName()});
			}
		}
		// Returns false in every case.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.confirm_bt:
			submit(); 
			break;
		default:
			break;
		}
	}
}
