/*
 * Shows a two-page screen of cash coupons: the usable ones and the unusable ones. onCreate reads
 * four coupon lists from the launching Intent into public fields. It then builds the pager and
 * writes each list group's total into its tab label. Tab clicks and page swipes stay in step
 * because both use the same index order: tab 0 is the usable page and tab 1 the unusable one. The
 * confirm button opens NoticeActivity with notice_id 3.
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
import com.zenlevio.app.haima.bean.Cash;

import java.util.ArrayList;
import java.util.List;

import unnamed.FragmentListAdapter;
import unnamed.UseCashCouponFragment;
import unnamed.UseCashCouponFragment2;

public class UseCashCouponActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private LinearLayout tabsContainer;
	private ArrayList<Fragment> pageFragments;
	private TextView canUseTabView;
	private TextView noCanUseTabView;
	private ImageButton backButton;
	/** 标题名称 */
	public TextView titleView;
	/** 确定 */
	public TextView submitView;
    
	//各种状态的代金券
	public List<Cash> disCashCommonList;
	public List<Cash> disCashUnCommonList;
	public List<Cash> cashCommonList;
	public List<Cash> cashUnCommonList;

	/** 标题id */
	private int[] tabIds = { R.id.canUseCouponTv, R.id.noCanUseCouponTv };
	/**
	 * The counts stay 0 for any list that is null.
	 */
	private int cashCommonCount = 0;
	private int cashUnCommonCount = 0;
	private int disCashCommonCount = 0;
	private int disCashUnCommonCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_coupon);
		
		Intent intent = getIntent();
		// The casts are unchecked; an extra holding a non-List value would fail here with
		// ClassCastException.
		if(intent != null){
			disCashCommonList = (List<Cash>) intent.getSerializableExtra("disCashCommon");
			disCashUnCommonList = (List<Cash>) intent.getSerializableExtra("disCashUnCommon");
			cashCommonList = (List<Cash>) intent.getSerializableExtra("cashCommon");
			cashUnCommonList = (List<Cash>) intent.getSerializableExtra("cashUnCommon");
			
		}
		
		titleView = (TextView) findViewById(R.id.titleTv);
		titleView.setText("使用代金券");
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabsContainer = (LinearLayout) findViewById(R.id.ll_titles);
		canUseTabView = (TextView) findViewById(R.id.canUseCouponTv);
		noCanUseTabView = (TextView) findViewById(R.id.noCanUseCouponTv);
		backButton = (ImageButton) findViewById(R.id.action_back);
		backButton.setOnClickListener(this);
		submitView = (TextView) findViewById(R.id.enSureTv);
		submitView.setOnClickListener(this);
		
		// The listener is attached before the adapter is set, so it hears every selection after
		// the pages exist.
		viewPager.setOnPageChangeListener(new CashPageListener());
		initPages();
		updateCounts();
		bindTabClicks();
	}

	private void bindTabClicks() {
		// Every child of the tab row gets this activity as its click listener; onClick then
		// matches the child's id against tabIds.
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabsContainer.getChildAt(i).setOnClickListener(this);
		}
	}

	private void updateCounts() {
		if(cashCommonList != null){
			cashCommonCount = cashCommonList.size();
		}
		if(cashUnCommonList != null){
			cashUnCommonCount = cashUnCommonList.size();
		}
		if(disCashCommonList != null){
			disCashCommonCount = disCashCommonList.size();
		}
		if(disCashUnCommonList != null){
			disCashUnCommonCount = disCashUnCommonList.size();
		}
		// The usable tab shows common plus uncommon. For example, 3 common and 2 uncommon coupons
		// format the string resource with 5.
		canUseTabView.setText(getString(R.string.can_use_cashCoupon_str, (cashCommonCount + cashUnCommonCount)));
		noCanUseTabView.setText(getString(R.string.no_can_use_cashCoupon_str, (disCashCommonCount + disCashUnCommonCount)));
	}

	/**
	 * Page 0 is UseCashCouponFragment2 and page 1 is UseCashCouponFragment. This order must match
	 * both tabIds and the child order of ll_titles, because onPageSelected colors
	 * getChildAt(position).
	 */
	private void initPages() {
		pageFragments = new ArrayList<Fragment>();
		pageFragments.add(new UseCashCouponFragment2());
		pageFragments.add(new UseCashCouponFragment());
		viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), pageFragments));
	}

	
	@Override
	public void onClick(View v) {
		// A click on a tab moves the pager to that tab's index. Back and confirm ids match no
		// entry in tabIds, so only the switch handles them.
		for (int i = 0; i < tabIds.length; i++) {
			if (v.getId() == tabIds[i]) {
				viewPager.setCurrentItem(i);
			}
		}
		switch(v.getId()){
			case R.id.action_back:
				onBackPressed();
				break;
			case R.id.enSureTv:
				Intent intent = new Intent(UseCashCouponActivity.this,NoticeActivity.class);
				intent.putExtra("notice_id", 3);
				UseCashCouponActivity.this.startActivity(intent);
				break;
		}
	}

	class CashPageListener implements ViewPager.OnPageChangeListener {

		/**
		 * Starts at 0 to match the pager's first page, so the first selection greys tab 0.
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
			
			// The tab row's children must be TextViews in page order, or this cast and lookup
			// fail.
			TextView chooseText = (TextView) tabsContainer.getChildAt(position);
			chooseText.setTextColor(getResources().getColor(R.color.word_orange));//选中标题颜色
			TextView normalText = (TextView) tabsContainer.getChildAt(currentPosition);
			normalText.setTextColor(getResources().getColor(R.color.c_333333));//未选中标题颜色
			currentPosition = position;
		}
	}

	
}
