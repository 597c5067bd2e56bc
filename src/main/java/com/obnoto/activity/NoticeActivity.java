/*
 * Shows one help page in a web view, chosen by the integer notice_id extra. buildNoticeUrl maps
 * ids 1 to 5 to fixed page paths on a single HTTP host and sets the matching screen title as it
 * goes.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.obnoto.widget.ProgressWebView;

/**
 * 通知说明
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        findViewById(R.id.back_ib).setOnClickListener(this);
        // Must be found before buildNoticeUrl runs, since that method sets its text.
        titleView = (TextView) findViewById(R.id.title_tv);

        ProgressWebView webView = (ProgressWebView) findViewById(R.id.webView);

        Intent intent = getIntent();
        // Falls back to 0 when the extra is missing.
        int noticeId = intent.getIntExtra("notice_id", 0);

        webView.loadUrl(buildNoticeUrl(noticeId));
    }


    private String buildNoticeUrl(int noticeId) {

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("http");
        uriBuilder.encodedAuthority("203.0.113.10:85");

        // An id outside 1 to 5, such as the default 0, sets no path and leaves the title
        // unchanged, so only the bare host is loaded.
        switch (noticeId) {
            case 1:
                uriBuilder.path("/data/checkup_notice.html");
                titleView.setText("体检须知");
                break;
            case 2:
                uriBuilder.path("/data/coupon_notice.html");
                titleView.setText("优惠券使用规则");
                break;
            case 3:
                uriBuilder.path("/data/voucher_notice.html");
                titleView.setText("代金券使用规则");
                break;
            case 4:
                uriBuilder.path("/data/score_rules.html");
                titleView.setText("积分说明");
                break;
            case 5:
                uriBuilder.path("/data/privacy.html");
                titleView.setText("隐私说明");
                break;
        }

        return uriBuilder.build().toString();
    }

    @Override
    public void onClick(View view) {
        // Only the back button registers this listener, so any click here closes the screen.
        finish();
    }
}
