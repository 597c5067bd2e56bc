/*
 * Hosts five order list fragments in a view pager, one per order state plus one for refunds. Above
 * the pager sit a row of title tabs and a matching row of indicator images. Clicking a title tab
 * moves the pager to the page with the same index. OrderTabListener recolours both rows when a
 * page is selected, and all five pages stay alive once created.
 */
package com.zenlevio.app.haima.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;

import java.util.ArrayList;

import unnamed.FragmentListAdapter;
import unnamed.OrderListFragment;
import unnamed.PaidOrderListFragment;
import unnamed.CompletedOrderListFragment;
import unnamed.RefundOrderListFragment;
import unnamed.UnpaidOrderListFragment;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private LinearLayout tabIcons;
    private LinearLayout titleTabs;
    private ImageView backButton;
    private ArrayList<Fragment> fragments;
    
    /**
     * Same order as the fragments added in setupPager: index 0 is OrderListFragment, index 4
     * RefundOrderListFragment.
     */
    private int[] tabIds =  {R.id.bt_stateAll, R.id.bt_stateOne,R.id.bt_stateTwo, R.id.bt_stateThree, R.id.bt_refund};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order);
        // initViews must run first, since setupPager uses viewPager and bindTabClicks uses
        // titleTabs.
        initViews();
        setupPager();
        bindTabClicks();
    }

    /**
     * 为头部导航绑定点击事件
     */
    private void bindTabClicks() {
        for(int i=0;i<titleTabs.getChildCount();i++){
            titleTabs.getChildAt(i).setOnClickListener(this);
        }
    }

    private void initViews() {
        viewPager=(ViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(new OrderTabListener());
        // Indicator row whose image children sit at the same indexes as the title tabs.
        tabIcons = (LinearLayout) findViewById(R.id.tabs);
        titleTabs=(LinearLayout) findViewById(R.id.ll_titles);
        backButton=(ImageView) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
    }

    /**
     * viewpager绑定适配器
     */
    private void setupPager(){
        fragments = new ArrayList<Fragment>();
        fragments.add(new OrderListFragment());
        fragments.add(new UnpaidOrderListFragment());
        fragments.add(new PaidOrderListFragment());
        fragments.add(new CompletedOrderListFragment());
        fragments.add(new RefundOrderListFragment());
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(),fragments));
        // A limit of 5 covers the other four pages from any position, so page fragments stay
        // attached instead of being recreated when swiped back into range.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setCurrentItem(0);
    }
    
    @Override
    public void onClick(View v) {
        for(int i=0;i<tabIds.length;i++){
            if(v.getId()==tabIds[i]){
                viewPager.setCurrentItem(i);
            }
        }
        switch (v.getId()) {
        case R.id.action_back:
            onBackPressed();
            break;

        default:
            break;
        }
    }
    
    public class OrderTabListener implements ViewPager.OnPageChangeListener{
        /**
         * Index of the highlighted tab; 0 matches the initial page set in setupPager.
         */
        private int currentPosition = 0;
        
        @Override
        public void onPageScrollStateChanged(int state) {
            
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            ((TextView)titleTabs.getChildAt(position)).setTextColor(getResources().getColor(R.color.common_blue));
            ((TextView)titleTabs.getChildAt(currentPosition)).setTextColor(getResources().getColor(R.color.c_333333));
            ((ImageView)tabIcons.getChildAt(position)).setImageResource(R.color.common_blue);
            ((ImageView)tabIcons.getChildAt(currentPosition)).setImageResource(R.color.white);
            // The selected title and indicator get common_blue and the previous ones c_333333 and
            // white; the stored position then becomes the next one to reset.
            currentPosition = position;
        }
    }
    
}
