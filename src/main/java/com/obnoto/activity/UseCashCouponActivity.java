/*
 * Shows cash coupons split across two tabs of a ViewPager, with the four coupon lists taken from
 * intent extras and their sizes shown in the tab labels. onCreate wires the views, then the page
 * listener, the pager with its two fragments, the counts and finally the tab clicks. Tab clicks
 * and page swipes stay in step by index: title child 0, tabIds[0] and the first fragment belong to
 * the can-use tab, and index 1 to the other.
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
import com.obnoto.bean.Cash;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseFragment;
import unnamed.CashCommonFragment;
import unnamed.CashUnCommonFragment;
import unnamed.TabPagerAdapter;

public class UseCashCouponActivity extends BaseActivity implements
        View.OnClickListener {
    private ViewPager viewPager;
    private LinearLayout titlesLayout;
    private ArrayList<BaseFragment> fragments;
    private TextView canUseTv, noCanUseTv;
    private ImageButton backBtn;
    /**
     * Tab view ids in page order; onClick turns a click on either id into the matching page index.
     */
    private int[] tabIds = new int[] { R.id.canUseCouponTv,
            R.id.noCanUseCouponTv };

    /**
     * Public fields that stay null when the matching extra is missing; this class only reads their
     * sizes.
     */
    public List<Cash> cashCommonList;
    public List<Cash> cashUnCommonList;
    public List<Cash> discountCommonList;
    public List<Cash> discountUnCommonList;

    /**
     * Each count stays 0 when its list is null, so a missing extra shows as zero rather than
     * failing.
     */
    private int cashCommonCount = 0, cashUnCommonCount = 0,discountCommonCount = 0,discountUnCommonCount=0;
    public TextView titleTv,enSureTv;
    private void bindTabClicks() {
        // Every child of the title row gets this activity as its click listener; a child that is
        // not a tab still reaches onClick and falls through.
        for (int i = 0; i < titlesLayout.getChildCount(); i++) {
            titlesLayout.getChildAt(i).setOnClickListener(this);
        }

    }

    private void updateCounts() {
        if (cashCommonList != null) {
            cashCommonCount = cashCommonList.size();
        }
        if (cashUnCommonList != null) {
            cashUnCommonCount = cashUnCommonList.size();
        }
        if (discountCommonList != null) {
            discountCommonCount = discountCommonList.size();
        }
        if (discountUnCommonList != null) {
            discountUnCommonCount = discountUnCommonList.size();
        }
        // The can-use label counts both cash lists and the other label counts both discount lists;
        // e.g. 3 and 2 cash coupons give 5.
        canUseTv.setText(getString(R.string.can_use_cashCoupon_str,
                cashCommonCount + cashUnCommonCount));
        noCanUseTv.setText(getString(R.string.no_can_use_cashCoupon_str,
                discountCommonCount + discountUnCommonCount));

    }

    private void setupPager() {
        fragments = new ArrayList<BaseFragment>();
        // Fragment order sets page order: the common fragment is page 0 and the uncommon one page
        // 1, matching tabIds.
        fragments.add(new CashCommonFragment());
        fragments.add(new CashUnCommonFragment());
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(),
                fragments));
    }


    class CashPageListener implements ViewPager.OnPageChangeListener {

        /**
         * Starts at 0 to match the pager's first page, and afterwards tracks the last selected
         * position.
         */
        private int selectedIndex = 0;

        private CashPageListener() {}

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            ((TextView) titlesLayout.getChildAt(position))
            .setTextColor(getResources().getColor(R.color.word_orange));
            ((TextView) titlesLayout.getChildAt(selectedIndex))
                    .setTextColor(getResources().getColor(R.color.c_333333));
            // The new tab is coloured orange first and the previous one is then set back to the
            // normal colour; the index is updated last.
            selectedIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    /**
     * 获取传递过来的参数
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_coupon);
        Intent intent = getIntent();
        if (intent != null) {
            discountCommonList = (List<Cash>) intent
                    .getSerializableExtra("disCashCommon");
            discountUnCommonList = (List<Cash>) intent
                    .getSerializableExtra("disCashUnCommon");
            cashCommonList = (List<Cash>) intent
                    .getSerializableExtra("cashCommon");
            cashUnCommonList = (List<Cash>) intent
                    .getSerializableExtra("cashUnCommon");
        }
        
        titleTv = (TextView)findViewById(R.id.titleTv);
        titleTv.setText("使用代金券");
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        titlesLayout = (LinearLayout) findViewById(R.id.ll_titles);
        canUseTv = (TextView) findViewById(R.id.canUseCouponTv);
        noCanUseTv = (TextView) findViewById(R.id.noCanUseCouponTv);
        backBtn = (ImageButton) findViewById(R.id.action_back);
        backBtn.setOnClickListener(this);
        enSureTv = (TextView)findViewById(R.id.enSureTv);
        enSureTv.setOnClickListener(this);
        // The listener is attached before the adapter is set, so page changes from the start are
        // tracked.
        viewPager.setOnPageChangeListener(new CashPageListener());
        setupPager();
        updateCounts();
        bindTabClicks();
    }

    @Override
    public void onClick(View v) {
        // Tab clicks are matched by id here; the switch below handles only back and confirm.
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
            Intent intent = new Intent(this,NoticeActivity.class);
            // Confirm opens the notice screen with notice_id 3 and leaves this screen open.
            intent.putExtra("notice_id",3);
            startActivity(intent);
            break;
        default:
            break;
        }

    }
}
