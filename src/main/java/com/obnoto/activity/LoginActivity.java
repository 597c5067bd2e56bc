/*
 * Login screen that checks a phone number and password, sends a login request through the shared
 * RequestManager and handles the answer in onResponse. The activity passes itself into
 * LoginRequest. On success it stores the returned user data, marks the session as logged in and
 * opens a follow-up screen chosen by the caller's loginCode extra. It then sends a refresh
 * broadcast and closes. onStart closes the screen at once if a login already exists, and otherwise
 * submits automatically when both mobile and password extras were given.
 */
package com.obnoto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenlevio.app.R;
import com.obnoto.activity.appoint.AppointActivity;
import com.obnoto.bean.Brand;

import java.io.Serializable;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.AddressResponse;
import unnamed.LoginChecker;
import unnamed.LoginRequest;
import unnamed.PrefsUtil;
import unnamed.RequestManager;
import unnamed.ResponseListener;
import unnamed.ResultState;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ResponseListener<AddressResponse> {
	private EditText phoneEt, passwordEt;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.login_bt:
			login();
			break;
		case R.id.register_tv:
			startActivity(new Intent(this,RegisterActivity.class));
			// Registering replaces this screen, while the password-recovery branch below leaves it
			// on the back stack.
			finish();
			break;
		case R.id.forget_password_tv:
			// 找回密码
			startActivity(new Intent(LoginActivity.this,FindPasswordActivity.class));
			break;
		}
	}

	private int loginCode = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// With no extra the code stays 0, which hits the default branch in jumpAfterLogin, so
		// nothing extra opens before finishing.
		loginCode = getIntent().getIntExtra("loginCode",0);
		mobile = getIntent().getStringExtra("mobile");
		password = getIntent().getStringExtra("password");

		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		initViews();
	}
    /**
     * Both stay null unless the launching intent supplies them, and onStart auto-submits only when
     * both are non-null.
     */
    private String mobile,password;
	private void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(this);
		phoneEt = (EditText) findViewById(R.id.phone_et);
		passwordEt = (EditText) findViewById(R.id.password_et);
		findViewById(R.id.login_bt).setOnClickListener(this);
		findViewById(R.id.register_tv).setOnClickListener(this);
		findViewById(R.id.forget_password_tv).setOnClickListener(this);
	}

	/**
	 * The checks run in order and stop at the first failure with a toast. For example, a
	 * 5-character password like "abc12" passes the emptiness check but fails the length check.
	 */
	private void login() {
		String phone = phoneEt.getText().toString().trim();
		String pwd = passwordEt.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号");
			phoneEt.setFocusable(true);
			phoneEt.requestFocus();
		} else if (TextUtils.isEmpty(pwd)) {
			showToast("请输入密码");
			passwordEt.setFocusable(true);
			passwordEt.requestFocus();
		} else if (passwordEt.getText().toString().trim().length() < 6) {
			showToast("请输入6-12有数字和字母组成的密码");
			passwordEt.setFocusable(true);
			passwordEt.requestFocus();
		}else if(!LoginChecker.isMobile(phoneEt.getText().toString())){
			showToast("请输入正确格式的手机号");
		} else {
			showProgressMessage("登录中");
			String loginPhone = phoneEt.getText().toString();
			LoginRequest request = new LoginRequest(this, loginPhone,
					"normal", pwd, PrefsUtil.getString(getApplication(),"registration_id",""));
			RequestManager.getInstance().addRequest(request);
		}
	}

	private void jumpAfterLogin(){
		switch (loginCode) {
			case 1:
				startActivity(new Intent(LoginActivity.this, SettingActivity.class));
				break;
			case 2:
				startActivity(new Intent(LoginActivity.this, FamilyManageActivity.class));
				break;
			case 3:
				startActivity(new Intent(LoginActivity.this, QuestionActivity.class));
				break;
			case 4:
				startActivity(new Intent(LoginActivity.this, AppointActivity.class));
				break;
			case 5:
				Intent intent = getIntent();
				if (intent!=null){
					// Only code 5 forwards the cart list to the order confirmation; it is null if
					// the extra is absent.
					listShopping = (List<Brand>) intent.getSerializableExtra("listShopping");
				}
				Intent intent1=new Intent(LoginActivity.this,ConfirmOrderActivity.class);
				intent1.putExtra("listShopping", (Serializable) listShopping);
				startActivity(intent1);
				break;
			case 6:
				startActivity(new Intent(LoginActivity.this, MyOrderActivity.class));
				break;
			case 7:
				startActivity(new Intent(LoginActivity.this, ShoppingCartActivity.class));
				break;
			default:
				break;
		}
		// Runs for every loginCode, including unknown ones.
		sendRefreshBroadcast();
		finish();
	}

	private List<Brand> listShopping;

	@Override
	public boolean onResponse(ResultState state, AddressResponse response) {
		// Loading is hidden on any finished response, but navigation happens only on success.
		// Other states are ignored, and the method always returns false.
		if (state == ResultState.FINISH) {
			hideLoading();
			ApiResponse resp = (ApiResponse) response.result;
			if (resp.isSuccess()) {
				PrefsUtil.putString(getApplicationContext(), "userinfo", response.data.toString());
				LoginChecker.onLoginSuccess(getApplicationContext());
				jumpAfterLogin();
			}
		}
		return false;
	}

	private void sendRefreshBroadcast(){
		Intent intent = new Intent();
		intent.setAction("com.zenlevio.app.notifydatasetchanged");
		// A sticky broadcast lets receivers that register later still get the last refresh intent.
		sendStickyBroadcast(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs after onCreate has bound the fields. Auto-login repeats each time the screen
		// restarts while logged out.
		if(LoginChecker.isLogin(getApplicationContext())){
			finish();
		}else{
			if(this.mobile!=null&&this.password!=null){
				phoneEt.setText(mobile);
				passwordEt.setText(password);
				login();
			}
		}
	}
}
