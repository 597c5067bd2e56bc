/*
 * Hosts a three-step registration flow in a pager and mirrors the current step in a row of step
 * views. onCreate runs initViews, which binds the views and creates the empty page list. It then
 * runs setupPager, which fills that list with the three step fragments and attaches the adapter.
 * Page changes reach TabPageChangeListener, which restyles three label views and three background
 * views so that only the current step stands out.
 */
package com.obnoto.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.obnoto.widget.LazyViewPager;
import com.obnoto.widget.NoScrollViewPager;

import java.util.ArrayList;

import unnamed.BaseFragment;
import unnamed.FragmentManager;
import unnamed.PagerAdapterBase;
import unnamed.RegisterStepOneFragment;
import unnamed.RegisterStepThreeFragment;
import unnamed.RegisterStepTwoFragment;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private NoScrollViewPager registerPager;
	private ArrayList<BaseFragment> pages;
	/**
	 * The tab views are the step labels; the bg views are the ones switched between solid and
	 * stroke backgrounds.
	 */
	private TextView tab1Text,tab2Text,tab3Text,bg1Text,bg2Text,bg3Text;

	public void initViews(){
		registerPager = (NoScrollViewPager) findViewById(R.id.vp_register);
		View backButton = findViewById(R.id.back_ib);
		backButton.setOnClickListener(this);
		tab1Text = (TextView)findViewById(R.id.register1_tv);
		tab2Text = (TextView)findViewById(R.id.register2_tv);
		tab3Text = (TextView)findViewById(R.id.register3_tv);
		bg1Text = (TextView)findViewById(R.id.register_bg1_tv);
		bg2Text = (TextView)findViewById(R.id.register_bg2_tv);
		bg3Text = (TextView)findViewById(R.id.register_bg3_tv);

		// Created empty here; setupPager adds to it, so setupPager must run after initViews or it
		// fails on a null list.
		pages = new ArrayList<BaseFragment>();
	}

	public void setupPager(){
		// The first two step fragments receive the pager reference; the third is built without it.
		pages.add(new RegisterStepOneFragment(registerPager));
		pages.add(new RegisterStepTwoFragment(registerPager));
		pages.add(new RegisterStepThreeFragment());

		RegisterPagerAdapter adapter = new RegisterPagerAdapter(getSupportFragmentManager(), pages);
		registerPager.setAdapter(adapter);
		registerPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so that call cannot trigger it. Page
		// 0's styling is not applied by this code until a later page change.
		registerPager.setOnPageChangeListener(new TabPageChangeListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back_ib:
				finish();
				break;
		}
	}

	/**
	 * Restyles the step indicators whenever the pager settles on a new page; scroll callbacks are
	 * not used.
	 */
	public class TabPageChangeListener implements LazyViewPager.OnPageChangeListener {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onPageSelected(int i) {
			// The selected step's bg view gets light-blue text on the solid background and its tab
			// label turns white. The other two bg views get white text on the stroke background,
			// and their labels take the login_d9d9d9 colour. Indices other than 0 to 2 change
			// nothing.
			switch (i) {
				case 0:
					bg1Text.setTextColor(getResources().getColor(R.color.login_bg_light_blue));
					bg2Text.setTextColor(getResources().getColor(R.color.white));
					bg3Text.setTextColor(getResources().getColor(R.color.white));

					bg1Text.setBackgroundResource(R.drawable.register_bg_solid);
					bg2Text.setBackgroundResource(R.drawable.register_bg_stroke);
					bg3Text.setBackgroundResource(R.drawable.register_bg_stroke);

					tab1Text.setTextColor(getResources().getColor(R.color.white));
					tab2Text.setTextColor(getResources().getColor(R.color.login_d9d9d9));
					tab3Text.setTextColor(getResources().getColor(R.color.login_d9d9d9));
					break;
				case 1:
					bg2Text.setTextColor(getResources().getColor(R.color.login_bg_light_blue));
					bg1Text.setTextColor(getResources().getColor(R.color.white));
					bg3Text.setTextColor(getResources().getColor(R.color.white));

					bg2Text.setBackgroundResource(R.drawable.register_bg_solid);
					bg1Text.setBackgroundResource(R.drawable.register_bg_stroke);
					bg3Text.setBackgroundResource(R.drawable.register_bg_stroke);

					tab2Text.setTextColor(getResources().getColor(R.color.white));
					tab1Text.setTextColor(getResources().getColor(R.color.login_d9d9d9));
					tab3Text.setTextColor(getResources().getColor(R.color.login_d9d9d9));
					break;
				case 2:
					bg3Text.setTextColor(getResources().getColor(R.color.login_bg_light_blue));
					bg2Text.setTextColor(getResources().getColor(R.color.white));
					bg1Text.setTextColor(getResources().getColor(R.color.white));

					bg3Text.setBackgroundResource(R.drawable.register_bg_solid);
					bg2Text.setBackgroundResource(R.drawable.register_bg_stroke);
					bg1Text.setBackgroundResource(R.drawable.register_bg_stroke);

					tab3Text.setTextColor(getResources().getColor(R.color.white));
					tab2Text.setTextColor(getResources().getColor(R.color.login_d9d9d9));
					tab1Text.setTextColor(getResources().getColor(R.color.login_d9d9d9));
					break;
				default:
					break;
			}
		}

		@Override
		public void onPageScrolled(int i, float v, int i2) {

		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}
	}

	/**
	 * Serves fragments straight from the shared page list, so positions match list indices one to
	 * one and the count is 3 after setupPager.
	 */
	public class RegisterPagerAdapter extends PagerAdapterBase {
		private ArrayList<BaseFragment> pages;
		public RegisterPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> pages) {
			super(fm);
			this.pages = pages;
		}

		@Override
		public BaseFragment getItem(int i) {
			return pages.get(i);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		/**
		 * Defers to the base class unchanged.
		 */
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
		setupPager();
	}
}
