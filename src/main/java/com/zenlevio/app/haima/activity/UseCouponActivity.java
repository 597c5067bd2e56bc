/*
 * Shows a two-page screen of discount coupons, usable and unusable, and works the same way as the
 * cash coupon screen. It reads four coupon lists from the Intent extras "common", "unCommon",
 * "disCommon" and "disUnCommon". Their sizes fill the two tab labels. Clicking a tab selects the
 * page with the same index, and selecting a page recolors the tab row. The confirm button opens
 * NoticeActivity with notice_id 2.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.Coupon;

import java.util.ArrayList;
import java.util.List;

import unnamed.FragmentListAdapter;
import unnamed.UseCouponFragment;
import unnamed.UseCouponFragment2;

public class UseCouponActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager viewPager;
	private LinearLayout tabsContainer;
	private ArrayList<Fragment> pageFragments;
	private TextView canUseTabView;
	private TextView noCanUseTabView;
	/** 返回按钮 */
	private ImageButton backButton;
	/** 标题名称 */
	public TextView titleView;
	/** 确定 */
	public TextView submitView;

	/**
	 * These lists are public and stay null when the matching extra is absent.
	 */
	public List<Coupon> disCommonList;
	public List<Coupon> disUnCommonList;
	public List<Coupon> commonList;
	public List<Coupon> unCommonList;

	/** 标题id */
	private int[] tabIds = { R.id.canUseCouponTv, R.id.noCanUseCouponTv };
	/**
	 * Each count stays 0 unless its list is non-null.
	 */
	private int commonCount = 0;
	private int unCommonCount = 0;
	private int disCommonCount = 0;
	private int disUnCommonCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_coupon);

		Intent intent = getIntent();
		// The extras are cast without checks, so a non-List value under one of these keys throws
		// ClassCastException.
		if (intent != null) {
			disCommonList = (List<Coupon>) intent
					.getSerializableExtra("disCommon");
			disUnCommonList = (List<Coupon>) intent
					.getSerializableExtra("disUnCommon");
			commonList = (List<Coupon>) intent.getSerializableExtra("common");
			unCommonList = (List<Coupon>) intent
					.getSerializableExtra("unCommon");
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		titleView = (TextView) findViewById(R.id.titleTv);
		titleView.setText("使用优惠券");
		tabsContainer = (LinearLayout) findViewById(R.id.ll_titles);
		canUseTabView = (TextView) findViewById(R.id.canUseCouponTv);
		noCanUseTabView = (TextView) findViewById(R.id.noCanUseCouponTv);
		backButton = (ImageButton) findViewById(R.id.action_back);
		backButton.setOnClickListener(this);
		submitView = (TextView) findViewById(R.id.enSureTv);
		submitView.setOnClickListener(this);

		viewPager.setOnPageChangeListener(new CouponPageListener());
		initPages();
		updateCounts();
		bindTabClicks();
	}

	private void bindTabClicks() {
		// Binds every child of ll_titles, not only the ids in tabIds; onClick ignores ids that
		// match neither tabIds nor the switch.
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabsContainer.getChildAt(i).setOnClickListener(this);
		}
	}

	/**
	 * The usable label receives commonCount plus unCommonCount, and the unusable label the two
	 * "dis" counts. For example, 0 and 4 unusable coupons give 4.
	 */
	private void updateCounts() {
		if (commonList != null) {
			commonCount = commonList.size();
		}
		if (unCommonList != null) {
			unCommonCount = unCommonList.size();
		}
		if (disCommonList != null) {
			disCommonCount = disCommonList.size();
		}
		if (disUnCommonList != null) {
			disUnCommonCount = disUnCommonList.size();
		}
		canUseTabView.setText(getString(R.string.can_use_coupon_str,
				(commonCount + unCommonCount)));
		noCanUseTabView.setText(getString(R.string.no_can_use_coupon_str,
				(disCommonCount + disUnCommonCount)));
	}

	/**
	 * 初始化fragment
	 */
	private void initPages() {
	 	// Page order must follow tabIds and the children of ll_titles, because both onClick and
	 	// onPageSelected rely on that index.
	 	pageFragments = new ArrayList<Fragment>();
		pageFragments.add(new UseCouponFragment2());
		pageFragments.add(new UseCouponFragment());
		viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(),pageFragments));
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabIds.length; i++) {
			if (v.getId() == tabIds[i]) {
				viewPager.setCurrentItem(i);
			}
		}
		switch (v.getId()) {
		case R.id.action_back:
			onBackPressed();
			break;
		case R.id.enSureTv:
			Intent intent = new Intent(UseCouponActivity.this,NoticeActivity.class);
			intent.putExtra("notice_id", 2);
			UseCouponActivity.this.startActivity(intent);
			break;

		}
	}

	class CouponPageListener implements ViewPager.OnPageChangeListener {

		/**
		 * Holds the last selected page so its tab can be greyed on the next change; it starts at
		 * page 0.
		 */
		private int currentPosition = 0;

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The newly selected tab turns orange and the previous one grey. The children of
			// ll_titles must be TextViews.
			TextView chooseText = (TextView) tabsContainer.getChildAt(position);
			chooseText.setTextColor(getResources().getColor(R.color.word_orange));// 选中标题颜色
			TextView normalText = (TextView) tabsContainer
					.getChildAt(currentPosition);
			normalText.setTextColor(getResources().getColor(R.color.c_333333));// 未选中标题颜色
			currentPosition = position;
		}
	}

}
