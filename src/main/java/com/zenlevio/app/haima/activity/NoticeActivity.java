/*
 * Shows a static rules or notice page in a web view, picking the page and the screen title from
 * the integer notice_id extra. The page URL reuses the API base address with its path replaced,
 * and a click on the back button closes the screen.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.widget.ProgressWebView;

import unnamed.RequestManager;

/**
 * 体检须知和优惠券使用规则
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener{
    
    /**
     * Extra key callers use to pick the page; MyCouponActivity passes 2 for the coupon rules.
     */
    public final static String NOTICE_ID_KEY = "notice_id";
    
    private TextView titleView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        findViewById(R.id.back_ib).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_tv);
        ProgressWebView webView=(ProgressWebView) findViewById(R.id.webView);
        
        Intent intent = getIntent();
        // A missing extra gives 0, which matches no case below and loads the base address with its
        // own path and no title change.
        int id = intent.getIntExtra(NOTICE_ID_KEY,0);

        webView.loadUrl(buildNoticeUrl(id));
    }
    
    /**
     * 根据id来判断是什么通知
     */
    private String buildNoticeUrl(int id){
        // The notice pages are served beside the main API (the server address setting).
        Uri.Builder builder = Uri.parse(RequestManager.apiUrl).buildUpon();
        
        // Each case also sets the title view, so this must run after titleView is found; path()
        // replaces the whole path of apiUrl while keeping its scheme and host.
        switch (id) {
        case 1:
            builder.path("/data/checkup_notice.html");
            titleView.setText("体检须知");
            break;
         case 2:
             builder.path("/data/coupon_notice.html");
             titleView.setText("优惠券使用规则");
             break;
         case 3:
             builder.path("/data/voucher_notice.html");
             titleView.setText("代金券使用规则");
             break;
         case 4:
             builder.path("/data/score_rules.html");
             titleView.setText("积分说明");
             break;
         case 5:
             builder.path("/data/privacy.html");
             titleView.setText("隐私说明");
             break;
         case 6:
             builder.path("/data/report_account.html");
             titleView.setText("体检报告账号说明");
             break;
        default:
            break;
        }
        
        Uri uri = builder.build();
        return uri.toString();
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so every click closes the screen.
        finish();
    }
}
