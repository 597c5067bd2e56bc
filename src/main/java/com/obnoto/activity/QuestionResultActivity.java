/*
 * Activity that sets its content layout in onCreate and then calls its own view setup step.
 */
package com.obnoto.activity;

import android.os.Bundle;

import com.zenlevio.app.R;

public class QuestionResultActivity extends BaseActivity {

	private void initViews() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		initViews();
	}

}
