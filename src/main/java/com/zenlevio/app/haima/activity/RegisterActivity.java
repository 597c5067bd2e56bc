/*
 * Runs registration as three pager steps: phone, code and password. The steps advance only through
 * setCurrentItem, for example from messageHandler, which jumps to the page index in msg.what. A
 * page-change listener restyles three step labels and their backgrounds to highlight the current
 * step. The back button closes the screen.
 */
package com.zenlevio.app.haima.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.widget.LazyViewPager;
import com.zenlevio.app.haima.widget.NoScrollViewPager;

import java.util.ArrayList;

import unnamed.RegisterCodeFragment;
import unnamed.RegisterPasswordFragment;
import unnamed.RegisterPhoneFragment;

/**
 * 注册主界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Step labels; tabN and tabBgN belong to page index N - 1.
	 */
	private TextView tab1Text, tab2Text, tab3Text;
	private TextView tabBg1Text, tabBg2Text, tabBg3Text;
	private NoScrollViewPager vpRegister;
	private ArrayList<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
		setupPager();
	}

	public void initViews() {
		vpRegister = (NoScrollViewPager) findViewById(R.id.vp_register);
		findViewById(R.id.back_ib).setOnClickListener(this);
		tab1Text = (TextView) findViewById(R.id.register1_tv);
		tab2Text = (TextView) findViewById(R.id.register2_tv);
		tab3Text = (TextView) findViewById(R.id.register3_tv);
		tabBg1Text = (TextView) findViewById(R.id.register_bg1_tv);
		tabBg2Text = (TextView) findViewById(R.id.register_bg2_tv);
		tabBg3Text = (TextView) findViewById(R.id.register_bg3_tv);
		// The list is created here, so initViews must run before setupPager fills it.
		fragments = new ArrayList<Fragment>();
	}

	public void setupPager() {
		// This order fixes the step indices 0, 1 and 2 that the listener and messageHandler rely
		// on.
		fragments.add(RegisterPhoneFragment.newInstance());
		fragments.add(RegisterCodeFragment.newInstance());
		fragments.add(new RegisterPasswordFragment());
		RegisterFragmentAdapter pagerAdapter = new RegisterFragmentAdapter(getSupportFragmentManager(), fragments);
		vpRegister.setAdapter(pagerAdapter);
		vpRegister.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so the first page's styling comes from
		// the layout, not from onPageSelected.
		vpRegister.setOnPageChangeListener(new RegisterPageChangeListener());

	}

	// 设置切换监听，负责按钮背景的更新
	public class RegisterPageChangeListener implements LazyViewPager.OnPageChangeListener {
		@Override
		@SuppressLint("ResourceAsColor")
		public void onPageSelected(int index) {

			// For the current step, the background label gets light-blue text on the solid
			// drawable and the step label turns white. The other two get white text on the stroke
			// drawable and grey step text. Any other index leaves the styling unchanged.
			switch (index) {
			case 0:
				tabBg1Text.setTextColor(getResources().getColor(R.color.login_bg_light_blue));
				tabBg2Text.setTextColor(getResources().getColor(R.color.white));
				tabBg3Text.setTextColor(getResources().getColor(R.color.white));
				tabBg1Text.setBackgroundResource(R.drawable.register_bg_solid);
				tabBg2Text.setBackgroundResource(R.drawable.register_bg_stroke);
				tabBg3Text.setBackgroundResource(R.drawable.register_bg_stroke);
				tab1Text.setTextColor(getResources().getColor(R.color.white));
				tab2Text.setTextColor(getResources().getColor(R.color.login_d9d9d9));
				tab3Text.setTextColor(getResources().getColor(R.color.login_d9d9d9));

				break;
			case 1:
				tabBg2Text.setTextColor(getResources().getColor(R.color.login_bg_light_blue));
				tabBg1Text.setTextColor(getResources().getColor(R.color.white));
				tabBg3Text.setTextColor(getResources().getColor(R.color.white));
				tabBg2Text.setBackgroundResource(R.drawable.register_bg_solid);
				tabBg1Text.setBackgroundResource(R.drawable.register_bg_stroke);
				tabBg3Text.setBackgroundResource(R.drawable.register_bg_stroke);
				tab2Text.setTextColor(getResources().getColor(R.color.white));
				tab1Text.setTextColor(getResources().getColor(R.color.login_d9d9d9));
				tab3Text.setTextColor(getResources().getColor(R.color.login_d9d9d9));
				break;
			case 2:
				tabBg3Text.setTextColor(getResources().getColor(R.color.login_bg_light_blue));
				tabBg2Text.setTextColor(getResources().getColor(R.color.white));
				tabBg1Text.setTextColor(getResources().getColor(R.color.white));
				tabBg3Text.setBackgroundResource(R.drawable.register_bg_solid);
				tabBg2Text.setBackgroundResource(R.drawable.register_bg_stroke);
				tabBg1Text.setBackgroundResource(R.drawable.register_bg_stroke);
				tab3Text.setTextColor(getResources().getColor(R.color.white));
				tab2Text.setTextColor(getResources().getColor(R.color.login_d9d9d9));
				tab1Text.setTextColor(getResources().getColor(R.color.login_d9d9d9));
				break;
			default:
				break;
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	// fragment初始化类
	public class RegisterFragmentAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragments;

		/**
		 * Leaves the list null, so getCount would fail; only the two-argument constructor is used
		 * here.
		 */
		public RegisterFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public RegisterFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Keeps the default answer, so pages are not recreated when the adapter is notified.
			return super.getItemPosition(object);
		}
	}

	/**
	 * 返回按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Public so the step fragments can send a message whose what is the target page; what 2 shows
	 * the password step. The handler is created during construction on the main thread, so
	 * handleMessage runs there.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			vpRegister.setCurrentItem(msg.what);
		}
	};

}
