/*
 * Shows the user's appointments in a five-page pager: all, pending confirmation, pending report,
 * pending review and finished. A row of title TextViews and a parallel row of underline ImageViews
 * act as tabs. Clicking a title selects the page with the same index in tabIds. The page listener
 * then recolors that title and its underline and resets the ones for the previously selected page.
 * Both rows must list their children in the same order as the pages in initPages.
 */
package com.zenlevio.app.haima.activity.appoint;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;

import java.util.ArrayList;

import unnamed.AllAppointFragment;
import unnamed.ExpiredAppointFragment;
import unnamed.FinishedAppointFragment;
import unnamed.FragmentListAdapter;
import unnamed.NoAppointFragment;
import unnamed.UnexpiredAppointFragment;

public class AppointActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = AppointActivity.class.getSimpleName();
	/** fragment容器 */
	private ViewPager viewPager;
	/** 每个fragment装载进来 */
	private ArrayList<Fragment> pageFragments;
	/** 每个fragment上部下滑线布局容器 */
	private LinearLayout tabsContainer;
	/** 每个fragment上部标题布局容器 */
	private LinearLayout titlesContainer;
	/** 标题按钮布局id */
	private int[] tabIds = { R.id.bt_stateAll, R.id.bt_stateOne,
			R.id.bt_stateTwo, R.id.bt_stateThree, R.id.bt_refund };

	/** fragment */
	private NoAppointFragment stateOneFragment;// 待确认
	private UnexpiredAppointFragment stateTwoFragment;// 待报告
	private ExpiredAppointFragment stateThreeFragment; // 待评价
	private FinishedAppointFragment refundFragment;// 已完成
	private AllAppointFragment allFragment;// 全部预约

	/** 返回按钮 */
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint);
		initViews();
		// initViews must run first because it sets viewPager and the containers that initPages and
		// bindTabClicks use.
		initPages();
		bindTabClicks();
	}

	private void bindTabClicks() {
		// Only the title row is clickable; the underline row in tabsContainer only shows
		// selection.
		for (int i = 0; i < titlesContainer.getChildCount(); i++) {
			titlesContainer.getChildAt(i).setOnClickListener(this);
		}
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(new AppointPageListener());
		tabsContainer = (LinearLayout) findViewById(R.id.tabs);
		titlesContainer = (LinearLayout) findViewById(R.id.ll_titles);
		backButton = (ImageView) findViewById(R.id.back_ib);
		backButton.setOnClickListener(this);
	}

	/**
	 * 初始化fragment
	 */
	private void initPages() {
		// Five pages, in the same order as tabIds: all, pending confirmation, pending report,
		// pending review, finished.
		pageFragments = new ArrayList<Fragment>();
		pageFragments.add(new AllAppointFragment());// 获取全部预约
		pageFragments.add(new NoAppointFragment());// 获取待确认预约
		pageFragments.add(new UnexpiredAppointFragment());// 获取待报告预约
		pageFragments.add(new ExpiredAppointFragment());// 获取待评价预约
		pageFragments.add(new FinishedAppointFragment());// 获取已完成预约
		viewPager.setAdapter(new FragmentListAdapter(
				getSupportFragmentManager(), pageFragments));
		// With 5 pages, a limit of 5 on each side keeps every page alive once created, so
		// switching tabs does not rebuild fragments.
		viewPager.setOffscreenPageLimit(5);
		// Page 0 matches the listener's initial currentPosition.
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		// A title click selects its page, which triggers onPageSelected to recolor both rows.
		for (int i = 0; i < tabIds.length; i++) {
			if (v.getId() == tabIds[i]) {
				viewPager.setCurrentItem(i);
			}
		}
		switch (v.getId()) {
		case R.id.back_ib:
			onBackPressed();
			break;
		}
	}

	public class AppointPageListener implements ViewPager.OnPageChangeListener {

		/**
		 * Starts at 0, the page selected in initPages.
		 */
		private int currentPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {

			// Both containers need at least five children: TextViews in the title row and
			// ImageViews in the underline row.
			TextView chooseText = (TextView) titlesContainer
					.getChildAt(position);
			chooseText.setTextColor(getResources()
					.getColor(R.color.common_blue));// 选中标题颜色
			TextView normalText = (TextView) titlesContainer
					.getChildAt(currentPosition);
			normalText.setTextColor(getResources()
					.getColor(R.color.c_333333));// 未选中标题颜色

			ImageView chooseTabText = (ImageView) tabsContainer
					.getChildAt(position);
			// The underline is drawn by setting a color resource as the image: blue for the
			// selected page, white for the others.
			chooseTabText.setImageResource(R.color.common_blue);// 选中项下滑线颜色
			ImageView normalTabText = (ImageView) tabsContainer
					.getChildAt(currentPosition);
			normalTabText.setImageResource(R.color.white);// 未选中项下滑线颜色
			currentPosition = position;
		}
	}
}
