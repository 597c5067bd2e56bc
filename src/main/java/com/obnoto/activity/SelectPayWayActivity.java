/*
 * Lets the user choose Alipay or WeChat Pay for an order whose id, number and fee arrive as intent
 * extras, asks the server to sign the order, then starts the chosen payment. A pay click stores
 * the order details in preferences and queues a get_sign request whose listener is built with this
 * activity. Static accessors expose payType, the handler and a setter for payInfo. payWithAlipay
 * and payWithWeixin both read payInfo, so setPayInfo must run before triggerAlipay or
 * triggerWeixinPay is called.
 */
package com.obnoto.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenlevio.app.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlipayRunnable;
import unnamed.PayHandler;
import unnamed.PayManager;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;
import unnamed.SignRequestListener;
import unnamed.WeixinPayApi;
import unnamed.WeixinPayRequest;
import unnamed.JsonUtil;
import unnamed.PrefsUtil;

public class SelectPayWayActivity extends BaseActivity implements View.OnClickListener{
    private JSONObject payInfo;
    private WeixinPayApi weixinPayApi;
	private String payType;
    private String orderId, orderNo, totalFee;
	private CheckBox zhifubaoCheckBox;
    private CheckBox weixinCheckBox;
	private Handler handler = new PayHandler(this);
	private String authCode;
	
	private ResponseListener<RequestParams> requestCallback = new SignRequestListener(this);
	
	/**
	 * Relies on totalFee and orderNo already read in onCreate; if an extra is absent, string
	 * concatenation shows "null" in the label.
	 */
	private void initViews(){
		((TextView)findViewById(R.id.pay_money_tv)).setText("支付金额:" + totalFee + "元");
		((TextView)findViewById(R.id.order_id_tv)).setText("订单编号:" + orderNo);
		
		zhifubaoCheckBox = (CheckBox)findViewById(R.id.pay_zhifubao_cb);
        weixinCheckBox = (CheckBox)findViewById(R.id.pay_weixin_cb);
		findViewById(R.id.pay_bnt).setOnClickListener(this);
		findViewById(R.id.action_back).setOnClickListener(this);
		findViewById(R.id.zhifubao_rl).setOnClickListener(this);
        findViewById(R.id.weixin_rl).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			onBackPressed();
			break;
		// Tapping a row checks its box and clears the other one.
		case R.id.zhifubao_rl:
			zhifubaoCheckBox.setChecked(true);
            weixinCheckBox.setChecked(false);
			break;
        case R.id.weixin_rl:
            weixinCheckBox.setChecked(true);
            zhifubaoCheckBox.setChecked(false);
            break;
		case R.id.pay_bnt:
			// The order details are written to preferences before the sign request is queued, so
			// they are stored even if that request later fails.
			PrefsUtil.putString(this, "total_fee", totalFee);
			PrefsUtil.putString(this, "order_id", orderId);
			PrefsUtil.putString(this, "order_no", orderNo);
			//请求签名
			if (zhifubaoCheckBox.isChecked()) {
				requestSignOrder("ali");
			} else if (weixinCheckBox.isChecked()) {
                requestSignOrder("weixin");
            }else{
                showToast("请选择支付方式");
            }
			break;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getIntent().getStringExtra("order_id");
		orderNo = getIntent().getStringExtra("order_no");
		totalFee = getIntent().getStringExtra("total_fee");
		setContentView(R.layout.activity_select_payway);
		initViews();
		// Read after initViews, but authCode is only used when a pay click sends the sign request,
		// so it is set in time.
		authCode = PrefsUtil.getString(this, "authcode","");
	}
	
	/**
	 * 支付宝支付
	 */
    public static void triggerAlipay(SelectPayWayActivity activity) {
		activity.payWithAlipay();
	}

    /**
     * 准备微信支付
     */
    public static void triggerWeixinPay(SelectPayWayActivity activity) {

        activity.payWithWeixin();
    }

    /**
     * 微信支付
     */
    private void payWithWeixin() {
        // Only the pre_order_info object of the signed data is used; if it is absent, nothing
        // happens and no message is shown.
        JSONObject preOrderInfo = payInfo.optJSONObject("pre_order_info");
        if (preOrderInfo != null) {
            try {
                String appId = JsonUtil.getString(preOrderInfo, "appid");
                String partnerId = JsonUtil.getString(preOrderInfo, "partnerid");
                String prepayId = JsonUtil.getString(preOrderInfo, "prepayid");
                String packageValue =  JsonUtil.getString(preOrderInfo, "package");
                String noncestr = JsonUtil.getString(preOrderInfo, "noncestr");
                String timestamp = JsonUtil.getString(preOrderInfo, "timestamp");
                String sign = JsonUtil.getString(preOrderInfo, "sign");

                //初始化支付api
                weixinPayApi = PayManager.createApi(this, appId, false);

                // If WeChat is missing or cannot pay, only a toast is shown and no request is
                // sent.
                if (weixinPayApi.isWeixinInstalled() && weixinPayApi.isPayApiSupported()) {
                    //支持微信支付
                    //注册app
                    weixinPayApi.registerApp(appId);

                    //生成请求
                    WeixinPayRequest request = new WeixinPayRequest();
                    request.appId = appId;
                    request.partnerId = partnerId;
                    request.prepayId = prepayId;
                    request.nonceStr = noncestr;
                    request.timeStamp = timestamp;
                    request.sign = sign;
                    request.packageValue = packageValue;

                    //发送请求
                    weixinPayApi.sendRequest(request);

                    // The loading indicator shown here is hidden again by onStart and onResume
                    // when the activity comes back into view.
                    showLoading("", false, false);
                } else {
                    //不支持微信支付
                    showToast("请先安装微信再进行支付");
                }
            } catch (JSONException e) {
                // A missing field in pre_order_info ends here with only a stack trace; the user
                // sees no message.
                e.printStackTrace();
            }
        }

    }

	
	/**
	 * 请求签名订单
	 * @param payType 支付方式 ali/weixin
	 */
    private void requestSignOrder(String payType) {
        // Stored so that getPayType can report which method the pending sign request was made for.
        this.payType = payType;

        // The d, c and m values name the order get_sign call; sign_type passes "ali" or "weixin"
        // to the server.
        HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "order");
		params.put("m", "get_sign");
		params.put("authcode", authCode);
		params.put("order_id", orderId);
		params.put("sign_type", payType);
		
		// The request is only queued here; its result is delivered to requestCallback, not
		// returned.
		RequestTask requestTask = new RequestTask(requestCallback, new RequestParams(params));
		RequestManager.getInstance().addTask(requestTask);
	}
    
    public static String getPayType(SelectPayWayActivity obj) {
		return obj.payType;
	}
    public static Handler getHandler(SelectPayWayActivity obj) {
		return obj.handler;
	}
	public static void setPayInfo(SelectPayWayActivity obj, JSONObject payInfo) {
		obj.payInfo = payInfo;
	}

	@Override
	public void onResume() {
		super.onResume();
		hideLoading();
	}

    @Override
    protected void onStart() {
        super.onStart();
        hideLoading();
    }

	private void payWithAlipay(){
		try {
			String dataString = JsonUtil.getString(payInfo, "data_str"); 
			String sign = JsonUtil.getString(payInfo, "sign"); 
			// 完整的符合支付宝参数规范的订单信息
			final String payInfo = dataString + "&sign=\"" + sign + "\"&"
					+ getSignType();

			Runnable payRunnable = new AlipayRunnable(this, payInfo);

			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			// Each call starts a new thread; nothing here waits for it or keeps a reference to it.
			payThread.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

}
