/*
 * Lets the user choose Alipay or WeChat for an existing order, asks the server for signed payment
 * data, and passes that data to the chosen payment SDK. onCreate reads the order id, number, fee
 * and type from the launching Intent. The pay button goes through submitPay to one of two sign
 * requests, which differ only in their controller name. Both requests share signCallback, which
 * reads the payType field stored just before queueing. Alipay runs on a worker thread and reports
 * back through payHandler, while WeChat shows a loading overlay that onStart and onResume dismiss.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.PayResult;
import com.zenlevio.app.haima.bean.eventbus.OrderStatusEvent;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiError;
import unnamed.RequestManager;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ApiRequest2;
import unnamed.OrderEnums;
import unnamed.JsonUtil;
import unnamed.SpCache;

public class SelectPayWayActivity extends BaseActivity implements View.OnClickListener{
    /**
     * what codes for payHandler: the first carries an Alipay result string, the second shows
     * msg.obj in a toast.
     */
    private static final int MSG_PAY_RESULT = 1;
    private static final int MSG_CHECK_RESULT = 2;

    private String orderId;
    private String orderNo;
    private String totalFee;

    private String authCode;

    private CheckBox aliCheckBox;
    private CheckBox weixinCheckBox;

    /**
     * Data object from the sign response, assigned in signCallback just before payAli or payWeixin
     * reads it.
     */
    private JSONObject payInfo;
    /**
     * Kept from the most recent sign request so that the shared callback knows which SDK to
     * launch.
     */
    private String payType;

    /**
     * Chooses the server controller that signs the order; any type other than HAIMA or GO_HEALTH
     * sends no request at all.
     */
    private OrderEnums.OrderType orderType;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so startActivity here runs on the UI thread even though the Alipay result comes from
     * a worker thread.
     */
    private Handler payHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT: {
                    String resultInfo = (String) msg.obj;
                    PayResult payResult = new PayResult(resultInfo);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Both "9000" and "8000" open the finish screen with pay_success; every other
                    // status, including null, which TextUtils.equals accepts, opens it with
                    // pay_fail.
                    if (TextUtils.equals(resultStatus, "9000")) {   //支付成功
                        Intent intent = new Intent(SelectPayWayActivity.this,PayFinishedActivity.class);
                        intent.putExtra("pay_status","pay_success");
                        startActivity(intent);

                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Intent intent = new Intent(SelectPayWayActivity.this,PayFinishedActivity.class);
                        intent.putExtra("pay_status","pay_success");
                        startActivity(intent);

                    } else {   //支付失败
                        Intent intent = new Intent(SelectPayWayActivity.this,PayFinishedActivity.class);
                        intent.putExtra("pay_status","pay_fail");
                        startActivity(intent);
                    }
                    break;
                }
                case MSG_CHECK_RESULT:{
                    Toast.makeText(SelectPayWayActivity.this,"检查结果为：" + msg.obj,Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };


    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initViews because that method puts totalFee and orderNo into the
        // text views.
        orderId = getIntent().getStringExtra("order_id");
        orderNo = getIntent().getStringExtra("order_no");
        totalFee = getIntent().getStringExtra("total_fee");
        orderType = (OrderEnums.OrderType) getIntent().getSerializableExtra("orderType");

        setContentView(R.layout.activity_select_payway);
        initViews();
        // Sent as the authcode parameter with each sign request.
        authCode = SpCache.getString(this, "authcode", "");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the overlay that payWeixin shows once the WeChat app returns control to this
        // screen.
        dismissLoading();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also dismissed here so the overlay is gone as soon as the activity becomes visible
        // again.
        dismissLoading();
    }

    private void initViews(){
        TextView moneyTV = (TextView) findViewById(R.id.pay_money_tv);
        moneyTV.setText("支付金额:" + totalFee + "元");

        TextView orderNoTV = (TextView) findViewById(R.id.order_id_tv);
        orderNoTV.setText("订单编号:" + orderNo);

        aliCheckBox = (CheckBox) findViewById(R.id.pay_zhifubao_cb);
        weixinCheckBox = (CheckBox) findViewById(R.id.pay_weixin_cb);
        findViewById(R.id.pay_bnt).setOnClickListener(this);
        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.zhifubao_rl).setOnClickListener(this);
        findViewById(R.id.weixin_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_back:{
                onBackPressed();
                break;
            }
            // Tapping a row makes the two boxes behave like a radio group, checking one and
            // unchecking the other.
            case R.id.zhifubao_rl:
                aliCheckBox.setChecked(true);
                weixinCheckBox.setChecked(false);
                break;
            case R.id.weixin_rl:
                weixinCheckBox.setChecked(true);
                aliCheckBox.setChecked(false);
                break;
            case R.id.pay_bnt:
                // Alipay is tested first, so if both boxes end up checked, Alipay is used.
                if (aliCheckBox.isChecked()){
                    submitPay(payTypeAli);
                }else if (weixinCheckBox.isChecked()){
                    submitPay(payTypeWeixin);
                }else {
                    showToast("请选择支付方式");
                }
                break;
        }
    }

    private void submitPay(String payType){
        if (orderType == OrderEnums.OrderType.HAIMA){
            requestHaimaSign(payType);
        }else if (orderType == OrderEnums.OrderType.GO_HEALTH){
            requestGoHealthSign(payType);
        }

    }

    /**
     * The d, c and m parameters route the call; sign_type carries "ali" or "weixin" and later
     * decides the branch in signCallback.
     */
    private void requestHaimaSign(String payType){
        this.payType = payType;
        HashMap<String, String> requestParam = new HashMap<>();
        requestParam.put("d", "api");
        requestParam.put("c", "order");
        requestParam.put("m", "get_sign");
        requestParam.put("authcode", authCode);
        requestParam.put("order_id", orderId);
        requestParam.put("sign_type", payType);

        ApiRequest2 request = new ApiRequest2(requestParam);
        RequestTask task = new RequestTask(signCallback,request);
        // The response arrives asynchronously in signCallback, which reads this.payType as set at
        // the start of this method.
        RequestManager.getInstance().addToRequestQueue(task);
    }

    public static final String payTypeAli = "ali";
    public static final String payTypeWeixin = "weixin";

    private ResponseCallback<ApiRequest2> signCallback = new ResponseCallback<ApiRequest2>() {
        @Override
        public boolean onResult(RequestState state, ApiRequest2 request) {
            // Payment starts only for a finished, successful response; any other state does
            // nothing. The order event is posted sticky, so subscribers that register later still
            // receive it.
            if (state == RequestState.FINISH && request.error.isSuccess()){
                EventBus.getDefault().postSticky(new OrderStatusEvent(orderId, orderNo, totalFee, orderType));
                payInfo = request.data;
                if (payType.equals(payTypeAli)){
                    payAli();
                }else if (payType.equals(payTypeWeixin)){
                    payWeixin();
                }
            }
            return false;
        }
    };

    /**
     * Same request as requestHaimaSign except that the controller is "go_order".
     */
    private void requestGoHealthSign(String payType){
        this.payType = payType;
        HashMap<String, String> requestParam = new HashMap<>();
        requestParam.put("d", "api");
        requestParam.put("c", "go_order");
        requestParam.put("m", "get_sign");
        requestParam.put("authcode", authCode);
        requestParam.put("order_id", orderId);
        requestParam.put("sign_type", payType);

        ApiRequest2 request = new ApiRequest2(requestParam);
        RequestTask task = new RequestTask(signCallback,request);
        RequestManager.getInstance().addToRequestQueue(task);
    }

    private void payWeixin(){
        // Needs a nested pre_order_info object; without it the method does nothing and the user
        // sees no message.
        JSONObject object = payInfo.optJSONObject("pre_order_info");
        if (object != null){
            try {
                String appId = JsonUtil.getString(object,"appid");
                String partnerId = JsonUtil.getString(object,"partnerid");
                String prepayId = JsonUtil.getString(object,"prepayid");
                String packageValue = JsonUtil.getString(object,"package");
                String nonceStr = JsonUtil.getString(object,"noncestr");
                String timeStamp = JsonUtil.getString(object,"timestamp");
                String sign = JsonUtil.getString(object,"sign");

                // registerApp must run before sendReq so the SDK knows the app id that the server
                // signed for.
                wxApi = WXAPIFactory.createWXAPI(this, appId, false);
                // When WeChat is missing or too old to support the API, only a toast is shown and
                // no request is sent.
                if (wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()){
                    wxApi.registerApp(appId);

                    PayReq req = new PayReq();
                    req.appId			= appId;
                    req.partnerId		= partnerId;
                    req.prepayId		= prepayId;
                    req.packageValue	= packageValue;
                    req.nonceStr		= nonceStr;
                    req.timeStamp		= timeStamp;
                    req.sign			= sign;
                    wxApi.sendReq(req);

                    // Shown after the request is handed to WeChat; onStart and onResume clear it
                    // when the user comes back.
                    showLoading("", false, false);

                }else {
                    showToast("请先安装微信再进行支付");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void payAli(){
        try {
            // Both fields come from the top level of payInfo, unlike the WeChat fields, which sit
            // under pre_order_info.
            String orderInfo = JsonUtil.getString(payInfo,"data_str");

            String sign = JsonUtil.getString(payInfo, "sign");

            // For example, data_str a="1"&b="2" and sign XYZ give
            // a="1"&b="2"&sign="XYZ"&sign_type="RSA".
            final String payString = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // PayTask.pay blocks until the Alipay flow ends, which is why it runs on a
                    // separate thread instead of the UI thread.
                    PayTask alipay = new PayTask(SelectPayWayActivity.this);
                    String result = alipay.pay(payString);

                    Message msg = new Message();
                    msg.what = MSG_PAY_RESULT;
                    msg.obj = result;
                    // The raw result string goes to payHandler, which parses it and opens the
                    // finish screen.
                    payHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed suffix that payAli appends last, after the quoted signature.
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
