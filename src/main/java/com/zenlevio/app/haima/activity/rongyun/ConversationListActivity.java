package com.zenlevio.app.haima.activity.rongyun;

import android.support.v4.app.FragmentActivity;

/**
 * 会话页面
 */
public class ConversationListActivity extends FragmentActivity {

}
