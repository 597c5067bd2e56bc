/*
 * Lets a logged-in user change their password. The old, new and confirm fields are checked in a
 * fixed order; the first problem stops the chain with a toast and moves focus to the field
 * concerned. Valid input is sent as a change_password map through a RequestTask that reports back
 * to onResult. On success the user info is cleared and LoginActivity opens. This screen and
 * SettingActivity are then finished.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.net.App;

import java.util.HashMap;

import unnamed.ApiError;
import unnamed.ApiRequest2;
import unnamed.LoginChecker;
import unnamed.RequestManager;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;
import unnamed.SpCache;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener, ResponseCallback<ApiRequest2> {

	private EditText oldPasswordEt; // 原输入框
	private EditText newPasswordEt; // 新输入框
	private EditText confirmPasswordEt; // 再次输入框
	String[] defaultArgs = { "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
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
		((TextView) findViewById(R.id.phone_tv)).setText("现手机号:"
				+ SpCache.getString(this, "mobile", ""));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.confirm_bt:
			submitPasswordChange();
			break;
		}
	}

	public void submitPasswordChange() {
		// The values are trimmed, so leading and trailing spaces are neither counted nor sent.
		String password_old = oldPasswordEt.getText().toString().trim();
		String password_new = newPasswordEt.getText().toString().trim();
		String password_sure = confirmPasswordEt.getText().toString().trim();

		// The order is: empty fields first, then the old value's format, then the new value's
		// format, then the match. Example: old "abc", new "abc123", confirm "abc124" shows only
		// the old-format message and clears only the old field.
		if (TextUtils.isEmpty(oldPasswordEt.getText().toString().trim())) {
			showToast("请输入原密码");
			oldPasswordEt.setFocusable(true);
			oldPasswordEt.requestFocus();
		} else if (TextUtils.isEmpty(password_new)) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
			newPasswordEt.setFocusable(true);
			newPasswordEt.requestFocus();
		} else if (TextUtils.isEmpty(password_sure)) {
			Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_LONG).show();
			confirmPasswordEt.setFocusable(true);
			confirmPasswordEt.requestFocus();
		} else if (!LoginChecker.isValidUsername(password_old)) {
			Toast.makeText(this, "请输入6-12位由数字、字母或下划线组成的密码", Toast.LENGTH_LONG)
					.show();
			oldPasswordEt.setText("");
			oldPasswordEt.setFocusable(true);
			oldPasswordEt.requestFocus();
		} else if (!LoginChecker.isValidUsername(password_new)) {
			Toast.makeText(this, "请输入6-12位由数字、字母或下划线组成的密码", Toast.LENGTH_LONG)
					.show();
			// A bad new password clears both the new and the confirm field, so they are retyped
			// together.
			confirmPasswordEt.setText("");
			newPasswordEt.setText("");
			newPasswordEt.setFocusable(true);
			newPasswordEt.requestFocus();
		} else if (!password_new.equals(password_sure)) {
			Toast.makeText(this, "两次输入密码 不一致", Toast.LENGTH_LONG).show();
			confirmPasswordEt.setText("");
			newPasswordEt.setText("");
			newPasswordEt.setFocusable(true);
			newPasswordEt.requestFocus();
		} else {
			showLoading("正在提交");
			HashMap<String, String> args = new HashMap<String, String>();
			// The request is fully described by this map: the d, c and m keys, the cached auth
			// code (or "") and all three trimmed passwords.
			args.put("d", "api");
			args.put("c", "user");
			args.put("m", "change_password");
			args.put("authcode",
					SpCache.getString(getApplicationContext(), "authcode", ""));
			args.put("old_password", password_old);
			args.put("new_password", password_new);
			args.put("confirm_password", password_sure);

			RequestManager.getInstance().addToRequestQueue(
					new RequestTask(this, new ApiRequest2(args)));
		}
	}

	@Override
	public boolean onResult(RequestState requestState,
			ApiRequest2 apiRequest2) {
		if (requestState == RequestState.FINISH) {
			dismissLoading();
			// Success needs both a success error code and non-null data; any other finished reply
			// only closes the loading dialog, with no message.
			if(apiRequest2.error.isSuccess()&& null!=apiRequest2.data){
				Toast.makeText(this, "修改密码成功,请重新登录", Toast.LENGTH_LONG).show();
				// The stored user info is cleared before LoginActivity opens, matching the toast's
				// request to log in again.
				LoginChecker.clearUserInfo(this);
				startActivity(new Intent(this, LoginActivity.class));
				this.finish();
				// After this screen finishes, SettingActivity is also closed through the App
				// singleton by its simple class name.
				App.getInstance().finishActivities(new String[]{SettingActivity.class.getSimpleName()});
			}
		}
		return false;
	}
}
