package com.obnoto.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import unnamed.BrandStoreApi;
import android.support.v4.app.Fragment;
import unnamed.MessageNumCallback;
import unnamed.FragmentListAdapter;
import unnamed.NotificationFragment;
import unnamed.OrderMessageFragment;
import unnamed.RongUnreadListener;
import unnamed.ServiceMessageFragment;

/**
 * Message center with three pages: notifications, order messages and service messages. Each tab
 * has a red dot.
 */
@SuppressLint("NewApi")
public class MessageCenterActivity extends BaseActivity implements View.OnClickListener{

	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;

	private TextView tabText1,tabText2,tabText3;
	private RelativeLayout tabLayout1,tabLayout2,tabLayout3;

	private Button redDot1,redDot2,redDot3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		initViews();
		initPager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerUnreadListener();
	}


	/**
	 * Runs on every onResume. It sets the customer-service unread listener again and reloads the
	 * message count each time.
	 */
	private void registerUnreadListener(){
		RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongUnreadListener(this), Conversation.ConversationType.CUSTOMER_SERVICE);
		BrandStoreApi.loadMessageCount(new MessageNumCallback(this), this, null);
	}
	private void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		tabText1 = (TextView) findViewById(R.id.textview1);
		tabText2 = (TextView) findViewById(R.id.textview2);
		tabText3 = (TextView) findViewById(R.id.textview3);
		redDot1 = (Button) findViewById(R.id.red_volar1);
		redDot2 = (Button) findViewById(R.id.red_volar2);
		redDot3 = (Button) findViewById(R.id.red_volar3);

		tabLayout1 = (RelativeLayout) findViewById(R.id.relativelayout1);
		tabLayout2 = (RelativeLayout) findViewById(R.id.relativelayout2);
		tabLayout3 = (RelativeLayout) findViewById(R.id.relativelayout3);

		tabLayout1.setOnClickListener(this);
		tabLayout2.setOnClickListener(this);
		tabLayout3.setOnClickListener(this);
	}

	private void initPager() {
		// The order here fixes the page index. Index 0, 1 and 2 must match relativelayout1 to 3 in
		// onClick and the cases in onPageSelected.
		fragments = new ArrayList<Fragment>();
		fragments.add(new NotificationFragment());
		fragments.add(new OrderMessageFragment());
		fragments.add(new ServiceMessageFragment());
		FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(),fragments);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new TabSwitchListener());
		viewPager.setCurrentItem(0);
	}

	/**
	 * Keeps the tab header in step with the pager, whether the page changed by swiping or by
	 * tapping a tab.
	 */
	public class TabSwitchListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
				case 0:
					tabText1.setTextColor(getResources().getColor(R.color.white));
					tabText2.setTextColor(getResources().getColor(R.color.common_blue));
					tabText3.setTextColor(getResources().getColor(R.color.common_blue));
					tabLayout1.setBackgroundResource(R.drawable.message_bg_textview_solid_left);
					tabLayout2.setBackgroundResource(R.drawable.message_bg_textview_stroke_middle);
					tabLayout3.setBackgroundResource(R.drawable.message_bg_textview_stroke_right);
					break;
				case 1:
					tabText1.setTextColor(getResources().getColor(R.color.common_blue));
					tabText2.setTextColor(getResources().getColor(R.color.white));
					tabText3.setTextColor(getResources().getColor(R.color.common_blue));
					tabLayout1.setBackgroundResource(R.drawable.message_bg_textview_stroke_left);
					tabLayout2.setBackgroundResource(R.drawable.message_bg_textview_solid_middle);
					tabLayout3.setBackgroundResource(R.drawable.message_bg_textview_stroke_right);
					break;
				case 2:
					tabText1.setTextColor(getResources().getColor(R.color.common_blue));
					tabText2.setTextColor(getResources().getColor(R.color.common_blue));
					tabText3.setTextColor(getResources().getColor(R.color.white));
					tabLayout1.setBackgroundResource(R.drawable.message_bg_textview_stroke_left);
					tabLayout2.setBackgroundResource(R.drawable.message_bg_textview_stroke_middle);
					tabLayout3.setBackgroundResource(R.drawable.message_bg_textview_solid_right);

					break;

				default:
					break;
			}
		}
	}

	/**
	 * Static accessors give outside listeners and callbacks access to the private red dots.
	 */
	public static Button getRedDot2(MessageCenterActivity a) {
		return a.redDot2;
	}

	public static Button getRedDot1(MessageCenterActivity a) {
		return a.redDot1;
	}

	public static Button getRedDot3(MessageCenterActivity a) {
		return a.redDot3;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.relativelayout1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.relativelayout2:
			viewPager.setCurrentItem(1);
			break;
		case R.id.relativelayout3:
			viewPager.setCurrentItem(2);
			break;

		// Only the back button leaves. The tab layouts just move the pager.
		case R.id.back_ib:// 返回
			finish();
			break;
		}
	}
}
