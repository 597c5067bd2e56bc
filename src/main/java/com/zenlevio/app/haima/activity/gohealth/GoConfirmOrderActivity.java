/*
 * Confirms a purchase of one product and submits the order. The product comes either as a
 * serialized bean in the intent or is fetched by id through productCallback, and showProduct fills
 * the views and wires the buttons only once it is present. The plus and minus buttons keep
 * quantity between 1 and 99 and recompute totalPrice. Submitting requires a login. A successful
 * response, handled by this class's own onResult, opens the payment screen with the server's order
 * id, order number and real price.
 */
package com.zenlevio.app.haima.activity.gohealth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.BaseActivity;
import com.zenlevio.app.haima.activity.SelectPayWayActivity;
import com.zenlevio.app.haima.bean.GoProductBean;
import com.zenlevio.app.haima.widget.ChilderListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConfirmOrderAdapter;
import unnamed.ApiError;
import unnamed.RequestManager;
import unnamed.ApiRequest2;
import unnamed.ResponseCallback;
import unnamed.RequestState;
import unnamed.SubmitGoOrderRequest;
import unnamed.ProductionRequest;
import unnamed.ProductionApi;
import unnamed.OrderEnums;
import unnamed.LoginChecker;
import unnamed.CommonUtil;
import unnamed.GsonUtil;
import unnamed.JsonUtil;
import unnamed.SpCache;

/**
 * The activity itself receives the response to SubmitGoOrderRequest.
 */
public class GoConfirmOrderActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, ResponseCallback<ApiRequest2> {
	private TextView productNameTv;
	private TextView productPriceTv;
	private TextView numTv;
	private ImageView minusTv;
	private ImageView plusTv;
	private TextView paymentPriceTv;
	private TextView commitTv;
	private ConfirmOrderAdapter itemAdapter;
	private ChilderListView itemListView;
	private CheckBox showItemsCb;
	private RelativeLayout titleLayout;

	public static final String PRODUCT_BEAN_EXTRA = "product_bean";
	public static final String PRODUCT_ID_EXTRA = "productId";
	private GoProductBean product;
	private String productId;
	private int quantity = 1;
	/**
	 * Stays null until showProduct runs; afterwards it equals discountPrice times quantity.
	 */
	private Double totalPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_go_confirm_order);
		product = (GoProductBean) getIntent().getSerializableExtra(
				PRODUCT_BEAN_EXTRA);
		productId=getIntent().getStringExtra(PRODUCT_ID_EXTRA);
		initViews();
		// If the intent carries neither a bean nor an id, nothing loads and no buttons are wired
		// except back.
		if (product == null&&productId!=null){
			loadProduct();
		}

	}

	private void loadProduct() {
		showLoading();
		ProductionApi.getProduction(productCallback, productId);
	}

	public void initViews() {
		findViewById(R.id.back_ib).setOnClickListener(this);
		productNameTv = (TextView) findViewById(R.id.product_name_tv);
		productPriceTv = (TextView) findViewById(R.id.product_price_tv);
		numTv = (TextView) findViewById(R.id.numTv);
		minusTv = (ImageView) findViewById(R.id.minusTv);
		plusTv = (ImageView) findViewById(R.id.plusTv);
		paymentPriceTv = (TextView) findViewById(R.id.paymentPriceTv);
		commitTv = (TextView) findViewById(R.id.commitOrderTv);
		titleLayout = (RelativeLayout) findViewById(R.id.layout_title_rl);
		itemListView = (ChilderListView) findViewById(R.id.mlistView);
		itemAdapter=new ConfirmOrderAdapter(this);
		itemListView.setAdapter(itemAdapter);
		// This handles a bean that arrived in the intent; when the product is fetched instead,
		// productCallback calls showProduct again.
		showProduct();
	}

	private void showProduct() {
		if (product != null) {
			productNameTv.setText(product.name);
			productPriceTv
					.setText(CommonUtil.formatMoneyWithSymbol(product.discountPrice));
			numTv.setText(quantity + "");
			// Listeners are attached only once a product exists, so their handlers never read a
			// null product.
			minusTv.setOnClickListener(this);
			plusTv.setOnClickListener(this);
			paymentPriceTv
					.setText(CommonUtil.formatMoneyWithSymbol(product.discountPrice));
			totalPrice = product.discountPrice;
			commitTv.setOnClickListener(this);
			titleLayout.setOnClickListener(this);

			showItemsCb = (CheckBox) findViewById(R.id.show_cb);
			showItemsCb.setOnCheckedChangeListener(this);

			itemAdapter.setItems(product.items);
			itemAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_ib:
				finish();
				break;
			case R.id.minusTv:
				if (quantity > 1) {
					--quantity;
					updateQuantity(quantity);
				}
				break;
			case R.id.plusTv:
				// Quantity is capped at 99 and, by the branch above, kept at 1 or more.
				if (quantity < 99) {
					++quantity;
					updateQuantity(quantity);
				}
				break;
			case R.id.layout_title_rl:
				// Flipping the checkbox fires onCheckedChanged, which shows or hides the item
				// list.
				showItemsCb.setChecked(showItemsCb.isChecked() ? false : true);
				break;
			case R.id.commitOrderTv:
				if (LoginChecker.isLoggedIn(this)){
					submitOrder();
				}else {
					LoginChecker.startLogin(this);
				}
				break;

		}
	}

	private void submitOrder() {
		showLoading();
		String items = buildOrderJson();
		// The auth code is read from SpCache and defaults to "" when absent.
		String authCode = SpCache.getString(this,"authcode", "");
		RequestManager.getInstance().addToRequestQueue(new SubmitGoOrderRequest(
				this,authCode, items, String.valueOf(totalPrice), String.valueOf(totalPrice)));
	}

	/**
	 * Builds a one-element JSON array describing the product; the cover url is the first picture.
	 */
	private String buildOrderJson() {
		JSONArray array = null;
		try {
			array = new JSONArray();
			JSONObject object = new JSONObject();
			object.put("product_id", product.id);
			object.put("product_name", product.name);
			object.put("product_cover_url", product.pictures.get(0).url);
			object.put("product_price", product.discountPrice);
			// The count is read back from numTv, which updateQuantity keeps equal to quantity.
			object.put("product_num", numTv.getText().toString());
			array.put(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The array is created before any put, so a failed put still returns the entries added so
		// far.
		return array.toString();
	}

	private void updateQuantity(int quantity){
		// The minus button gets one background at the minimum of 1 and another above it.
		if (quantity == 1) {
			minusTv.setBackgroundResource(R.drawable.jian1);
		} else {
			minusTv.setBackgroundResource(R.drawable.jian2);
		}
		numTv.setText(quantity + "");
		// Recomputed from the unit price each time, e.g. 49.9 × 2 = 99.8, so no rounding error
		// builds up across clicks.
		totalPrice = product.discountPrice * quantity;
		paymentPriceTv.setText(CommonUtil.formatMoneyWithSymbol(totalPrice));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked) {
			itemListView.setVisibility(View.GONE);
		} else {
			itemListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onResult(RequestState state, ApiRequest2 request) {
		if (RequestState.FINISH == state) {
			dismissLoading();
			// Success here is judged by isSuccess rather than the code-200 check used in
			// productCallback.
			if (request.error.isSuccess()) {
				JSONObject result = request.data;
				try {
					String orderId =JsonUtil.getString(result,"order_id");
					String orderNo =JsonUtil.getString(result,"order_no");
					// The fee passed on is the server's real_price, not the locally computed
					// totalPrice.
					String totalFee =JsonUtil.getString(result,"real_price");
					Intent intent=new Intent(GoConfirmOrderActivity.this, SelectPayWayActivity.class);
					intent.putExtra("orderType",
							OrderEnums.OrderType.GO_HEALTH);
					intent.putExtra("order_id",orderId);
					intent.putExtra("order_no", orderNo);
					intent.putExtra("total_fee",String.valueOf(totalFee));
					startActivity(intent);
					// Finishing removes this screen, so going back from payment does not return to
					// the order form.
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	private ResponseCallback<ProductionRequest> productCallback=new ResponseCallback<ProductionRequest>() {
		@Override
		public boolean onResult(RequestState state, ProductionRequest request) {
			if (RequestState.FINISH == state) {
				// Loading is dismissed whenever the request finishes, whether or not it succeeded.
				dismissLoading();
				if (request.error.getCode() == 200&&request.response!=null) {
					try {
						JSONObject jsonObject = JsonUtil.getJSONObject(request.response, "data");
						JSONObject productionObj = JsonUtil.getJSONObject(jsonObject,"production");
						product = (GoProductBean) GsonUtil.fromJson2(productionObj.toString(), GoProductBean.class);
						showProduct();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}
	};

}
