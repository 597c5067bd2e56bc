/*
 * Runs a questionnaire as a pager of four fragments: a start page followed by three question
 * pages. The answers live in static maps and a static page list, so any class can reach them
 * without a reference to the activity. onCreate reads the coupon id and finds the views, then
 * initPages clears all answer state and builds the pager, so each new instance starts with empty
 * answers. Leaving from the first page happens at once, but on any later page both back and the
 * exit button ask for confirmation first.
 */
package com.obnoto.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;

import com.zenlevio.app.R;
import com.obnoto.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import unnamed.BaseFragment;
import unnamed.CallConfirmDialog;
import unnamed.ExitConfirmListener;
import unnamed.FragmentManager;
import unnamed.PageChangeListener;
import unnamed.PagerAdapterBase;
import unnamed.QuestionFragment;
import unnamed.QuestionStartFragment;

/**
 * 问卷调查页面（包含了开始页面）
 * 
 */
public class QuestionActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Static so that notifyAdapterChanged can reach it from other classes; initPages replaces it
	 * each time and onDestroy sets it to null.
	 */
	private static QuestionPagerAdapter pagerAdapter;

	/**
	 * Each of these answer maps is cleared in initPages, so answers from an earlier run do not
	 * carry into a new one.
	 */
	public static HashMap<String, HashSet<String>> answerSets = new HashMap<String, HashSet<String>>();
	public static HashMap<String, String> answerTexts = new HashMap<String, String>();
	public static HashMap<String, LinkedHashMap<String, String>> answerMaps = new HashMap<String, LinkedHashMap<String, String>>();
	public static HashMap<String, ArrayList<String>> answerLists = new HashMap<String, ArrayList<String>>();
	public static HashMap<String, LinkedHashMap<String, String>> answerOrderMaps = new HashMap<String, LinkedHashMap<String, String>>();
	/**
	 * The adapter keeps this same list instance, so clearing the list in onDestroy also empties
	 * what the pager shows.
	 */
	public static ArrayList<BaseFragment> pages = new ArrayList<BaseFragment>();

	public static NoScrollViewPager viewPager;
	private ImageButton exitButton;
	private CallConfirmDialog exitDialog;
	/**
	 * Set from the "coupon_id" extra in onCreate; it is null when the extra is absent.
	 */
	public static String couponId;

	public static int getCurrentPage() {
		return viewPager.b();
	}

	public static void setCurrentPage(int pageIndex) {
		viewPager.setCurrentItem(pageIndex);
	}

	public static void notifyAdapterChanged() {
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Static accessor that lets code outside this class reach an instance's exit button.
	 */
	public static ImageButton getExitButton(QuestionActivity a) {
		return a.exitButton;
	}

	private void initViews() {
		viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
		exitButton = (ImageButton) findViewById(R.id.exit_ib);
		exitButton.setOnClickListener(this);
	}

	private void initPages() {
		answerTexts.clear();
		answerMaps.clear();
		answerLists.clear();
		answerOrderMaps.clear();
		pages.clear();
		answerSets.clear();
		pages.add(new QuestionStartFragment());
		pages.add(new QuestionFragment());
		pages.add(new QuestionFragment());
		pages.add(new QuestionFragment());
		pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(),
				pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
	}

	/**
	 * Dismisses and drops any earlier dialog before building a new one, so at most one exit dialog
	 * is on screen; confirming is handled by ExitConfirmListener.
	 */
	private void showExitDialog() {
		if (exitDialog != null) {
			if (exitDialog.isShowing()) {
				exitDialog.dismiss();
			}
			exitDialog = null;
		}
		exitDialog = new CallConfirmDialog(this, "您确定要退出个性化定制", "");
		exitDialog.setOnConfirmListener(new ExitConfirmListener(this));
		exitDialog.show();
	}

	@Override
	public void onBackPressed() {
		// When viewPager.b() returns 0 the activity closes normally, and any other value asks for
		// confirmation.
		if (viewPager.b() == 0) {
			super.onBackPressed();
		} else {
			showExitDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit_ib:
			if (viewPager.b() == 0) {
				finish();
			} else {
				showExitDialog();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);

		couponId = null;
		couponId = getIntent().getStringExtra("coupon_id");
		initViews();
		// Must follow initViews, because initPages uses viewPager.
		initPages();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Release the static pager references only when they still belong to this instance.
		if (viewPager == findViewById(R.id.viewpager)) {
			viewPager = null;
			pagerAdapter = null;
			pages.clear();
		}
	}

	public class QuestionPagerAdapter extends PagerAdapterBase {

		private ArrayList<BaseFragment> pages;

		public QuestionPagerAdapter(FragmentManager fragmentManager,
				ArrayList<BaseFragment> pages) {
			super(fragmentManager);
			this.pages = pages;
		}

		@Override
		public BaseFragment getItem(int position) {
			// Positions map straight onto the shared list, so position 0 is the start page and
			// positions 1 to 3 are the question pages.
			return this.pages.get(position);
		}

		@Override
		public int getCount() {
			return this.pages.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}
}
