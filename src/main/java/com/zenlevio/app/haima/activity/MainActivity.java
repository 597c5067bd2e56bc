package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.ActivityBean;
import com.zenlevio.app.haima.net.App;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AdDialog;
import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import unnamed.HomeFragment;
import unnamed.JsonUtil;
import unnamed.LocationHelper;
import unnamed.LoginChecker;
import unnamed.OrderEnums;
import unnamed.PersonalFragment;
import unnamed.ReportFragment;
import unnamed.RequestState;
import unnamed.ResponseCallback;
import unnamed.SpCache;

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

	private final int startTab = 1;
	private Fragment currentFragment;

	private boolean firstRun = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		latestActivityId = getIntent().getStringExtra("latest_activity_id");
		LocationHelper.getInstance().init(App.getInstance());
		initFragments();
		initTabs();
	}

	/**
	 * App.finishNonMainActivities keeps a MainActivity that is not yet destroyed.
	 */
	public boolean isActive() {
		return !isDestroyed();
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
			String localLatestActivityId = SpCache.getString(getApplicationContext(),"latest_activity_id", "-1");
			int localId = Integer.parseInt(localLatestActivityId);
			int remoteId = Integer.parseInt(latestActivityId);
			if (remoteId > localId) {	//有新自动弹出的活动
				SpCache.putString2(getApplicationContext(), "latest_activity_id", latestActivityId);
				ApiRequests.getActivityList(activityCallback, this);
			}
		}
	}

	/**
	 * Fills activities from data.activity[] and shows them in AdDialog; an empty list or a failed
	 * request shows nothing.
	 */
	private ResponseCallback<ApiRequest2> activityCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 request) {
			if (RequestState.FINISH == state && request.error.isSuccess() && request.data != null) {
				try {
					JSONArray activityArray = JsonUtil.getJSONArray(request.data, "activity");
					Gson gson = new Gson();
					activities.clear();
					for (int i = 0; i < activityArray.length(); i++) {
						activities.add(gson.fromJson(activityArray.getJSONObject(i).toString(), ActivityBean.class));
					}
					if (activities.size() > 0) {
						new AdDialog(MainActivity.this, activities).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	};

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
	 * Logged out hides the badge. Logged in leaves the count to messageNumCallback.
	 */
	private void updateMessageNum() {
		if (LoginChecker.isLoggedIn(this)) {
			ApiRequests.getMessageCount(messageNumCallback, this, null);
		} else {
			messageNumButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The unread count data.num shows on the badge (hidden at 0) and goes to PersonalFragment's
	 * red dot through the messageNum broadcast. A failed request leaves both as they are.
	 */
	private ResponseCallback<ApiRequest2> messageNumCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 request) {
			if (RequestState.FINISH == state && request.error.isSuccess() && request.data != null) {
				try {
					int num = JsonUtil.getInt(request.data, "num");
					if (num > 0) {
						messageNumButton.setText(String.valueOf(num));
						messageNumButton.setVisibility(View.VISIBLE);
					} else {
						messageNumButton.setVisibility(View.INVISIBLE);
					}
					Intent intent = new Intent(OrderEnums.NotifyActions.messageNumAction);
					intent.putExtra("message_num", num);
					sendBroadcast(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	};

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
		// that window finishes every activity App holds and then closes.
		if (handler.hasMessages(100000)) {
			App.getInstance().finishAllActivities();
			super.onBackPressed();
		} else {
			handler.sendEmptyMessageDelayed(100000, 3000);
			Toast.makeText(MainActivity.this, "再点一次退出", Toast.LENGTH_SHORT).show();
		}
	}
}
