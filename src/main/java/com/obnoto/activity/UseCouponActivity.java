/*
 * Shows coupons split across two tabs of a ViewPager, filling the tab labels with counts taken
 * from four lists passed as intent extras. onCreate reads the lists, finds the views, attaches the
 * page listener, then sets up the pager, the counts and the tab clicks. A page index, a title-row
 * child index and a tabIds entry all refer to the same tab: 0 is the can-use tab and 1 the other.
 * Swiping recolours the titles, and tapping a title moves the pager.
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
import unnamed.CouponCommonFragment;
import unnamed.CouponUnCommonFragment;
import unnamed.TabPagerAdapter;

public class UseCouponActivity extends BaseActivity implements View.OnClickListener{
    private ViewPager viewPager;
    private LinearLayout titlesLayout;
    private ArrayList<BaseFragment> fragments;
    private TextView canUseTv,noCanUseTv;
    private ImageButton backBtn;
    /**
     * Tab ids listed in page order; onClick turns their position into the page to show.
     */
    private int[] tabIds = new int[]{
            R.id.canUseCouponTv,R.id.noCanUseCouponTv
    };

    /**
     * Public lists left null when the extra is absent; here only their sizes are read.
     */
    public List<Coupon> commonList;
    public List<Coupon> unCommonList;

    public List<Coupon> discountCommonList;
    public List<Coupon> discountUnCommonList;

    /**
     * Counts default to 0 and change only for lists that are present.
     */
    private int commonCount = 0,unCommonCount = 0,discountCommonCount=0,discountUnCommonCount=0;
    public TextView titleTv,enSureTv;
    private void bindTabClicks() {
        // Every title-row child is routed to onClick, where only ids found in tabIds change the
        // page.
        for(int i = 0;i < titlesLayout.getChildCount();i++){
            titlesLayout.getChildAt(i).setOnClickListener(this);
        }

    }


    private void updateCounts() {
        if(commonList != null){
            commonCount = commonList.size();
        }
        if(unCommonList != null){
            unCommonCount = unCommonList.size();
        }
        if(discountCommonList != null){
            discountCommonCount = discountCommonList.size();
        }
        if(discountUnCommonList != null){
            discountUnCommonCount = discountUnCommonList.size();
        }
        // The first label sums the common and uncommon lists and the second sums the two discount
        // lists; e.g. 4 and 0 give 4.
        canUseTv.setText(getString(R.string.can_use_coupon_str,commonCount + unCommonCount));
        noCanUseTv.setText(getString(R.string.no_can_use_coupon_str,discountCommonCount + discountUnCommonCount));

    }

    private void setupPager() {
        fragments = new ArrayList<BaseFragment>();
        // Fragment order decides which tab each page belongs to: common is page 0, uncommon page
        // 1.
        fragments.add(new CouponCommonFragment());
        fragments.add(new CouponUnCommonFragment());
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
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
        if(intent != null){
           // The cast is unchecked, hence the suppression on onCreate; a missing extra leaves the
           // field null.
           discountCommonList =  (List<Coupon>) intent.getSerializableExtra("disCommon");
           discountUnCommonList = (List<Coupon>) intent.getSerializableExtra("disUnCommon");
           commonList = (List<Coupon>) intent.getSerializableExtra("common");
           unCommonList = (List<Coupon>) intent.getSerializableExtra("unCommon");
        }
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        titleTv = (TextView)findViewById(R.id.titleTv);
        titleTv.setText("使用优惠券");
        titlesLayout = (LinearLayout) findViewById(R.id.ll_titles);
        canUseTv = (TextView) findViewById(R.id.canUseCouponTv);
        noCanUseTv = (TextView) findViewById(R.id.noCanUseCouponTv);
        backBtn = (ImageButton) findViewById(R.id.action_back);
        backBtn.setOnClickListener(this);
        enSureTv = (TextView)findViewById(R.id.enSureTv);
        enSureTv.setOnClickListener(this);
        // Attached before setupPager so the listener is in place before the first page is shown.
        viewPager.setOnPageChangeListener(new CouponPageListener());
        setupPager();
        updateCounts();
        bindTabClicks();
    }

    class CouponPageListener implements ViewPager.OnPageChangeListener{

        /**
         * Holds the index of the tab currently coloured as selected, starting at the first page.
         */
        private int selectedIndex = 0;

        private CouponPageListener() {}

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
            // Updated after recolouring, so the next call knows which title to set back to the
            // normal colour.
            selectedIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    @Override
    public void onClick(View v) {
        // Maps a tapped title to its page through its index in tabIds; ids not in the array do
        // nothing here.
        for(int i = 0;i < tabIds.length;i++){
            if(v.getId() == tabIds[i]){
                viewPager.setCurrentItem(i);
            }
        }
        switch(v.getId()){
        case R.id.action_back:
            onBackPressed();
            break;
        case R.id.enSureTv:
            Intent intent = new Intent(this,NoticeActivity.class);
            // Confirm opens the notice screen with notice_id 2; this screen is not finished.
            intent.putExtra("notice_id",2);
            startActivity(intent);
            break;
        default:
            break;
        }

    }
}
