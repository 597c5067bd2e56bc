/*
 * An empty FragmentActivity subclass; it adds nothing to the base class.
 */
package com.obnoto.activity.rongyun;

import android.support.v4.app.FragmentActivity;

public class ConversationListActivity extends FragmentActivity {
	
}
