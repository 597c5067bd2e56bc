/*
 * Displays the user's coupons on two swipeable tabs, one for usable and one for unusable coupons.
 * The four coupon lists arrive as serializable intent extras and are kept in public fields, while
 * the two pager fragments are created without arguments. Tapping a tab header moves the pager to
 * the matching page. The page listener then recolours the newly selected header and the previous
 * one. Both headers also show counts built from the list sizes.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.obnoto.bean.Coupon;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseFragment;
import unnamed.TabPagerAdapter;
import unnamed.UnusableCouponFragment;
import unnamed.UsableCouponFragment;

/**
 * 我的优惠券
 */
public class MyCouponActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled only from the launching intent and null when that extra is absent.
     */
    public List<Coupon> usableCoupons;
    public List<Coupon> unusableCoupons;

    public List<Coupon> discountUsableCoupons;
    public List<Coupon> discountUnusableCoupons;

    /**
     * Index i here must equal the pager page of that tab, since onClick passes i straight to
     * setCurrentItem.
     */
    private int[] tabIds = {R.id.canUseCouponTv, R.id.noCanUseCouponTv};
    public TextView titleView;
    public TextView confirmButton;
    private ViewPager viewPager;
    private LinearLayout titleTabs;
    private ArrayList<BaseFragment> fragments;

    private int usableCount = 0;
    private int usableExtraCount = 0;
    private int unusableCount = 0;
    private int unusableExtraCount = 0;

    private TextView usableCountView;
    private TextView unusableCountView;

    private ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_coupon);

        Intent intent = getIntent();
        if (intent != null) {

            // Keys match the ones MyPurseActivity puts. The unchecked casts assume each extra
            // holds a list of Coupon.
            discountUsableCoupons = (List<Coupon>) intent.getSerializableExtra("disCommon");
            discountUnusableCoupons = (List<Coupon>) intent.getSerializableExtra("disUnCommon");
            usableCoupons = (List<Coupon>) intent.getSerializableExtra("common");
            unusableCoupons = (List<Coupon>) intent.getSerializableExtra("unCommon");
        }
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        titleTabs = (LinearLayout) findViewById(R.id.ll_titles);
        usableCountView = (TextView) findViewById(R.id.canUseCouponTv);
        unusableCountView = (TextView) findViewById(R.id.noCanUseCouponTv);

        backButton = (ImageButton) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.enSureTv);
        confirmButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.titleTv);
        titleView.setText("我的优惠券");
        confirmButton.setVisibility(View.GONE);

        viewPager.setOnPageChangeListener(new PageChangeListener());

        setupPager();

        // Must run after the two count views are found above, since it writes into them.
        refreshCounts();

        bindTabClicks();

    }

    private void bindTabClicks() {
        for (int i = 0; i < titleTabs.getChildCount(); i++) {
            // Every child gets this listener, and onClick ignores any child whose id is not in
            // tabIds.
            titleTabs.getChildAt(i).setOnClickListener(this);
        }
    }

    private void refreshCounts() {
        // Each count keeps its default of 0 while its list is null, so a missing extra adds
        // nothing instead of throwing.
        if (usableCoupons != null) {
            usableCount = usableCoupons.size();
        }

        if (unusableCoupons != null) {
            usableExtraCount = unusableCoupons.size();
        }

        if (discountUsableCoupons != null) {
            unusableCount = discountUsableCoupons.size();
        }

        if (discountUnusableCoupons != null) {
            unusableExtraCount = discountUnusableCoupons.size();
        }

        // Each label gets the sum of two counts as its format argument; lists of 3 and 2 items
        // give 5.
        usableCountView.setText(getString(R.string.can_use_coupon_str, usableCount + usableExtraCount));
        unusableCountView.setText(getString(R.string.no_can_use_coupon_str, unusableCount + unusableExtraCount));
    }


    private void setupPager() {
        fragments = new ArrayList<BaseFragment>();
        // The add order fixes page indices: 0 for the usable tab and 1 for the unusable tab,
        // matching tabIds.
        fragments.add(new UsableCouponFragment());
        fragments.add(new UnusableCouponFragment());

        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));

    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Starts at 0, the page the pager shows first.
         */
        private int selectedPosition = 0;

        private PageChangeListener() {
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            ((TextView) titleTabs.getChildAt(i)).setTextColor(getResources().getColor(R.color.word_orange));
            ((TextView) titleTabs.getChildAt(selectedPosition)).setTextColor(getResources().getColor(R.color.c_333333));

            // Remembered so the next selection can reset this header's colour.
            selectedPosition = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }


    @Override
    public void onClick(View view) {
        for (int i = 0; i < tabIds.length; i++) {
            if (view.getId() == tabIds[i]) {
                viewPager.setCurrentItem(i);
            }
        }
        // The back button is checked separately, because the tab loop above does not stop at a
        // match.
        switch (view.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
        }

    }
}
