/*
 * Runs a two-step password recovery or password setup screen: the user requests an SMS code for a
 * phone number, types it, and then enters a new password twice. The activity itself receives the
 * code-request response and keeps the returned code in a field, while a separate callback field
 * handles the final submission and finishes the screen. The next button's label acts as the step
 * state: a matching code swaps the label, hides the code layout and shows the password layout, so
 * later clicks submit instead. A Handler drives the resend countdown and is emptied on failure and
 * in onDestroy.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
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

import unnamed.ApiError;
import unnamed.RequestManager;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import unnamed.LoginChecker;
import unnamed.SpCache;

public class FindPasswordActivity extends BaseActivity
	implements View.OnClickListener,ResponseCallback<ApiRequest2>{

	/**
	 * Intent extra key read in onCreate; a missing extra falls back to TYPE_FIND_PASSWORD.
	 */
	public static final String TYPE_KEY="type";

	public static final int TYPE_FIND_PASSWORD=0;

	public static final int TYPE_SET_PASSWORD=1;

	/**
	 * Picks the title in initViews and what the submit callback does on success: the find type
	 * opens the login screen, the set type writes a cache flag.
	 */
	private int type;

	private EditText phoneEt;

	private EditText codeEt;

	private EditText newPasswordEt;

	private EditText confirmPasswordEt;

	private LinearLayout codeLayout;

	private LinearLayout passwordLayout;

	private TextView sendCodeTv;

	private Button nextButton;

	private Handler handler;

	/**
	 * Code returned by the server in onResult; verifyCode compares the typed code against it and
	 * submitNewPassword sends it. It stays null until a request succeeds, so no typed code can
	 * match before then.
	 */
	private String verifyCode;

	/**倒计时时间**/
	private int countdown=60;

	/**
	 * Captured when the code is requested, so editing the phone field afterwards does not change
	 * the mobile sent with the new password.
	 */
	private String phone;

	private String newPassword;

	private String confirmPassword;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);

		type=getIntent().getIntExtra(TYPE_KEY,TYPE_FIND_PASSWORD);
		initViews();
		handler=new Handler();
	}

	@Override protected void onDestroy() {
		// Drops pending countdown ticks so none runs against the views after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initViews(){
		TextView titleTv=(TextView)findViewById(R.id.title);
		if(type==TYPE_FIND_PASSWORD){
			titleTv.setText("\u627e\u56de\u5bc6\u7801");
		}
		else if(type==TYPE_SET_PASSWORD){
			titleTv.setText("\u8bbe\u7f6e\u5bc6\u7801");
		}

		sendCodeTv=(TextView)findViewById(R.id.send_code_tv);

		phoneEt=(EditText)findViewById(R.id.phone_et);
		codeEt=(EditText)findViewById(R.id.code_et);

		 findViewById(R.id.back_ib).setOnClickListener(this);

		newPasswordEt=(EditText)findViewById(R.id.password_et1);
		confirmPasswordEt=(EditText)findViewById(R.id.password_et2);

		nextButton=(Button)findViewById(R.id.next_bt);

		codeLayout=(LinearLayout)findViewById(R.id.code_ll);

		passwordLayout=(LinearLayout)findViewById(R.id.password_ll);

		sendCodeTv.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	public void onClick(View v){
		switch (v.getId()){
			case R.id.back_ib:
				finish();
				break;

			case R.id.send_code_tv:
				sendVerificationCode();
				break;

			case R.id.next_bt:
				// The button label is the step marker: until verifyCode succeeds it keeps its
				// initial text, so clicks check the code; once verifyCode changes the label,
				// clicks submit the password.
				if(nextButton.getText().toString().trim().equals("\u4e0b\u4e00\u6b65")){
					verifyCode();
				}
				else{
					submitNewPassword();
				}
				break;

		}
	}

	/**
	 * 发送验证码
	 * */
	public void sendVerificationCode(){
		if(TextUtils.isEmpty(phoneEt.getText().toString().trim())){
			showToast("\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
			phoneEt.setFocusable(true);
			phoneEt.requestFocus();

		}
		else if(!LoginChecker.isValidPhone(phoneEt.getText().toString())){
			showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u683c\u5f0f\u7684\u624b\u673a\u53f7");
		}
		else{
			// Reset to 60 on every send so a resend after a finished or failed countdown starts
			// full. Both clickability and the listener are removed so taps do nothing until they
			// are restored.
			countdown=60;
			sendCodeTv.setClickable(false);
			sendCodeTv.setOnClickListener(null);
			startCountdown();
			phone=phoneEt.getText().toString().trim();
			// The activity itself is passed as callback, so the response arrives in onResult
			// below.
			ApiRequests.getVerificationCode(this,this,phone, "2");

		}
	}

	@Override public boolean onResult(RequestState rs, ApiRequest2 params) {
		if(RequestState.FINISH==rs){
			if(params.error.isSuccess()){
				// 获取验证码
				try {
					// A JSONException here leaves verifyCode as it was, so the countdown keeps
					// running but a newly typed code will not match.
					verifyCode=params.data.getString("code");
					codeEt.setFocusable(true);
					codeEt.requestFocus();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else{
				// Removing the pending tick stops the countdown, and the send view is re-enabled
				// at once instead of waiting out the remaining seconds.
				handler.removeCallbacksAndMessages(null);
				Toast.makeText(FindPasswordActivity.this, "\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25", Toast.LENGTH_LONG).show();
				sendCodeTv.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
				sendCodeTv.setClickable(true);
				sendCodeTv.setOnClickListener(this);
			}
		}
		return false;
	}

	/** 60s内不能重发验证码 */
	private void startCountdown(){

		// Each call shows the remaining seconds, decrements and reposts itself after 1000 ms.
		// Starting from 60, the label reads 60s down to 1s over 60 calls, and the 61st call finds
		// 0 and restores the send view, so a resend is blocked for about a minute.
		if(countdown<1){
			sendCodeTv.setClickable(true);
			sendCodeTv.setOnClickListener(this);
			sendCodeTv.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
		}
		else{
			sendCodeTv.setText(String.valueOf(countdown)+"s");
			countdown--;
			handler.postDelayed(new Runnable() {
				@Override public void run() {
					startCountdown();
				}
			}, 1000);
		}

	}

	public void verifyCode(){
		// The typed text is not trimmed here, so surrounding spaces make the comparison with the
		// server code fail.
		if(TextUtils.isEmpty(codeEt.getText().toString())){
			Toast.makeText(this,"\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801", Toast.LENGTH_LONG).show();
			codeEt.setFocusable(true);
			codeEt.requestFocus();
		}
		else if(!codeEt.getText().toString().equals(verifyCode)){
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u9a8c\u8bc1\u7801", Toast.LENGTH_LONG).show();
			codeEt.setFocusable(true);
			codeEt.requestFocus();
		}
		else{
			/**验证码正确 输入新密码**/
			nextButton.setText("\u63d0\u4ea4");
			codeLayout.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.VISIBLE);
			newPasswordEt.setFocusable(true);
			newPasswordEt.requestFocus();
		}
	}

	ResponseCallback<ApiRequest2> callback= new ResponseCallback<ApiRequest2>() {
		@Override public boolean onResult(RequestState rs, ApiRequest2 params) {
			// Failures and unfinished states are ignored, leaving the user on the password step to
			// try again.
			if(rs==RequestState.FINISH && params.error.isSuccess()){

				if(type==TYPE_FIND_PASSWORD){
					Toast.makeText(FindPasswordActivity.this, "\u6210\u529f\u627e\u56de\u5bc6\u7801,\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_LONG).show();
					startActivity(new Intent(FindPasswordActivity.this,LoginActivity.class));
				}
				else if(type==TYPE_SET_PASSWORD){
					SpCache.putString2(FindPasswordActivity.this,"no_password","0");
					Toast.makeText(FindPasswordActivity.this, "\u8bbe\u7f6e\u5bc6\u7801\u6210\u529f", Toast.LENGTH_LONG).show();
				}

				FindPasswordActivity.this.finish();

			}
			return false;
		}
	};

	public void submitNewPassword(){
		newPassword=newPasswordEt.getText().toString().trim();
		confirmPassword=confirmPasswordEt.getText().toString().trim();
		// The LoginChecker format check runs before the empty and match checks; a rejected
		// password clears both fields and refocuses the first one.
		if(!LoginChecker.isValidUsername(newPassword)){
			Toast.makeText(FindPasswordActivity.this, "\u8bf7\u8f93\u51656-12\u4f4d\u7531\u6570\u5b57\u3001\u5b57\u6bcd\u6216\u4e0b\u5212\u7ebf\u7ec4\u6210\u7684\u5bc6\u7801", Toast.LENGTH_LONG).show();
			confirmPasswordEt.setText("");
			newPasswordEt.setText("");
			newPasswordEt.setFocusable(true);
			newPasswordEt.requestFocus();
		}

		else if(TextUtils.isEmpty(newPassword)){
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801", Toast.LENGTH_LONG).show();
			newPasswordEt.setFocusable(true);
			newPasswordEt.requestFocus();
		}
		else if(TextUtils.isEmpty(confirmPassword)){
			Toast.makeText(this, "\u8bf7\u518d\u6b21\u8f93\u5165\u65b0\u5bc6\u7801", Toast.LENGTH_LONG).show();
			confirmPasswordEt.setFocusable(true);
			confirmPasswordEt.requestFocus();
		}
		else if(!newPassword.equals(confirmPassword)){
			Toast.makeText(this, "\u4e24\u6b21\u8f93\u5165\u5bc6\u7801 \u4e0d\u4e00\u81f4", Toast.LENGTH_LONG).show();
			confirmPasswordEt.setText("");
			newPasswordEt.setText("");
			newPasswordEt.setFocusable(true);
			newPasswordEt.requestFocus();
		}
		else{
			// Sends the phone captured at send time and the server-returned code, which equals the
			// typed one because the screen only reaches this step after a match. The response goes
			// to the callback field above.
			HashMap<String,String> params=new HashMap<String,String>();
			params.put("d", "api");
			params.put("c", "user");
			params.put("m", "get_back_password");
			params.put("mobile",phone);
			params.put("code",verifyCode);
			params.put("new_password", newPassword);
			params.put("confirm_password", confirmPassword);
			RequestManager.getInstance().addToRequestQueue(new RequestTask(callback,new ApiRequest2(params)));
		}
	}

}
