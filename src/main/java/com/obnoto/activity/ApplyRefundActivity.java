/*
 * Collects a refund reason for one order and submits it. The order id and price come from intent
 * extras in onCreate, the price is shown as-is, and the stored auth code is read once. A valid
 * reason is sent through an ApplyRefundTask that reports back to this activity's onResponse. On
 * success, onResponse notifies order screens by broadcast and closes this screen along with any
 * open OrderDetailActivity.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.obnoto.net.App;

import unnamed.AddressResponse;
import unnamed.ApiResponse;
import unnamed.ApplyRefundTask;
import unnamed.PrefsUtil;
import unnamed.RequestManager;
import unnamed.ResponseListener;
import unnamed.ResultState;


public class ApplyRefundActivity extends BaseActivity implements View.OnClickListener,ResponseListener<AddressResponse> {

    private String orderId;
    private TextView moneyTextView;
    private EditText reasonEditText;

    private String totalPrice;
    private String authCode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId=getIntent().getStringExtra("order_id");
        totalPrice=getIntent().getStringExtra("real_product_total_price");

        setContentView(R.layout.activity_apply_refund);
        authCode=PrefsUtil.getString(ApplyRefundActivity.this, "authcode", "");
        initViews();
    }

    private void initViews() {
        reasonEditText= (EditText) findViewById(R.id.reason_et);
        moneyTextView= (TextView) findViewById(R.id.money_tv);
        moneyTextView.setText(totalPrice);
        findViewById(R.id.apply_tv).setOnClickListener(this);
        findViewById(R.id.action_back).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_back:
                finish();
                break;
            case R.id.apply_tv:
                // Length is checked on the untrimmed text before emptiness is checked on the
                // trimmed text. So 301 characters are rejected even if some are spaces, while a
                // reason of only spaces passes the first check and fails the second.
                if(reasonEditText.getText().toString().length()>300){
                    showToast("反馈内容不能超过300字");
                }else if(TextUtils.isEmpty(reasonEditText.getText().toString().trim())){
                    showToast("理由不能为空");
                }else{
                    submitRefund();
                }
                break;
        }
    }

    /**
     * Sends the trimmed reason, matching the emptiness check in onClick.
     */
    private void submitRefund() {
        showProgressMessage("提交中...");
        String remark=reasonEditText.getText().toString().trim();
        RequestManager.getInstance().addTask(new ApplyRefundTask(this,orderId,remark,authCode));
    }

    @Override
    public boolean onResponse(ResultState resultState, AddressResponse addressResponse) {
        // Any response hides the loading dialog; a failure shows a message. The cast assumes the
        // task puts an ApiResponse in result.
        if (resultState == ResultState.FINISH) {
            ApiResponse response = (ApiResponse) addressResponse.result;
            hideLoading();
            if (response.isSuccess()) {
                showToast("申请退款成功,请等待处理");
                // The UPDATE_ORDER broadcast carries order_tag -1 for its receivers. After this
                // screen finishes, App also finishes activities registered under the
                // OrderDetailActivity simple name.
                Intent intent = new Intent("UPDATE_ORDER");
                intent.putExtra("order_tag", -1);
                sendBroadcast(intent);
                finish();
                App.getInstance().finishActivities(new String[]{OrderDetailActivity.class.getSimpleName()});

            } else {
                showToast("申请退款失败");
            }
        }
        return false;
    }

}
