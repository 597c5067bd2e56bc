package com.obnoto.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.obnoto.bean.Brand;
import com.obnoto.bean.Product;
import com.obnoto.net.network.ui.NetworkImageView;
import com.obnoto.widget.pullUpShowDetail.DragLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddToCartCallback;
import unnamed.AddToCartTask;
import unnamed.AnimationEndListener;
import unnamed.CancelFavorCallback2;
import unnamed.CartNumCallback;
import unnamed.CartResult;
import unnamed.ExchangeCouponActivity;
import unnamed.FavorCallback;
import unnamed.NextPageListener;
import unnamed.ProductFragment;
import unnamed.RequestManager;
import unnamed.AddressResponse;
import unnamed.ResponseListener;
import unnamed.RequestTask;
import unnamed.RequestParams;
import unnamed.JsonUtil;
import unnamed.CustomerServiceHelper;
import unnamed.PrefsUtil;
import unnamed.LoginChecker;
import unnamed.PriceFormatter;
import unnamed.SetmealDetailCallback;

/**
 * 商品详情页面
 * 
 */
public class ProductDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Collect toggle; its checked state decides whether a click adds or cancels the favorite.
	 */
	private CheckedTextView collectView;
	private TextView shoppingCartView;
	private TextView addToCartView;
	private ProductFragment productFragment;
	/**
	 * Never null: onCreate only overwrites it with a non-null extra.
	 */
	public String productId = "";// 记录产品的id号

	private DragLayout dragLayout;
	private DragLayout.OnNextPageListener nextPageListener;

	private TextView cartNumView;
	/**
	 * Compared with ExchangeCouponActivity's simple name to switch between "buy now" and "add to
	 * cart".
	 */
	public String from = "";// 跳转到商品详情页面的界面
	public boolean hasLoaded;
	public String imageUrl = "";// 图片的Url
	public JSONObject detailJson;// 套餐详情的json
	private CartResult cartResult;

	private ResponseListener<RequestParams> cartNumCallback = new CartNumCallback(
			this);
	private ResponseListener<RequestParams> favorCallback = new FavorCallback(
			this);
	private ResponseListener<RequestParams> cancelFavorCallback = new CancelFavorCallback2(
			this);

	/* 针对从兑换优惠券页面添加优惠券为订单的 */
	private List<Brand> brandList = new ArrayList<Brand>();
	private Brand brand = new Brand();
	private Product selectedProduct;// 商品对象
	/* 添加购物车 */
	private ResponseListener<AddressResponse> addToCartCallback = new AddToCartCallback(
			this);

	private String brandId;
	private Handler handler;
	private TextView brandView;
	private String gender;
	private String brandName;
	private ResponseListener<RequestParams> setmealDetailCallback = new SetmealDetailCallback(
			this);

	/**
	 * Static accessors expose private state to the helper callback and listener classes that
	 * receive this activity.
	 */
	public static CheckedTextView getCollectView(ProductDetailActivity a) {
		return a.collectView;
	}

	public static void setupNextPage(ProductDetailActivity a, String nextUrl,
			String nextName) {
		a.setupNextPage(nextUrl, nextName);
	}

	public static TextView getCartNumView(ProductDetailActivity a) {
		return a.cartNumView;
	}

	public static CartResult getCartResult(ProductDetailActivity a) {
		return a.cartResult;
	}

	public static void setCartResult(ProductDetailActivity a, CartResult result) {
		a.cartResult = result;
	}

	private void initViews() {
		collectView = (CheckedTextView) findViewById(R.id.collectId);
		collectView.setOnClickListener(this);

		shoppingCartView = (TextView) findViewById(R.id.shoppingCartId);
		shoppingCartView.setOnClickListener(this);

		productFragment = new ProductFragment();

		cartNumView = (TextView) findViewById(R.id.shopping_cart_num);

		brandView = (TextView) findViewById(R.id.brandTv);
		brandView.setOnClickListener(this);

		getSupportFragmentManager().a().a(R.id.first, productFragment).a();

		dragLayout = (DragLayout) findViewById(R.id.draglayout);
		findViewById(R.id.kefuId).setOnClickListener(this);
	}

	/**
	 * Replaces any earlier listener, so only the latest next-page URL and name are used.
	 */
	private void setupNextPage(String nextUrl, String nextName) {
		nextPageListener = new NextPageListener(this, nextUrl, nextName);
		dragLayout.setNextPageListener(nextPageListener);

	}

	/**
	 * 加载购物车商品数量
	 */
	private void loadCartNum() {
		// The d/c/m triple selects the server endpoint. A missing authcode is sent as an empty
		// string.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "order");
		params.put("m", "get_cart_pro_num");
		params.put("authcode", PrefsUtil.getString(this, "authcode", ""));
		RequestParams param = new RequestParams(params);
		RequestManager.getInstance().execute(new RequestTask(cartNumCallback, param));
	}

	/* 加入收藏 */
	private void addFavor() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "products");
		params.put("m", "add_favor");
		params.put("product_id", productId);
		params.put("authcode", PrefsUtil.getString(this, "authcode", ""));

		RequestParams param = new RequestParams(params);

		RequestManager.getInstance().execute(new RequestTask(favorCallback, param));
	}

	/* 取消加入收藏 、 */
	private void cancelFavor() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "products");
		params.put("m", "cancel_favor");
		params.put("product_id", productId);
		params.put("authcode", PrefsUtil.getString(this, "authcode", ""));

		RequestParams param = new RequestParams(params);

		RequestManager.getInstance().execute(new RequestTask(cancelFavorCallback, param));
	}

	public static void animateToCart(ProductDetailActivity a) {
		a.animateToCart();
	}

	public static Handler getHandler(ProductDetailActivity a) {
		return a.handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 为从兑换优惠券页面跳转而来的套餐填充数据
	 */
	private void fillSetmealData() {
		// Builds a one-brand, one-product order from detailJson for ConfirmOrderActivity. Quantity
		// is fixed at 1.
		try {
			brand.setBrandId(JsonUtil.getString(detailJson, "brand_id"));
			brand.setBrandName(JsonUtil.getString(detailJson, "brand_name"));

			selectedProduct = new Product();
			List<Product> lists = new ArrayList<Product>();
			selectedProduct.setCurrentPrice(JsonUtil.getString(detailJson,
					"setmeal_price"));
			selectedProduct.setOriginalPrice(JsonUtil.getString(detailJson,
					"setmeal_original_price"));
			selectedProduct.setHeight(JsonUtil.getInt(detailJson, "cover_pic_height"));
			selectedProduct.setWidth(JsonUtil.getInt(detailJson, "cover_pic_width"));
			selectedProduct.setUrl(JsonUtil.getString(detailJson, "cover_pic"));
			selectedProduct.setProductId(JsonUtil.getString(detailJson, "product_id"));
			selectedProduct.setProductName(JsonUtil.getString(detailJson,
					"setmeal_name"));
			selectedProduct.setProductNum(1);
			lists.add(selectedProduct);
			brand.setLists(lists);
			brandList.add(brand);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds exactly one unit of productId; the quantity is the string "1".
	 */
	private void submitAddToCart() {
		RequestManager.getInstance().execute(
				new AddToCartTask(this.addToCartCallback, PrefsUtil.getString(this,
						"authcode", ""), productId, "1"));
	}

	/**
	 * Flies a thumbnail from the add-to-cart button toward the cart icon, then shakes the cart.
	 */
	private void animateToCart() {
		int imgLength = PriceFormatter.dpToPx(this, 35F);// 图片长度
		int imgHeight = PriceFormatter.dpToPx(this, 30F);// 图片高度

		int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
		// Window coordinates match the decor view that hosts the overlay, so they can be used
		// directly as margins.
		addToCartView.getLocationInWindow(start_location);// 获取加入购物车按钮在屏幕的绝对位置

		int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
		shoppingCartView.getLocationInWindow(end_location);

		int startX = start_location[0];// 动画起始X坐标
		int startY = start_location[1];// 动画起始Y坐标

		/* 控制图片的 */
		final NetworkImageView img = new NetworkImageView(this);
		// Uses an image request on RequestManager's loader and falls back to icon_default.
		img.setImageUrl(imageUrl, RequestManager.getInstance().getImageLoader());
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setBackgroundColor(Color.TRANSPARENT);
		img.setDefaultImageResId(R.drawable.icon_default);
		img.setImageUrl(imageUrl, RequestManager.getInstance().getImageLoader());
		final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();

		/*
		 * 在窗口顶层添加一层透明图层，用于承载动画图片
		 */
		final RelativeLayout anim_mask_layout = new RelativeLayout(this);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		anim_mask_layout.setLayoutParams(layoutParams);
		anim_mask_layout.setId(Integer.MAX_VALUE);
		anim_mask_layout
				.setBackgroundResource(android.R.color.transparent);
		decorView.addView(anim_mask_layout);
		anim_mask_layout.addView(img);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgLength, imgHeight);
		// The image's top-left corner starts at the button's center.
		lp.leftMargin = startX
				+ addToCartView.getMeasuredWidth() / 2;
		lp.topMargin = startY
				+ addToCartView.getMeasuredHeight() / 2;
		img.setLayoutParams(lp);

		// Example: button at x=600, width 200, cart at x=100 gives (600-100)/2 + 200/2 = 350.
		int endX = (start_location[0] - end_location[0]) / 2
				+ addToCartView.getMeasuredWidth() / 2;// 动画位移的X坐标
		// Negative, so the first stage rises 130dp.
		int endY = -PriceFormatter.dpToPx(this, 130F);// 动画位移的y坐标

		ObjectAnimator scaleYUp = ObjectAnimator.ofFloat(img, "ScaleY", 0.F,
				1F);
		ObjectAnimator scaleXUp = ObjectAnimator.ofFloat(img, "ScaleX", 0.F,
				1F);

		ObjectAnimator scaleYDown1 = ObjectAnimator.ofFloat(img, "ScaleY",
				0.7F);
		ObjectAnimator scaleXDown1 = ObjectAnimator.ofFloat(img, "ScaleX",
				0.7F);

		ObjectAnimator scaleYDown = ObjectAnimator.ofFloat(img, "ScaleY",
				0.7f, 0.2F);
		ObjectAnimator scaleXDown = ObjectAnimator.ofFloat(img, "ScaleX",
				0.7f, 0.2F);

		ObjectAnimator scaleYDown2 = ObjectAnimator.ofFloat(img, "ScaleY",
				0.2F, 0.f);
		ObjectAnimator scaleXDown2 = ObjectAnimator.ofFloat(img, "ScaleX",
				0.2f, 0.f);

		ObjectAnimator rotationUp = ObjectAnimator.ofFloat(img, "rotation",
				70F, -30F);
		ObjectAnimator rotationDown1 = ObjectAnimator.ofFloat(img, "rotation",
				-30F, -50F);
		ObjectAnimator rotationDown = ObjectAnimator.ofFloat(img, "rotation",
				-90F);

		int every_shake_height = PriceFormatter.dpToPx(this, 5F);
		int cart_shake_height1 = PriceFormatter.dpToPx(this, 3F);
		int cart_shake_height = PriceFormatter.dpToPx(this, 10F);
		int cart_shake_height2 = PriceFormatter.dpToPx(this, 5F);

		// Keyframes 5dp, 0, -5dp, 0. One repeat with RESTART plays the cycle twice.
		ObjectAnimator cartshake = ObjectAnimator.ofFloat(shoppingCartView,
				"translationY", every_shake_height, 0, -every_shake_height,
				0);
		cartshake.setRepeatCount(1);
		cartshake.setRepeatMode(ValueAnimator.RESTART);

		ObjectAnimator cartNumShake = ObjectAnimator.ofFloat(cartNumView,
				"translationY", every_shake_height, 0, -every_shake_height,
				0);
		cartNumShake.setRepeatCount(1);
		cartNumShake.setRepeatMode(ValueAnimator.RESTART);

		// Starts half an image width left, which horizontally centers the image on the button's
		// center.
		ObjectAnimator translationXUp = ObjectAnimator.ofFloat(img,
				"translationX", -imgLength / 2, -endX / 2);
		ObjectAnimator translationYUp = ObjectAnimator.ofFloat(img,
				"translationY", 0, endY);

		ObjectAnimator translationXDown1 = ObjectAnimator.ofFloat(img,
				"translationX", -endX / 2 - cart_shake_height1);
		ObjectAnimator translationYDown1 = ObjectAnimator.ofFloat(img,
				"translationY", endY + cart_shake_height);

		// Ends at -endX - imgLength/2. With endX 350 and a 70px image, that is -385px.
		ObjectAnimator translationXDown = ObjectAnimator.ofFloat(img,
				"translationX", -endX / 2 - cart_shake_height1, -endX
						- imgLength / 2);
		ObjectAnimator translationYDown = ObjectAnimator.ofFloat(img,
				"translationY", every_shake_height + -(addToCartView
						.getMeasuredHeight() / 2));

		ObjectAnimator translationXDown2 = ObjectAnimator.ofFloat(img,
				"translationX", -endX - imgLength / 2);
		ObjectAnimator translationYDown2 = ObjectAnimator.ofFloat(img,
				"translationY", 0F);

		// Stage 1, 200 ms: rise, grow from 0 to full size, rotate 70° to -30°.
		AnimatorSet firstSet = new AnimatorSet();
		firstSet.setInterpolator(new LinearInterpolator());
		firstSet.playTogether(translationXUp, translationYUp, scaleXUp,
				scaleYUp, rotationUp);
		firstSet.setDuration(200);

		// Stage 2, 100 ms after a 10 ms delay: small overshoot, scale 0.7.
		AnimatorSet secondSet = new AnimatorSet();
		secondSet.setInterpolator(new AccelerateDecelerateInterpolator());
		secondSet.setStartDelay(10);
		secondSet.playTogether(translationXDown1, translationYDown1,
				scaleXDown1, scaleYDown1, rotationDown1);
		secondSet.setDuration(100);

		// Stage 3, 200 ms: drop toward the cart while shrinking to 0.2 and turning to -90°.
		AnimatorSet thridSet = new AnimatorSet();
		thridSet.setInterpolator(new AccelerateDecelerateInterpolator());
		thridSet.playTogether(translationXDown, translationYDown, scaleYDown,
				scaleXDown, rotationDown);
		thridSet.setDuration(200);

		// Stage 4, 20 ms: shrink to nothing and settle at translationY 0.
		AnimatorSet lastSet = new AnimatorSet();
		lastSet.setInterpolator(new AccelerateDecelerateInterpolator());
		lastSet.playTogether(scaleYDown2, scaleXDown2, translationXDown2,
				translationYDown2);
		lastSet.setDuration(20);
		
		AnimatorSet cartshakeset = new AnimatorSet();
		cartshakeset.setInterpolator(new AccelerateDecelerateInterpolator());
		cartshakeset.playTogether(cartshake, cartNumShake);
		cartshakeset.setDuration(200);
		
		AnimatorSet set = new AnimatorSet();
		// Runs strictly in order, about 730 ms in total, with the cart shake last.
		set.playSequentially(firstSet, secondSet, thridSet, lastSet,cartshakeset);
		set.start();
		// 为动画添加监听
		set.addListener(new AnimationEndListener(this,anim_mask_layout));
		
	}

	/* 加载套餐详情 */
	private void loadSetmealDetail() {
		showProgressMessage("加载中...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "setmeal");
		params.put("m", "setmeal_detail");
		params.put("product_id", productId);
		params.put("authcode", PrefsUtil.getString(this, "authcode", ""));

		RequestParams param = new RequestParams(params);

		RequestManager.getInstance().execute(new RequestTask(setmealDetailCallback, param));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.brandTv:// 进入该品牌的综合逛店
			// Brand, customer-service and cart actions all require login. Logged-out users are
			// sent to login or prompted.
			if (LoginChecker.isLoggedIn(this)) {
				Intent intent = new Intent(this, SuitComboActivity.class);
				intent.putExtra("brand_id", brandId);
				intent.putExtra("name", brandName);
				intent.putExtra("gender", gender);
				startActivity(intent);
			} else {
				LoginChecker.goToLogin(this, 0);
			}
			break;
		case R.id.kefuId:// 客服
			if (LoginChecker.isLoggedIn(this)) {
				// Any failure reading detailJson or opening the chat is swallowed, and the click
				// does nothing.
				try {
					String productName = JsonUtil
							.getString(detailJson, "setmeal_name");
					String productPrice = String.format("\n现价:%s元\n原价:%s元",
							JsonUtil.getString(detailJson, "setmeal_price"), JsonUtil
									.getString(detailJson, "setmeal_original_price"));
					String paramStr = JsonUtil.getString(detailJson,
							"setmeal_price");
					String priceStr = JsonUtil.getString(detailJson,
							"setmeal_original_price");
					String target = JsonUtil.getString(detailJson,
							"cover_pic");
					String imgUrl = JsonUtil.getString(detailJson,
							"cover_pic");

					CustomerServiceHelper.init(this);
					CustomerServiceHelper.openChat(productName, paramStr, priceStr,
							target, imgUrl);
				} catch (Exception ignored) {
				}
			} else {
				LoginChecker.promptLogin(this);
			}

			break;
		case R.id.collectId:// 收藏
			if (LoginChecker.isLoggedIn(this)) {
				if (collectView.isChecked()) {
					cancelFavor();
				} else {
					addFavor();
				}
			} else {
				LoginChecker.goToLogin(this, 0);
			}
			break;
		case R.id.shoppingCartId:// 去购物车
			if (LoginChecker.isLoggedIn(this)) {

				startActivity(new Intent(this, ShoppingCartActivity.class));

			} else {
				LoginChecker.goToLogin(this, 0);
			}
			break;
		case R.id.addToshoppingCartId:// 加入到购物车
			if (LoginChecker.isLoggedIn(this)) {
				// Coming from coupon exchange, the setmeal goes straight to order confirmation
				// instead of the cart.
				if (from.equals(ExchangeCouponActivity.class.getSimpleName())) {// 从兑换优惠券跳转而来
					fillSetmealData();
					Intent intent = new Intent(this,
							ConfirmOrderActivity.class);
					intent.putExtra("listShopping", (Serializable) brandList);
					startActivity(intent);
				} else {// 否则直接添加
					submitAddToCart();
				}
			} else {
				LoginChecker.goToLogin(this, 0);
			}

			break;
		default:
			break;
		}
	}

	/* 设置品牌的Id */
	public static void setBrandId(ProductDetailActivity a, String id) {
		a.brandId = id;
	}

	public static void setBrandName(ProductDetailActivity a, String name) {
		a.brandName = name;
	}

	public static void setGender(ProductDetailActivity a, String gender) {
		a.gender = gender;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_detail);

		// Must be found before the title logic below, which reads `from`.
		addToCartView = (TextView) findViewById(R.id.addToshoppingCartId);
		addToCartView.setOnClickListener(this);

		Intent intent = getIntent();
		// Extras only replace the "" defaults when present, so the equals() calls never see null.
		if (intent != null) {
			if (intent.getStringExtra("productId") != null) {
				productId = intent.getStringExtra("productId");
			}
			if (intent.getStringExtra("from") != null) {
				from = intent.getStringExtra("from");
			}
		}

		if (from.equals(ExchangeCouponActivity.class.getSimpleName())) {
			addToCartView.setText("立即购买");
		} else {
			addToCartView.setText("加入购物车");
		}

		initViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logged-out users see no cart badge.
		if (LoginChecker.isLoggedIn(this)) {// 加载购物车数量
			loadCartNum();
		} else {
			cartNumView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the setmeal detail is reloaded when returning from other
		// screens.
		loadSetmealDetail();
	}
}
