/*
 * Shows an order confirmation screen for a brand list passed in by Intent, lets the user pick an
 * address, coupons, vouchers, points, a delivery method and an invoice, and then submits the
 * order. In onCreate, buildOrderParams derives the id lists, product counts, total price and
 * coupon formula from the brand list. Meanwhile a chain of requests runs: default address, then
 * points, then usable coupons, then usable vouchers, each one started from the previous handler
 * when it finishes. Every change of coupon, voucher or points goes through refreshPrices or the
 * points watcher, and both compute payAmount as the total minus coupon, voucher and points money.
 * Picker results arrive in onActivityResult. The submit handler then opens the payment screen, or
 * goes straight to the finished screen when nothing is left to pay.
 */
package com.zenlevio.app.haima.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.AppointInfos;
import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.bean.Cash;
import com.zenlevio.app.haima.bean.Coupon;
import com.zenlevio.app.haima.bean.FamilyInfoBean;
import com.zenlevio.app.haima.bean.ProductBean;
import com.zenlevio.app.haima.bean.eventbus.OrderStatusEvent;

import io.rong.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequest2;
import unnamed.BrandAdapter;
import unnamed.BrandParser;
import unnamed.ChatHelper;
import unnamed.CommonUtil;
import unnamed.GsonUtil;
import unnamed.JsonUtil;
import unnamed.LoginChecker;
import unnamed.OrderEnums;
import unnamed.RequestManager;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;
import unnamed.SpCache;
import unnamed.SubmitOrderRequest;

/**
 * 确认订单
 */

public class ConfirmOrderActivity extends BaseActivity implements OnClickListener,
		OnCheckedChangeListener {

	private RelativeLayout addressClickLayout;//选择地址所在的行布局
	private TextView usernameTv;//收货人姓名
	private TextView mobileTv;//收货人号码
	private TextView addressTv;//收货地址
	private LinearLayout addressLayout;

	private PopupWindow expressPopup;

	private RelativeLayout confirmLayout;

	/**
	 * These are filled from the default-address response or from the address picker.
	 * refreshAddressView hides the address block while the name, mobile or address is empty, and
	 * submitOrder refuses to send while addressId is empty.
	 */
	private String address = "";
	private String receiverName = "";
	private String mobile = "";
	private String addressId = "";

	private TextView goodsAmountPriceTv;//商品总金额
	private TextView freightPriceTv;//运费
	private TextView couponPriceTv;//公用优惠券抵扣
	private TextView cashCouponPriceTv;//代金券抵扣
	private TextView scorePriceTv;//积分抵扣
	private TextView paymentPriceTv;//实际付款

	private TextView couponCountTv;
	private TextView cashCouponCountTv;
	private TextView couponTv;
	private TextView cashCouponTv;
	private TextView commitOrderTv;
	private TextView expressDeliveryDataTv;
	private TextView invoiceDataTv;
	private TextView contactSellerTv;

	private String deliveryCode = "";//快递还是电子体检码
	private ImageButton backButton;
	private String invoiceType = "1";

	private String brandIds = "";//品牌id
	private String productIds = "";//商品id列表
	private String productIdList = "";//单个品牌下的商品id列表
	/**
	 * Holds the sum of product_num over every product. loadVoucherList sends it and, when it is
	 * zero, sends the first product of the first brand as product_id instead.
	 */
	private int productNumTotal = 0;//商品总数
	/**
	 * Holds the comma-joined product_num values in the same order as productIdList, so the submit
	 * request can pair ids and quantities by position.
	 */
	private String productNums = "";        //intent向后传递商品数量
	private String couponType = "";//公用优惠券类型
	private String cashCouponType = "";//代金券券类型
	/**
	 * Holds the user's point balance from the points request, kept as a string. computeScore turns
	 * it into money and compares that with what is left to pay.
	 */
	private String score = "0";
	private String remark = "";

	private String invoiceTitle = "";
	private String invoiceId = "";

	private String scoreMoney = "0";//抵扣的现金
	private String useScore = "0";//使用的积分数量
	private EditText useScoreEd;
	private TextView totalScoreTv;
	private ToggleButton scoreToggle;
	private LinearLayout useScoreLayout;

	private List<Brand> brandList;//一个订单中所有品牌
	/**
	 * Rebuilt by computeBrandPrices from brandList. It holds the same Brand objects, so the
	 * sameBrandPrice values that coupons lower are also seen through brandList.
	 */
	private List<Brand> brandCopyList;
	private String couponIds = "";//公共优惠券id
	private String cashCouponIds = "";//代金券id
	/**
	 * Set by buildOrderParams to the formatted sum of all brand totals. Every price calculation
	 * parses it back to a double.
	 */
	private String totalPrice = "0";    //总价
	/**
	 * The largest number of points the user may enter, set by computeScore. It is either the whole
	 * balance or only as many points as cover what is left to pay, and the points watcher clamps
	 * input to it.
	 */
	private int maxUseScore = 0;
	private double maxScoreMoney = 0;
	private String payAmount = "0";//实付总价

	/**
	 * buildOrderParams builds this as brandId:brandTotal entries joined by a bar and ended by
	 * 0:orderTotal. For example, brand 7 at 230 and brand 9 at 50 give 7:230.0|9:50.0|0:280.0,
	 * which is sent as the coupon parameter of the coupon list request.
	 */
	private String couponParam = "";//使用优惠券列表的计算公式

	private String cashCouponMoney = "0";//可抵扣的代金券总金额

	private String couponMoney = "0";//可抵扣的公用优惠券总金额

	private BrandAdapter brandAdapter;

	private String extraProductInfo = "";//加项

	/**
	 * onActivityResult handles this request code for any result code, as long as data comes back.
	 */
	public static final int BRAND_REQUEST_CODE = 9999;

	private TextView pawnMoneyTv;//积分抵扣的金额

	private TextView makePhoneAllTv;//拨打总公司直接电话

	private RelativeLayout expressDeliveryLayout;
	private TextView remarkTv;

	public static final String LIST_BRAND_KEY = "list_brand";

	public static final String PRODUCT_BEAN_KEY = "product_bean";
	private ListView listView;
	private View headView;
	private View footView;
	/**
	 * The enabled lists are replaced by the picker screens' results, which carry the selection
	 * flags the apply methods read. The disabled lists are only handed on to the pickers.
	 */
	private List<Coupon> disCouponCommonList;// 本订单中使用不了的公用优惠券
	private List<Coupon> disCouponUncommonList;// 本订单中使用不了的专用优惠券
	private List<Coupon> couponCommonList;// 本订单中可使用的公用优惠券
	private List<Coupon> couponUncommonList;// 本订单中可使用的专用优惠券
	private List<Cash> disCashCommonList;// 本订单中使用不了的公用代金券
	private List<Cash> disCashUncommonList;// 本订单中使用不了的专用代金券
	private List<Cash> cashCommonList;// 本订单中可使用的公用代金券
	private List<Cash> cashUncommonList;// 本订单中可使用的专用代金券
	/**
	 * Holds a voucher id from the starting Intent. When it matches an enabled brand-specific
	 * voucher, preselectCash selects that voucher as soon as the voucher list arrives.
	 */
	private String ucId;

	/**
	 * Each request code is paired in onActivityResult with a fixed result code from its screen:
	 * 789 for coupons, 3333 for vouchers, 100222 for the invoice and 0 for the address.
	 */
	private static final int COUPON_REQUEST_CODE = 456;//公用优惠券返回码
	private static final int CASH_COUPON_REQUEST_CODE = 101;//代金券返回码
	private static final int ADDRESS_REQUEST_CODE = 123;
	private static final int INVOICE_REQUEST_CODE = 2222;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order);
		// Registered so onEventMainThread can receive a new brand list. onDestroy unregisters it.
		EventBus.getDefault().register(this);
		ucId = getIntent().getStringExtra("uc_id");
		Intent intent = getIntent();
		if (intent != null) {
			if (brandList != null && brandList.size() > 0) {
				brandList.clear();
			}
			// The brand list must be present and non-empty. buildOrderParams walks it, and
			// loadVoucherList and applyFamilyToFirstBrand read its first brand.
			brandList = (List<Brand>) intent.getSerializableExtra(LIST_BRAND_KEY);
		}
		listView = (ListView) findViewById(R.id.myListView);
		confirmLayout = (RelativeLayout) findViewById(R.id.confirmLayout);

		backButton = (ImageButton) findViewById(R.id.action_back);
		backButton.setOnClickListener(this);

		commitOrderTv = (TextView) findViewById(R.id.commitOrderTv);
		commitOrderTv.setOnClickListener(this);

		// Header and footer are inflated before the init methods, because those look up their
		// views inside them. They are added to the list before setAdapter is called below.
		headView = View.inflate(this, R.layout.confirm_order_head, null);
		footView = View.inflate(this, R.layout.confirm_order_foot, null);
		initAddressViews();
		initCouponViews();
		initScoreViews();
		initPriceViews();

		listView.addHeaderView(headView);
		listView.addFooterView(footView);

		expressDeliveryLayout = (RelativeLayout) footView.findViewById(R.id.expressDelivertyLayout);
		expressDeliveryLayout.setOnClickListener(this);

		invoiceLayout = (LinearLayout) footView.findViewById(R.id.invoiceLayout);
		invoiceLayout.setOnClickListener(this);

		invoiceDataTv = (TextView) footView.findViewById(R.id.invoiceDataTv);

		makePhoneAllTv = (TextView) footView.findViewById(R.id.makePhoneAllTv);
		makePhoneAllTv.setOnClickListener(this);

		contactSellerTv = (TextView) footView.findViewById(R.id.ContactSellerTv);
		expressDeliveryDataTv = (TextView) footView.findViewById(R.id.expressDeliveryDataTv);
		contactSellerTv.setOnClickListener(this);

		remarkTv = (TextView) footView.findViewById(R.id.remarked);
		// Unlike the other price views, the amount to pay is found in the activity layout, not in
		// the footer.
		paymentPriceTv = (TextView) findViewById(R.id.paymentPriceTv);

		// Keeps remark in step with the footer's remark field, and submitOrder sends the trimmed
		// text.
		remarkTv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				remark = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Recomputes the points money and the amount to pay on each edit, while an empty field
		// keeps the previous values. Input above maxUseScore is replaced by maxUseScore, and that
		// setText fires this watcher again with the capped value, which then passes. Example: with
		// a cap of 1234, typing 2000 resets the field to 1234.
		useScoreEd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				useScore = useScoreEd.getText().toString().trim();
				if (!TextUtils.isEmpty(useScore)) {
					if (Integer.parseInt(useScore) > maxUseScore) {
						useScoreEd.setText(String.valueOf(maxUseScore));
						useScore = useScoreEd.getText().toString().trim();
					}
					scoreMoney = CommonUtil.formatCentsToYuan(useScore);
					pawnMoneyTv.setText(getString(R.string.pawn_money_str, scoreMoney));
					scorePriceTv.setText("-" + scoreMoney);
					payAmount = CommonUtil.formatDecimalPadded(Double.parseDouble(totalPrice) -
							Double.parseDouble(scoreMoney) - Double.parseDouble(cashCouponMoney) -
							Double.parseDouble(couponMoney));
					paymentPriceTv.setText(CommonUtil.formatPriceWithSymbol(payAmount));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		brandAdapter = new BrandAdapter(this);
		brandAdapter.setBrands(brandList);
		listView.setAdapter(brandAdapter);

		// Starts the request chain, and the points, coupon and voucher requests follow from the
		// handlers. Those later requests send couponParam, brandIds, productIds and
		// productNumTotal, which buildOrderParams fills.
		loadDefaultAddress();
		buildOrderParams();
		// Sets the first display. With no points used and coupon and voucher money at 0, the
		// amount to pay shown equals the goods total.
		scoreMoney = CommonUtil.formatCentsToYuan(useScore);
		pawnMoneyTv.setText(getString(R.string.pawn_money_str, scoreMoney));
		goodsAmountPriceTv.setText(CommonUtil.formatDecimalPadded(Double.parseDouble(totalPrice)));
		paymentPriceTv.setText(CommonUtil.formatPriceWithSymbol(CommonUtil.formatDecimalPadded(Double.parseDouble(totalPrice))));
		couponPriceTv.setText("-" + CommonUtil.formatDecimalPadded(Double.parseDouble(couponMoney)));
		cashCouponPriceTv.setText("-" + CommonUtil.formatDecimalPadded(Double.parseDouble(cashCouponMoney)));
		scorePriceTv.setText("-" + CommonUtil.formatDecimalPadded(0.0));
	}

	private LinearLayout invoiceLayout;

	/**
	 * Tapping the address row in the header opens the address picker through onClick.
	 */
	private void initAddressViews() {
		usernameTv = (TextView) headView.findViewById(R.id.username);
		mobileTv = (TextView) headView.findViewById(R.id.mobile);
		addressClickLayout = (RelativeLayout) headView.findViewById(R.id.adrRalayout);
		addressClickLayout.setOnClickListener(this);
		addressLayout = (LinearLayout) headView.findViewById(R.id.useInformation);
		addressTv = (TextView) headView.findViewById(R.id.addressTv);
	}

	private void initCouponViews() {
		cashCouponTv = (TextView) footView.findViewById(R.id.enUseCashCouponTv);
		couponTv = (TextView) footView.findViewById(R.id.enUsecouponTv);
		couponCountTv = (TextView) footView.findViewById(R.id.couponCountTv);
		cashCouponCountTv = (TextView) footView.findViewById(R.id.cashCouponCountTv);
		cashCouponTv.setOnClickListener(this);
		couponTv.setOnClickListener(this);
	}

	private View scoreDivider;

	/**
	 * The toggle's listener is onCheckedChanged, which shows or hides the points input row.
	 */
	private void initScoreViews() {
		scoreToggle = (ToggleButton) footView.findViewById(R.id.togBt_score);
		useScoreLayout = (LinearLayout) footView.findViewById(R.id.useScoreLayout);
		scoreDivider = footView.findViewById(R.id.dividerScore);
		totalScoreTv = (TextView) footView.findViewById(R.id.totalScoreTv);
		useScoreEd = (EditText) footView.findViewById(R.id.useScoreEd);
		pawnMoneyTv = (TextView) footView.findViewById(R.id.pawnMoneyTv);
		pawnMoneyTv.setText(getString(R.string.pawn_money_str, "0"));
		scoreToggle.setOnCheckedChangeListener(this);
	}

	private void initPriceViews() {
		goodsAmountPriceTv = (TextView) footView.findViewById(R.id.goodsAmountPriceTv);
		freightPriceTv = (TextView) footView.findViewById(R.id.freightPriceTv);
		couponPriceTv = (TextView) footView.findViewById(R.id.couponPriceTv);
		cashCouponPriceTv = (TextView) footView.findViewById(R.id.cashCouponPriceTv);
		scorePriceTv = (TextView) footView.findViewById(R.id.scorePriceTv);
	}

	/**
	 * Queues the coupon list request as soon as the points request finishes, whether it succeeded
	 * or not. A failed request leaves score at its previous value, which starts at 0.
	 */
	private ResponseCallback<ApiRequest2> scoreHandler = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 request) {
			if (RequestState.FINISH == state) {
				loadUseCouponList();
				if (request.error.isSuccess()) {
					if (request.response != null) {
						try {
							score = JsonUtil.getString(request.data, "score");
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
					}
				}
			}
			return false;
		}
	};

	/**
	 * Asks the user API for the point balance with the stored authcode, and scoreHandler handles
	 * the reply.
	 */
	private void loadScore() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "user");
		params.put("m", "get_my_score");
		params.put("authcode", SpCache.getString(this, "authcode", ""));
		ApiRequest2 request = new ApiRequest2(params);
		RequestManager.getInstance().addToRequestQueue(
				new RequestTask(scoreHandler, request));
	}

	/**
	 * Shows the loading indicator, which stays until the voucher handler at the end of the chain
	 * finishes.
	 */
	public void loadDefaultAddress() {
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "user");
		params.put("m", "get_default_address");
		params.put("authcode", SpCache.getString(this, "authcode", ""));
		ApiRequest2 request = new ApiRequest2(params);
		RequestManager.getInstance().addToRequestQueue(
				new RequestTask(addressHandler, request));

	}

	/**
	 * Moves the chain on to the points request first, then takes the first entry of the returned
	 * list as the default address. An empty list leaves the fields as they were but still
	 * refreshes the view.
	 */
	private ResponseCallback<ApiRequest2> addressHandler = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 request) {
			if (RequestState.FINISH == state) {
				loadScore();
				if (request.error.isSuccess()) {
					if (request.response != null) {
						try {
							JSONArray arr = JsonUtil.getJSONArray(request.data, "list");
							if (arr.length() > 0) {
								JSONObject adresObj = arr.getJSONObject(0);
								address = JsonUtil.getString(adresObj, "address");
								receiverName = JsonUtil.getString(adresObj,
										"receiver_username");
								mobile = JsonUtil.getString(adresObj, "mobile");
								addressId = JsonUtil.getString(adresObj, "address_id");
							}
							refreshAddressView();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
			return false;
		}
	};

	private void refreshAddressView() {
		if (address.equals("") || receiverName.equals("") || mobile.equals("")) {
			addressLayout.setVisibility(View.GONE);
		} else {
			addressLayout.setVisibility(View.VISIBLE);
			usernameTv.setText(receiverName);
			mobileTv.setText(mobile);
			addressTv.setText(address);
		}
	}

	private int couponCount = 0;

	/**
	 * Sends couponParam so the server can judge coupons against each brand total and the order
	 * total, and couponHandler handles the reply.
	 */
	public void loadUseCouponList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "order");
		params.put("m", "use_coupon_list");
		params.put("authcode", SpCache.getString(this, "authcode", ""));
		params.put("coupon", couponParam);
		ApiRequest2 request = new ApiRequest2(params);
		RequestManager.getInstance().addToRequestQueue(
				new RequestTask(couponHandler, request));
	}

	/**
	 * Queues the voucher request, then splits the reply into enabled and disabled coupons, each
	 * split again into common and brand-specific. The count shown comes from the enable object's
	 * count field, not from the list sizes.
	 */
	private ResponseCallback<ApiRequest2> couponHandler = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 request) {
			if (RequestState.FINISH == state) {
				loadVoucherList();
				if (request.error.isSuccess()) {
					if (request.response != null) {
						try {
							JSONObject obj = JsonUtil.getJSONObject(request.data, "list");
							JSONObject enObj = JsonUtil.getJSONObject(obj, "enable");
							JSONArray arr1 = JsonUtil.getJSONArray(enObj, "common");
							JSONArray arr2 = JsonUtil.getJSONArray(enObj, "uncommon");
							couponCommonList = BrandParser.parseCoupons(arr1);
							couponUncommonList = BrandParser.parseCoupons(arr2);
							JSONObject obj1 = JsonUtil.getJSONObject(obj, "disable");
							JSONArray arr3 = JsonUtil.getJSONArray(obj1, "common");
							JSONArray arr4 = JsonUtil.getJSONArray(obj1, "uncommon");
							disCouponCommonList = BrandParser.parseCoupons(arr3);
							disCouponUncommonList = BrandParser.parseCoupons(arr4);
							couponCount = JsonUtil.getInt(enObj, "count");
							if (couponCount > 0) {
								couponCountTv.setText(String.valueOf(couponCount) + "张可用");
							} else {
								couponCountTv.setText("无可用");
							}

						} catch (JSONException e2) {
							e2.printStackTrace();
						}

					}
				}
			}
			return false;
		}
	};

	private int cashCouponCount = 0;

	private void loadVoucherList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "order");
		params.put("m", "use_vouchers_list");
		params.put("authcode", SpCache.getString(this, "authcode", ""));
		params.put("brand_ids", brandIds);
		params.put("product_id", productIds);
		// With a total count of zero, product_id is overwritten with the id of the first product
		// of the first brand.
		if (productNumTotal == 0) {
			params.put("product_id", brandList.get(0).productList.get(0).product_id);
		}
		params.put("product_num", String.valueOf(productNumTotal));
		ApiRequest2 request = new ApiRequest2(params);
		RequestManager.getInstance().addToRequestQueue(
				new RequestTask(cashCouponHandler, request));
	}

	/**
	 * This is the last step of the chain, so it hides the loading indicator. preselectCash runs
	 * right after the enabled lists are parsed, so a voucher passed in by Intent is applied before
	 * the disabled lists and the count are filled.
	 */
	private ResponseCallback<ApiRequest2> cashCouponHandler = new ResponseCallback<ApiRequest2>() {

		@Override
		public boolean onResult(RequestState state, ApiRequest2 request) {
			if (RequestState.FINISH == state) {
				dismissLoading();
				if (request.error.isSuccess()) {
					if (request.response != null) {
						try {
							JSONObject obj = JsonUtil.getJSONObject(request.data, "list");
							JSONObject enObj = JsonUtil.getJSONObject(obj, "enable");
							JSONArray arr1 = JsonUtil.getJSONArray(enObj, "common");
							JSONArray arr2 = JsonUtil.getJSONArray(enObj, "uncommon");
							cashCommonList = BrandParser.parseCashList(arr1);
							cashUncommonList = BrandParser.parseCashList(arr2);
							preselectCash();
							JSONObject obj1 = JsonUtil.getJSONObject(obj, "disable");
							JSONArray arr3 = JsonUtil.getJSONArray(obj1, "common");
							JSONArray arr4 = JsonUtil.getJSONArray(obj1, "uncommon");
							disCashCommonList = BrandParser.parseCashList(arr3);
							disCashUncommonList = BrandParser.parseCashList(arr4);
							cashCouponCount = JsonUtil.getInt(enObj, "count");
							if (cashCouponCount > 0) {
								cashCouponCountTv.setText(String.valueOf(cashCouponCount) + "张可用");
							} else {
								cashCouponCountTv.setText("无可用");
							}

						} catch (JSONException e2) {
							e2.printStackTrace();
						}

					}
				}
			}
			return false;
		}
	};

	/**
	 * Checks the address and the delivery choice before anything is sent. Each failure shows a
	 * toast and returns without a request.
	 */
	private void submitOrder() {
		if (addressId.equals("")) {
			showToast("地址不能为空");
		} else {
			deliveryCode = "";//"0":电子体检码,"1":快递体检凭证
			// The delivery code comes from the label the popup copied into expressDeliveryDataTv,
			// matched against the two fixed labels. Any other text, such as the starting one,
			// stops the submit.
			if (expressDeliveryDataTv.getText().toString().trim().equals("电子体检码")) {
				deliveryCode = "0";
			} else if (expressDeliveryDataTv.getText().toString().trim().equals("快递体检凭证")) {
				deliveryCode = "1";
			} else {
				showToast("您还没选择快递方式");
				return;
			}
			String ext = buildProductJson();
			String authCode = SpCache.getString(this, "authcode", "");
			// payAmount is recomputed from the same four values refreshPrices uses, so the amount
			// sent matches the current inputs. The points flag is 1 while the toggle is on, and
			// useScore is sent either way.
			payAmount = CommonUtil.formatDecimalPadded(Double.parseDouble(totalPrice) -
					Double.parseDouble(scoreMoney) - Double.parseDouble(cashCouponMoney) -
					Double.parseDouble(couponMoney));
			SubmitOrderRequest request = new SubmitOrderRequest(submitHandler, authCode, productIdList, productNums,
					addressId, remark, scoreToggle.isChecked() ? "1" : "0", useScore, couponIds, cashCouponIds, totalPrice, payAmount, invoiceTitle, invoiceId,
					deliveryCode, extraProductInfo, ext);
			RequestManager.getInstance().addToRequestQueue(request);
		}
	}

	/**
	 * Maps each product id to one AppointInfos per booked exam center entry. A family_uid of 0
	 * sets my_self to 1, and other ids are joined with commas, so uids 0, 12 and 15 give my_self 1
	 * and family_uid 12,15. Products with no exam center entries are left out of the map.
	 */
	private String buildProductJson() {
		Map<String, List<AppointInfos>> map = new HashMap<String, List<AppointInfos>>();
		// Reads the brands from the adapter, which holds the list last set by onCreate,
		// onActivityResult, applyFamilyToFirstBrand or onEventMainThread.
		List<Brand> list = brandAdapter.getBrands();
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).productList.size(); j++) {
				List<AppointInfos> llist = new ArrayList<AppointInfos>();
				for (int m = 0; m < list.get(i).productList.get(j).examCenterDetailList.size(); m++) {
					AppointInfos ai = new AppointInfos();
					ai.exam_center_id = list.get(i).productList.get(j).examCenterDetailList.get(m).exam_center_id;
					ai.date = list.get(i).productList.get(j).examCenterDetailList.get(m).date;
					ai.my_self = "0";
					String family_uid = "";
					for (int n = 0; n < list.get(i).productList.get(j).examCenterDetailList.get(m).familyInfoList.size(); n++) {
						if (list.get(i).productList.get(j).examCenterDetailList.get(m).familyInfoList.get(n).family_uid.equals("0")) {
							ai.my_self = "1";
						} else {
							if (TextUtils.isEmpty(family_uid)) {
								family_uid += list.get(i).productList.get(j).examCenterDetailList.get(m).familyInfoList.get(n).family_uid;
							} else {
								family_uid += "," + list.get(i).productList.get(j).examCenterDetailList.get(m).familyInfoList.get(n).family_uid;
							}

						}
					}
					ai.family_uid = family_uid;
					llist.add(ai);
				}
				if (llist.size() > 0) {
					map.put(list.get(i).productList.get(j).product_id, llist);
				}
			}
		}
		String json2 = GsonUtil.toJson2(map);
		System.out.println("==============" + json2);
		return json2;
	}

	/**
	 * On success, posts the update_order event before leaving. Both branches finish this activity,
	 * so going back from the next screen skips the confirmation.
	 */
	private ResponseCallback<ApiRequest2> submitHandler = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 request) {
			if (RequestState.FINISH == state) {
				if (request.error.isSuccess()) {
					if (request.response != null) {

						EventBus.getDefault().post("update_order");
						JSONObject obj = request.data;
						try {
							String orderId = JsonUtil.getString(obj, "order_id");
							String orderNo = JsonUtil.getString(obj, "order_no");
							

							// payAmount is compared with zero as a decimal value. A
							// zero-payment order skips payment and goes straight to the finished
							// screen. The order event is posted sticky so that screen can still
							// read it after it starts.
							if(Double.parseDouble(payAmount) == 0){
								Intent intent = new Intent(ConfirmOrderActivity.this, PayFinishedActivity.class);
					    		intent.putExtra("pay_status", "pay_success");
								EventBus.getDefault().postSticky(new OrderStatusEvent(orderId, orderNo, String.valueOf(payAmount), OrderEnums.OrderType.HAIMA));
								startActivity(intent);
								finish();
							}else{
								// A non-zero amount goes to the pay-way screen with the order id,
								// order number, amount and order type as extras.
								Intent intent = new Intent(ConfirmOrderActivity.this, SelectPayWayActivity.class);
								intent.putExtra("orderType", OrderEnums.OrderType.HAIMA);
								intent.putExtra("order_id", orderId);
								intent.putExtra("order_no", orderNo);
								intent.putExtra("total_fee", String.valueOf(payAmount));
								startActivity(intent);
								finish();
							}
							
							
						
						} catch (JSONException e) {
							e.printStackTrace();
						}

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
				onBackPressed();
				break;
			case R.id.commitOrderTv:
				submitOrder();
				break;
			case R.id.ContactSellerTv:
				// Contacting the seller needs a login, and without one the login screen starts
				// instead.
				if (LoginChecker.isLoggedIn(this)) {
					ChatHelper.startServiceConversation(this);
				} else {
					LoginChecker.startLogin(this);
				}
				break;
			case R.id.invoiceLayout:
				Intent intentInvoice = new Intent(ConfirmOrderActivity.this, InvoiceMessageActivity.class);
				startActivityForResult(intentInvoice, INVOICE_REQUEST_CODE);
				break;
			case R.id.expressDelivertyLayout:
				// The popup shows itself from its constructor, anchored at the bottom of
				// confirmLayout.
				expressPopup = new ExpressDeliveryPopup(ConfirmOrderActivity.this, confirmLayout);
				break;
			case R.id.enUsecouponTv:
				// Passes all four coupon lists. The screen returns the enabled lists with their
				// selection flags and the chosen type.
				Intent intent = new Intent(this, UseCouponActivity.class);
				intent.putExtra("disCommon", (Serializable) disCouponCommonList);
				intent.putExtra("disUnCommon", (Serializable) disCouponUncommonList);
				intent.putExtra("common", (Serializable) couponCommonList);
				intent.putExtra("unCommon", (Serializable) couponUncommonList);
				startActivityForResult(intent, COUPON_REQUEST_CODE);
				break;
			case R.id.enUseCashCouponTv:
				Intent intentStoredvalue = new Intent(this, UseCashCouponActivity.class);
				intentStoredvalue.putExtra("disCashCommon", (Serializable) disCashCommonList);
				intentStoredvalue.putExtra("disCashUnCommon", (Serializable) disCashUncommonList);
				intentStoredvalue.putExtra("cashCommon", (Serializable) cashCommonList);
				intentStoredvalue.putExtra("cashUnCommon", (Serializable) cashUncommonList);
				startActivityForResult(intentStoredvalue, CASH_COUPON_REQUEST_CODE);
				break;
			case R.id.adrRalayout:
				Intent intentAddress = new Intent(this, SelectAddressActivity.class);
				intentAddress.putExtra("select_address_id", addressId);
				startActivityForResult(intentAddress, ADDRESS_REQUEST_CODE);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADDRESS_REQUEST_CODE && resultCode == 0) {
			if (data != null) {
				addressId = data.getStringExtra("address_id");
				address = data.getStringExtra("address");
				mobile = data.getStringExtra("mobile");
				receiverName = data.getStringExtra("receiver_username");
				refreshAddressView();
			}

		}
		// The returned enabled lists replace the current ones, and refreshPrices then recomputes
		// the coupon, voucher and points amounts from scratch.
		if (requestCode == COUPON_REQUEST_CODE && resultCode == 789) {
			if (data != null) {
				couponType = data.getStringExtra("type");
				couponCommonList = (List<Coupon>) data.getSerializableExtra("useCouponList");
				couponUncommonList = (List<Coupon>) data.getSerializableExtra("useUnCouponList");
				refreshPrices();
				couponPriceTv.setText("-" + CommonUtil.formatDecimalPadded(Double.parseDouble(couponMoney)));
			}
		}
		// After the prices are refreshed, the selected brand voucher's checkup person is written
		// onto the first booking of the first product.
		if (requestCode == CASH_COUPON_REQUEST_CODE && resultCode == 3333) {
			if (data != null) {
				cashCouponType = data.getStringExtra("type");
				cashCommonList = (List<Cash>) data.getSerializableExtra("useCashCouponList");
				cashUncommonList = (List<Cash>) data.getSerializableExtra("useCashUnCouponList");
				refreshPrices();
				cashCouponPriceTv.setText("-" + cashCouponMoney);
				applyFamilyToFirstBrand();
			}
		}
		if (requestCode == INVOICE_REQUEST_CODE && resultCode == 100222) {
			if (data != null) {
				invoiceId = data.getStringExtra("user_invoice_id");
				invoiceTitle = data.getStringExtra("title");
				invoiceDataTv.setText(data.getStringExtra("title"));
			}
		}
		// The brand list is accepted whenever data is present, whatever the result code. The
		// people for the returned exam center and date are set before the adapter is refreshed.
		if (requestCode == ConfirmOrderActivity.BRAND_REQUEST_CODE) {
			if (data != null) {
				brandList = (List<Brand>) data.getSerializableExtra(ConfirmOrderActivity.LIST_BRAND_KEY);
				String examCenterId = data.getStringExtra("exam_center_id");
				String date = data.getStringExtra("date");
				String product_id = data.getStringExtra("product_id");
				updateExamCenterFamily(examCenterId, date, product_id);
				brandAdapter.setBrands(brandList);
				brandAdapter.notifyDataSetChanged();

			}
		}
	}

	/**
	 * Acts only when the first product of the first brand has at least one exam center entry. That
	 * entry's people are replaced by the single person from buildFamilyInfo.
	 */
	private void applyFamilyToFirstBrand() {
		if (brandList.get(0).productList.get(0).examCenterDetailList.size() > 0) {
			brandList.get(0).productList.get(0).examCenterDetailList.get(0).familyInfoList = buildFamilyInfo();
			showToast("该代金券已经保定体检人");
			brandAdapter.setBrands(brandList);
			brandAdapter.notifyDataSetChanged();
		}
	}

	private double couponDiscount = 0.0;

	/**
	 * Recomputes each brand total from scratch as quantity times current_price, or setmeal_price
	 * when current_price is null, plus each extra's package_price, with no coupon applied.
	 * Example: 2 at 100 plus one extra at 30 gives 230.
	 */
	private void computeBrandPrices() {
		brandCopyList = new ArrayList<Brand>();
		for (int i = 0; i < brandList.size(); i++) {
			Brand brand = brandList.get(i);
			brandCopyList.add(brand);
		}
		for (int i = 0; i < brandCopyList.size(); i++) {
			double brandTotalPrice = 0.0;
			for (int j = 0; j < brandCopyList.get(i).productList.size(); j++) {
				ProductBean product = brandCopyList.get(i).productList.get(j);
				brandTotalPrice += product.product_num * Double.parseDouble(product.current_price != null ? product.current_price : product.setmeal_price);
				if (brandCopyList.get(i).productList.get(j).extraProductList != null) {
					for (int m = 0; m < brandCopyList.get(i).productList.get(j).extraProductList.size(); m++) {
						brandTotalPrice += brandCopyList.get(i).productList.get(j).extraProductList.get(m).package_price;
					}
				}
			}
			brandCopyList.get(i).sameBrandPrice = brandTotalPrice;
		}
	}

	private int couponUsedCount = 0;
	private int cashUsedCount = 0;

	/**
	 * Coupons are applied first. Vouchers come second because the common voucher cap subtracts
	 * couponMoney, and computeScore comes last because the points cap subtracts both. All totals
	 * and id strings are reset first, so the result depends only on the current selection flags
	 * and type strings.
	 */
	private void refreshPrices() {
		computeBrandPrices();
		couponDiscount = 0.0;
		cashUsedCount = 0;
		cashCouponMoney = "0";
		cashCouponIds = "";
		couponUsedCount = 0;
		couponMoney = "0";
		couponIds = "";
		// Only one coupon kind applies at a time. Any type other than common or unCommon,
		// including the starting empty string, clears the coupon.
		if (couponType.equals("common")) {//只使用公用优惠券
			if (couponCommonList != null && couponCommonList.size() > 0) {
				applyCommonCoupons();
				if (couponUsedCount > 0) {
					couponTv.setText("使用" + couponUsedCount + "张");
				}
			}
		} else if (couponType.equals("unCommon")) {//只使用专用优惠券
			if (couponUncommonList != null && couponUncommonList.size() > 0) {
				applyUncommonCoupons();
				if (couponUsedCount > 0) {
					couponTv.setText("使用" + couponUsedCount + "张");
				}
			}
		} else {
			couponTv.setText("未使用");
			couponMoney = CommonUtil.formatDecimalPadded(0);
		}
		if (cashCouponType.equals("common")) {
			if (cashCommonList != null && cashCommonList.size() > 0) {
				applyCommonCash();
				if (cashUsedCount > 0) {
					cashCouponTv.setText("使用" + cashUsedCount + "张");
				}
			}
		} else if (cashCouponType.equals("unCommon")) {
			if (cashUncommonList != null && cashUncommonList.size() > 0) {
				applyUncommonCash();
				if (cashUsedCount > 0) {
					cashCouponTv.setText("使用" + cashUsedCount + "张");
				}
			}
		} else {
			cashCouponTv.setText("未使用");
			cashCouponMoney = CommonUtil.formatDecimalPadded(0);
		}
		computeScore();
		// When the entered points exceed the new cap, the field and labels are set to the cap.
		// That setText also fires the points watcher.
		if (!TextUtils.isEmpty(useScoreEd.getText().toString().trim())) {
			if (Integer.parseInt(useScore) > maxUseScore) {
				totalScoreTv.setText(getString(R.string.total_score_str, score, maxUseScore, maxScoreMoney));
				scoreMoney = String.valueOf(maxScoreMoney);
				useScore = String.valueOf(maxUseScore);
				scorePriceTv.setText("-" + scoreMoney);
				pawnMoneyTv.setText(getString(R.string.pawn_money_str, maxScoreMoney));
				useScoreEd.setText(String.valueOf(maxUseScore));
			}
		}
		// Example: a total of 280.00 with coupon 28.00, voucher 45.00 and points money 12.34 gives
		// 194.66.
		payAmount = CommonUtil.formatDecimalPadded(Double.parseDouble(totalPrice) -
				Double.parseDouble(scoreMoney) - Double.parseDouble(cashCouponMoney) -
				Double.parseDouble(couponMoney));
		paymentPriceTv.setText(CommonUtil.formatPriceWithSymbol(payAmount));
	}

	private String extraNote = "";

	/**
	 * Walks every brand and product once to build the brand ids, product ids, quantities, product
	 * count, extras string and couponParam. It prices each brand with the same rule as
	 * computeBrandPrices. Only extraProductInfo is reset at the start and the others are appended
	 * to, so this runs once, from onCreate.
	 */
	public void buildOrderParams() {
		double totalAmount = 0.0;
		extraProductInfo = "";
		for (int i = 0; i < brandList.size(); i++) {
			String brandId = brandList.get(i).brand_id;
			brandIds += (i > 0 ? "," : "") + brandList.get(i).brand_id;//订单中所有品牌id以逗号隔开
			double sameBrandPrice = 0.0;//同一个品牌下所有商品金额之和
			for (int j = 0; j < brandList.get(i).productList.size(); j++) {
				int productNum = brandList.get(i).productList.get(j).product_num;
				if (productIds.equals("")) {
					productIds += brandList.get(i).productList.get(j).product_id;
				} else {
					productIds += "," + brandList.get(i).productList.get(j).product_id;
				}
				if (productIdList.equals("")) {
					productIdList += brandList.get(i).productList.get(j).product_id;
				} else {
					productIdList += "," + brandList.get(i).productList.get(j).product_id;
				}
				if (productNums.equals("")) {
					productNums += brandList.get(i).productList.get(j).product_num;
				} else {
					productNums += "," + brandList.get(i).productList.get(j).product_num;
				}
				productNumTotal += brandList.get(i).productList.get(j).product_num;//商品总数量
				ProductBean product = brandList.get(i).productList.get(j);
				if (product.current_price != null) {
					sameBrandPrice += Double.parseDouble(product.current_price) * productNum;
				} else {
					sameBrandPrice += Double.parseDouble(product.setmeal_price) * productNum;
				}
				if (product.extraProductList != null && product.extraProductList.size() > 0) {
					// The format is productId:extraId,extraId with a bar between products. For
					// example, p1 with extras e1 and e2 followed by p2 with e3 gives
					// p1:e1,e2|p2:e3.
					if (TextUtils.isEmpty(extraProductInfo)) {//加项
						extraProductInfo += product.product_id + ":";
					} else {
						extraProductInfo += "|" + product.product_id + ":";
					}
					for (int m = 0; m < product.extraProductList.size(); m++) {
						extraProductInfo += product.extraProductList.get(m).product_id;
						if (m != product.extraProductList.size() - 1) {
							extraProductInfo += ",";
						}
						sameBrandPrice += product.extraProductList.get(m).package_price;
					}
				}
			}
			totalAmount += sameBrandPrice;
			// totalPrice is reformatted after every brand, so after the loop it holds the full
			// sum.
			totalPrice = CommonUtil.formatDecimalPadded(totalAmount);
			// The brand total is appended in Java's double-to-string form, so 230 becomes 230.0.
			couponParam += brandId + ":" + sameBrandPrice + "|";
		}
		couponParam += "0:";
		couponParam += totalAmount;
	}

	/**
	 * Searches brandCopyList, so computeBrandPrices must have run first. Returns -1 when no brand
	 * matches.
	 */
	private int findBrandIndex(String brandId) {
		int index = -1;
		for (int i = 0; i < brandCopyList.size(); i++) {
			if (brandId.equals(brandCopyList.get(i).brand_id)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Types 1 and 4 take a fixed amount spread over the brands by each brand's current total
	 * against totalPrice, so 28 off brands of 230 and 50 in a 280 order takes 23 and 5. Type 2
	 * multiplies each brand total by getDiscountNum, so 0.9 on the same brands also saves 23 and
	 * 5.
	 */
	private void applyCommonCoupons() {
		for (int i = 0; i < couponCommonList.size(); i++) {
			Coupon coupon = couponCommonList.get(i);
			if (coupon.isSelect()) {
				couponUsedCount++;
				couponIds += (couponUsedCount > 1 ? "," : "") + couponCommonList.get(i).getCouponId();
				if (coupon.getType().equals("1") || coupon.getType().equals("4")) {//减钱
					for (int j = 0; j < brandCopyList.size(); j++) {
						double rate = brandCopyList.get(j).sameBrandPrice / Double.parseDouble(totalPrice);
						double money = coupon.getMinusMoney() * rate;//分摊到每一个品牌上的优惠券金额
						brandCopyList.get(j).sameBrandPrice = brandCopyList.get(j).sameBrandPrice - money;
						couponDiscount += money;//累计优惠金额
					}
				} else if (coupon.getType().equals("2")) {//打折
					for (int j = 0; j < brandCopyList.size(); j++) {
						double brandPrice = brandCopyList.get(j).sameBrandPrice * coupon.getDiscountNum();
						double discountMaxMoney = brandCopyList.get(j).sameBrandPrice - brandPrice;
						brandCopyList.get(j).sameBrandPrice = brandPrice;
						couponDiscount += discountMaxMoney;
					}
				}
			}
		}
		// Stored with String.valueOf, while the brand-specific path formats its result.
		couponMoney = String.valueOf(couponDiscount);
	}

	/**
	 * Each selected coupon applies only to the brand whose id it carries. Type 1 subtracts
	 * getMinusMoney from that brand and adds it to the discount. Type 2 adds the price less the
	 * price times getDiscountNum.
	 */
	private void applyUncommonCoupons() {
		for (int i = 0; i < couponUncommonList.size(); i++) {
			Coupon coupon = couponUncommonList.get(i);
			if (coupon.isSelect()) {
				couponUsedCount++;
				couponIds += (couponUsedCount > 1 ? "," : "") + couponUncommonList.get(i).getCouponId();
				int index = findBrandIndex(coupon.getBrandId());
				double price = brandCopyList.get(index).sameBrandPrice;
				double discountMaxMoney;
				if (coupon.getType().equals("1")) {//按固定金额计算
					discountMaxMoney = price - coupon.getMinusMoney();
					brandCopyList.get(index).sameBrandPrice = discountMaxMoney;
					couponDiscount += coupon.getMinusMoney();//总的优惠的金额
				} else if (coupon.getType().equals("2")) {//打折
					double brandPrice = price * coupon.getDiscountNum();
					discountMaxMoney = price - brandPrice;
					brandList.get(index).sameBrandPrice = price * coupon.getDiscountNum();
					couponDiscount += discountMaxMoney;
				}
			}
		}
		couponMoney = CommonUtil.formatDecimalPadded(couponDiscount);
	}

	/**
	 * Only the first selected common voucher counts, because the loop breaks after it, and its
	 * value is capped at totalPrice minus couponMoney. Example: 280.00 less a 28.00 coupon leaves
	 * 252.00, so a 300 voucher yields 252.00 and a 50 voucher yields 50.00.
	 */
	private void applyCommonCash() {
		double totalMoney = Double.parseDouble(totalPrice) - Double.parseDouble(couponMoney);
		for (int i = 0; i < cashCommonList.size(); i++) {
			Cash cash = cashCommonList.get(i);
			if (cash.isSelect()) {
				cashUsedCount++;
				cashCouponIds += (cashUsedCount > 1 ? "," : "") + cashCommonList.get(i).getUcId();
				if (totalMoney >= cash.getVouchersPrice()) {//总价格大于等于代金券的价格
					cashCouponMoney = CommonUtil.formatDecimalPadded(cash.getVouchersPrice());
				} else {
					cashCouponMoney = CommonUtil.formatDecimalPadded(totalMoney);
				}
				break;
			}
		}
	}

	/**
	 * Every selected brand voucher counts, each capped at its brand's total after coupons in
	 * brandCopyList. Example: a 60 voucher on a brand left at 45 adds 45.
	 */
	private void applyUncommonCash() {
		double totalMoney = 0.0;
		for (int i = 0; i < cashUncommonList.size(); i++) {
			Cash cash = cashUncommonList.get(i);
			if (cash.isSelect()) {
				cashUsedCount++;
				cashCouponIds += (cashUsedCount > 1 ? "," : "") + cashUncommonList.get(i).getUcId();
				int index = findBrandIndex(cash.getBrandId());
				double price = brandCopyList.get(index).sameBrandPrice;
				if (price >= cash.getVouchersPrice()) {
					totalMoney += cash.getVouchersPrice();
				} else {
					totalMoney += price;
				}
			}
		}
		cashCouponMoney = CommonUtil.formatDecimalPadded(totalMoney);
	}

	/**
	 * The first brand voucher whose id equals ucId is marked selected and the voucher type is set
	 * to unCommon. Prices are then refreshed and the voucher line updated. Nothing happens without
	 * ucId or a match.
	 */
	private void preselectCash() {
		if (ucId != null && cashUncommonList != null) {
			for (int i = 0; i < cashUncommonList.size(); i++) {
				if (cashUncommonList.get(i).getUcId().equals(ucId)) {
					cashUncommonList.get(i).setSelect(true);
					cashCouponType = "unCommon";
					refreshPrices();
					cashCouponPriceTv.setText("-" + cashCouponMoney);
					break;
				}
			}
		}
	}

	/**
	 * Sets maxUseScore and maxScoreMoney from the point balance and what remains after coupons and
	 * vouchers, and shows both in totalScoreTv. When the balance is worth no more than that
	 * remainder, the whole balance may be used.
	 */
	private void computeScore() {
		double totalMoney = Double.parseDouble(totalPrice) - Double.parseDouble(cashCouponMoney) - Double.parseDouble(couponMoney);
		String yuan = CommonUtil.formatCentsToYuan(score);
		if (totalMoney - Double.parseDouble(yuan) < 0) {
			double surplusMoney = Double.parseDouble(yuan) - totalMoney;
			// Example: 12.34 left to pay and a score of 5000 (50.00). The surplus is 37.66,
			// allCents is "1234.0", and maxUseScore becomes 1234. The value is rounded to whole
			// cents before the digits before the point are kept.
			String allCents = String.valueOf((double) Math.round((Double.parseDouble(yuan) - surplusMoney) * 100));
			maxUseScore = Integer.parseInt(allCents.substring(0, allCents.indexOf(".")));
			maxScoreMoney = Double.parseDouble(CommonUtil.formatCentsToYuan(String.valueOf(maxUseScore)));
			totalScoreTv.setText(getString(R.string.total_score_str, score, maxUseScore, maxScoreMoney));
		} else {
			totalScoreTv.setText(getString(R.string.total_score_str, score, score, yuan));
			maxScoreMoney = Double.parseDouble(yuan);
			maxUseScore = Integer.parseInt(score);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			useScoreLayout.setVisibility(View.VISIBLE);
			scoreDivider.setVisibility(View.VISIBLE);
			totalScoreTv.setVisibility(View.VISIBLE);
			computeScore();
		} else {
			useScoreLayout.setVisibility(View.GONE);
			scoreDivider.setVisibility(View.GONE);
			totalScoreTv.setVisibility(View.GONE);
			// The watcher takes the points off the total and the order
			useScoreEd.setText("0");
		}
	}

	/**
	 * A bottom sheet for the delivery method. Its only output is the label it writes into
	 * expressDeliveryDataTv, which submitOrder later reads.
	 */
	public class ExpressDeliveryPopup extends PopupWindow {

		public ExpressDeliveryPopup(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.express_delivery, null);
			this.setAnimationStyle(R.style.ActionSheetDialogAnimationIOS);
			LinearLayout mLinearLayout =
					(LinearLayout) view.findViewById(R.id.toolLayout);
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// An empty background drawable together with setOutsideTouchable lets a touch outside
			// the popup close it.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			update();
			TextView cancleTv = (TextView) view.findViewById(R.id.cancleTv);
			cancleTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			TextView expressTv = (TextView) view.findViewById(R.id.expressTv);
			expressTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {


				}
			});

			final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
			final RadioButton rbTwo = (RadioButton) view.findViewById(R.id.rbTwo);
			final RadioButton rbOne = (RadioButton) view.findViewById(R.id.rbOne);
			// The two options are kept exclusive by hand: each click checks one and clears the
			// other.
			rbTwo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					rbTwo.setChecked(true);
					rbOne.setChecked(false);
				}
			});
			rbOne.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					rbTwo.setChecked(false);
					rbOne.setChecked(true);
				}
			});
			TextView ensureTv = (TextView) view.findViewById(R.id.ensureTv);
			ensureTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// If neither option is checked the label keeps its text, but its color still
					// changes and the popup closes.
					if (rbTwo.isChecked()) {
						expressDeliveryDataTv.setText(rbTwo.getText().toString().trim());
					} else if (rbOne.isChecked()) {
						expressDeliveryDataTv.setText(rbOne.getText().toString().trim());
					}
					expressDeliveryDataTv.setTextColor(getResources().getColor(R.color.c_333333));
					dismiss();
				}
			});

		}

		@Override
		public void dismiss() {
			super.dismiss();
		}
	}

	/**
	 * EventBus calls this on the main thread for a posted brand list. Only the list shown changes,
	 * and the totals and id strings built in onCreate are not recomputed.
	 */
	public void onEventMainThread(List<Brand> list) {
		brandList = list;
		brandAdapter.setBrands(brandList);
		brandAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Finds the first product with product_id and, inside it, the first exam center entry that
	 * matches both center id and date, and gives that entry the voucher's person. The search ends
	 * at the first matching product even when none of its entries match.
	 */
	private void updateExamCenterFamily(String examCenterId, String date, String product_id) {
		List<FamilyInfoBean> familyInfoList = buildFamilyInfo();
		for (int i = 0; i < brandList.size(); i++) {
			for (int j = 0; j < brandList.get(i).productList.size(); j++) {
				if (brandList.get(i).productList.get(j).product_id.equals(product_id)) {
					for (int m = 0; m < brandList.get(i).productList.get(j).examCenterDetailList.size(); m++) {
						if (brandList.get(i).productList.get(j).examCenterDetailList.get(m).exam_center_id.equals(examCenterId)
								&& brandList.get(i).productList.get(j).examCenterDetailList.get(m).date.equals(date)) {
							brandList.get(i).productList.get(j).examCenterDetailList.get(m).familyInfoList = familyInfoList;
							return;
						}
					}
					return;
				}
			}
		}
	}

	/**
	 * Returns the id of the first selected brand voucher, or null when none is selected or the
	 * list has not loaded.
	 */
	public String getSelectedCashUcId() {
		if (cashUncommonList != null) {
			for (int i = 0; i < cashUncommonList.size(); i++) {
				if (cashUncommonList.get(i).isSelect()) {
					return cashUncommonList.get(i).getUcId();
				}
			}
		}
		return null;
	}

	/**
	 * Builds a one-person list for the checkup person of the first selected brand voucher, marked
	 * with family_uid 0, which buildProductJson turns into my_self 1. With no voucher selected,
	 * the list still holds one bean with its default fields.
	 */
	private List<FamilyInfoBean> buildFamilyInfo() {
		List<FamilyInfoBean> list = new ArrayList<FamilyInfoBean>();
		FamilyInfoBean familyInfoBean = new FamilyInfoBean();
		for (int i = 0; i < cashUncommonList.size(); i++) {
			if (cashUncommonList.get(i).isSelect()) {
				familyInfoBean.appellation = "本人";
				familyInfoBean.id_card = cashUncommonList.get(i).checkuper_info.id_card;
				familyInfoBean.family_user_name = cashUncommonList.get(i).checkuper_info.family_user_name;
				familyInfoBean.family_uid = "0";
				break;
			}
		}
		list.add(familyInfoBean);
		return list;
	}
}
