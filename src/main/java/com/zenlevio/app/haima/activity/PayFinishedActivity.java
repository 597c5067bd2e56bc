/*
 * Shows the result of a payment and offers the next step. The launching intent carries only the
 * pay status. The order id, number, amount and type arrive as a sticky OrderStatusEvent, delivered
 * once onStart registers with EventBus. For PAY_SUCCESS the server is asked for the actual payment
 * state, and statusCallback polls again once a second while it reports paying, up to four retries;
 * any other status shows a cancelled payment. The tag stored on the right button records which
 * action a tap performs.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.appoint.AppointActivity;
import com.zenlevio.app.haima.activity.appoint.AppointMentActivity;
import com.zenlevio.app.haima.bean.eventbus.OrderStatusEvent;
import com.zenlevio.app.haima.net.App;

import io.rong.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiError;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import unnamed.OrderEnums;
import unnamed.JsonUtil;
import unnamed.SpCache;

/**
 * 支付完成的页面
 */
public class PayFinishedActivity extends BaseActivity implements View.OnClickListener {
	public static final String KEY_PAY_STATUS = "pay_status";
	public static final String PAY_SUCCESS = "pay_success";
	public static final String PAY_FAIL = "pay_fail";
	public static final String PAYING = "paying";
	/**
	 * Values stored as the right button's tag; onClick uses them to pick the screen to open.
	 */
	public static final int TAG_GO_APPOINT = 1;
	public static final int TAG_VIEW_APPOINT = 2;
	public static final int TAG_REPAY = 3;

	private ImageView failIv;
	private ImageView successIv;
	private ImageView payingIv;
	private TextView payResultTv;
	private TextView orderNumberTv;
	private TextView leftBtn;
	private TextView rightBtn;
	private String payStatus;
	/**
	 * Counts re-checks made while the server reports paying; the first check plus four retries
	 * makes at most five requests.
	 */
	private int retryCount = 0;
	private String orderId;
	private String orderNo;
	private OrderEnums.OrderType orderType;
	private String totalFee;
	/**
	 * Created on the main thread, so the delayed re-checks run there; onDestroy removes pending
	 * ones so no poll fires after the screen is gone.
	 */
	private Handler handler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_finished);
		payStatus = getIntent().getStringExtra(KEY_PAY_STATUS); //支付状态
		handler = new Handler();
		initViews();

	}

	/**
	 * The category sent follows the same type mapping as the c parameter of handle_order in the
	 * order detail screen.
	 */
	private void checkPayStatus(OrderEnums.OrderType platform, String orderId) {
		String apiCategory = "";
		if (platform == OrderEnums.OrderType.GO_HEALTH) {
			apiCategory = "go_order";
		} else if (platform == OrderEnums.OrderType.HAIMA) {
			apiCategory = "order";
		}
		ApiRequests.getOrderPay(statusCallback, apiCategory, orderId, SpCache.getString(this, "authcode", ""));
	}

	/**
	 * Fallback used when polling runs out, the request fails or the response lacks "pay". It shows
	 * the amount with the repay action and dismisses the loading indicator.
	 */
	private void showPayingResult() {
		payingIv.setVisibility(View.VISIBLE);
		payResultTv.setText(Html.fromHtml("<font>付款金额</font>" + "<font color=\"#ff6699\">" + totalFee + "</font>" + "<font>元</font>"));
		rightBtn.setText("重新支付");
		rightBtn.setTag(TAG_REPAY);
		dismissLoading();
	}

	private ResponseCallback<ApiRequest2> statusCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 data) {
			if (state == RequestState.FINISH) {
				if (data.error.isSuccess()) {
					JSONObject jsonObject = data.data;
					String pay;
					try {
						// getString throws when "pay" is missing, which lands in the catch and
						// shows the paying fallback.
						pay = jsonObject.getString("pay");   //1：支付成功 0：支付失败 2：支付中
						if (pay.equals("1")) { //支付成功
							EventBus.getDefault().post("update_order"); // 支付完成更新订单列表
							App.getInstance().finishActivities(new String[]{SelectPayWayActivity.class.getSimpleName()});  //关闭选择支付方式界面
							successIv.setVisibility(View.VISIBLE);
							payResultTv.setText("你已成功支付" + totalFee + "元");
							// A value above zero offers booking; anything else links to the
							// appointment list instead.
							int isAppoint = JsonUtil.getInt(jsonObject, "enable_appoint");
							if (isAppoint > 0) {//去预约
								rightBtn.setText("前去预约");
								rightBtn.setTag(TAG_GO_APPOINT);
							} else {
								rightBtn.setTag(TAG_VIEW_APPOINT);
								rightBtn.setText("查看预约");
							}
							dismissLoading();
						} else if (pay.equals("0")) { //支付失败
							orderNumberTv.setVisibility(View.GONE);
							failIv.setVisibility(View.VISIBLE);
							payResultTv.setText(Html.fromHtml("<font>你还需要支付</font><font color=\"#ff6699\">" + totalFee + "</font> <font>元</font>"));
							rightBtn.setText("重新支付");
							rightBtn.setTag(TAG_REPAY);
							dismissLoading();
						} else if (pay.equals("2")) { //支付中
							// Example: responses reporting "2" raise retryCount from 0 to 4 with a
							// one-second delay each time, and the fifth such response shows the
							// paying result instead.
							if (retryCount < 4) {
								retryCount++;
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										// orderType and orderId are read when the delayed run
										// happens, from the fields the event filled.
										checkPayStatus(orderType, orderId);
									}
								}, 1000);
							} else {
								showPayingResult();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showPayingResult();
					}
				} else {
					showPayingResult();
				}

			}
			return false;
		}
	};

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// Sticky registration delivers the last OrderStatusEvent at each start, so coming back to
		// this screen after onStop runs the check again.
		EventBus.getDefault().registerSticky(this);
		super.onStart();
	}

	/**
	 * Fills the order fields that every later step reads, then either verifies payment or shows
	 * the cancelled state.
	 */
	public void onEventMainThread(OrderStatusEvent event) {
		orderId = event.order_id;
		orderNo = event.order_no;
		totalFee = event.total_fee;
		orderType = event.type;
		if (PAY_SUCCESS.equals(payStatus)) {  //支付成功  检查一下
			checkPayStatus(orderType, orderId);
		} else {//失败
			failIv.setVisibility(View.VISIBLE);
			rightBtn.setTag(TAG_REPAY);
			rightBtn.setText("重新支付");
			payResultTv.setText("用户取消支付");
		}
		orderNumberTv.setText("订单编号:" + orderNo);
	}


	private void initViews() {

		failIv = (ImageView) findViewById(R.id.pay_iv_fail);
		successIv = (ImageView) findViewById(R.id.pay_iv_success);
		payingIv = (ImageView) findViewById(R.id.paying_iv);

		payResultTv = (TextView) findViewById(R.id.pay_result_tv);
		orderNumberTv = (TextView) findViewById(R.id.order_number_tv);
		leftBtn = (TextView) findViewById(R.id.left_tv);
		rightBtn = (TextView) findViewById(R.id.right_tv);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		findViewById(R.id.action_back).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_back: {
				finish();
			}
			break;
			case R.id.left_tv: {
				// Opens the order list and closes this screen.
				startActivity(new Intent(this, MyOrderActivity.class));

				finish();
			}
			break;
			case R.id.right_tv: {//right
				// The tag is set only once a result is shown. Tapping before that, or during
				// retries, does nothing.
				if (rightBtn.getTag() == null) {
					break;
				}
				int type = (Integer) rightBtn.getTag();
				if (type == TAG_GO_APPOINT) {//前去预约
					Intent intent = new Intent(PayFinishedActivity.this, AppointMentActivity.class);
					intent.putExtra("order_id", orderId);
					intent.putExtra("orderType", orderType);
					startActivity(intent);
				} else if (type == TAG_VIEW_APPOINT) {//查看预约
					startActivity(new Intent(this, AppointActivity.class));
				} else if (type == TAG_REPAY) {//重新支付
					Intent intent = new Intent(PayFinishedActivity.this, SelectPayWayActivity.class);
					intent.putExtra("order_id", orderId);
					intent.putExtra("order_no", orderNo);
					intent.putExtra("total_fee", totalFee);
					intent.putExtra("orderType", orderType);
					startActivity(intent);
				}
			}
			break;


			default:
				break;
		}
	}
}
