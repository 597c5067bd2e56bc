/*
 * Loads the user's wallet summary from three API calls, a points score, a usable coupon count and
 * a usable voucher count, and shows each in its row. onCreate shows the loading indicator and
 * starts the coupon and score requests. When either of those finishes it starts a voucher request,
 * and the voucher callback dismisses the indicator. The coupon and voucher callbacks both split
 * their response into usable and unusable lists of common and uncommon entries kept in fields.
 * Tapping the coupon or voucher row hands those four lists to the matching detail screen, but only
 * after the server reported a positive usable count.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.Cash;
import com.zenlevio.app.haima.bean.Coupon;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RequestManager;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ApiRequest2;
import unnamed.BrandParser;
import unnamed.JsonUtil;
import unnamed.SpCache;

/**
 * 我的钱包
 */
public class MyPurseActivity extends BaseActivity implements View.OnClickListener {

    private TextView couponCountView, cashCouponCountView, scoreView;
    private String authCode;
    private RelativeLayout couponLayout,cashCouponLayout;
    /**
     * Filled by couponCallback from the disable and enable sections of the response; null until a
     * response is parsed successfully.
     */
    private List<Coupon> disCommonCoupons;
    private List<Coupon> disUnCommonCoupons;
    private List<Coupon> commonCoupons;
    private List<Coupon> unCommonCoupons;

    //代金券
    private List<Cash> disCommonCash;
    /**
     * Voucher lists mirroring the coupon lists, filled by voucherCallback from the same JSON
     * shape.
     */
    private List<Cash> disUnCommonCash;
    private List<Cash> commonCash;
    private List<Cash> unCommonCash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_purse);
        authCode = SpCache.getString(this, "authcode", "");
        scoreView = (TextView) findViewById(R.id.scroeTv);
        couponCountView = (TextView) findViewById(R.id.couponNumTv);
        cashCouponCountView=(TextView) findViewById(R.id.cashCouponNumTv);
        couponLayout=(RelativeLayout) findViewById(R.id.couponLayout);
        cashCouponLayout=(RelativeLayout) findViewById(R.id.cashCouponLayout);
        findViewById(R.id.scoreLayout).setOnClickListener(this);
        findViewById(R.id.action_back).setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        cashCouponLayout.setOnClickListener(this);
        // Only voucherCallback dismisses this, so the indicator stays up until a voucher response
        // finishes.
        showLoading();
        loadCoupons();
        loadScore();
    }

    /**
     * Fetches the points score and shows the server's score string, or 0 when the key is missing.
     */
    private void loadScore() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("d", "api");
        params.put("c", "user");
        params.put("m", "get_my_score");
        params.put("authcode", authCode);
        ApiRequest2 request = new ApiRequest2(params);
        RequestTask task = new RequestTask(new ResponseCallback<ApiRequest2>() {
            @Override
            public boolean onResult(RequestState state, ApiRequest2 result) {
                if (RequestState.FINISH == state) {
                    // The voucher request starts here whether or not the score request succeeded.
                    loadVouchers();
                    if (result.error.isSuccess() && result.response != null) {
                        try {
                            String score = JsonUtil.getStringOrDefault(result.data, "score", "0");
                            scoreView.setText(score);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        }, request);
        RequestManager.getInstance().addToRequestQueue(task);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Sends the coupon list request; the parsed result is handled in couponCallback.
     */
    public void loadCoupons() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("d", "api");
        params.put("c", "order");
        params.put("m", "my_coupon_list");
        params.put("authcode", authCode);
        ApiRequest2 request = new ApiRequest2(params);
        RequestTask task = new RequestTask(couponCallback, request);
        RequestManager.getInstance().addToRequestQueue(task);
    }

    /**
     * Usable coupon count from the server; while it is 0 the coupon row does not open
     * MyCouponActivity.
     */
    private int couponCount=0;
    private ResponseCallback<ApiRequest2> couponCallback = new ResponseCallback<ApiRequest2>() {
        @Override
        public boolean onResult(RequestState state, ApiRequest2 r) {
            if (RequestState.FINISH == state) {
                //获取代金券的数量
                loadVouchers();
                // Expects data.list.enable with common, uncommon and count, and data.list.disable
                // with common and uncommon.
                if (r.error.isSuccess() && r.response != null) {
                    try {
                        JSONObject list=JsonUtil.getJSONObject(r.data, "list");
                        JSONObject enable=JsonUtil.getJSONObject(list, "enable");
                        JSONArray jsonCommon=JsonUtil.getJSONArray(enable, "common");
                        JSONArray jsonUnCommon=JsonUtil.getJSONArray(enable, "uncommon");
                        commonCoupons=BrandParser.parseCoupons(jsonCommon);
                        unCommonCoupons=BrandParser.parseCoupons(jsonUnCommon);
                        JSONObject disable=JsonUtil.getJSONObject(list, "disable");
                        JSONArray disJsonCommon=JsonUtil.getJSONArray(disable, "common");
                        JSONArray disJsonUnCommon=JsonUtil.getJSONArray(disable, "uncommon");
                        disCommonCoupons=BrandParser.parseCoupons(disJsonCommon);
                        disUnCommonCoupons=BrandParser.parseCoupons(disJsonUnCommon);
                        // Read after all four lists are assigned, so a JSONException during
                        // parsing leaves couponCount at its old value, and the row stays inactive
                        // if that was 0.
                        couponCount=JsonUtil.getInt(enable, "count");
                        // Zero or negative counts show as 0: a count of 3 prints 3, a count of -1
                        // prints 0.
                        if(couponCount>0){
                            couponCountView.setText(couponCount+"");
                        }else{
                            couponCountView.setText("0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }
    };

    /**
     * 加载代金券的数据
     */
    private void loadVouchers() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("d", "api");
        params.put("c", "order");
        params.put("m", "my_vouchers_list");
        params.put("authcode", authCode);
        ApiRequest2 request = new ApiRequest2(params);
        // Both the score and coupon callbacks call this, so two voucher requests can be in flight,
        // and each successful one overwrites the voucher fields.
        RequestTask task = new RequestTask(voucherCallback, request);
        RequestManager.getInstance().addToRequestQueue(task);
    }

    private int cashCouponCount=0;
    private ResponseCallback<ApiRequest2> voucherCallback=new ResponseCallback<ApiRequest2>() {
        @Override
        public boolean onResult(RequestState state, ApiRequest2 r) {
            if (RequestState.FINISH == state) {
                // Dismisses the loading indicator on any finished voucher request, failures
                // included.
                dismissLoading();
                if (r.error.isSuccess() && r.response != null) {
                    try {
                        JSONObject list=JsonUtil.getJSONObject(r.data, "list");
                        JSONObject enable=JsonUtil.getJSONObject(list, "enable");
                        JSONArray jsonCommon=JsonUtil.getJSONArray(enable, "common");
                        JSONArray jsonUnCommon=JsonUtil.getJSONArray(enable, "uncommon");
                        commonCash=BrandParser.parseCashList(jsonCommon);
                        unCommonCash=BrandParser.parseCashList(jsonUnCommon);
                        JSONObject disable=JsonUtil.getJSONObject(list, "disable");
                        JSONArray disJsonCommon=JsonUtil.getJSONArray(disable, "common");
                        JSONArray disJsonUnCommon=JsonUtil.getJSONArray(disable, "uncommon");
                        disCommonCash=BrandParser.parseCashList(disJsonCommon);
                        disUnCommonCash=BrandParser.parseCashList(disJsonUnCommon);
                        // As with coupons, the count is read last, so a parse failure before it
                        // keeps cashCouponCount unchanged.
                        cashCouponCount=JsonUtil.getInt(enable, "count");
                        if(cashCouponCount>0){
                            cashCouponCountView.setText(cashCouponCount+"");
                        }else{
                            cashCouponCountView.setText("0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.action_back:
            finish();
            break;
        case R.id.couponLayout:
            // The extra keys here must match the names MyCouponActivity reads back with
            // getSerializableExtra.
            if(couponCount>0){
                Intent mIntent=new Intent(MyPurseActivity.this,MyCouponActivity.class);
                mIntent.putExtra("disCommon", (Serializable)disCommonCoupons);
                mIntent.putExtra("disUnCommon", (Serializable)disUnCommonCoupons);
                mIntent.putExtra("common", (Serializable)commonCoupons);
                mIntent.putExtra("unCommon", (Serializable)unCommonCoupons);
                startActivity(mIntent);
            }
            break;
        case R.id.scoreLayout:
            startActivity(new Intent(this, ScoreDetailActivity.class));
            break;
        case R.id.cashCouponLayout:
            // Opens the voucher screen only with a positive usable voucher count, passing the cash
            // lists under the cash-prefixed keys.
            if(cashCouponCount>0){
                Intent mIntent=new Intent(MyPurseActivity.this,MyCashCouponActivity.class);
                mIntent.putExtra("disCashCommon", (Serializable)disCommonCash);
                mIntent.putExtra("disCashUnCommon", (Serializable)disUnCommonCash);
                mIntent.putExtra("cashCommon", (Serializable)commonCash);
                mIntent.putExtra("cashUnCommon", (Serializable)unCommonCash);
                startActivity(mIntent);
            }
            break;
        default:
            break;
        }
    }
}
