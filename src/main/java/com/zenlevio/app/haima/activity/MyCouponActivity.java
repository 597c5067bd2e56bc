/*
 * Shows coupons handed over by the launching screen in two pager tabs, usable and unusable, and
 * puts each tab's count in its label. The four lists arrive as serializable intent extras under
 * the keys disCommon, disUnCommon, common and unCommon; a missing list leaves its count at 0. Tab
 * clicks, the back button and the confirm button share onClick. CouponTabListener recolours the
 * tab labels as pages change, and the confirm button opens the coupon rules notice.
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
import com.zenlevio.app.haima.bean.Coupon;

import java.util.ArrayList;
import java.util.List;

import unnamed.FragmentListAdapter;
import unnamed.CouponFragment;
import unnamed.MyCouponFragment;

/**
 * 我的优惠券
 */
public class MyCouponActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout titleLayout;
    private TextView canUseTab,noCanUseTab;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    /**
     * Same order as the title tabs and the fragment list, so index 0 selects CouponFragment and
     * index 1 MyCouponFragment.
     */
    private int[] tabIds = {R.id.canUseCouponTv,R.id.noCanUseCouponTv};
    private ImageButton backButton;
    /**
     * Each of these four lists may be null when its extra was absent or the intent was null.
     */
    public List<Coupon> disCommon;
    public List<Coupon> disUnCommon;
    public List<Coupon> common;
    public List<Coupon> unCommon;
    public static final int DEFAULT_REQUEST_CODE=789;
    private int commonCount=0;
    private int unCommonCount=0;
    private int disCommonCount=0;
    private int disUnCommonCount=0;
    public TextView titleView;
    public TextView sureButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_coupon);
        Intent intent=getIntent();
        if(intent!=null){
            disCommon=(List<Coupon>) intent.getSerializableExtra("disCommon");
            disUnCommon=(List<Coupon>) intent.getSerializableExtra("disUnCommon");
            common=(List<Coupon>) intent.getSerializableExtra("common");
            unCommon=(List<Coupon>) intent.getSerializableExtra("unCommon");
        }
        viewPager=(ViewPager) findViewById(R.id.viewPager);
        titleLayout=(LinearLayout) findViewById(R.id.ll_titles);
        canUseTab=(TextView) findViewById(R.id.canUseCouponTv);
        noCanUseTab=(TextView) findViewById(R.id.noCanUseCouponTv);
        backButton=(ImageButton) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
        sureButton=(TextView) findViewById(R.id.enSureTv);
        sureButton.setOnClickListener(this);
        titleView=(TextView) findViewById(R.id.titleTv);
        titleView.setText("我的优惠券");
        viewPager.setOnPageChangeListener(new CouponTabListener());
        // Order matters: setupPager needs viewPager, and updateCounts and bindTabClicks need the
        // tab views found above.
        setupPager();
        updateCounts();
        bindTabClicks();
    }

    /**
     * 为头部导航绑定点击事件
     */
    private void bindTabClicks() {
        for(int i=0;i<titleLayout.getChildCount();i++){
            titleLayout.getChildAt(i).setOnClickListener(this);
        }
    }

    /**
     * 根据集合的size来赋值
     */
    private void updateCounts() {
        if(common!=null){
            commonCount=common.size();
        }
        if(unCommon!=null){
            unCommonCount=unCommon.size();
        }
        if(disCommon!=null){
            disCommonCount=disCommon.size();
        }
        if(disUnCommon!=null){
            disUnCommonCount=disUnCommon.size();
        }
        // Usable total is common plus uncommon, unusable total the two disabled lists: with 2
        // common and 1 uncommon coupon the first label is formatted with 3.
        canUseTab.setText(getString(R.string.can_use_coupon_str,commonCount+unCommonCount));
        noCanUseTab.setText(getString(R.string.no_can_use_coupon_str,disCommonCount+disUnCommonCount));
    }

    /**
     * 绑定适配器
     */
    private void setupPager(){
        fragments = new ArrayList<Fragment>();
        fragments.add(new CouponFragment());
        fragments.add(new MyCouponFragment());
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(),fragments));
    }

    @Override
    public void onClick(View v) {
        // Tab ids are checked before the switch; the back and confirm buttons match no tab id and
        // are handled only by the switch.
        for(int i=0;i<tabIds.length;i++){
            if(v.getId()==tabIds[i]){
                viewPager.setCurrentItem(i);
            }
        }
        switch (v.getId()) {
        case R.id.action_back:
            onBackPressed();
            break;
        case R.id.enSureTv:
            Intent intent=new Intent(MyCouponActivity.this,NoticeActivity.class);
            // Id 2 makes NoticeActivity load the coupon usage rules page and title.
            intent.putExtra(NoticeActivity.NOTICE_ID_KEY, 2);
            startActivity(intent);
            break;
        default:
            break;
        }
    }
    
    class CouponTabListener implements ViewPager.OnPageChangeListener{
        /**
         * Starts at 0, matching the pager's first page, and remembers the last highlighted tab so
         * only that one is reset.
         */
        private int currentPosition = 0;

        private CouponTabListener() {
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
            
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            ((TextView)titleLayout.getChildAt(position)).setTextColor(getResources().getColor(R.color.word_orange));
            ((TextView)titleLayout.getChildAt(currentPosition)).setTextColor(getResources().getColor(R.color.c_333333));
            // Colours the new tab with word_orange and the previous one with c_333333 before
            // remembering the new position.
            currentPosition = position;
        }
    }
    
}
