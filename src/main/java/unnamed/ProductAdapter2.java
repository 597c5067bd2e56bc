/*
 * Lists the products of one brand, each row showing the cover image, name, current price and
 * quantity, with a different background for products whose is_append is 1. BrandAdapter2 creates
 * one of these for each brand row and sets it on that row's nested list, and getView binds through
 * a ViewHolder stored as the row's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.ProductBean;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.util.List;

public class ProductAdapter2 extends BaseAdapter {
	private List<ProductBean> products;

	private Context context;

	public ProductAdapter2(Context context) {
		this.context = context;
	}

	public void setProducts(List<ProductBean> products) {
		this.products = products;
	}

	@Override
	public int getCount() {
		// A null or empty list gives no rows, so a brand without products shows an empty nested
		// list.
		if (products == null || products.size() <= 0) {
			return 0;
		}

		return products.size();
	}

	public ProductBean getProduct(int index) {
		return products.get(index);
	}

	@Override
	public Object getItem(int position) {
		return this.getProduct(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	class ViewHolder {
		NetworkImageView productImage;
		TextView detailTv;
		TextView buyNumTv;
		TextView priceTv;
		RelativeLayout bgLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.confirm_order_product, null);
			holder.productImage = (NetworkImageView) convertView
					.findViewById(R.id.mealImg);
			holder.detailTv = (TextView) convertView
					.findViewById(R.id.checkupDetailTv);
			holder.buyNumTv = (TextView) convertView
					.findViewById(R.id.buyNumTv);
			holder.priceTv = (TextView) convertView
					.findViewById(R.id.nowPriceTv);
			holder.bgLayout = (RelativeLayout) convertView
					.findViewById(R.id.bg_rl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ProductBean product = products.get(position);
		// Both branches set a background so a recycled row never keeps another product's
		// background.
		if (product.is_append == 1) {
			holder.bgLayout.setBackgroundResource(R.drawable.jiaxiang);
		} else {
			holder.bgLayout.setBackgroundResource(R.color.white);
		}
		holder.productImage.setDefaultImageResId(R.drawable.icon_default);
		holder.productImage.setImageUrl(product.cover_pic, RequestManager
				.getInstance().getImageLoader());
		// Sized from the cover's height and width with divisor 3.5, the same call OrderAdapter
		// makes.
		ViewSizer.setAspectSizeByDivisor(context, holder.productImage,
				product.cover_pic_height, product.cover_pic_width, 3.5f);
		holder.detailTv.setText(product.product_name);
		holder.priceTv.setText(CommonUtil.formatPriceWithSymbol(product.current_price));
		// For example, product_num 3 shows "X3"; OrderAdapter writes a lowercase "x" instead.
		holder.buyNumTv.setText("X" + String.valueOf(product.product_num));

		return convertView;
	}

}
