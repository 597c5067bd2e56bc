/*
 * Lists brands, each row showing the brand name above a nested ChilderListView of that brand's
 * products. getView binds the nested list by giving it a fresh ProductAdapter2 over
 * brand.productList on every call, so the two adapters share only the Context.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.widget.ChilderListView;

import java.util.List;

public class BrandAdapter2 extends BaseAdapter {
	private List<Brand> brands;

	private Context context;

	public BrandAdapter2(Context context) {
		this.context = context;
	}

	public void setBrands(List<Brand> brands) {
		this.brands = brands;
	}

	@Override
	public int getCount() {
		// A null or empty brand list yields no rows.
		if (brands == null || brands.size() <= 0) {
			return 0;
		}

		return brands.size();
	}

	public Brand getBrand(int index) {
		return brands.get(index);
	}

	@Override
	public Object getItem(int position) {
		return getBrand(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView brandNameTv;
		ChilderListView productListView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.confirm_order_brand, null);
			holder.brandNameTv = (TextView) convertView
					.findViewById(R.id.brandNameTv);
			holder.productListView = (ChilderListView) convertView
					.findViewById(R.id.listView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Brand brand = brands.get(position);
		// A new adapter on each bind replaces whatever adapter a recycled row's nested list held,
		// so it never shows another brand's products.
		ProductAdapter2 adapter = new ProductAdapter2(context);
		adapter.setProducts(brand.productList);
		holder.productListView.setAdapter(adapter);
		holder.brandNameTv.setText(brand.brand_name);

		return convertView;
	}

}
