package com.zenlevio.app.haima.activity;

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

import org.json.JSONException;

import unnamed.ActivityFragment;
import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import android.support.v4.app.Fragment;
import unnamed.ChatHelper;
import unnamed.FragmentListAdapter;
import unnamed.JsonUtil;
import unnamed.NoticeFragment;
import unnamed.RequestState;
import unnamed.ResponseCallback;

/**
 * Message center with two pages, notices and activities, and a third tab that opens the
 * customer-service conversation. Each tab has a red dot.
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
	 * message counts each time.
	 */
	private void registerUnreadListener(){
		RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
			@Override
			public void onCountChanged(int count) {
				showRedDot(redDot3, count);
			}
		}, Conversation.ConversationType.CUSTOMER_SERVICE);
		ApiRequests.getMessageCount(messageNumCallback(redDot1), this, "notice");
		ApiRequests.getMessageCount(messageNumCallback(redDot2), this, "ac");
	}

	/**
	 * The unread count data.num of one page's sort goes to that tab's red dot. A failed request
	 * leaves the dot as it is.
	 */
	private ResponseCallback<ApiRequest2> messageNumCallback(final Button redDot) {
		return new ResponseCallback<ApiRequest2>() {
			@Override
			public boolean onResult(RequestState state, ApiRequest2 request) {
				if (RequestState.FINISH == state && request.error.isSuccess() && request.data != null) {
					try {
						showRedDot(redDot, JsonUtil.getInt(request.data, "num"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		};
	}

	private void showRedDot(Button redDot, int count) {
		if (count > 0) {
			redDot.setText(String.valueOf(count));
			redDot.setVisibility(View.VISIBLE);
		} else {
			redDot.setVisibility(View.INVISIBLE);
		}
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
		// The order here fixes the page index. Index 0 and 1 must match relativelayout1 and 2 in
		// onClick and the cases in onPageSelected; relativelayout3 opens the service conversation.
		fragments = new ArrayList<Fragment>();
		fragments.add(new NoticeFragment());
		fragments.add(new ActivityFragment());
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

				default:
					break;
			}
		}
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
			ChatHelper.startServiceConversation(this);
			break;

		// Only the back button leaves. The first two tab layouts just move the pager.
		case R.id.back_ib:// 返回
			finish();
			break;
		}
	}
}
