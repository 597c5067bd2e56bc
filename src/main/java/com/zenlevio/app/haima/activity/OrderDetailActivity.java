/*
 * Shows one order's details and the actions allowed on it. onCreate reads the order id, order type
 * and message id from the launching intent and builds the list with a footer, plus an address
 * header for HAIMA orders only. onResume then requests the order each time the screen comes
 * forward. detailCallback parses the "info" object into orderDetail and calls bindData, which
 * fills the text views, picks the buttons through bindButtons and gives the products to the
 * adapter. Button actions either open another screen with extras taken from the loaded order or,
 * after a confirm dialog, send a handle_order request whose success closes the screen.
 */
package com.zenlevio.app.haima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.appoint.AppointMentActivity;
import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.bean.OrderDetailBean;

import io.rong.eventbus.EventBus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BrandAdapter2;
import unnamed.ApiError;
import unnamed.RequestManager;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ApiRequest2;
import unnamed.ApiRequests;
import unnamed.OrderEnums;
import unnamed.LoginChecker;
import unnamed.CommonUtil;
import unnamed.GsonUtil;
import unnamed.BrandParser;
import unnamed.JsonUtil;
import unnamed.ChatHelper;
import unnamed.SpCache;
import unnamed.CommonDialog;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Values sent as the "action" parameter of handle_order, passed through showConfirmDialog to
	 * handleOrder.
	 */
	public static final String ACTION_DEL = "del";
	public static final String ACTION_CANCEL = "cancel";
	public static final int REQUEST_CODE = 11234;

	private ImageButton backBtn;
	private ListView listView;
	private BrandAdapter2 adapter;
	/**
	 * Products converted from the last loaded order and read again by goBuyAgain; null until a
	 * load has succeeded.
	 */
	private List<Brand> brands;
	private View headerView;
	private View footerView;
	private TextView usernameTv;
	private TextView mobileTv;
	private TextView addressTv;
	private LinearLayout useInfoLayout;
	private LinearLayout headerLayout;
	/**
	 * Bottom-bar action buttons; bindButtons decides their visibility, text and listener afresh on
	 * every load.
	 */
	private TextView refundBtn;
	private TextView deleteBtn;
	private TextView cancelBtn;
	private TextView primaryBtn;
	private TextView goodsAmountTv;
	private TextView freightTv;
	private TextView payMoneyTv;
	private TextView remarkTv;
	private TextView telTv;
	private TextView contactTv;
	/**
	 * Holds at most one dialog; both dialog methods dismiss and drop the previous one before
	 * creating the next.
	 */
	private CommonDialog dialog;
	private final String deleteConfirmMsg = "确认要删除此订单吗?";
	private final String cancelConfirmMsg = "确认要取消此订单吗?";
	private String orderId;
	private OrderEnums.OrderType orderType;
	private String msgId;
	private String extraText;
	/**
	 * Replaced on every successful load and read by the click handlers and go* methods, which only
	 * become reachable once bindData has run.
	 */
	private OrderDetailBean orderDetail;
	/**
	 * Read once in onCreate, so it stays the same for every request this screen sends until it is
	 * recreated.
	 */
	private String authCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// orderType decides whether the header is added and which API category is used, so it must
		// be read before initViews runs.
		orderId = getIntent().getStringExtra("order_id");
		orderType = (OrderEnums.OrderType) getIntent().getSerializableExtra("orderType");
		msgId = getIntent().getStringExtra("msg_id");
		setContentView(R.layout.order_detail);
		authCode = SpCache.getString(this, "authcode", "");
		initViews();

	}

	@Override
	protected void onResume() {
		// Fetching on every resume means the order is requested again after returning from any
		// screen this one opened.
		loadOrder(orderType);
		super.onResume();
	}

	private void initViews() {
		backBtn = (ImageButton) findViewById(R.id.action_back);
		backBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.myListView);
		headerView = View.inflate(this, R.layout.confirm_order_head, null);
		footerView = View.inflate(this, R.layout.my_order_foot, null);
		headerLayout = (LinearLayout) headerView.findViewById(R.id.header_ll);
		freightTv = (TextView) footerView.findViewById(R.id.freightPriceTv);
		telTv = (TextView) footerView.findViewById(R.id.tel_tv);
		contactTv = (TextView) footerView.findViewById(R.id.contact_tv);
		goodsAmountTv = (TextView) footerView.findViewById(R.id.goodsAmountPriceTv);
		remarkTv = (TextView) footerView.findViewById(R.id.remarkedTv);
		payMoneyTv = (TextView) footerView.findViewById(R.id.payMoneyTv);
		usernameTv = (TextView) headerView.findViewById(R.id.username);
		mobileTv = (TextView) headerView.findViewById(R.id.mobile);
		addressTv = (TextView) headerView.findViewById(R.id.addressTv);
		// INVISIBLE rather than GONE keeps the arrow's space in the header layout.
		headerView.findViewById(R.id.adrJiantou).setVisibility(View.INVISIBLE);
		useInfoLayout = (LinearLayout) headerView.findViewById(R.id.useInformation);
		// These four are looked up on the activity layout, not in the inflated header or footer.
		refundBtn = (TextView) findViewById(R.id.textview1);
		deleteBtn = (TextView) findViewById(R.id.textview2);
		cancelBtn = (TextView) findViewById(R.id.textview3);
		primaryBtn = (TextView) findViewById(R.id.textview4);

		// Only HAIMA orders show the receiver header; for other types bindData still fills the
		// username, mobile and address views, but they are never attached.
		if (orderType == OrderEnums.OrderType.HAIMA) {
			listView.addHeaderView(headerView);
		}
		// Header and footer are added before setAdapter, which older Android versions require.
		listView.addFooterView(footerView);
		adapter = new BrandAdapter2(this);
		listView.setAdapter(adapter);

	}


	/**
	 * Shows the loading indicator; detailCallback dismisses it when the request reaches FINISH.
	 */
	private void loadOrder(OrderEnums.OrderType platform) {
		showLoading();
		ApiRequests.getOrderInfo(detailCallback, orderId, authCode, platform, msgId);
	}

	private ResponseCallback<ApiRequest2> detailCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 response) {
			// On FINISH the indicator is dismissed whatever the outcome. An unsuccessful response
			// or a JSON error leaves the previous orderDetail and views unchanged and shows no
			// message.
			if (RequestState.FINISH == state) {
				dismissLoading();
				if (response.error.isSuccess() && response.response != null) {
					try {
						// The payload's "info" object is turned back into text and parsed with
						// Gson into OrderDetailBean.
						JSONObject info = JsonUtil.getJSONObject(response.data, "info");
						orderDetail = GsonUtil.fromJson2(info.toString(), OrderDetailBean.class);
						bindData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}
	};

	private void bindData() {

		// These listeners are set here rather than in initViews, so contact and phone only respond
		// once orderDetail has been loaded.
		contactTv.setOnClickListener(this);
		telTv.setOnClickListener(this);

		usernameTv.setText(orderDetail.receiver_username);
		mobileTv.setText(orderDetail.receiver_mobile);
		addressTv.setText(orderDetail.address);
		// A price view is only set when the field is non-empty; otherwise it keeps its previous
		// text.
		if (orderDetail.total_fee != null && !orderDetail.total_fee.equals("")) {
			goodsAmountTv.setText(CommonUtil.formatPriceWithSymbol(orderDetail.total_fee));
		}
		if (orderDetail.real_price != null && !orderDetail.real_price.equals("")) {
			payMoneyTv.setText(CommonUtil.formatPriceWithSymbol(orderDetail.real_price));
		}

		// A null or empty note shows a placeholder text instead.
		if (!TextUtils.isEmpty(orderDetail.order_note)) {
			remarkTv.setText(orderDetail.order_note);
		} else {
			remarkTv.setText("无");
		}
		bindButtons();
		brands = BrandParser.convertOrderBrands(orderDetail.products);
		// The adapter is only updated when there are products, so an order that comes back with
		// none keeps the rows from the previous load.
		if (brands != null && brands.size() > 0) {
			adapter.setBrands(brands);
			adapter.notifyDataSetChanged();

		}

	}

	/**
	 * Picks the buttons from refund_status first, then status. This method first hides all four
	 * buttons, then makes the ones for the current status visible and replaces their listeners, so
	 * a button shown by an earlier load does not stay visible after a reload.
	 */
	private void bindButtons() {
		String status = orderDetail.status;
		String refund_status = orderDetail.refund_status;
		refundBtn.setVisibility(View.GONE);
		deleteBtn.setVisibility(View.GONE);
		cancelBtn.setVisibility(View.GONE);
		primaryBtn.setVisibility(View.GONE);

		// With refund_status "0" the order status decides. Only "1", "7" and "4" are handled, and
		// any other status leaves all four buttons hidden.
		if (refund_status.equals("0")) {
			if (status.equals("1")) { //去支付
				primaryBtn.setVisibility(View.VISIBLE);
				primaryBtn.setText(getString(R.string.go_pay));
				primaryBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goPay();
					}
				});
				cancelBtn.setVisibility(View.VISIBLE);
				cancelBtn.setText(getString(R.string.cancel_order_str));
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showConfirmDialog(ACTION_CANCEL, cancelConfirmMsg);
					}
				});
			} else if (status.equals("7")) { //再次购买
				// The refund button appears only when enable_refund is exactly 1.
				if (orderDetail.enable_refund == 1) {
					refundBtn.setVisibility(View.VISIBLE);
					refundBtn.setText(getString(R.string.apply_refund_str));
					refundBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goApplyRefund();
						}
					});
				}
				primaryBtn.setVisibility(View.VISIBLE);
				primaryBtn.setText(getString(R.string.again_buy_str));
				primaryBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goBuyAgain();
					}
				});
				// Here is_appoint must be exactly 1, whereas the refund branches below offer an
				// appointment for any non-zero value.
				if (orderDetail.is_appoint == 1) {
					//去预约
					cancelBtn.setVisibility(View.VISIBLE);
					cancelBtn.setText(getString(R.string.make_appoint_str));
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goAppoint();
						}
					});
				}
			} else if (status.equals("4")) { //删除订单
				//再次购买
				primaryBtn.setVisibility(View.VISIBLE);
				primaryBtn.setText(getString(R.string.again_buy_str));
				primaryBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goBuyAgain();
					}
				});
				deleteBtn.setVisibility(View.VISIBLE);
				deleteBtn.setText(getString(R.string.delete_order_str));
				deleteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showConfirmDialog(ACTION_DEL, deleteConfirmMsg);
					}
				});
				// Evaluation is offered only while is_comment is "0"; any other value leaves
				// cancelBtn hidden.
				if (orderDetail.is_comment.equals("0")) {
					cancelBtn.setVisibility(View.VISIBLE);
					cancelBtn.setText(getString(R.string.evaluation_bask_str));
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goEvaluate();
						}
					});
				}
			}

		} else {
			// For any non-zero refund_status, cancelBtn is used as a label and has its listener
			// cleared here. An unlisted value such as "6" shows it with its existing text.
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setOnClickListener(null);
			// "1" and "2" share the in-progress text and "4" and "5" share the failure text. Only
			// these four values can add the appointment button; "3" shows the label alone.
			if (refund_status.equals("1") || refund_status.equals("2")) {
				cancelBtn.setText(getString(R.string.refund_price_str));
				if (orderDetail.is_appoint != 0) {
					//去预约
					primaryBtn.setVisibility(View.VISIBLE);
					primaryBtn.setText(getString(R.string.make_appoint_str));
					primaryBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goAppoint();
						}
					});
				}
			} else if (refund_status.equals("3")) {
				cancelBtn.setText(getString(R.string.refund_succee_str));
			} else if (refund_status.equals("4") || refund_status.equals("5")) {
				cancelBtn.setText(getString(R.string.refund_failure_str));
				if (orderDetail.is_appoint != 0) {
					//去预约
					primaryBtn.setVisibility(View.VISIBLE);
					primaryBtn.setText(getString(R.string.make_appoint_str));
					primaryBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goAppoint();
						}
					});
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_back:
				onBackPressed();
				break;
			case R.id.contact_tv: {//在线联系
				// When not logged in, the login screen opens instead and no order message is sent.
				if (LoginChecker.isLoggedIn(this)) {
					ChatHelper.startServiceConversation(this);
					ChatHelper.sendOrderMessage(orderDetail.order_no, orderDetail.real_price, orderDetail.total_fee, orderDetail.info_url);
				} else {
					LoginChecker.startLogin(this);
				}
			}
			break;
			case R.id.tel_tv: {//电话
				showServiceCallDialog();
			}
			break;
			default:
				break;
		}
	}

	/**
	 * action is ACTION_DEL or ACTION_CANCEL and is only carried out when button index 1 is
	 * pressed; any other index sends nothing.
	 */
	private void showConfirmDialog(final String action, String msg) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		dialog = new CommonDialog(this, "", msg);
		dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
			@Override
			public void onButtonClick(int buttonIndex) {
				if (1 == buttonIndex) {
					handleOrder(action);
				}
			}
		});
		dialog.show();
	}

	private void showServiceCallDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		// The number comes from resources and is dialled only when button index 1 is pressed.
		final String tel = getResources().getString(R.string.service_tel);
		dialog = new CommonDialog(this, "", "拨打: " + tel);
		dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
			@Override
			public void onButtonClick(int buttonIndex) {
				if (1 == buttonIndex) {
					LoginChecker.dialPhone(OrderDetailActivity.this, tel);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Builds the d/c/m parameters for handle_order by hand. c depends on the order type, and a
	 * type other than GO_HEALTH or HAIMA sends no c at all.
	 */
	private void handleOrder(String action) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		if (orderType == OrderEnums.OrderType.GO_HEALTH) {
			params.put("c", "go_order");
		} else if (orderType == OrderEnums.OrderType.HAIMA) {
			params.put("c", "order");

		}
		params.put("m", "handle_order");
		params.put("authcode", authCode);
		params.put("order_id", orderId);
		params.put("action", action);
		showLoading();
		// Queued on the shared RequestManager, with cancelCallback receiving the result.
		RequestManager.getInstance().addToRequestQueue(new RequestTask(cancelCallback, new ApiRequest2(params)));
	}
	ResponseCallback<ApiRequest2> cancelCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 response) {
			if (RequestState.FINISH == state) {
				// On success, "update_order" is posted so order lists can refresh, and this screen
				// closes. On failure the server's message is shown.
				dismissLoading();
				if (response.error.isSuccess()) {
					EventBus.getDefault().post("update_order");
					finish();
				} else {
					showToast(response.error.getErrorMessage());
				}
			}
			return false;
		}
	};


	//去退货流程  售后申请
	private void goApplyRefund() {
		// Uses orderId from the launching intent, while goPay, goAppoint and goEvaluate take
		// order_id from the loaded orderDetail.
		Intent intent = new Intent(this, ApplyRefundActivity.class);
		intent.putExtra("order_id", orderId);
		intent.putExtra("real_product_total_price", orderDetail.real_price);
		intent.putExtra("orderType", orderType);
		this.startActivity(intent);
	}

	private void goPay() {
		Intent intent = new Intent(this, SelectPayWayActivity.class);
		intent.putExtra("orderType", orderType);
		intent.putExtra("order_id", orderDetail.order_id);
		intent.putExtra("order_no", orderDetail.order_no);
		// The pay screen receives real_price under the key total_fee, so the amount passed is the
		// order's real price, not its total_fee field.
		intent.putExtra("total_fee", orderDetail.real_price);
		this.startActivity(intent);
	}

	private void goAppoint() {
		Intent intent = new Intent(this, AppointMentActivity.class);
		intent.putExtra("order_id", orderDetail.order_id);
		intent.putExtra("orderType", orderType);
		this.startActivity(intent);
	}

	//评价
	private void goEvaluate() {
		Intent intent = new Intent(this, EvaluationListActivity.class);
		intent.putExtra("order_id", orderDetail.order_id);
		intent.putExtra("order_no", orderDetail.order_no);
		this.startActivity(intent);
	}

	private void goBuyAgain() {
		Intent intent = new Intent(this, ConfirmOrderActivity.class);
		// The order's brands are flattened to products and regrouped by brand. The cast lets
		// putExtra accept the list and fails at runtime if the grouped list is not serializable.
		intent.putExtra("list_brand", (Serializable) BrandParser.groupByBrand(BrandParser.flattenProducts(brands)));
		startActivity(intent);
	}

}
