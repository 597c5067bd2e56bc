/*
 * Shows one setmeal product with favorite, cart, brand, customer service and buy actions. onCreate
 * reads the product_id and uc_id extras, labels the buy button and adds SetmealDetailFragment.
 * onStart then requests the detail each time the screen becomes visible; its callback stores the
 * detail, sets the favorite state, installs the pull-up page listener and posts what 1 to the
 * registered handler. onResume refreshes the cart badge for logged-in users, and each action
 * button opens login instead when the user is not logged in. A successful add to cart plays an
 * image-flies-to-cart animation on an overlay and then reloads the cart count.
 */
package com.zenlevio.app.haima.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.bean.ProductBean;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;
import com.zenlevio.app.haima.widget.pullUpShowDetail.DragLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

import unnamed.AddToCartTask;
import unnamed.ApiError;
import unnamed.ApiRequest2;
import unnamed.ChatHelper;
import unnamed.CheckupItemFragment;
import unnamed.CommonUtil;
import unnamed.GsonUtil;
import unnamed.JsonUtil;
import unnamed.LoginChecker;
import unnamed.RequestManager;
import unnamed.RequestState;
import unnamed.RequestTask;
import unnamed.ResponseCallback;
import unnamed.SetmealDetailFragment;
import unnamed.SpCache;

/**
 * 商品详情页面
 * 
 */
public class ProductDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private CheckedTextView collectView;
	private TextView shoppingCartView;
	private TextView addToCartView;
	private SetmealDetailFragment productFragment;
	/**
	 * Sent as product_id in the detail, favorite and cart requests; it stays at its default when
	 * the extra is missing.
	 */
	public String productId = "";// 记录产品的id号

	private DragLayout dragLayout;
	/**
	 * Holds the latest listener; setupNextPage replaces it each time a detail loads.
	 */
	private DragLayout.OnNextPageListener nextPageListener;

	private TextView cartNumView;
	/**
	 * The voucher a product was picked for (SuitProductActivity passes it). When set, the button
	 * buys the product at once through ConfirmOrderActivity instead of adding it to the cart.
	 */
	public String ucId = "";
	public String imageUrl = "";// 图片的Url
	/**
	 * The loaded setmeal detail; SetmealDetailFragment reads it when the handler gets what 1.
	 */
	public ProductBean productDetail;// 套餐详情

	/**
	 * Reads "num" from the response data and shows the badge only for a count above 0; a failed
	 * request or a missing key leaves the badge unchanged.
	 */
	private ResponseCallback<ApiRequest2> cartNumCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 request) {
			if (RequestState.FINISH == state) {
				ApiError error = request.error;
				if (error.isSuccess() && request.data != null) {
					try {
						int num = JsonUtil.getInt(request.data, "num");
						cartNumView.setText(String.valueOf(num));
						cartNumView.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}
	};
	/**
	 * The star is checked only after the server confirms, so collectView follows the last
	 * confirmed state, and onClick uses that state to choose add or cancel.
	 */
	private ResponseCallback<ApiRequest2> favorCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 request) {
			if (RequestState.FINISH == state) {
				ApiError error = request.error;
				if (error.isSuccess()) {
					collectView.setChecked(true);
					showToast("收藏成功");
				} else {
					showToast(error.getErrorMessage());
				}
			}
			return false;
		}
	};
	private ResponseCallback<ApiRequest2> cancelFavorCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 request) {
			if (RequestState.FINISH == state) {
				ApiError error = request.error;
				if (error.isSuccess()) {
					collectView.setChecked(false);
					showToast("已取消收藏");
				} else {
					showToast(error.getErrorMessage());
				}
			}
			return false;
		}
	};

	/* 立即购买的订单 */
	private List<Brand> brandList = new ArrayList<Brand>();
	/**
	 * A single reused instance: fillSetmealData overwrites its fields and makes it the only entry
	 * of brandList.
	 */
	private Brand brand = new Brand();
	private ProductBean selectedProduct;// 商品对象
	/* 添加购物车 */
	private ResponseCallback<ApiRequest2> addToCartCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 request) {
			if (RequestState.FINISH == state) {
				ApiError error = request.error;
				if (error.isSuccess()) {
					animateToCart();
					loadCartNum();
				} else {
					showToast(error.getErrorMessage());
				}
			}
			return false;
		}
	};

	private String brandId;
	/**
	 * Null until setHandler is called; the detail callback posts to it only when it is set.
	 */
	private Handler handler;
	private TextView brandView;
	private String gender;
	private String brandName;
	private ResponseCallback<ApiRequest2> setmealDetailCallback = new ResponseCallback<ApiRequest2>() {
		@Override
		public boolean onResult(RequestState state, ApiRequest2 request) {
			if (RequestState.FINISH == state) {
				ApiError error = request.error;
				if (error.isSuccess() && request.data != null) {
					// The brand, gender and image values kept below are used later by the brand
					// button, the animation and the order built for a voucher purchase.
					productDetail = GsonUtil.fromJson2(request.data.toString(), ProductBean.class);
					brandId = productDetail.brand_id;
					brandName = productDetail.brand_name;
					gender = productDetail.gender_id;
					imageUrl = productDetail.cover_pic;
					// An is_favor of 1 means favorited; any other value leaves the star unchecked.
					collectView.setChecked(productDetail.is_favor == 1);
					setupNextPage(productDetail.product_id, productDetail.setmeal_name);
					// SetmealDetailFragment binds the detail and closes the loading dialog once its
					// own lists have loaded.
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
				} else {
					// On failure the loading dialog is closed here, because no message reaches the
					// fragment.
					dismissLoading();
					showToast(error.getErrorMessage());
				}
			}
			return false;
		}
	};

	/**
	 * The detail fragment goes into R.id.first at once, while the second page is filled only when
	 * the user drags to it.
	 */
	private void initViews() {
		collectView = (CheckedTextView) findViewById(R.id.collectId);
		collectView.setOnClickListener(this);

		shoppingCartView = (TextView) findViewById(R.id.shoppingCartId);
		shoppingCartView.setOnClickListener(this);

		productFragment = new SetmealDetailFragment();

		cartNumView = (TextView) findViewById(R.id.shopping_cart_num);

		brandView = (TextView) findViewById(R.id.brandTv);
		brandView.setOnClickListener(this);

		getSupportFragmentManager().beginTransaction().add(R.id.first, productFragment).commit();

		dragLayout = (DragLayout) findViewById(R.id.draglayout);
		findViewById(R.id.kefuId).setOnClickListener(this);
	}

	/**
	 * Replaces any earlier listener, so only the latest product id and name are used. Pulling up
	 * past the detail shows the setmeal's checkup items on the second page.
	 */
	private void setupNextPage(final String nextId, final String nextName) {
		nextPageListener = new DragLayout.OnNextPageListener() {
			@Override
			public void onDragNext() {
				// This check keeps repeated drags from adding more than one CheckupItemFragment to
				// R.id.second.
				if (getSupportFragmentManager().findFragmentById(R.id.second) == null) {
					getSupportFragmentManager().beginTransaction()
							.add(R.id.second, CheckupItemFragment.newInstance(nextId, nextName)).commit();
				}
			}
		};
		dragLayout.setNextPageListener(nextPageListener);

	}

	/**
	 * 加载购物车商品数量
	 */
	private void loadCartNum() {
		// The d, c and m parameters select the server action, and every request in this class also
		// carries the stored authcode.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "order");
		params.put("m", "get_cart_pro_num");
		params.put("authcode", SpCache.getString(this, "authcode", ""));
		ApiRequest2 param = new ApiRequest2(params);
		RequestManager.getInstance().addToRequestQueue(new RequestTask(cartNumCallback, param));
	}

	/* 加入收藏 */
	private void addFavor() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "products");
		params.put("m", "add_favor");
		params.put("product_id", productId);
		params.put("authcode", SpCache.getString(this, "authcode", ""));

		ApiRequest2 param = new ApiRequest2(params);

		RequestManager.getInstance().addToRequestQueue(new RequestTask(favorCallback, param));
	}

	/* 取消加入收藏 、 */
	private void cancelFavor() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "products");
		params.put("m", "cancel_favor");
		params.put("product_id", productId);
		params.put("authcode", SpCache.getString(this, "authcode", ""));

		ApiRequest2 param = new ApiRequest2(params);

		RequestManager.getInstance().addToRequestQueue(new RequestTask(cancelFavorCallback, param));
	}

	/**
	 * Until this is called, a loaded detail posts no message.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 为立即购买的套餐填充数据
	 */
	private void fillSetmealData() {
		// Builds a one-brand, one-product order from productDetail for ConfirmOrderActivity.
		// Quantity is fixed at 1.
		brand.brand_id = productDetail.brand_id;
		brand.brand_name = productDetail.brand_name;

		selectedProduct = new ProductBean();
		List<ProductBean> lists = new ArrayList<ProductBean>();
		selectedProduct.current_price = productDetail.setmeal_price;
		selectedProduct.original_price = productDetail.setmeal_original_price;
		selectedProduct.cover_pic_height = productDetail.cover_pic_height;
		selectedProduct.cover_pic_width = productDetail.cover_pic_width;
		selectedProduct.cover_pic = productDetail.cover_pic;
		selectedProduct.product_id = productDetail.product_id;
		selectedProduct.product_name = productDetail.setmeal_name;
		selectedProduct.product_num = 1;
		lists.add(selectedProduct);
		brand.productList = lists;
		brandList.clear();
		brandList.add(brand);
	}

	/**
	 * Always adds a quantity of "1" of productId.
	 */
	private void submitAddToCart() {
		RequestManager.getInstance().addToRequestQueue(
				new AddToCartTask(this.addToCartCallback, SpCache.getString(this,
						"authcode", ""), productId, "1"));
	}

	/**
	 * Flies a copy of the product image from the add button to the cart. A full-screen transparent
	 * layout is added on the decor view so the image can move over every other view. Five sets
	 * then play one after another: a rise with a spin (200 ms), a small hop (100 ms), a fall
	 * toward the cart (200 ms), a shrink to nothing (20 ms), and a two-pass shake of the cart and
	 * its badge (200 ms). The overlay is removed when the whole sequence ends.
	 */
	private void animateToCart() {
		int imgLength = CommonUtil.dpToPx(this, 35F);// 图片长度
		int imgHeight = CommonUtil.dpToPx(this, 30F);// 图片高度

		int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
		// Window coordinates are used for both ends, to match the overlay added on the decor view.
		addToCartView.getLocationInWindow(start_location);// 获取加入购物车按钮在屏幕的绝对位置

		int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
		shoppingCartView.getLocationInWindow(end_location);

		int startX = start_location[0];// 动画起始X坐标
		int startY = start_location[1];// 动画起始Y坐标

		/* 控制图片的 */
		final NetworkImageView img = new NetworkImageView(this);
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
		// The margins put the image's top-left corner at the button's center, and the starting
		// translationX of -imgLength/2 then shifts it left by half its width.
		lp.leftMargin = startX
				+ addToCartView.getMeasuredWidth() / 2;
		lp.topMargin = startY
				+ addToCartView.getMeasuredHeight() / 2;
		img.setLayoutParams(lp);

		// Half the horizontal gap plus half the button width. For example, with the button at x
		// 600 and 200 wide and the cart at x 200, endX is 200 + 100 = 300, so the rise ends at
		// translationX -150 and the fall ends at -300 minus half the image width.
		int endX = (start_location[0] - end_location[0]) / 2
				+ addToCartView.getMeasuredWidth() / 2;// 动画位移的X坐标
		// Negative, so the first set moves the image 130 dp upward.
		int endY = -CommonUtil.dpToPx(this, 130F);// 动画位移的y坐标

		ObjectAnimator scaleYUp = ObjectAnimator.ofFloat(img, "ScaleY", 0.F,
				1F);
		ObjectAnimator scaleXUp = ObjectAnimator.ofFloat(img, "ScaleX", 0.F,
				1F);

		// With a single value the animator starts from the property's current value, which the
		// previous set has left.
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

		int every_shake_height = CommonUtil.dpToPx(this, 5F);
		int cart_shake_height1 = CommonUtil.dpToPx(this, 3F);
		int cart_shake_height = CommonUtil.dpToPx(this, 10F);
		int cart_shake_height2 = CommonUtil.dpToPx(this, 5F);

		// Moves the cart 5 dp down, back, 5 dp up and back again; a repeat count of 1 plays this
		// twice.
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

		ObjectAnimator translationXUp = ObjectAnimator.ofFloat(img,
				"translationX", -imgLength / 2, -endX / 2);
		ObjectAnimator translationYUp = ObjectAnimator.ofFloat(img,
				"translationY", 0, endY);

		ObjectAnimator translationXDown1 = ObjectAnimator.ofFloat(img,
				"translationX", -endX / 2 - cart_shake_height1);
		ObjectAnimator translationYDown1 = ObjectAnimator.ofFloat(img,
				"translationY", endY + cart_shake_height);

		ObjectAnimator translationXDown = ObjectAnimator.ofFloat(img,
				"translationX", -endX / 2 - cart_shake_height1, -endX
						- imgLength / 2);
		// Ends at 5 dp minus half the button height from the start position, so the image lands
		// near the row it started from.
		ObjectAnimator translationYDown = ObjectAnimator.ofFloat(img,
				"translationY", every_shake_height + -(addToCartView
						.getMeasuredHeight() / 2));

		ObjectAnimator translationXDown2 = ObjectAnimator.ofFloat(img,
				"translationX", -endX - imgLength / 2);
		ObjectAnimator translationYDown2 = ObjectAnimator.ofFloat(img,
				"translationY", 0F);

		AnimatorSet firstSet = new AnimatorSet();
		firstSet.setInterpolator(new LinearInterpolator());
		firstSet.playTogether(translationXUp, translationYUp, scaleXUp,
				scaleYUp, rotationUp);
		firstSet.setDuration(200);

		AnimatorSet secondSet = new AnimatorSet();
		secondSet.setInterpolator(new AccelerateDecelerateInterpolator());
		secondSet.setStartDelay(10);
		secondSet.playTogether(translationXDown1, translationYDown1,
				scaleXDown1, scaleYDown1, rotationDown1);
		secondSet.setDuration(100);

		AnimatorSet thridSet = new AnimatorSet();
		thridSet.setInterpolator(new AccelerateDecelerateInterpolator());
		thridSet.playTogether(translationXDown, translationYDown, scaleYDown,
				scaleXDown, rotationDown);
		thridSet.setDuration(200);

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
		// Sequential play starts each set only after the previous one ends, so the cart shake
		// comes last.
		set.playSequentially(firstSet, secondSet, thridSet, lastSet,cartshakeset);
		set.start();
		// 为动画添加监听
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				decorView.removeView(anim_mask_layout);
			}
		});
		
	}

	/* 加载套餐详情 */
	private void loadSetmealDetail() {
		// Called from onStart, so the detail is fetched again whenever the screen becomes visible,
		// such as after returning from login.
		showLoading("加载中...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "setmeal");
		params.put("m", "setmeal_detail");
		params.put("product_id", productId);
		params.put("authcode", SpCache.getString(this, "authcode", ""));

		ApiRequest2 param = new ApiRequest2(params);

		RequestManager.getInstance().addToRequestQueue(new RequestTask(setmealDetailCallback, param));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.brandTv:// 进入该品牌的综合逛店
			// brandId, brandName and gender stay null until the detail has loaded.
			if (LoginChecker.isLoggedIn(this)) {
				Intent intent = new Intent(this, SuitComboActivity.class);
				intent.putExtra("brand_id", brandId);
				intent.putExtra("name", brandName);
				intent.putExtra("gender", gender);
				startActivity(intent);
			} else {
				LoginChecker.startLoginActivity(this, 0);
			}
			break;
		case R.id.kefuId:// 客服
			if (LoginChecker.isLoggedIn(this)) {
				// Before the detail has loaded the chat opens without the product card.
				ChatHelper.startServiceConversation(this);
				if (productDetail != null) {
					ChatHelper.sendCustomizeMessage(productDetail.setmeal_name,
							productDetail.setmeal_price, productDetail.setmeal_original_price,
							productDetail.cover_pic, productDetail.cover_pic);
				}
			} else {
				LoginChecker.startLoginActivity(this, 0);
			}

			break;
		case R.id.collectId:// 收藏
			if (LoginChecker.isLoggedIn(this)) {
				// The request sent depends on the star's current checked state.
				if (collectView.isChecked()) {
					cancelFavor();
				} else {
					addFavor();
				}
			} else {
				LoginChecker.startLoginActivity(this, 0);
			}
			break;
		case R.id.shoppingCartId:// 去购物车
			if (LoginChecker.isLoggedIn(this)) {

				startActivity(new Intent(this, ShoppingCartActivity.class));

			} else {
				LoginChecker.startLoginActivity(this, 0);
			}
			break;
		case R.id.addToshoppingCartId:// 加入到购物车
			if (LoginChecker.isLoggedIn(this)) {
				// Picked for a voucher, the setmeal goes straight to order confirmation instead of
				// the cart.
				if (ucId.length() > 0) {// 使用代金券立即购买
					// Before the detail loads, tapping the button does nothing.
					if (productDetail == null) {
						break;
					}
					fillSetmealData();
					Intent intent = new Intent(this,
							ConfirmOrderActivity.class);
					// The cast is needed because brandList is declared as List; the ArrayList
					// behind it is serializable.
					intent.putExtra(ConfirmOrderActivity.LIST_BRAND_KEY, (Serializable) brandList);
					intent.putExtra("uc_id", ucId);
					startActivity(intent);
				} else {// 否则直接添加
					submitAddToCart();
				}
			} else {
				LoginChecker.startLoginActivity(this, 0);
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_detail);

		// Must be found before the title logic below, which reads `ucId`.
		addToCartView = (TextView) findViewById(R.id.addToshoppingCartId);
		addToCartView.setOnClickListener(this);

		Intent intent = getIntent();
		// Extras only replace the "" defaults when present, so ucId is never null.
		if (intent != null) {
			if (intent.getStringExtra("product_id") != null) {
				productId = intent.getStringExtra("product_id");
			}
			if (intent.getStringExtra("uc_id") != null) {
				ucId = intent.getStringExtra("uc_id");
			}
		}

		if (ucId.length() > 0) {
			addToCartView.setText("立即购买");
		} else {
			addToCartView.setText("加入购物车");
		}

		initViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the badge picks up changes made on the cart screen.
		if (LoginChecker.isLoggedIn(this)) {// 加载购物车数量
			loadCartNum();
		} else {
			cartNumView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		loadSetmealDetail();
	}
}
