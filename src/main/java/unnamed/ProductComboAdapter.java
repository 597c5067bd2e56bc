/*
 * Adapter for one brand's products in the shopping cart, drawing each product with a select icon,
 * cover image, name, price and quantity stepper. Its checked flags start all true and feed upward:
 * toggling a product updates the brand flag in BrandListAdapter at brandIndex, then the activity's
 * select-all state and total. Once the user is logged in, the minus and plus icons send an
 * edit-cart request with -1 or 1. Only on a successful reply is product_num changed here and in
 * the activity's brands list, after which the total is refreshed.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.ShoppingCartActivity;
import com.zenlevio.app.haima.bean.ProductBean;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class ProductComboAdapter extends BaseAdapter{
	private ShoppingCartActivity cartActivity;
	public List<ProductBean> products;
	/**
	 * Holds one flag per product, by position. BrandListAdapter overwrites these flags when the
	 * whole brand is toggled.
	 */
	private final List<Boolean> checkedStates = new ArrayList<>();
	private int allChecked = 0;
	private BrandListAdapter brandAdapter;
	/** The brand's place in the cart; ShoppingCartActivity moves it up when an earlier brand is deleted. */
	public int brandIndex;

	public List<Boolean> getCheckedStates() {
		return checkedStates;
	}

	public ProductComboAdapter(ShoppingCartActivity activity, List<ProductBean> products, BrandListAdapter brandAdapter, int brandIndex) {
		this.cartActivity = activity;
		this.products = products;
		this.brandIndex = brandIndex;
		this.brandAdapter = brandAdapter;
		// allChecked starts at 0, so this loop runs on every construction. It becomes 1 only when
		// the product list is not empty.
		if (allChecked == 0) {
			for (int i = 0; i < products.size(); i++) {
				getCheckedStates().add(true);
				if (i == products.size() - 1) {
					allChecked = 1;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return (products != null && products.size() > 0) ? products.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getProduct(position);
	}

	public ProductBean getProduct(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ComboHolder {
		View dividerView;
		ImageView selectIcon;
		NetworkImageView coverImage;
		TextView nameText;
		TextView priceText;
		ImageView minusIcon;
		TextView numText;
		ImageView plusIcon;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ComboHolder holder;
		if (convertView == null) {
			holder = new ComboHolder();
			convertView = LayoutInflater.from(cartActivity).inflate(R.layout.shopping_combo_item, null);
			holder.dividerView = convertView.findViewById(R.id.dividerTop);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectCombo);
			holder.coverImage = (NetworkImageView) convertView.findViewById(R.id.mealImg);
			holder.nameText = (TextView) convertView.findViewById(R.id.checkupDetailTv);
			holder.priceText = (TextView) convertView.findViewById(R.id.nowPriceTv);
			holder.minusIcon = (ImageView) convertView.findViewById(R.id.minusTv);
			holder.numText = (TextView) convertView.findViewById(R.id.numTv);
			holder.plusIcon = (ImageView) convertView.findViewById(R.id.plusTv);
			convertView.setTag(holder);
		} else {
			holder = (ComboHolder) convertView.getTag();
		}

		final ProductBean product = products.get(position);

		// Only the first row shows the top divider.
		if (position == 0) {
			holder.dividerView.setVisibility(View.VISIBLE);
		} else {
			holder.dividerView.setVisibility(View.GONE);
		}

		holder.selectIcon.setSelected(checkedStates.get(position));
		holder.selectIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击子的checkbox，遍历子的状态决定父的状态
				checkedStates.set(position, !checkedStates.get(position));

				// The brand is checked only when none of its products is unchecked. For example,
				// flags [true, false] leave the brand unchecked.
				if (checkedStates.contains(false)) {
					brandAdapter.getCheckedStates().set(brandIndex, false);
				}else {
					brandAdapter.getCheckedStates().set(brandIndex, true);
				}

				// 遍历全部父状态决定全选的状态
				if (brandAdapter.getCheckedStates().contains(false)) {
					cartActivity.setAllChecked(false);
				}else {
					cartActivity.setAllChecked(true);
				}

				cartActivity.updateTotalPrice();
				// Redrawing the brand adapter rebinds its rows, which reattaches this adapter and
				// so redraws the product icons too.
				brandAdapter.notifyDataSetChanged();
			}
		});

		String cover_pic = product.cover_pic;
		int cover_pic_width = product.cover_pic_width;
		int cover_pic_height = product.cover_pic_height;
		holder.coverImage.setDefaultImageResId(R.drawable.icon_default);
		holder.coverImage.setImageUrl(cover_pic,RequestManager.getInstance().getImageLoader());
		ViewSizer.setAspectSizeByScale(cartActivity, holder.coverImage, cover_pic_height, cover_pic_width, (float) 0.4);

		holder.nameText.setText(product.product_name);

		String price = CommonUtil.formatPriceWithSymbol(product.current_price);
		holder.priceText.setText(price);

		holder.numText.setText(String.valueOf(product.product_num));
		// The product is stored on the count view so the async callbacks can check that the row
		// still shows this product before writing to it, since a recycled row carries another
		// product.
		holder.numText.setTag(product);

		// The enabled state is reset first because the row may be recycled. At a count of 1, minus
		// is disabled and shown with the inactive drawable.
		holder.minusIcon.setEnabled(true);
		holder.minusIcon.setBackgroundResource(R.drawable.jian2);
		if (product.product_num == 1) {
			holder.minusIcon.setEnabled(false);
			holder.minusIcon.setBackgroundResource(R.drawable.jian1);
		}

		final ComboHolder holderRef = holder;
		holder.minusIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the user is not logged in, the login screen is started and no request is
				// sent.
				if (LoginChecker.isLoggedIn(cartActivity)) {
					ResponseCallback<ApiRequest2> callback = new ResponseCallback<ApiRequest2>() {
						@Override
						public boolean onResult(RequestState requestState, ApiRequest2 response) {
							if (RequestState.FINISH == requestState) {
								cartActivity.dismissLoading();
								ApiError error = response.error;
								if (error.isSuccess()) {
									// The count is taken from this product. For example, 3
									// becomes 2 and is written to both this list and the
									// activity's brands so the total uses it.
									product.product_num = product.product_num - 1;
									cartActivity.brands.get(brandIndex).productList.get(position).product_num = product.product_num;
									cartActivity.updateTotalPrice();
									// The views are updated only if the row still shows this
									// product. Otherwise the new count appears on the next bind.
									if (holderRef.numText.getTag() == product) {
										holderRef.numText.setText("" + product.product_num);
										if (holderRef.numText.getText().toString().equals("1")) {
											holderRef.minusIcon.setEnabled(false);
											holderRef.minusIcon.setBackgroundResource(R.drawable.jian1);
										}
									}
								}
							}
							return false;
						}
					};

					// No request is sent when the shown count is empty or "1", so this button
					// never takes the count below 1.
					if (!TextUtils.isEmpty(holderRef.numText.getText().toString())) {
						if (!"1".equals(holderRef.numText.getText().toString())) {
							cartActivity.showLoading("加载中...");
							// The request carries the stored auth code, the cart line id and a
							// change of -1. The loading indicator is dismissed in the callback
							// once the request finishes.
							RequestManager.getInstance().addToRequestQueue(new EditCartProductRequest(callback, SpCache.getString(cartActivity, "authcode", ""), product.cart_pro_id, "-1"));
						}
					}
				} else {
					LoginChecker.startLogin(cartActivity);
				}

			}
		});

		holder.plusIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginChecker.isLoggedIn(cartActivity)) {
					ResponseCallback<ApiRequest2> callback = new ResponseCallback<ApiRequest2>() {
						@Override
						public boolean onResult(RequestState requestState, ApiRequest2 response) {
							if (RequestState.FINISH == requestState) {
								cartActivity.dismissLoading();
								ApiError error = response.error;
								if (error.isSuccess()) {
									// Plus has no upper limit here. For example, a count of 1
									// becomes 2, and minus is re-enabled because the count is now
									// above 1.
									product.product_num = product.product_num + 1;
									if (holderRef.numText.getTag() == product) {
										holderRef.numText.setText("" + product.product_num);
										if (product.product_num > 1) {
											holderRef.minusIcon.setEnabled(true);
											holderRef.minusIcon.setBackgroundResource(R.drawable.jian2);
										}
									}
									// The new count is written to the activity's brands at the
									// same brand and position, so updateTotalPrice uses it.
									cartActivity.brands.get(brandIndex).productList.get(position).product_num = product.product_num;
									cartActivity.updateTotalPrice();
								}
							}
							return false;
						}
					};

					cartActivity.showLoading("加载中...");
					RequestManager.getInstance().addToRequestQueue(new EditCartProductRequest(callback, SpCache.getString(cartActivity, "authcode", ""), product.cart_pro_id, "1"));
				} else {
					LoginChecker.startLogin(cartActivity);
				}

			}
		});

		return convertView;
	}

}
