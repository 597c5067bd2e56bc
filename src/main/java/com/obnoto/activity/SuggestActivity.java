/*
 * Feedback screen: trimmed text of at least 10 characters is sent through SuggestTask with the
 * stored authcode, and a finished, successful response shows a thanks toast and closes the screen.
 */
package com.obnoto.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenlevio.app.R;

import unnamed.ApiResponse;
import unnamed.AddressResponse;
import unnamed.PrefsUtil;
import unnamed.RequestManager;
import unnamed.ResponseListener;
import unnamed.ResultState;
import unnamed.SuggestTask;

/**
 * @ClassName: SuggestActivity
 * @Description:意见反馈
 */
public class SuggestActivity extends BaseActivity implements View.OnClickListener,
		ResponseListener<AddressResponse> {

	private EditText suggestInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(this);
		findViewById(R.id.confirm_bt).setOnClickListener(this);
		suggestInput = (EditText) findViewById(R.id.suggest_et);
	}

	private void submitSuggestion() {
		// Only the lower bound is checked here; the 200 in the toast is not enforced by this
		// method.
		int minLength = 10;
		// Measured after trimming, so "  short text  " counts as 10 characters and passes.
		if (suggestInput.getText().toString().trim().length() < minLength) {
			suggestInput.setFocusable(true);
			suggestInput.requestFocus();
			showToast("请输入" + minLength + "-200个字符");

		} else {
			showProgressMessage("正在提交");
			RequestManager.getInstance().execute(
					new SuggestTask(this, PrefsUtil.getString(getApplicationContext(), "authcode", ""),
							suggestInput.getText().toString().trim()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.confirm_bt:
			submitSuggestion();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onResponse(ResultState ret, AddressResponse bean) {
		// The loading indicator is hidden only on FINISH; on failure the screen stays open with
		// the text intact.
		if (ret == ResultState.FINISH) {
			hideLoading();
			if (((ApiResponse) bean.response).isSuccess()) {
				showToast("提交成功,非常感谢您的反馈");
				finish();
			}
		}
		return false;
	}
}
