/*
 * Runs a questionnaire as a four-page pager (a SexFragment page, then three AgeWeightFragment
 * pages) and keeps the pager, the page list and the answer stores in static fields so the pages
 * can share answers and move between pages. onCreate reads the coupon id from the intent, binds
 * the views, then setupPager empties every shared store except optionMaps and rebuilds the pages.
 * On the first page the exit button and back press simply finish; on any later page they ask for
 * confirmation first. onDestroy drops the static pager references only while they still belong to
 * this instance.
 */
package com.zenlevio.app.haima.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.widget.LazyViewPager;
import com.zenlevio.app.haima.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import unnamed.AgeWeightFragment;
import unnamed.SexFragment;
import unnamed.CommonDialog;

public class QuestionActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Static so the page fragments can call setCurrentPage, getCurrentPage and refreshPages; those
	 * helpers need a live activity, because onDestroy sets this to null.
	 */
	public static NoScrollViewPager viewPager;
	/**
	 * Shared answer stores keyed by string; setupPager clears each one except optionMaps when a
	 * new questionnaire starts.
	 */
	public static HashMap<String, HashSet<String>> selectedOptionSets = new HashMap<String, HashSet<String>>();
	public static HashMap<String, String> answerMap = new HashMap<String, String>();
	public static HashMap<String, LinkedHashMap<String, String>> answerOptionMaps = new HashMap<String, LinkedHashMap<String, String>>();
	public static HashMap<String, ArrayList<String>> answerLists = new HashMap<String, ArrayList<String>>();
	public static HashMap<String, LinkedHashMap<String, String>> optionMaps = new HashMap<String, LinkedHashMap<String, String>>();
	private static QuestionFragmentAdapter pagerAdapter;
	public static ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ImageButton exitButton;
	private CommonDialog exitDialog;
	/**
	 * Static so other code can read the coupon of the current questionnaire; getStringExtra gives
	 * null when the intent carries no "coupon_id".
	 */
	public static String couponId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);

		//初始化couponid
		couponId = null;
		couponId = getIntent().getStringExtra("coupon_id");

		// initViews must run first, because setupPager uses viewPager and exitButton.
		initViews();
		setupPager();
	}

	private void initViews() {
		viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
		exitButton = (ImageButton) findViewById(R.id.exit_ib);
		exitButton.setOnClickListener(this);
	}

	private void setupPager() {
		answerMap.clear();
		answerOptionMaps.clear();
		answerLists.clear();
		fragments.clear();
		selectedOptionSets.clear();
		// The insertion order fixes the page indices: 0 is the sex page, and 1 to 3 are age/weight
		// pages.
		fragments.add(new SexFragment());
		fragments.add(new AgeWeightFragment());
		fragments.add(new AgeWeightFragment());
		fragments.add(new AgeWeightFragment());
		// The adapter holds this same list object, so changes made to fragments show up after
		// refreshPages.
		pagerAdapter = new QuestionFragmentAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The icon reflects what the button will do: the back arrow on page 0, where it
				// closes at once, and the exit icon elsewhere, where it opens the confirmation
				// dialog.
				if (position == 0) {
					exitButton.setImageResource(R.drawable.back_jiantou_b);

				} else
				{
					exitButton.setImageResource(R.drawable.tuichu_w);
				}				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit_ib:
			if (viewPager.getCurrentItem() == 0) {
				finish();
			} else {
				showExitDialog();
			}
			break;
		}
	}

	public static void setCurrentPage(int item) {
		viewPager.setCurrentItem(item);
	}

	public static int getCurrentPage() {
		return viewPager.getCurrentItem();
	}

	/**
	 * Because getItemPosition returns POSITION_NONE, this recreates every page from the fragments
	 * list.
	 */
	public static void refreshPages() {
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Release the static pager references only when they still belong to this instance.
		if (viewPager == findViewById(R.id.viewpager)) {
			viewPager = null;
			pagerAdapter = null;
			fragments.clear();
		}
	}

	@Override
	public void onBackPressed() {
		if (viewPager.getCurrentItem() == 0) {
			super.onBackPressed();
		} else {
			showExitDialog();
		}
	}
	
	public class QuestionFragmentAdapter extends FragmentStatePagerAdapter {
		private ArrayList<Fragment> fragments;

		/**
		 * Leaves the list null, so getCount would fail; only the two-argument constructor is used
		 * here.
		 */
		public QuestionFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public QuestionFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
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

		/** Pages are added and removed as answers change, so every page is rebuilt from the list. */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
	/**
	 * Any earlier dialog is dismissed and dropped first, so only one confirmation is on screen at
	 * a time.
	 */
	private void showExitDialog() {
		if (exitDialog != null) {
			if (exitDialog.isShowing()) {
				exitDialog.dismiss();
			}
			exitDialog = null;
		}
		exitDialog = new CommonDialog(this, "您确定要退出个性化定制", "");
		exitDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
			
			@Override
			public void onButtonClick(int buttonIndex) {
				// Only button index 1 closes the activity; any other index leaves the
				// questionnaire open.
				if (1 == buttonIndex) {
					QuestionActivity.this.finish();
				}
			}
		});
		exitDialog.show();
	}


}
