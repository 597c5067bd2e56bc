/*
 * Shows the conversation layout with a back button and a fixed customer-service title.
 */
package com.zenlevio.app.haima.activity.rongyun;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.zenlevio.app.R;

import unnamed.BackClickListener;

public class ConversationActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		// Both views must exist in the layout, or these calls fail with NullPointerException.
		findViewById(R.id.back_ib).setOnClickListener(new BackClickListener(this));
		((TextView)findViewById(R.id.title)).setText("蓝鲸客服");
	}
	
}
