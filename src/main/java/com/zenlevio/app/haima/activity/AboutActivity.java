/*
 * Shows the about screen. The back button closes the activity. Tapping the service phone number
 * opens a confirmation dialog, and pressing button position 1 in that dialog dials the number
 * taken from resources.
 */
package com.zenlevio.app.haima.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.app.R;

import unnamed.CommonDialog;
import unnamed.LoginChecker;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private CommonDialog callDialog;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
	}

	public void initViews() {

		findViewById(R.id.service_tel_tv).setOnClickListener(this);
		findViewById(R.id.back_ib).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.service_tel_tv:
			showCallDialog();
			break;
		}
	}

	/**
	 * Any earlier dialog is dismissed and dropped before a new one is built, so repeated taps
	 * leave at most one showing; every button position other than 1 does nothing.
	 */
	private void showCallDialog() {
		if (callDialog != null) {
			if (callDialog.isShowing()) {
				callDialog.dismiss();
			}
			callDialog = null;
		}
		final String serviceTel = getResources().getString(R.string.service_tel);
		callDialog = new CommonDialog(this, "", "拨打: " + serviceTel);
		callDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
			@Override
			public void onButtonClick(int position) {
				if (1 == position) {
					LoginChecker.dialPhone(AboutActivity.this, serviceTel);
				}
			}
		});
		callDialog.show();
	}

}
