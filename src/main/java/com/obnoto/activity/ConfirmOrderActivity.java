/*
 * Shows an order-confirmation screen for a shopping list passed in by intent, works out the
 * payable amount, and submits the order. onCreate binds the header and footer views, loads the
 * list into the adapter, asks the server for the default address and builds the comma-joined id
 * strings and the total with buildOrderParams. Coupon, voucher, address and invoice choices come
 * back through onActivityResult. Every coupon or voucher result reruns recalculatePrice, which
 * rebuilds per-seller prices and then applies coupons, vouchers and the score cap in that order.
 * submitOrder reads the shared string fields those steps leave behind, together with the delivery
 * label set by the popup, and queues one SubmitOrderRequest.
 */
package com.obnoto.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.obnoto.bean.Brand;
import com.obnoto.bean.Cash;
import com.obnoto.bean.Coupon;
import com.obnoto.bean.Product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AddressCallback;
import unnamed.AddressResponse;
import unnamed.ConfirmOrderAdapter;
import unnamed.CouponListCallback;
import unnamed.CustomerServiceHelper;
import unnamed.LoginChecker;
import unnamed.PrefsUtil;
import unnamed.PriceFormatter;
import unnamed.RemarkTextWatcher;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;
import unnamed.ScoreCallback;
import unnamed.ScoreTextWatcher;
import unnamed.SubmitCallback;
import unnamed.SubmitOrderRequest;
import unnamed.VoucherListCallback;

/**
 * Registers itself as click listener for every tappable view and as checked-change listener for
 * the score toggle, so both callbacks branch on view id or state.
 */
public class ConfirmOrderActivity extends BaseActivity implements OnClickListener,OnCheckedChangeListener{
	private RelativeLayout confirmLayout;
	/** 头View **/
	private View headView;
	/** 底view **/
	private View footView;
	/** 按钮返回 **/
	private ImageButton backButton;
	/** 使用信息 **/
	private TextView usernameTv,mobileTv,addressTv;
	/**使用信息**/
	private LinearLayout useInfoLayout;
	/** 地址 **/
	private RelativeLayout addressLayout;
	/** 快递 **/
	private RelativeLayout expressLayout;
	/** 发票 **/
	private LinearLayout invoiceLayout;
	/**虾币**/
	private ToggleButton scoreToggle;
	/** 虾币布局**/
	private LinearLayout useScoreLayout;
	private View scoreDivider;
	/** 总的虾币**/
	private TextView totalScoreTv;
	/**抵消**/
	private EditText useScoreEd;
	/** 虾账户 **/
	private TextView pawnMoneyTv;
	/**商品总金额**/
	private TextView goodsAmountPriceTv;
	/** 运费**/
	private TextView freightPriceTv;
	/**优惠券**/
	private TextView couponPriceTv;
	/**抵金券**/
	private TextView cashCouponPriceTv;
	/** 虾额**/
	private TextView scorePriceTv;
	/** 应付金额**/
	private TextView paymentPriceTv;
	/** 确定订单**/
	private TextView commitOrderTv;
	/** 自己联系卖家**/
	private TextView contactSellerTv;
	/** 联系商家、快递方式**/
	private TextView callAllTv,expressTypeTv;
	/** 使用优惠券**/
	private TextView useCouponTv,couponCountTv;
	/** 使用抵金券**/
	private TextView useCashCouponTv,cashCouponCountTv;
	/** 给卖家留言、发票内容 **/
	private TextView remarkTv,invoiceDataTv;
	/**
	 * Response handlers for the asynchronous requests queued on RequestManager; each is built with
	 * this activity, so results are delivered back to this screen.
	 */
	private ResponseListener<RequestParams> scoreCallback = new ScoreCallback(this);
	private ResponseListener<RequestParams> addressCallback = new AddressCallback(this);
	private ResponseListener<RequestParams> couponCallback = new CouponListCallback(this);
	private ResponseListener<RequestParams> voucherCallback = new VoucherListCallback(this);
	private ResponseListener<AddressResponse> submitCallback = new SubmitCallback(this);
	/** 优惠券类型：common 或 unCommon，其他值表示没有使用优惠券 */
	private String couponType="";
	/** 抵金券类型：common 或 unCommon，其他值表示没有使用抵金券**/
	private String cashCouponType="";
	
	
	/** 末端显示列表**/
	private ListView listView;
	/**
	 * Filled once in onCreate with brandList; the list view also carries headView above and
	 * footView below the rows.
	 */
	private ConfirmOrderAdapter adapter;
	/** 总的商品列表 **/
	private List<Brand> brandList;
	/** 每个卖家及其商品价格**/
	private List<Brand> sameBrandList;
	
	
	/** 收货人的地址、名称、电话 **/
	private String address = "",receiverName = "",mobile = "";
	/** 选择的收货地址Id **/
	private String addressId = "";
	/** 发票抬头 **/
	private String invoiceTitle = "";
	/** 发票ID **/
	private String invoiceId = "";
	/** 总的虾币数量 **/
	private String scoreTotal = "0";
	/** 虾币抵扣的金额  **/
	private String scoreDeduction = "0";
	/** 使用虾币的数量**/
	private String scoreCount = "0";
	/** 使用的优惠券**/
	private String couponIds = "";
	/** 使用的抵金券**/
	private String cashCouponIds = "";
	/** 总的金额 **/
	private String totalPrice = "0";
	/** 应付的费用 **/
	private String payAmount = "0";
	/** 发货卖家Id**/
	private String brandIds = "";
	/**
	 * Every product id in list order, comma-joined, including set-meal items; the voucher query
	 * sends it, while submission sends normalProductIds instead.
	 */
	private String productIds = "";
	/** 普通商品ID**/
	private String normalProductIds = "";
	/** 商品个数、可用的虾币数量 **/
	private int productCount = 0,usedScore=0;
	/** 正常商品数量**/
	private String productNums = "";
	/** 快递方式ID**/
	private String deliveryId = "";
	/** 支付方式**/
	private String payType = "1";
	/** 可用的数量**/
	private int scoreBalance = 0,cashCouponBalance = 0;
	/** 订单和优惠券参数拼接**/
	private String couponParam = "";
	/** 套餐商品参数 **/
	private String setmealParam = "";
	/** 主商品的ID **/
	private String mainProductId = "";
	
	/** 快递方式：0 电子体检码，1 快递体检凭证 **/
	private String deliveryType = "";
	
	/**
	 * Coupon lists are shipped to UseCouponActivity as extras, and the common and unCommon lists
	 * are replaced by whatever it returns; only entries whose isSelect() is true count toward the
	 * discount.
	 */
	private List<Coupon> commonCoupons,unCommonCoupons;
	private List<Coupon> disCommonCoupons,disUnCommonCoupons;
	/**
	 * Voucher lists follow the same round trip through UseCashCouponActivity, with request code
	 * 101.
	 */
	private List<Cash> cashCommonList,cashUnCommonList;
	private List<Cash> disCashCommonList,disCashUnCommonList;
	/**
	 * Running discount sum for the coupon pass; recalculatePrice zeroes it before each pass so
	 * results never add up across recalculations.
	 */
	private double couponTotal = 0;
	//提交优惠金额
	private String cashCouponMoney = "0";
	private String couponMoney = "0";
	
	/**
	 * Money value of usedScore, the most score that may be spent on the current order; both are
	 * set only by updateScoreDeduction.
	 */
	private double scoreMoney;
	private int couponCount = 0;
	private int cashCount = 0;
	
	/**
	 * Holds the last delivery popup; a new one is built and shown on each tap of the delivery row.
	 */
	private PopupWindow expressPopup;
	/**
	 * Linear search for a seller in sameBrandList by id, returning the first match or -1 when none
	 * matches; callers index the list directly with the result.
	 */
	private int findBrandIndex(String brandId) {
		for(int i=0;i<sameBrandList.size();i++){
			if(brandId.equals(sameBrandList.get(i).getBrandId())){
				return i;
			}
		}
		return -1;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below, and the head and foot views must
		// be inflated before the bind methods read from them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order);
		Intent it = getIntent();
		if(it!=null){
			// Takes the shopping list from the "listShopping" extra; all later price and parameter
			// code assumes this list is present and has at least one brand.
			if(brandList != null&&brandList.size() > 0){
				brandList.clear();
			}
			brandList = (List<Brand>)it.getSerializableExtra("listShopping");
		}
		listView = (ListView)super.findViewById(R.id.myListView);
		confirmLayout = (RelativeLayout)super.findViewById(R.id.confirmLayout);
		backButton = (ImageButton)super.findViewById(R.id.action_back);
		backButton.setOnClickListener(this);
		commitOrderTv = (TextView)super.findViewById(R.id.commitOrderTv);
		commitOrderTv.setOnClickListener(this);	
		headView = View.inflate(this, R.layout.confirm_order_head, null);
		footView = View.inflate(this,R.layout.confirm_order_foot, null);		
		// Order matters: bindScoreViews assigns useScoreEd, which gets its text watcher further
		// down, and bindFootViews assigns the price views filled at the end of onCreate.
		bindHeadViews();
		bindCouponViews();
		bindScoreViews();
		bindFootViews();
		listView.addHeaderView(headView);
		listView.addFooterView(footView);		
		expressLayout = (RelativeLayout)footView.findViewById(R.id.expressDelivertyLayout);
		expressLayout.setOnClickListener(this);
		invoiceLayout = (LinearLayout)footView.findViewById(R.id.invoiceLayout);
		invoiceLayout.setOnClickListener(this);
		invoiceDataTv = (TextView)footView.findViewById(R.id.invoiceDataTv);
		callAllTv = (TextView)footView.findViewById(R.id.makePhoneAllTv);
		callAllTv.setOnClickListener(this);
		contactSellerTv = (TextView)footView.findViewById(R.id.ContactSellerTv);
		expressTypeTv = (TextView)footView.findViewById(R.id.expressDeliveryDataTv);
		contactSellerTv.setOnClickListener(this);
		remarkTv = (TextView)footView.findViewById(R.id.remarked);
		paymentPriceTv = (TextView) findViewById(R.id.paymentPriceTv);
		remarkTv.addTextChangedListener(new RemarkTextWatcher(this));
		useScoreEd.addTextChangedListener(new ScoreTextWatcher(this));
		adapter = new ConfirmOrderAdapter(this);
		adapter.setData(brandList);
		listView.setAdapter(adapter);
		// The address request only queues work; the address fields are filled later through
		// addressCallback.
		this.requestDefaultAddress();	
		// buildOrderParams has to run before the price texts below, because it is what sets
		// totalPrice from the product list.
		this.buildOrderParams();	
		// scoreCount is still "0" here, so the score deduction starts at the money value of zero
		// score.
		scoreDeduction = PriceFormatter.scoreToMoney(scoreCount);
		pawnMoneyTv.setText(getString(R.string.pawn_money_str,scoreDeduction));
		goodsAmountPriceTv.setText(PriceFormatter.formatPrice(Double.parseDouble(totalPrice)));
		paymentPriceTv.setText(PriceFormatter.toPriceText(PriceFormatter.formatPrice(Double.parseDouble(totalPrice))));
		couponPriceTv.setText("-" + PriceFormatter.formatPrice(Double.parseDouble(couponMoney)));
		cashCouponPriceTv.setText("-" + PriceFormatter.formatPrice(Double.parseDouble(cashCouponMoney)));
		scorePriceTv.setText("-" + PriceFormatter.formatPrice(0));	
	}
	
	private void bindHeadViews() {
		usernameTv = (TextView)headView.findViewById(R.id.username);
		mobileTv = (TextView)headView.findViewById(R.id.mobile);
		addressLayout = (RelativeLayout)headView.findViewById(R.id.adrRalayout);
		addressLayout.setOnClickListener(this);
		useInfoLayout = (LinearLayout) headView.findViewById(R.id.useInformation);
		addressTv = (TextView)headView.findViewById(R.id.addressTv);
	}
	/**
	 * Binds the score-related footer views and starts the deduction label at "0"; the toggle's
	 * listener is this activity's onCheckedChanged.
	 */
	private void bindScoreViews() {
		scoreToggle = (ToggleButton)footView.findViewById(R.id.togBt_score);
		useScoreLayout = (LinearLayout)footView.findViewById(R.id.useScoreLayout);
		scoreDivider = (View)footView.findViewById(R.id.dividerScore);
		totalScoreTv = (TextView)footView.findViewById(R.id.totalScoreTv);
		useScoreEd = (EditText)footView.findViewById(R.id.useScoreEd);
		pawnMoneyTv = (TextView)footView.findViewById(R.id.pawnMoneyTv);
		pawnMoneyTv.setText(getString(R.string.pawn_money_str,"0"));
		scoreToggle.setOnCheckedChangeListener(this);
	}
	private void bindCouponViews() {
		useCashCouponTv = (TextView)footView.findViewById(R.id.enUseCashCouponTv);
		useCouponTv = (TextView)footView.findViewById(R.id.enUsecouponTv);
		couponCountTv = (TextView)footView.findViewById(R.id.couponCountTv);
		cashCouponCountTv = (TextView)footView.findViewById(R.id.cashCouponCountTv);
		useCashCouponTv.setOnClickListener(this);
		useCouponTv.setOnClickListener(this);
	}
	private void bindFootViews() {
		goodsAmountPriceTv = (TextView)footView.findViewById(R.id.goodsAmountPriceTv);
		freightPriceTv = (TextView)footView.findViewById(R.id.freightPriceTv);
		couponPriceTv = (TextView)footView.findViewById(R.id.couponPriceTv);
		cashCouponPriceTv = (TextView)footView.findViewById(R.id.cashCouponPriceTv);
		scorePriceTv = (TextView)footView.findViewById(R.id.scorePriceTv);
	}
	
	/** 开始响应点击事件**/
	@Override
	public void onClick(View v) {
		Intent it;
		// Each branch that opens another screen uses its own request code (2222 invoice, 456
		// coupons, 101 vouchers, 123 address), and onActivityResult matches results on those
		// codes.
		switch (v.getId()) {
			case R.id.action_back:
				this.onBackPressed();
				break;
			case R.id.ContactSellerTv:
				// Contacting the seller needs a logged-in user; otherwise the login flow starts
				// and the contact screen is not opened.
				if (LoginChecker.isLoggedIn(this)){
					CustomerServiceHelper.open(this);
				}else{
					LoginChecker.startLogin(this);
				}
				break;
			case R.id.commitOrderTv:
				this.submitOrder();
				break;			
			case R.id.invoiceLayout:
				it = new Intent(ConfirmOrderActivity.this,InvoiceMessageActivity.class);			
				startActivityForResult(it, 2222);
				break;	
			case R.id.expressDelivertyLayout:
				// The popup shows itself inside its constructor, anchored to the bottom of
				// confirmLayout, so building it is enough.
				expressPopup = new ExpressDeliveryPopup(ConfirmOrderActivity.this, confirmLayout);
				break;
			case R.id.enUsecouponTv:
				it = new Intent(ConfirmOrderActivity.this,UseCouponActivity.class);
				// Both the unavailable and the usable coupon lists are sent; the chooser returns
				// only the usable ones, under different keys.
				it.putExtra("disCommon", (Serializable)disCommonCoupons);
				it.putExtra("disUnCommon", (Serializable)disUnCommonCoupons);
				
				it.putExtra("common", (Serializable)commonCoupons);
				it.putExtra("unCommon", (Serializable)unCommonCoupons);
				startActivityForResult(it, 456);
				break;
			case R.id.enUseCashCouponTv:
				it = new Intent(ConfirmOrderActivity.this,UseCashCouponActivity.class);
				it.putExtra("disCashCommon", (Serializable)disCashCommonList);
				it.putExtra("disCashUnCommon", (Serializable)disCashUnCommonList);
				
				it.putExtra("cashCommon", (Serializable)cashCommonList);
				it.putExtra("cashUnCommon", (Serializable)cashUnCommonList);
				startActivityForResult(it, 101);
				break;
			case R.id.adrRalayout:
				it = new Intent(ConfirmOrderActivity.this,SelectAddressActivity.class);
				// Sends the current address id so the chooser can mark it; an empty string is sent
				// when no address is chosen yet.
				it.putExtra("select_address_id", addressId);
				startActivityForResult(it, 123);
				break;
			
		}
	}
	/** 点击虾币开关回调函数 **/
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Turning the toggle on shows the score input and recomputes the cap from the current
		// total and discounts. Turning it off only hides the views and leaves scoreCount and
		// scoreDeduction as they are, so submitOrder and recalculatePrice still read those values.
		if(isChecked){
			useScoreLayout.setVisibility(View.VISIBLE);
			scoreDivider.setVisibility(View.VISIBLE);
			totalScoreTv.setVisibility(View.VISIBLE);
			updateScoreDeduction();
		} else {
			useScoreLayout.setVisibility(View.GONE);
			scoreDivider.setVisibility(View.GONE);
			totalScoreTv.setVisibility(View.GONE);
		}
		
			
	}
	
	/**
	 * The receiver block is shown only when address, name and mobile are all non-empty; if any one
	 * is blank the whole block is hidden.
	 */
	private void refreshAddressDisplay() {
		if(address.equals("") || receiverName.equals("") || mobile.equals("")){
			useInfoLayout.setVisibility(View.GONE);
		} else {
			useInfoLayout.setVisibility(View.VISIBLE);
			usernameTv.setText(receiverName);
			mobileTv.setText(mobile);
			addressTv.setText(address);
		}
	}
	/**
	 * Queues a request for the user's score with the stored authcode; the reply is handled by
	 * scoreCallback.
	 */
	private void fetchScore() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "user");
		params.put("m", "get_my_score");
		params.put("authcode", PrefsUtil.getString(this, "authcode", ""));
		RequestParams requestParams = new RequestParams(params);
		RequestTask requestTask = new RequestTask(scoreCallback, requestParams);
		RequestManager.getInstance().addRequest(requestTask);
	}
	
	/**
	 * Asks the server for usable vouchers using the seller ids, the product ids and the summed
	 * quantity built by buildOrderParams.
	 */
	private void fetchVoucherList() {
		      HashMap<String, String> params = new HashMap<String, String>();
				params.put("d", "api");
				params.put("c", "order");
				params.put("m", "use_vouchers_list");
				params.put("authcode", PrefsUtil.getString(this, "authcode", ""));
				params.put("brand_ids", brandIds);
				params.put("product_id", productIds);
				// When the summed quantity is zero, the product id is replaced with the first
				// product of the first brand, so brandList must have at least one brand with one
				// product.
				if(productCount == 0){
					params.put("product_id", brandList.get(0).getLists().get(0).getProductId());
				}
				params.put("product_num", String.valueOf(productCount));
				RequestParams requestParams = new RequestParams(params);
				RequestTask requestTask = new RequestTask(voucherCallback, requestParams);
				RequestManager.getInstance().addRequest(requestTask);
	}
	
	/** 提交订单 **/
	private void submitOrder() {
		// An order can only be sent once an address id is set, either from the default-address
		// reply or from the address chooser.
		if(addressId.equals("")){
			showToast("\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a");
		} else {
			deliveryType = "";
			// The delivery type comes from the label that the delivery popup copied into
			// expressTypeTv: one fixed label gives "0", a second gives "1", and any other text
			// shows a toast and stops the submission.
			if(expressTypeTv.getText().toString().trim().equals("\u7535\u5b50\u4f53\u68c0\u7801")){
				deliveryType = "0";
			} else {
				if(!expressTypeTv.getText().toString().trim().equals("\u5feb\u9012\u4f53\u68c0\u51ed\u8bc1")){
					showToast("\u60a8\u8fd8\u6ca1\u9009\u62e9\u5feb\u9012\u65b9\u5f0f");
					return;
				}
				deliveryType = "1";
			}
			String authcode = PrefsUtil.getString(this, "authcode", "");
			// Payable amount is the total minus score, voucher and coupon deductions, for example
			// 100 - 2 - 5 - 10 = 83, formatted by PriceFormatter before it is sent.
			payAmount = PriceFormatter.formatPrice(Double.parseDouble(totalPrice)-Double.parseDouble(scoreDeduction)-Double.parseDouble(cashCouponMoney)-Double.parseDouble(couponMoney));
			// The literal "0" and the two empty strings fill fixed slots of the request; the
			// invoice id and title stay empty unless the invoice screen returned them.
			SubmitOrderRequest request = new SubmitOrderRequest(submitCallback, authcode, normalProductIds, productNums, addressId, deliveryId, payType, scoreCount, couponIds, cashCouponIds, totalPrice, payAmount, "0", "", "", invoiceTitle, invoiceId, deliveryType, setmealParam);
			RequestManager.getInstance().addRequest(request);
		}
	}
	
	/**使用priceFormatter计算虾币金额*/
	private void updateScoreDeduction() {
		// The money left to cover is the total after coupon and voucher deductions; the score's
		// full money value is then compared with it to choose between a partial and a full use of
		// the score.
		double orderMaxMoney = Double.parseDouble(totalPrice) - Double.parseDouble(cashCouponMoney) - Double.parseDouble(couponMoney);
	    String maxMoney = PriceFormatter.scoreToMoney(scoreTotal);
	    double canUseScoreS = orderMaxMoney - Double.parseDouble(maxMoney);
	    // A negative difference means the score is worth more than the remaining amount, for
	    // example 40 against 30, so only part of the score can be used; otherwise, for example 20
	    // against 30, all of scoreTotal is used.
	    if(canUseScoreS<0){
	    	double canUse = Double.parseDouble(maxMoney) - orderMaxMoney;
	    	// maxMoney minus canUse equals orderMaxMoney, so this is the remaining amount times
	    	// 100, rounded and cut at the decimal point. For example, 12.5 gives "1250.0" and a usedScore of
	    	// 1250. Double.toString writes plain decimals only below 10^7, so the cut yields the
	    	// whole count only in that range.
	    	String canUseScore = String.valueOf((double)Math.round((Double.parseDouble(maxMoney) - canUse)*100));
	    	int index = canUseScore.indexOf(".");
	    	usedScore = Integer.parseInt(canUseScore.substring(0, index));
	    	scoreMoney = Double.parseDouble(PriceFormatter.scoreToMoney(String.valueOf(usedScore)));
	    	totalScoreTv.setText(getString(R.string.total_score_str, scoreTotal, usedScore, scoreMoney));
	    }else{
	    	totalScoreTv.setText(getString(R.string.total_score_str, scoreTotal, scoreTotal, maxMoney));
	    	scoreMoney = Double.parseDouble(maxMoney);
	    	usedScore = Integer.parseInt(scoreTotal);
	    }
	}
	
	/**
	 * 计算相同卖家的价格
	 */
	private void computeBrandPrices() {
		// The new list holds the same Brand objects as brandList in the same order, so
		// setSameBrandPrice changes are seen through both lists and indexes match between them.
		sameBrandList = new ArrayList<Brand>();
		for(int i = 0; i < brandList.size(); i++){
			Brand nbBrand = brandList.get(i);
			sameBrandList.add(nbBrand);
		}	
		//2.统计每个卖家的价格
		for(int i = 0; i < sameBrandList.size(); i++){
			double currentPrice = 0;
			// Each seller's price is rebuilt from scratch as quantity times current price summed
			// over its products, for example 2 × 12.50 + 1 × 3.00 = 28.0, which clears any
			// discounts written by earlier passes.
			for (int j = 0; j < sameBrandList.get(i).getLists().size(); j++) {
				currentPrice += sameBrandList.get(i).getLists().get(j).getProductNum()
						* Double.parseDouble(sameBrandList.get(i).getLists().get(j).getCurrentPrice());
			}
			sameBrandList.get(i).setSameBrandPrice(currentPrice);
		}			
	}
	
	private void recalculatePrice(){
		// Recomputation starts from undiscounted seller prices and cleared coupon and voucher
		// totals, counts and id strings, so each run reflects only the current selections.
		computeBrandPrices();
		//使用优惠券
		couponTotal = 0;
		cashCount = 0;
		cashCouponMoney = "0";            
		cashCouponIds = "";
		
		couponCount = 0;
		couponMoney = "0";
		couponIds = "";
		
		// Coupons are applied before vouchers because applyCommonCash reads couponMoney to limit
		// the voucher to what is left after coupons.
		if(couponType.equals("common")){
			if(commonCoupons!=null&&commonCoupons.size()>0){
				applyCommonCoupons();
				if(couponCount>0){
					useCouponTv.setText("使用"+couponCount+"张");
				}
			}
		}else if(couponType.equals("unCommon")){
			if(unCommonCoupons!=null&&unCommonCoupons.size()>0){
				applyUnCommonCoupons();
				if(couponCount>0){
					useCouponTv.setText("使用"+couponCount+"张");
				}
			}
		}else{
			// Any type other than "common" or "unCommon" means no coupon is in use; the label is
			// reset and the coupon money is a formatted zero.
			useCouponTv.setText("未使用");
			couponMoney = PriceFormatter.formatPrice(0);
		}
		if(cashCouponType.equals("common")){
			if(cashCommonList!=null&&cashCommonList.size()>0){
				applyCommonCash();
				if(cashCount>0){
					useCashCouponTv.setText("使用"+cashCount+"张");
				}
			}
		}else if(cashCouponType.equals("unCommon")){
			if(cashUnCommonList!=null&&cashUnCommonList.size()>0){
				applyUnCommonCash();
				if(cashCount>0){
					useCashCouponTv.setText("使用"+cashCount+"张");
				}
			}
		}else{
			useCashCouponTv.setText("未使用");
			cashCouponMoney = PriceFormatter.formatPrice(0);
		}
		// The score cap depends on the coupon and voucher money just computed, so it must be
		// refreshed after both passes.
		updateScoreDeduction();
		if(!TextUtils.isEmpty(useScoreEd.getText().toString().trim())){
			// If the entered score is larger than the new cap, it is cut to the cap. For example,
			// 500 entered with a cap of 300 sets scoreCount to "300", writes 300 back into the
			// input and updates the deduction labels.
			if(Integer.parseInt(scoreCount)>usedScore){
				totalScoreTv.setText(getString(R.string.total_score_str,scoreTotal, usedScore, scoreMoney));
				scoreDeduction = String.valueOf(scoreMoney);
		    	scoreCount = String.valueOf(usedScore);
		    	scorePriceTv.setText("-"+scoreDeduction);
		    	pawnMoneyTv.setText(getString(R.string.pawn_money_str, scoreMoney));
		    	useScoreEd.setText(String.valueOf(usedScore));
			}
		}
		
		payAmount =PriceFormatter.formatPrice(Double.parseDouble(totalPrice)-Double.parseDouble(scoreDeduction)-Double.parseDouble(cashCouponMoney)-Double.parseDouble(couponMoney));
		paymentPriceTv.setText(PriceFormatter.toPriceText(payAmount));
		
	}
	/**
	 * Walks the common coupons, counts the selected ones and joins their ids with commas;
	 * couponCount is already 1 for the first selected coupon, so only later ids get a leading
	 * comma.
	 */
	private void applyCommonCoupons(){
		for(int i=0;i<commonCoupons.size();i++){
			Coupon coupon = commonCoupons.get(i);
			if(coupon.isSelect()){
				//第i张优惠券可用
				couponCount++;
				String tag = "";
				if(couponCount>1){
					tag = ",";
				}
				couponIds += tag+commonCoupons.get(i).getCouponId();
				// Type "1" is a fixed amount split across sellers by their share of the original
				// totalPrice; for example, 10 off with sellers at 60 and 40 out of 100 removes 6
				// and 4 and adds 10 to couponTotal.
				if(coupon.getType().equals("1")){
					//按每个卖家的价格比例分摊
					for(int j=0;j<sameBrandList.size();j++){
						double ratio = sameBrandList.get(j).getSameBrandPrice()/Double.parseDouble(totalPrice);
						double couponMoneyd = coupon.getMinusMoney()*ratio;
						double currentPrice = sameBrandList.get(j).getSameBrandPrice() - couponMoneyd;
						sameBrandList.get(j).setSameBrandPrice(currentPrice);
						couponTotal += couponMoneyd;
					}
				}else if(coupon.getType().equals("2")){
					for(int j=0;j<sameBrandList.size();j++){
						// Type "2" multiplies each seller's price by getDiscountNum; the product
						// and the remainder are then stored and added to couponTotal as written
						// here.
						double couponMoneyd = sameBrandList.get(j).getSameBrandPrice()*coupon.getDiscountNum();
						double currentPrice = sameBrandList.get(j).getSameBrandPrice() - couponMoneyd;
						sameBrandList.get(j).setSameBrandPrice(couponMoneyd);
						couponTotal += currentPrice;
					}
				}
			}
			
		}
		couponMoney = PriceFormatter.formatPrice(couponTotal); 
	}
	private void applyUnCommonCoupons(){
		for(int i=0;i<unCommonCoupons.size();i++){
			Coupon coupon = unCommonCoupons.get(i);
			if(coupon.isSelect()){
				//第i张优惠券可用
				couponCount++;
				String tag = "";
				if(couponCount>1){
					tag = ",";
				}
				couponIds += tag+unCommonCoupons.get(i).getCouponId();
				// An uncommon coupon is tied to one seller, found by its brand id; the code relies
				// on the seller being present, because index -1 is not checked.
				int index = findBrandIndex(coupon.getBrandId());
				double currentPrice = sameBrandList.get(index).getSameBrandPrice();
				
				if(coupon.getType().equals("1")){
					//只减该卖家的价格
					currentPrice = currentPrice-coupon.getMinusMoney();
					sameBrandList.get(index).setSameBrandPrice(currentPrice);
					couponTotal += coupon.getMinusMoney();
				}else if(coupon.getType().equals("2")){
					
					double currentP = currentPrice-currentPrice*(coupon.getDiscountNum());
					// brandList and sameBrandList share the same objects at the same index, so
					// this write updates the same seller entry that sameBrandList reads.
					brandList.get(index).setSameBrandPrice(currentPrice*coupon.getDiscountNum());
					couponTotal += currentP;
				}
			}
			
		}
		couponMoney = PriceFormatter.formatPrice(couponTotal); 
	}
	/**
	 * Uses only the first selected common voucher, because of the break, and caps its value at the
	 * total minus the coupon money. For example, a voucher of 30 against 100 - 80 = 20 gives 20.
	 */
	private void applyCommonCash(){
		String tag1 = "";
		double couponMoneyd = Double.parseDouble(totalPrice)-Double.parseDouble(couponMoney);
		for(int i=0;i<cashCommonList.size();i++){
			Cash cash = cashCommonList.get(i);
			if(cash.isSelect()){
				
				//只使用第一张选中的抵金券
				cashCount++;
				
				if(cashCount>1){
					tag1 = ",";
				}
				cashCouponIds = tag1+cashCommonList.get(i).getUcId();
				
				
				if(couponMoneyd>=cash.getVouchersPrice()){
					cashCouponMoney = PriceFormatter.formatPrice(cash.getVouchersPrice());
				}else{
					cashCouponMoney = PriceFormatter.formatPrice(couponMoneyd);
				}
				break;
			}
			
		}	
	}
	/**
	 * Each selected uncommon voucher is capped at its seller's remaining price. For example, a
	 * voucher of 10 on a seller left at 8 adds 8 to the total and sets that seller to 0, so later
	 * vouchers for the same seller add nothing.
	 */
	private void applyUnCommonCash(){
		double cashTotal = 0;
		for(int i=0;i<cashUnCommonList.size();i++){
			Cash cash = cashUnCommonList.get(i);
			if(cash.isSelect()){
				
				//第i张抵金券可用
				cashCount++;
				
				String tag1 = "";
				if(cashCount>1){
					tag1 = ",";
				}
				cashCouponIds += tag1+cashUnCommonList.get(i).getUcId();
				//抵扣金额不超过该卖家的价格
			    int index = findBrandIndex(cash.getBrandId());
			    double currentPrice = sameBrandList.get(index).getSameBrandPrice();
				if(currentPrice>=cash.getVouchersPrice()){
					cashTotal += cash.getVouchersPrice();
					sameBrandList.get(index).setSameBrandPrice(currentPrice-cash.getVouchersPrice());
				}else{
					cashTotal += currentPrice;
					sameBrandList.get(index).setSameBrandPrice(0);
				}
			}
			
		}	
		cashCouponMoney = PriceFormatter.formatPrice(cashTotal);
	}
	
	/**
	 * 请求默认收货地址
	 */
	public void requestDefaultAddress() {
		// Shows the progress indicator before queuing; the request carries only the stored
		// authcode, and addressCallback handles the reply.
		this.showProgress();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "user");
		params.put("m", "get_default_address");
		params.put("authcode", PrefsUtil.getString(this, "authcode", ""));
		RequestParams rp = new RequestParams(params);
		RequestTask task = new RequestTask(addressCallback,rp);
		RequestManager.getInstance().addRequest(task);
	}
	
	/** 获取可用的优惠券列表 **/
	public void requestUseCouponList(){
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "order");
		params.put("m", "use_coupon_list");
		params.put("authcode", PrefsUtil.getString(this, "authcode",""));
		// couponParam, built in buildOrderParams, lists each seller with its subtotal so the
		// server can judge which coupons apply.
		params.put("coupon", couponParam);
		RequestParams rp = new RequestParams(params);
		RequestTask task = new RequestTask(couponCallback,rp);
		RequestManager.getInstance().addRequest(task);
		
		
	}
	
	
	/** 对订单各个参数进行拼接，主要用于提交 **/
	public void buildOrderParams() {
		//统计brandIds的集合,以及商品集合
		//拼接套餐
		setmealParam = "";
		double total = 0;
		for(int i = 0; i < brandList.size(); i++){
			String brandId = brandList.get(i).getBrandId();
			brandIds += (i > 0?",":"") + brandList.get(i).getBrandId();
			double myTotal = 0;
			for(int j=0;j<brandList.get(i).getLists().size();j++){
				int productNum = brandList.get(i).getLists().get(j).getProductNum();
				if(productIds.equals("")){
					productIds += brandList.get(i).getLists().get(j).getProductId();
				} else {
					productIds += "," + brandList.get(i).getLists().get(j).getProductId();
				}
				//普通商品
				if(brandList.get(i).getLists().get(j).isSetmealPackage() == false){
					if(normalProductIds.equals("")){
						normalProductIds += brandList.get(i).getLists().get(j).getProductId();
					} else {
						normalProductIds += "," + brandList.get(i).getLists().get(j).getProductId();
					}
				}
				if (brandList.get(i).getLists().get(j).isSetmealPackage() == false) {
					if (productNums.equals("")) {
						productNums += brandList.get(i).getLists().get(j).getProductNum();
					} else {
						productNums += "," + brandList.get(i).getLists().get(j).getProductNum();
					}					
				}	
				productCount += brandList.get(i).getLists().get(j).getProductNum();
				Product  product = brandList.get(i).getLists().get(j);
				myTotal += productNum*Double.parseDouble(product.getCurrentPrice());
				//套餐格式：主商品:副商品1,副商品2|主商品:副商品1,副商品2
				if(product.isSetmealPackage()){
					if(mainProductId.equals("")){
						setmealParam += product.getMianProductId()+":"+product.getProductId();
					} else if(mainProductId.equals(product.getMianProductId())){
						setmealParam += ","+product.getProductId();
					} else {
						setmealParam += "|"+product.getMianProductId()+":"+product.getProductId();
					}
					mainProductId = product.getMianProductId();
				}
				
			}
			total += myTotal;
			// totalPrice is reformatted after every seller, so it holds the full sum once the loop
			// ends.
			totalPrice = PriceFormatter.formatPrice(total);
			// Each seller adds "brandId:subtotal|"; for example, sellers A at 20.0 and B at 5.5
			// give "A:20.0|B:5.5|0:200" once the fixed tail is added.
			couponParam += brandId + ":" + myTotal +"|";
		}
		couponParam += "0:200";
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The address chooser reports success with result code 0; its four extras replace the
		// shown receiver and the id used by submitOrder.
		if(requestCode == 123){
			if(resultCode==0){
				if(data!=null){
					addressId = data.getStringExtra("address_id");
					address = data.getStringExtra("address");
					mobile = data.getStringExtra("mobile");
					receiverName = data.getStringExtra("receiver_username");
					refreshAddressDisplay();
				}
			}			
		}
		
		// Coupon and voucher results each pair a request code with their own result code. They
		// replace the selected lists and the type, rerun the whole price calculation, and then set
		// the matching deduction label.
		if(requestCode==456&&resultCode==789){
			if(data!=null){
				couponType = data.getStringExtra("type");
				commonCoupons = (List<Coupon>) data.getSerializableExtra("useCouponList");
				unCommonCoupons = (List<Coupon>) data.getSerializableExtra("useUnCouponList");
				recalculatePrice();
				couponPriceTv.setText("-"+couponMoney);
			}
		}
		if(requestCode== 101&&resultCode == 3333){
			if(data!=null){
				cashCouponType = data.getStringExtra("type");
				cashCommonList = (List<Cash>) data.getSerializableExtra("useCashCouponList");
				cashUnCommonList = (List<Cash>) data.getSerializableExtra("useCashUnCouponList");
				recalculatePrice();
				cashCouponPriceTv.setText("-"+cashCouponMoney);
				
			}
		}
		// The invoice screen returns the invoice id and title, which go into the submission and
		// the footer label.
		if(requestCode == 2222 && resultCode == 100222){				
			if (data != null){
				invoiceId = data.getStringExtra("user_invoice_id");
				invoiceTitle = data.getStringExtra("title");
				invoiceDataTv.setText(data.getStringExtra("title"));				
			}
		}
		
		
	}
	
	/**
	 * Bottom sheet for picking a delivery type; it shows itself when constructed and writes the
	 * chosen label into the activity's expressTypeTv.
	 */
	public class ExpressDeliveryPopup extends PopupWindow{
		public  ExpressDeliveryPopup(Context context,View parentView) {
			final View view = View.inflate(context, R.layout.express_delivery, null);
			
			final LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.toolLayout);
			
			this.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable is set together with focus and outside-touch so that taps
			// outside the sheet can dismiss it.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setAnimationStyle(R.style.ActionSheetDialogAnimationIOS);
			this.setContentView(view);
			this.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			this.update();
			
			TextView	cancleTv = (TextView) view.findViewById(R.id.cancleTv);
			TextView	expressTv = (TextView) view.findViewById(R.id.expressTv);
			RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.radioGroup);
			final RadioButton rbTwo = (RadioButton) view.findViewById(R.id.rbTwo);
			final RadioButton rbOne = (RadioButton)view.findViewById(R.id.rbOne);
			// The two listeners take their buttons in opposite order, so each radio, when tapped,
			// checks itself and unchecks the other.
			rbTwo.setOnClickListener(new TwoRadioClickListener(rbTwo, rbOne));
			rbOne.setOnClickListener(new OneRadioClickListener(rbTwo, rbOne));
			cancleTv.setOnClickListener(new CancelClickListener());
			expressTv.setOnClickListener(new ExpressClickListener());
			TextView	ensureTv = (TextView) view.findViewById(R.id.ensureTv);
			ensureTv.setOnClickListener(new EnsureClickListener(rbTwo, rbOne));
		}
		
		@Override
		public void dismiss() {
			super.dismiss();
		}
		/**
		 * Confirming copies the checked radio's text into expressTypeTv, the text submitOrder
		 * later matches to set deliveryType; with neither radio checked the label is left as it
		 * was, and the sheet still closes.
		 */
		class  EnsureClickListener implements OnClickListener{
			RadioButton rbTwo;
			RadioButton rbOne;
			public EnsureClickListener(RadioButton rbTwo, RadioButton rbOne) {
				super();
				this.rbTwo = rbTwo;
				this.rbOne = rbOne;
			}

			@Override
			public void onClick(View v) {
				if(rbTwo.isChecked()){
					expressTypeTv.setText(rbTwo.getText().toString().trim());
				}else if(rbOne.isChecked()){
					expressTypeTv.setText(rbOne.getText().toString().trim());
				}
				ExpressDeliveryPopup.this.dismiss();
			}
			
		}
		/**
		 * Built with (rbTwo, rbOne), this listener checks rbOne and clears rbTwo.
		 */
		class OneRadioClickListener implements OnClickListener{
			
			private RadioButton one,two;
			public OneRadioClickListener(RadioButton two, RadioButton one) {
				this.one = one;
				this.two = two;

			}
			@Override
			public void onClick(View v) {
				one.setChecked(true);
				two.setChecked(false);
			}
		}
		/**
		 * Built with (rbTwo, rbOne), here `one` is rbTwo, so a tap checks rbTwo and clears rbOne.
		 */
		class TwoRadioClickListener implements OnClickListener{
			private RadioButton one,two;
			public TwoRadioClickListener(RadioButton one, RadioButton two) {
				this.one = one;
				this.two = two;

			}
			@Override
			public void onClick(View v) {
				one.setChecked(true);
				two.setChecked(false);
			}
		}
		/**
		 * Cancel closes the sheet without touching the delivery label.
		 */
		class CancelClickListener implements OnClickListener{

			@Override
			public void onClick(View v) {
				ExpressDeliveryPopup.this.dismiss();
			}
		}
		
		/**
		 * The express option also just closes the sheet; the choice is made only through the
		 * radios and the confirm button.
		 */
		class ExpressClickListener implements OnClickListener{

			@Override
			public void onClick(View v) {
				ExpressDeliveryPopup.this.dismiss();
			} 
		}
	}
}
