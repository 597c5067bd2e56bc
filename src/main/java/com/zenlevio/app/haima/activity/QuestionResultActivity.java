/*
 * Result screen that only sets a layout (the change-password layout) and does no further setup.
 */
package com.zenlevio.app.haima.activity;

import android.os.Bundle;

import com.zenlevio.app.R;

public class QuestionResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initViews();
	}

	private void initViews() {
	}

}
