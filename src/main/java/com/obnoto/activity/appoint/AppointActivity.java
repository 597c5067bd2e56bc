/*
 * Hosts four appointment lists as fragments in one container and switches between them from a
 * radio group. initFragments adds all four fragments, hides them, and shows only the
 * all-appointments fragment. Each checked-change then hides the fragment recorded in
 * currentFragment, shows the chosen one and records it. onCreate calls initFragments before
 * initViews, so fragmentManager and currentFragment are set before the radio listener is attached.
 */
package com.obnoto.activity.appoint;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.zenlevio.app.R;
import com.obnoto.activity.BaseActivity;

import unnamed.FragmentTransaction;
import unnamed.BaseFragment;
import unnamed.BackClickListener;
import unnamed.AppointedFragment;
import unnamed.ExchangeCouponActivity;
import unnamed.OutDateFragment;
import unnamed.AllAppointFragment;
import unnamed.FragmentManager;

public class AppointActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private static final String TAG = AppointActivity.class.getSimpleName();
	private FragmentManager fragmentManager;
	private ExchangeCouponActivity noAppointFragment;
	private AppointedFragment appointFragment;
	private OutDateFragment outDateFragment;
	private AllAppointFragment allFragment;
	/**
	 * The fragment now visible. Every tab switch hides this one first, so it must always point at
	 * one of the four added fragments.
	 */
	private BaseFragment currentFragment;

	private void initViews() {
		RadioGroup rb_tabs = (RadioGroup) findViewById(R.id.rg_tabs);
		findViewById(R.id.back_ib).setOnClickListener(
				new BackClickListener(this));
		rb_tabs.setOnCheckedChangeListener(this);
	}

	private void initFragments() {
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		allFragment = new AllAppointFragment();
		noAppointFragment = new ExchangeCouponActivity();
		appointFragment = new AppointedFragment();
		outDateFragment = new OutDateFragment();
		// All four fragments share R.id.tab_content, so visibility alone decides which one the
		// user sees.
		transaction.add(R.id.tab_content, appointFragment);
		transaction.add(R.id.tab_content, noAppointFragment);
		transaction.add(R.id.tab_content, outDateFragment);
		transaction.add(R.id.tab_content, allFragment);

		// Hides every fragment and then shows allFragment in the same transaction, so only the
		// all-appointments list is visible at start.
		transaction.hide(noAppointFragment).hide(appointFragment)
				.hide(outDateFragment).hide(allFragment);
		transaction.show(allFragment);
		transaction.commit();
		transaction.setTransition(0);
		currentFragment = allFragment;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Intent intent = new Intent();
		switch (checkedId) {
		case R.id.rb_tab_all_appoint:
			// commitAllowingStateLoss lets the switch go ahead even if the activity's state has
			// already been saved, instead of throwing.
			transaction.hide(currentFragment).show(allFragment).commitAllowingStateLoss();
			transaction.setTransition(0);
			currentFragment = allFragment;
			break;
		case R.id.rb_tab_no_appoint:
			transaction.hide(currentFragment).show(noAppointFragment).commitAllowingStateLoss();
			transaction.setTransition(0);
			currentFragment = noAppointFragment;
			break;
		case R.id.rb_tab_appoint:
			transaction.hide(currentFragment).show(appointFragment).commitAllowingStateLoss();
			transaction.setTransition(0);
			currentFragment = appointFragment;
			break;
		case R.id.rb_tab_appoint_out_date:
			transaction.hide(currentFragment).show(outDateFragment).commitAllowingStateLoss();
			transaction.setTransition(0);
			currentFragment = outDateFragment;
			break;
		// An unknown id commits nothing and leaves currentFragment unchanged.
		default:
			break;

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint);
		// Must precede initViews: the checked-change listener uses fragmentManager and
		// currentFragment, which only initFragments sets.
		initFragments();
		initViews();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			getSupportFragmentManager().popBackStack(null, 1);
		}
	}

}
