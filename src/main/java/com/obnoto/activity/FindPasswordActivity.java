/*
 * Resets a forgotten password in two steps on one screen: the user requests a verification code
 * for a phone number and enters it, then sets a new password. requestCode starts a 60-second
 * countdown on the send label and calls get_code. onResponse stores the returned code in
 * expectedCode, or stops the countdown on failure. The next button's label selects the step.
 * verifyCode compares the typed code with expectedCode and, on a match, swaps the layouts and
 * relabels the button. After that, resetPassword validates and sends get_back_password, whose
 * reply goes to ResetPasswordListener rather than this activity.
 */
package com.obnoto.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.app.R;

import java.util.HashMap;

import org.json.JSONException;

import unnamed.ApiResponse;
import unnamed.CountdownRunnable;
import unnamed.EncryptUtil;
import unnamed.LoginChecker;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResetPasswordListener;
import unnamed.ResponseListener;
import unnamed.ResultState;

/**
 * 找回密码界面1
 * 
 *
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener, ResponseListener<RequestParams>{
	private TextView sendCodeTv;
	private EditText phoneEt,codeEt,password1Et,password2Et;
	private LinearLayout codeLayout,passwordLayout;
	private Button nextBtn;
	/**
	 * Seconds left before the send label becomes clickable again; reset to 60 on each new request.
	 */
	private int countdown = 60;
	private Handler handler;
	private String expectedCode,mobile,newPassword,confirmPassword;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		initViews();
		handler = new Handler();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending countdown callback so none runs after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initViews() {
		TextView titleTV = (TextView)findViewById(R.id.title_tv);
		sendCodeTv = (TextView)findViewById(R.id.send_code_tv);
		phoneEt = (EditText)findViewById(R.id.phone_et);
		codeEt = (EditText)findViewById(R.id.code_et);
		password1Et = (EditText)findViewById(R.id.password_et1);
		password2Et = (EditText)findViewById(R.id.password_et2);
		nextBtn = (Button)findViewById(R.id.next_bt);
		codeLayout = (LinearLayout)findViewById(R.id.code_ll);
		passwordLayout = (LinearLayout)findViewById(R.id.password_ll);
		sendCodeTv.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
	}
	
	// 更新倒数计时器
	private void startCountdown() {
		// Each call shows the seconds left, decrements, and posts a CountdownRunnable one second
		// later; updateCountdown exposes this method outside the class. From 60 the label counts
		// 60s down to 1s. The next call finds 0 and restores the clickable label, so about 60
		// seconds pass.
		if (countdown < 1) {
			sendCodeTv.setClickable(true);
			sendCodeTv.setOnClickListener(this);
			sendCodeTv.setText("获取验证码");
		} else {
				sendCodeTv.setText(String.valueOf(countdown + "s"));
				countdown--;
				handler.postDelayed(new CountdownRunnable(this), 1000); // 1000表示1秒
		}
	}

	// 供倒计时任务继续计时
	public static void updateCountdown(FindPasswordActivity activity) {
		activity.startCountdown();
	}

	// 查询验证码点击事件
	public void requestCode() {
		if (TextUtils.isEmpty(phoneEt.getText().toString().trim())) {
			showToast("请输入手机号");
			phoneEt.setFocusable(true);
			phoneEt.requestFocus();
		}else if (!LoginChecker.isValidPhone(phoneEt.getText().toString())) {
			showToast("请输入正确格式的手机号");
		}else {
			// Resetting here makes every request, including one after a failure, start at 60s.
			// Removing the listener as well as clickability blocks new requests during the
			// countdown.
			countdown = 60;
			sendCodeTv.setClickable(false);
			sendCodeTv.setOnClickListener(null);
			startCountdown();
			
			// Stored so the reset step sends the number the code was requested for, even if the
			// field is edited later.
			mobile = phoneEt.getText().toString().trim();
			//网络查询验证码
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("d", "api");
			params.put("c", "user");
			params.put("m", "get_code");
			params.put("mobile", mobile); 
			params.put("type", "2");
			params.put("encryptcode",EncryptUtil.encrypt(mobile + getResources().getString(R.string.code_md5)));
			RequestManager.getInstance().execute(
					new RequestTask(FindPasswordActivity.this, new RequestParams(params)));
		}
	}
	
	public boolean onResponse(ResultState resultState, RequestParams response) {
		if (ResultState.FINISH == resultState) {
			// Only code responses arrive here, since the reset request uses resultListener.
			if(((ApiResponse) response.result).isSuccess()){
				try {
					expectedCode = response.data.getString("code");
					codeEt.setFocusable(true);
					codeEt.requestFocus();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				//返回验证码失败
				Toast.makeText(this, "获取验证码失败", Toast.LENGTH_LONG).show();
				// On failure the pending countdown is cancelled and the label restored at once, so
				// the user can ask again without waiting.
				handler.removeCallbacksAndMessages(null);
				sendCodeTv.setText("获取验证码");
				sendCodeTv.setClickable(true);
				sendCodeTv.setOnClickListener(this);
			}
		}
		return false;
	}
	
	//验证码验证事件
	public void verifyCode(){
		if(TextUtils.isEmpty(codeEt.getText().toString())){
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
			codeEt.setFocusable(true);
			codeEt.requestFocus();
		}else if(!codeEt.getText().toString().equals(expectedCode)){
			Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show();
			codeEt.setFocusable(true);
			codeEt.requestFocus();
		}else{
			// Relabelling the button is what routes the next click in onClick to resetPassword.
			nextBtn.setText("提交");
			codeLayout.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.VISIBLE);
			password1Et.setFocusable(true);
			password1Et.requestFocus();
		}
	}
	
	ResponseListener<RequestParams> resultListener = new ResetPasswordListener(this);
	
	//提交找回密码证验证
	public void resetPassword(){
		newPassword = password1Et.getText().toString().trim();
		confirmPassword = password2Et.getText().toString().trim();
		// Both fields are cleared, and focus returns to the first one, when the new password fails
		// the format check or when the two entries differ.
		if (!LoginChecker.isValidPassword(newPassword)) {
			Toast.makeText(this, "请输入6-12位由数字、字母或下划线组成的密码", Toast.LENGTH_LONG)
					.show();
			password2Et.setText("");
			password1Et.setText("");
			password1Et.setFocusable(true);
			password1Et.requestFocus();
		}else if (TextUtils.isEmpty(newPassword)) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
			password1Et.setFocusable(true);
			password1Et.requestFocus();
		}else if (TextUtils.isEmpty(confirmPassword)) {
			Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_LONG).show();
			password2Et.setFocusable(true);
			password2Et.requestFocus();
		} else if (!newPassword.equals(confirmPassword)) {
			Toast.makeText(this,
					"两次输入密码 不一致", Toast.LENGTH_LONG).show();
			password2Et.setText("");
			password1Et.setText("");
			password1Et.setFocusable(true);
			password1Et.requestFocus();
		} else {
			//提交找回密码
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("d", "api");
			params.put("c", "user");
			params.put("m", "get_back_password");
			params.put("mobile", mobile);
			// Sends expectedCode, which verifyCode has already found equal to the typed code.
			params.put("code", expectedCode);
			params.put("new_password", newPassword);
			params.put("confirm_password", confirmPassword);
			RequestManager.getInstance().execute(new RequestTask(resultListener,new RequestParams(params)));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_code_tv:
			requestCode();
			break;
		case R.id.next_bt:
			// The label selects the step: 下一步 runs verifyCode, and any other text, which
			// verifyCode sets to 提交, runs resetPassword.
			if (nextBtn.getText().toString().trim().equals("下一步")) {
				verifyCode();
			} else {
				resetPassword();
			}
			break;
		default:
			break;
		}
	}

}
