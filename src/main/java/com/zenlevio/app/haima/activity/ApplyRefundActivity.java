/*
 * Lets the user submit a refund request for an order. The order id, total price and order type
 * come from the launching Intent, and the auth code comes from SpCache. A tap on apply checks the
 * reason text, then queues one of two request classes chosen by order type. The reply comes back
 * to onResult, this screen being the callback. On a finished, successful reply it posts
 * "update_order" on the EventBus and closes both this screen and the order detail screen.
 */
package com.zenlevio.app.haima.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.net.App;

import io.rong.eventbus.EventBus;

import unnamed.ApiRequest2;
import unnamed.ApiError;
import unnamed.GoOrderRefundRequest;
import unnamed.OrderEnums;
import unnamed.RefundApplyRequest;
import unnamed.RequestManager;
import unnamed.RequestState;
import unnamed.ResponseCallback;
import unnamed.SpCache;

/**
 * 申请退款界面
 */
public class ApplyRefundActivity extends BaseActivity implements
		View.OnClickListener, ResponseCallback<ApiRequest2> {

	private String orderId;
	private String totalPrice;
	private EditText reasonEditText;
	private TextView moneyTextView;
	private String authCode;
	/**
	 * Read as a serializable extra; it decides which refund request class submitRefund queues.
	 */
	private OrderEnums.OrderType orderType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getIntent().getStringExtra("order_id");
		totalPrice = getIntent().getStringExtra("real_product_total_price");
		orderType = (OrderEnums.OrderType) getIntent().getSerializableExtra("orderType");
		setContentView(R.layout.activity_apply_refund);
		// Falls back to "" when no auth code is cached; it is sent with either refund request.
		authCode = SpCache.getString(this, "authcode", "");
		initViews();
	}

	private void initViews() {
		reasonEditText = (EditText) findViewById(R.id.reason_et);
		moneyTextView = (TextView) findViewById(R.id.money_tv);
		moneyTextView.setText(totalPrice);
		findViewById(R.id.apply_tv).setOnClickListener(this);
		findViewById(R.id.action_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			finish();
			break;
		case R.id.apply_tv:
			// The length limit is checked on the untrimmed text and before the emptiness check, so
			// 301 spaces get the length message, not the empty one.
			if (reasonEditText.getText().toString().length() > 300) {
				showToast("反馈内容不能超过300字");
			} else if (TextUtils.isEmpty(reasonEditText.getText().toString()
					.trim())) {
				showToast("理由不能为空");
			} else {
				submitRefund();
			}
			break;
		default:
			break;
		}
	}

	private void submitRefund() {
		showLoading("提交中...");
		String reason = reasonEditText.getText().toString().trim();
		// For a null order type, or any type other than these two, no request is queued.
		if (orderType == OrderEnums.OrderType.GO_HEALTH) {
			RequestManager.getInstance().addToRequestQueue(
					new GoOrderRefundRequest(this, orderId, reason, authCode));
		} else if (orderType == OrderEnums.OrderType.HAIMA) {
			RequestManager.getInstance().addToRequestQueue(
					new RefundApplyRequest(this, orderId, reason, authCode));
		}

	}

	@Override
	public boolean onResult(RequestState requestState, ApiRequest2 apiRequest2) {
		// Only the FINISH state is handled; the loading dialog is dismissed on success and failure
		// alike.
		if (requestState == RequestState.FINISH) {
			dismissLoading();
			if (apiRequest2.error.isSuccess()) {
				showToast("申请退款成功,请等待处理");
				EventBus.getDefault().post("update_order");
				finish();
				// Runs after finish() and passes OrderDetailActivity's simple class name to the
				// App singleton's finishActivities.
				App.getInstance().finishActivities(
						new String[] { OrderDetailActivity.class
								.getSimpleName() });
			} else {
				showToast("申请退款失败,请稍后重试");
			}
		}
		return false;
	}
}
