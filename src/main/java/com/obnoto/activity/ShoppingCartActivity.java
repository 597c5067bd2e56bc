/*
 * Shows the shopping cart as a list of brands, each holding products, while the adapter keeps
 * checked states per brand and, in one wrapper per brand, per product, all indexed in step with
 * brands. Cart pages are requested on start, refresh and load-more, with responses going to
 * deleteCallback, and the static accessors let such outside callbacks reach the private views. The
 * edit toggle swaps the price footer for the delete footer. Both select-all boxes push one value
 * into every state and then recompute the total. Checkout copies only the checked items per brand
 * and sends them on to order confirmation or to login.
 */
package com.obnoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenlevio.app.R;
import com.obnoto.bean.Brand;
import com.obnoto.bean.Product;
import com.obnoto.widget.PullToRefreshListView.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CartListAdapter;
import unnamed.ConfirmDeleteListener;
import unnamed.DeleteCallback;
import unnamed.DeleteSelectedCallback;
import unnamed.DialogBuilder;
import unnamed.PrefsUtil;
import unnamed.PriceFormatter;
import unnamed.LoginChecker;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ResponseListener;

/**
 * @ClassName: ShoppingCartActivity
 * @Description: 购物车
 *
 */
public class ShoppingCartActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, XListView.RefreshLoadCallback {
	private XListView shoppingListView;// 购物车商品列表
	private CartListAdapter adapter;// 购物车列表适配器
	private CheckedTextView allSelected, allDeleteSelected;// 全选checkbox
	private TextView totalPriceView;// 总金额
	private TextView ensureTv;
	private TextView ensureButton;// 确定按钮
	private ImageButton backButton;
	private ToggleButton deleteToggle;// 编辑切换
	private LinearLayout totalLayout;// 全选，价格布局
	private RelativeLayout deleteLayout;// 删除确定布局
	private String authCode;
	private TextView enDeleteSure;// 删除确定按钮
	private RelativeLayout oneLayout, twoLayout;// 布局一 布局二

	/**
	 * Index i here must match adapter.getWrapper(i) and adapter.getBrandCheckedStates() index i;
	 * every loop below reads them side by side.
	 */
	public List<Brand> brands = new ArrayList<Brand>();// 购物车列表商品数据
	/**
	 * Set to 1 by onStart and onRefresh; onLoadMore sends it unchanged, and this class never
	 * increments it.
	 */
	public int pageNo = 0;

	/**
	 * Static accessor so code outside the class can reach the private list view.
	 */
	public static XListView getListView(ShoppingCartActivity activity) {
		return activity.shoppingListView;
	}

	public static CartListAdapter getAdapter(ShoppingCartActivity activity) {
		return activity.adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart);
		shoppingListView = (XListView) findViewById(R.id.shoppingListView);
		ensureTv = (TextView) findViewById(R.id.ensure_tv);
		ensureTv.setOnClickListener(this);
		allSelected = (CheckedTextView) findViewById(R.id.allSelected);
		// Both select-all boxes start checked and equal; onClick flips them together based on
		// allSelected alone.
		allSelected.setChecked(true);
		allDeleteSelected = (CheckedTextView) findViewById(R.id.allDeleteSelected);
		allDeleteSelected.setChecked(true);
		// Read once at creation; every later request reuses this value for the life of the
		// activity.
		authCode = PrefsUtil.getString(this, "authcode", "");
		totalPriceView = (TextView) findViewById(R.id.totalNowPrice);
		backButton = (ImageButton) findViewById(R.id.action_back);
		backButton.setOnClickListener(this);
		allSelected.setOnClickListener(this);// 全选
		allDeleteSelected.setOnClickListener(this);// 全选编辑
		adapter = new CartListAdapter(this);
		shoppingListView.setAdapter(adapter);
		shoppingListView.setPullRefreshEnable(true);
		shoppingListView.setCallback(this);
		ensureButton = (TextView) findViewById(R.id.ensure);
		deleteToggle = (ToggleButton) findViewById(R.id.deleteBt);
		deleteToggle.setOnCheckedChangeListener(this);
		ensureButton.setOnClickListener(this);
		totalLayout = (LinearLayout) findViewById(R.id.total);
		deleteLayout = (RelativeLayout) findViewById(R.id.deleteLayout);
		enDeleteSure = (TextView) findViewById(R.id.enDeletesure);
		enDeleteSure.setOnClickListener(this);
		oneLayout = (RelativeLayout) findViewById(R.id.oneLayout);
		twoLayout = (RelativeLayout) findViewById(R.id.twoLayout);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so coming back from checkout reloads from
		// the first page.
		pageNo = 1;
		loadCartProducts(pageNo);
	}

	/**
	 * Builds the API parameters for one page of 10 cart products; the response is handled by
	 * deleteCallback, not by this class.
	 */
	private void loadCartProducts(int mPage) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("d", "api");
		params.put("c", "order");
		params.put("m", "get_cart_products");
		params.put("authcode", authCode);
		params.put("page", String.valueOf(mPage));
		params.put("per_page", "10");
		RequestParams requestParams = new RequestParams(params);
		RequestManager.getInstance().execute(
				new RequestTask(deleteCallback, requestParams));
	}

	/**
	 * Created with this activity at construction time, so it is ready before onStart issues the
	 * first load.
	 */
	private ResponseListener<RequestParams> deleteCallback = new DeleteCallback(
			ShoppingCartActivity.this);

	public static CheckedTextView getAllDeleteSelected(
			ShoppingCartActivity activity) {
		return activity.allDeleteSelected;
	}

	public static CheckedTextView getAllSelected(ShoppingCartActivity activity) {
		return activity.allSelected;
	}

	public static RelativeLayout getOneLayout(ShoppingCartActivity activity) {
		return activity.oneLayout;
	}

	public static RelativeLayout getTwoLayout(ShoppingCartActivity activity) {
		return activity.twoLayout;
	}

	public static ToggleButton getDeleteToggle(ShoppingCartActivity activity) {
		return activity.deleteToggle;
	}

	/**
	 * Joins the cartProId of every checked product with commas, using j so a comma goes only
	 * before the second id onward: checked ids 5 and 9 give "5,9". With nothing checked the id
	 * string stays empty and is still sent.
	 */
	private void requestDeleteSelected() {
		String selectedId = "";
		int j = 0;
		for (int i = 0; i < brands.size(); i++) {
			for (int k = 0; k < brands.get(i).getLists().size(); k++) {
				if (adapter.getWrapper(i).getCheckedStates().get(k)) {
					selectedId = selectedId + ((j > 0) ? "," : "")
							+ brands.get(i).getLists().get(k).getCartProId();
					j++;
				}
			}
		}

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("d", "api");
		paramsMap.put("c", "order");
		paramsMap.put("m", "del_cart_product");
		paramsMap.put("authcode", authCode);
		paramsMap.put("cart_pro_id", selectedId);
		RequestParams params = new RequestParams(paramsMap);
		showProgressMessage("删除中...");
		RequestManager.getInstance().execute(
				new RequestTask(deleteSelectedCallback, params));
	}

	/**
	 * Receives the result of the delete request built above.
	 */
	private ResponseListener<RequestParams> deleteSelectedCallback = new DeleteSelectedCallback(
			ShoppingCartActivity.this);

	/**
	 * Lets outside classes, such as a dialog listener, trigger the private delete request.
	 */
	public static void deleteSelectedStatic(
			ShoppingCartActivity shoppingCartActivity) {
		shoppingCartActivity.requestDeleteSelected();
	}

	/**
	 * @Title: getCheckedBrands
	 * @Description: 获取选中项的集合
	 * @return List<Brand>
	 */
	public List<Brand> getCheckedBrands() {
		// Builds fresh Brand objects carrying only name, id and the checked products; the products
		// are added by reference, not copied. Brands with no checked items are left out, so
		// nothing checked yields an empty list.
		List<Brand> list = new ArrayList<Brand>();
		for (int i = 0; i < brands.size(); i++) {
			Brand b = new Brand();
			b.setBrandName(brands.get(i).getBrandName());
			b.setBrandId(brands.get(i).getBrandId());
			List<Product> itemList = new ArrayList<Product>();
			for (int j = 0; j < brands.get(i).getLists().size(); j++) {
				if (adapter.getWrapper(i).getCheckedStates().get(j)) {
					itemList.add(brands.get(i).getLists().get(j));
				}
			}
			b.setLists(itemList);
			if (itemList.size() > 0) {
				list.add(b);
			}
		}
		return list;
	}

	/**
	 * @Title: setAllChecked
	 * @Description: 设置全选
	 * @param c
	 */
	public void setAllChecked(boolean c) {
		// Keeps the price and edit footers' select-all boxes in the same state.
		allSelected.setChecked(c);
		allDeleteSelected.setChecked(c);
	}

    @Override
    public void onRefresh() {
	// Starts again from page 1 and turns off auto-load before the request goes out.
	pageNo = 1;
	 shoppingListView.setIsAutoLoadMore(false);
	loadCartProducts(pageNo);
    }

    @Override
    public void onLoadMore() {
	 // Requests the current pageNo again; no page step is taken here.
	 shoppingListView.setIsAutoLoadMore(false);
	loadCartProducts(pageNo);
    }
	/**
	 * @Title: updateTotalPrice
	 * @Description: 计算并显示选中商品的总价
	 */

	public void updateTotalPrice() {
		// Adds quantity × parsed current price for each checked product. For example, 2 × "19.90"
		// plus 1 × "5" gives 44.8 before PriceFormatter formats it. A price string that is not
		// numeric throws NumberFormatException.
		double totalPrice = 0;
		for (int i = 0; i < brands.size(); i++) {
			for (int j = 0; j < brands.get(i).getLists().size(); j++) {
				if (adapter.getWrapper(i).getCheckedStates().get(j)) {
					totalPrice += brands.get(i).getLists()
							.get(j).getProductNum()
							* Double.parseDouble(brands.get(i).getLists()
									.get(j).getCurrentPrice());
				}
			}
		}
		String priceString = PriceFormatter.format(String.valueOf(totalPrice));
		totalPriceView.setText(priceString);
	}

	// 移除需要删除的数据
	public void removeCheckedItems() {
		// Drops checked products together with their states. j-- re-reads the index that shifted
		// down after each removal: with [checked, unchecked], j goes 0, then -1, then 0, which
		// lands on the unchecked item. Once a brand has no products left, its brand state and the
		// brand are removed and i-- steps back, so the parallel lists stay aligned if they start
		// the same length.
		for (int i = 0; i < brands.size(); i++) {
			for (int j = 0; j < brands.get(i).getLists().size(); j++) {
				if (adapter.getWrapper(i).getCheckedStates().get(j)) {
					adapter.getWrapper(i).getCheckedStates().remove(j);
					if (adapter.getWrapper(i).getCheckedStates().size() <= 0) {
						adapter.getWrappers().remove(i);
					}
					brands.get(i).getLists().remove(j);
					j--;
				}
			}
			if (brands.get(i).getLists().size() == 0) {
				adapter.getBrandCheckedStates().remove(i);
				brands.remove(i);
				i--;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A checked toggle means edit mode, so the delete footer replaces the total footer.
		if (isChecked) {
			totalLayout.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.VISIBLE);
		} else {
			totalLayout.setVisibility(View.VISIBLE);
			deleteLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_back:
			onBackPressed();
			break;
		case R.id.ensure:// 确定
			// Logged in with items checked opens order confirmation with the checked brands under
			// "listShopping". Logged out opens login with the same extra and loginCode 5.
			// getCheckedBrands is built twice on the confirmation path.
			if (LoginChecker.isLoggedIn(ShoppingCartActivity.this)) {
				if (getCheckedBrands().size() <= 0) {
					showToast("亲您购物车没数据哦!!");
				} else {
					Intent it = new Intent(this, ConfirmOrderActivity.class);
					it.putExtra("listShopping",
							(Serializable) getCheckedBrands());
					startActivity(it);
				}

			} else {
				Intent it = new Intent(ShoppingCartActivity.this,
						LoginActivity.class);
				it.putExtra("listShopping", (Serializable) getCheckedBrands());
				it.putExtra("loginCode", 5);
				startActivity(it);
			}
			break;
		case R.id.ensure_tv:
			// Opens CheckUpStoreActivity when logged in; otherwise it hands off to
			// LoginChecker.startLogin with code 0.
			if (LoginChecker.isLoggedIn(ShoppingCartActivity.this)) {
				Intent tv = new Intent(this, CheckUpStoreActivity.class);
				startActivity(tv);
			} else {
				LoginChecker.startLogin(this, 0);
			}

			break;
		case R.id.allSelected:// 全选价格
		case R.id.allDeleteSelected:// 全选编辑
			// The new value is the inverse of allSelected, whichever box was tapped; if
			// allSelected was true, both boxes and every brand and item state become false. The
			// total and the list are then refreshed.
			boolean selected = !allSelected.isChecked();
			allDeleteSelected.setChecked(!allSelected.isChecked());
			allSelected.setChecked(selected);
			for (int i = 0; i < adapter.getBrandCheckedStates().size(); i++) {
				adapter.getBrandCheckedStates().set(i, selected);
				for (int j = 0; j < adapter.getWrapper(i).getCheckedStates().size(); j++) {
					adapter.getWrapper(i).getCheckedStates().set(j, selected);
				}
			}
			updateTotalPrice();
			adapter.notifyDataSetChanged();
			break;
		case R.id.enDeletesure:// 删除选中
			// The dialog cannot be dismissed by a back press or an outside touch; the actual
			// deletion is left to ConfirmDeleteListener.
			new DialogBuilder(ShoppingCartActivity.this).builder()
					.setMessage("是否确认删除选中商品").setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.setPositiveButton("确定", DialogBuilder.ButtonStyle.Blue,new ConfirmDeleteListener(ShoppingCartActivity.this)).show();
			break;
		default:
			break;
		}
	}


}
