package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.Cash;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;
import unnamed.CashCouponFragment;
import unnamed.FragmentListAdapter;
import unnamed.UsedCashCouponFragment;

/**
 * Shows the coupons passed in by the caller on two pages, usable and unusable, and is read-only
 * here.
 */
public class MyCashCouponActivity extends BaseActivity implements View.OnClickListener{
    private ViewPager viewPager;
    /**
     * Filled from intent extras and may be null. A null list adds 0 to its count.
     */
    public List<Cash> disCommonCashes,disUncommonCashes;    // 不可用
    public List<Cash> commonCashes, uncommonCashes;       // 可用
    private ArrayList<Fragment> fragments;
    public TextView confirmTv;
    private TextView canUseTv, noCanUseTv;
    private TextView titleTv;
    private ImageButton backButton;
    private LinearLayout titleLayout;

    /**
     * An id's index here is the page it opens: 0 is usable, 1 is unusable.
     */
    private int[] tabIds = {R.id.canUseCouponTv, R.id.noCanUseCouponTv};

    private int usableCommonCount = 0,usableUnCommonCount=0,unusableCommonCount=0,unusableUnCommonCount=0;

    /**
     * Every child of the title row gets the click listener. onClick ignores ids not in tabIds.
     */
    private void bindTabClicks(){
        for(int i=0;i<titleLayout.getChildCount();i++){
            titleLayout.getChildAt(i).setOnClickListener(this);
        }
    }
    /**
     * Each total adds its two lists, e.g. 2 common and 3 uncommon usable give 5 in the can-use
     * label.
     */
    private void updateCounts(){
        if(commonCashes!=null){
            usableCommonCount = commonCashes.size();
        }
        if(uncommonCashes!=null){
            usableUnCommonCount = uncommonCashes.size();
        }
        if(disCommonCashes!=null){
            unusableCommonCount = disCommonCashes.size();
        }
        if(disUncommonCashes!=null){
            unusableUnCommonCount = disUncommonCashes.size();
        }
        canUseTv.setText(getString(R.string.can_use_cashCoupon_str, usableCommonCount+usableUnCommonCount));
        noCanUseTv.setText(getString(R.string.no_can_use_cashCoupon_str, unusableCommonCount+unusableUnCommonCount));
    }

    private void initPager(){
        fragments = new ArrayList<>();
        fragments.add(new CashCouponFragment());
        fragments.add(new UsedCashCouponFragment());
        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(adapter);
    }
    /**
     * Child i of titleLayout must be a TextView for page i. lastPosition starts at 0, matching the
     * first page.
     */
    class CouponPageListener implements ViewPager.OnPageChangeListener {
        private int lastPosition = 0;

        private CouponPageListener() {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            ((TextView)titleLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.word_orange));
            ((TextView)titleLayout.getChildAt(lastPosition)).setTextColor(getResources().getColor(R.color.c_333333));
            lastPosition = i;
        }
    }


    @Override
    public void onClick(View view) {
        // The tab loop and the back switch both run for every click.
        for(int i=0;i<tabIds.length;i++){
            if(view.getId()==tabIds[i]){
                viewPager.setCurrentItem(i);
            }
        }
        switch (view.getId()){
            case R.id.action_back:
                onBackPressed();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_coupon);
        Intent intent = getIntent();
        if (intent != null) {
            disCommonCashes = (List<Cash>) intent.getSerializableExtra("disCashCommon");
            disUncommonCashes = (List<Cash>)intent.getSerializableExtra("disCashUnCommon");
            commonCashes = (List<Cash>)intent.getSerializableExtra("cashCommon");
            uncommonCashes = (List<Cash>)intent.getSerializableExtra("cashUnCommon");
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        titleLayout = (LinearLayout) findViewById(R.id.ll_titles);
        canUseTv = (TextView) findViewById(R.id.canUseCouponTv);
        noCanUseTv = (TextView) findViewById(R.id.noCanUseCouponTv);

        backButton = (ImageButton) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);

        confirmTv = (TextView) findViewById(R.id.enSureTv);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("我的代金券");
        confirmTv.setVisibility(View.GONE);
        // The page listener and adapter need viewPager and titleLayout found first. The counts
        // need canUseTv and noCanUseTv.
        viewPager.setOnPageChangeListener(new CouponPageListener());
        initPager();
        updateCounts();
        bindTabClicks();
    }
}
