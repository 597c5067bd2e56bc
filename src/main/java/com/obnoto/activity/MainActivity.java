package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenlevio.app.R;
import com.obnoto.bean.ActivityBean;
import com.obnoto.net.App;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityListener;
import unnamed.BrandStoreApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import unnamed.HomeFragment;
import unnamed.LocationManager;
import unnamed.LoginChecker;
import unnamed.MessageNumListener;
import unnamed.PersonalFragment;
import unnamed.PrefsUtil;
import unnamed.ReportFragment;

/**
 * Hosts the home, report and personal fragments in R.id.tab_content and switches between them from
 * the radio tabs.
 */
public class MainActivity extends BaseActivity implements	RadioGroup.OnCheckedChangeListener {
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private HomeFragment homeFragment;
	private ReportFragment reportFragment;
	private PersonalFragment personalFragment;
	private String latestActivityId;

	private List<ActivityBean> activities = new ArrayList<>();

	/**
	 * Static and shared. Message 100000 marks a pending back press for the double-press exit.
	 */
	private static Handler handler = new Handler();

	private Button messageNumButton;

	/**
	 * Static accessors give outside helper classes reach into these private fields.
	 */
	public static List<ActivityBean> getActivities(MainActivity activity) {
		return activity.activities;
	}

	private final int startTab = 1;
	private Fragment currentFragment;

	private boolean firstRun = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		latestActivityId = getIntent().getStringExtra("latest_activity_id");
		LocationManager.getInstance().init(App.getInstance());
		initFragments();
		initTabs();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateMessageNum();
		checkLatestActivity();
	}

	/**
	 * Ids compare as integers, e.g. stored "12" and remote "15" loads; remote "12" does nothing.
	 * The "-1" default makes any non-negative remote id new on first run. The id is saved before
	 * loading, so later resumes don't reload it. Both strings must parse as int.
	 */
	private void checkLatestActivity() {
		if (latestActivityId != null) {
			String localLatestActivityId = PrefsUtil.getString(getApplicationContext(),"latest_activity_id", "-1");
			int localId = Integer.parseInt(localLatestActivityId);
			int remoteId = Integer.parseInt(latestActivityId);
			if (remoteId > localId) {	//有新自动弹出的活动
				PrefsUtil.putString(getApplicationContext(), "latest_activity_id", latestActivityId);
				BrandStoreApi.loadActivities(new ActivityListener(this), this);
			}
		}
	}

	private void initTabs() {
		RadioGroup tabs = (RadioGroup) findViewById(R.id.rg_tabs);
		messageNumButton = (Button) findViewById(R.id.message_num);
		tabs.setOnCheckedChangeListener(this);
	}

	private void initFragments() {
		fragmentManager = getSupportFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The three fragments are created once here. Tab switches reuse these same instances.
		homeFragment = new HomeFragment();
		reportFragment = new ReportFragment();
		personalFragment = new PersonalFragment();

		transaction.add(R.id.tab_content, homeFragment);
		transaction.add(R.id.tab_content, reportFragment);
		transaction.add(R.id.tab_content, personalFragment);
		transaction.hide(homeFragment).hide(reportFragment).hide(personalFragment);
		transaction.show(homeFragment);
		transaction.commit();
		transaction.setTransition(0);
		// Must always point at the fragment on screen, because each tab switch passes it to the
		// transaction.
		currentFragment = homeFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			getSupportFragmentManager().popBackStack(null,1);
		}
	}

	/**
	 * Logged out hides the badge. Logged in leaves the count to MessageNumListener.
	 */
	private void updateMessageNum() {
		if (LoginChecker.isLogin(this)) {
			BrandStoreApi.loadMessageCount(new MessageNumListener(this), this, null);
		} else {
			messageNumButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 处理Tab点击事件，进行切换
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		fragmentTransaction = fragmentManager.beginTransaction();
		Intent intent = new Intent();
		switch (checkedId) {
		case R.id.rb_tab_home:

			fragmentTransaction.hide(currentFragment).show(homeFragment).commitAllowingStateLoss();
			fragmentTransaction.setTransition(0);
			currentFragment = homeFragment;
			break;

		case R.id.rb_tab_report:
			fragmentTransaction.hide(currentFragment).show(reportFragment).commitAllowingStateLoss();
			fragmentTransaction.setTransition(0);
			currentFragment = reportFragment;
			// Opening the report tab sends the same sticky refresh broadcast as a finished login.
			intent.setAction("com.zenlevio.app.notifydatasetchanged");
			sendStickyBroadcast(intent);
			break;
		case R.id.rb_tab_personal:
			fragmentTransaction.hide(currentFragment).show(personalFragment).commitAllowingStateLoss();
			fragmentTransaction.setTransition(0);
			currentFragment = personalFragment;
			break;
		}
	}

	/**
	 * 监听双击返回按钮
	 */
	@Override
	public void onBackPressed() {
		// The first press queues the marker for 3000 ms and shows a toast. A second press inside
		// that window calls App exit and then closes.
		if (handler.hasMessages(100000)) {
			App.getInstance().exit();
			super.onBackPressed();
		} else {
			handler.sendEmptyMessageDelayed(100000, 3000);
			Toast.makeText(MainActivity.this, "再点一次退出", Toast.LENGTH_SHORT).show();
		}
	}

	public static Button getMessageNumButton(MainActivity a) {
		return a.messageNumButton;
	}
}
