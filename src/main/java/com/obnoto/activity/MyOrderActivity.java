/*
 * Shows the user's orders in a six-page pager, with one fragment per tab. A row of text headers
 * switches pages on click. A second row of image views under it acts as a selection indicator.
 * When a page is selected, the listener colours the new header and indicator blue and returns the
 * previous ones to their default look.
 */
package com.obnoto.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;

import java.util.ArrayList;

import unnamed.AllOrdersFragment;
import unnamed.BaseFragment;
import unnamed.CompletedOrdersFragment;
import unnamed.RefundFragment;
import unnamed.TabPagerAdapter;
import unnamed.WaitingDeliveryFragment;
import unnamed.WaitingPaymentFragment;
import unnamed.WaitingReceiptFragment;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout tabTitles;
    private LinearLayout tabIcons;

    private ViewPager viewPager;

    private ArrayList<BaseFragment> fragments;

    private ImageView backButton;
    /**
     * Position i must match the fragment added at index i in setupPager, since onClick uses it
     * directly as the page index.
     */
    private int[] tabIds = {R.id.bt_stateAll, R.id.bt_stateOne, R.id.bt_stateTwo, R.id.bt_stateThree, R.id.bt_stateFour, R.id.bt_refund};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order);

        initViews();

        setupPager();

        bindTabClicks();
    }

    private void bindTabClicks() {

        for (int i = 0; i < tabTitles.getChildCount(); i++) {

            tabTitles.getChildAt(i).setOnClickListener(this);
        }

    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps only one page on each side of the current one alive, so not all six fragments are
        // held at once.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(new TabPageChangeListener());

        tabIcons = (LinearLayout) findViewById(R.id.tabs);
        // tabTitles and tabIcons are both indexed by page position, so each row needs one child
        // per page in the same order.
        tabTitles = (LinearLayout) findViewById(R.id.ll_titles);
        backButton = (ImageView) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
    }

    private void setupPager() {
        fragments = new ArrayList<BaseFragment>();

        // This add order fixes page indices 0 to 5. It must stay in step with tabIds and with the
        // children of both header rows.
        fragments.add(new AllOrdersFragment());
        fragments.add(new WaitingPaymentFragment());
        fragments.add(new WaitingDeliveryFragment());
        fragments.add(new WaitingReceiptFragment());
        fragments.add(new CompletedOrdersFragment());
        fragments.add(new RefundFragment());

        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View view) {

        for (int i = 0; i < tabIds.length; i++) {
            if (view.getId() == tabIds[i]) {
                viewPager.setCurrentItem(i);
            }
        }

        switch (view.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
        }
    }

    public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Starts at 0, matching the setCurrentItem(0) call in setupPager.
         */
        private int selectedPosition = 0;

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {

            ((TextView) tabTitles.getChildAt(i)).setTextColor(getResources().getColor(R.color.common_blue));

            ((TextView) tabTitles.getChildAt(selectedPosition)).setTextColor(getResources().getColor(R.color.c_333333));

            ((ImageView) tabIcons.getChildAt(i)).setImageResource(R.color.common_blue);
            ((ImageView) tabIcons.getChildAt(selectedPosition)).setImageResource(R.color.white);

            // Kept so the next selection can reset this tab's header colour and indicator.
            selectedPosition = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
