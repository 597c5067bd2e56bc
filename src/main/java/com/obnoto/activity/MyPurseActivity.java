/*
 * Summarises the user's wallet: points, coupons and cash vouchers. onCreate shows a progress
 * indicator and queues three requests on the shared RequestManager, each with its own callback
 * that receives this activity. Tapping the points row opens the points detail screen. Tapping the
 * coupon or voucher row opens the matching list screen with the four lists of that kind as intent
 * extras, but only while its count is above zero.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.obnoto.bean.Cash;
import com.obnoto.bean.Coupon;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CouponListCallback2;
import unnamed.PrefsUtil;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;
import unnamed.ScoreCallback2;
import unnamed.VoucherListCallback2;

/**
 * 我的钱包
 */
public class MyPurseActivity extends BaseActivity implements View.OnClickListener {

    private TextView scoreView;
    private TextView couponCountView;
    private TextView cashCouponCountView;

    private RelativeLayout couponLayout;
    private RelativeLayout cashCouponLayout;

    /**
     * Guards the coupon row: while it is 0, its default, tapping the row does nothing.
     */
    private int couponCount = 0;
    private List<Coupon> usableCoupons;
    private List<Coupon> unusableCoupons;

    private List<Coupon> discountUsableCoupons;
    private List<Coupon> discountUnusableCoupons;

    private String authcode;

    /**
     * A single listener reused for every coupon list request, whereas loadScore builds a new
     * ScoreCallback2 on each call.
     */
    private ResponseListener<RequestParams> couponListCallback = new CouponListCallback2(this);

    /**
     * Guards the voucher row in the same way, and is also 0 by default.
     */
    private int cashCouponCount = 0;
    private ResponseListener<RequestParams> voucherListCallback = new VoucherListCallback2(this);

    private List<Cash> usableCash;
    private List<Cash> unusableCash;
    private List<Cash> discountUsableCash;
    private List<Cash> discountUnusableCash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_purse);
        // Read once here and sent with all three requests.
        authcode = PrefsUtil.getString(this, "authcode", "");
        scoreView = (TextView) findViewById(R.id.scroeTv);
        couponCountView = (TextView) findViewById(R.id.couponNumTv);
        cashCouponCountView = (TextView) findViewById(R.id.cashCouponNumTv);
        couponLayout = (RelativeLayout) findViewById(R.id.couponLayout);
        cashCouponLayout = (RelativeLayout) findViewById(R.id.cashCouponLayout);
        findViewById(R.id.scoreLayout).setOnClickListener(this);
        findViewById(R.id.action_back).setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        cashCouponLayout.setOnClickListener(this);
        // The progress indicator is shown once before three requests are queued. loadCoupons is
        // queued ahead of loadScore.
        showProgress();
        loadCoupons();
        loadScore();
        loadVouchers();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Posts get_my_score to the user controller with the stored authcode. The response goes to a
     * freshly built ScoreCallback2.
     */
    private void loadScore() {
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("d", "api");
        postParams.put("c", "user");
        postParams.put("m", "get_my_score");
        postParams.put("authcode", authcode);

        RequestParams requestParams = new RequestParams(postParams);
        RequestManager.getInstance().add(new RequestTask(new ScoreCallback2(this), requestParams));
    }

    /**
     * Posts my_vouchers_list to the order controller, and voucherListCallback handles the
     * response.
     */
    private void loadVouchers() {
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("d", "api");
        postParams.put("c", "order");
        postParams.put("m", "my_vouchers_list");
        postParams.put("authcode", authcode);

        RequestParams requestParams = new RequestParams(postParams);
        RequestManager.getInstance().add(new RequestTask(voucherListCallback, requestParams));
    }

    /**
     * Public, unlike the other two loaders, so code holding this activity can ask for the coupon
     * list again.
     */
    public void loadCoupons() {
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("d", "api");
        postParams.put("c", "order");
        postParams.put("m", "my_coupon_list");
        postParams.put("authcode", authcode);

        RequestParams requestParams = new RequestParams(postParams);
        RequestManager.getInstance().add(new RequestTask(couponListCallback, requestParams));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scoreLayout:
                Intent scoreIntent = new Intent(MyPurseActivity.this, ScoreDetailActivity.class);
                startActivity(scoreIntent);
                break;

            case R.id.action_back:
                // Ends the screen directly rather than going through onBackPressed as the other
                // screens do.
                finish();
                break;

            case R.id.couponLayout:
                if (couponCount > 0) {
                    Intent intent = new Intent(MyPurseActivity.this, MyCouponActivity.class);
                    // Keys must match those MyCouponActivity reads. Any list still null is put as
                    // a null extra and read back there as null.
                    intent.putExtra("disCommon", (Serializable) discountUsableCoupons);
                    intent.putExtra("disUnCommon", (Serializable) discountUnusableCoupons);
                    intent.putExtra("common", (Serializable) usableCoupons);
                    intent.putExtra("unCommon", (Serializable) unusableCoupons);
                    startActivity(intent);
                }
                break;

            case R.id.cashCouponLayout:
                if (cashCouponCount > 0) {

                    Intent intent2 = new Intent(MyPurseActivity.this, MyCashCouponActivity.class);
                    // Same pattern for vouchers, using cash-prefixed keys for
                    // MyCashCouponActivity.
                    intent2.putExtra("disCashCommon", (Serializable) discountUsableCash);
                    intent2.putExtra("disCashUnCommon", (Serializable) discountUnusableCash);
                    intent2.putExtra("cashCommon", (Serializable) usableCash);
                    intent2.putExtra("cashUnCommon", (Serializable) unusableCash);
                    startActivity(intent2);
                }
                break;
        }
    }

}
