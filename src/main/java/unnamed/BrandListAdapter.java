/*
 * Shopping cart list adapter that shows one row per brand, each row holding a nested list of that
 * brand's products driven by a ProductComboAdapter. It keeps one checked flag per brand, at the
 * same index as that brand's combo adapter. setBrands must run before the list is drawn, because
 * it builds both lists by brand index. Tapping a brand's select icon copies the brand's new state
 * to all of its product flags, then recomputes the activity's select-all state and total, then
 * redraws. Tapping a product opens its detail screen.
 */
package unnamed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.ProductDetailActivity;
import com.zenlevio.app.haima.activity.ShoppingCartActivity;
import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.widget.ChilderListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BrandListAdapter extends BaseAdapter {
    private ShoppingCartActivity cartActivity;
    private List<Brand> brands;
    /**
     * Indexed by brand position, with one flag per brand after setBrands. ProductComboAdapter also
     * writes into this list, at its brandIndex.
     */
    private final LinkedList<Boolean> checkedStates = new LinkedList<>();
	/**
	 * Holds one adapter per brand, at the same index as that brand.
	 */
	public List<ProductComboAdapter> comboAdapters = new ArrayList<>();

    public BrandListAdapter(ShoppingCartActivity activity) {
        this.cartActivity = activity;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect what getView draws.
     */
    public List<Boolean> getCheckedStates() {
        return checkedStates;
    }

	public ProductComboAdapter getComboAdapter(int position) {
		return comboAdapters.get(position);
	}

	public List<ProductComboAdapter> getComboAdapters() {
		return comboAdapters;
	}

	/**
	 * Sets one checked flag per brand and builds a fresh combo adapter for each brand.
	 */
	public void setBrands(List<Brand> brands) {
        this.brands = brands;
		// Both lists are cleared first so they match the new brands in length. Every brand starts
		// checked, and each new combo adapter starts its products checked as well.
		checkedStates.clear();
		comboAdapters.clear();
        for (int i = 0; i < brands.size(); i++) {
            getCheckedStates().add(true);
			ProductComboAdapter comboAdapter = new ProductComboAdapter(cartActivity,brands.get(i).productList,this,i);
			comboAdapters.add(comboAdapter);
        }
    }

    @Override
    public int getCount() {
        // A null brands list counts as empty, so the list can be attached before any data arrives.
        return (brands != null && brands.size() > 0) ? brands.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getBrand(position);
    }

    public Brand getBrand(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class BrandHolder {
        public TextView brandNameText;
		public ChilderListView listView;
		public ImageView selectIcon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BrandHolder holder;
        // Each row is inflated once and then reused through the holder stored as its tag.
        if (convertView == null) {
            holder = new BrandHolder();
            // 加载子布局，注意加R
            convertView = LayoutInflater.from(cartActivity).inflate(R.layout.shopping_brand_item, null);
			holder.brandNameText = (TextView) convertView.findViewById(R.id.brandNameTv);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectProduct);
			holder.listView = (ChilderListView)convertView.findViewById(R.id.listView);
            convertView.setTag(holder);
        } else {
            holder = (BrandHolder) convertView.getTag();
        }
		if(getCount()>0) {
			// The nested list is rebound on every call, so a recycled row shows this position's
			// products and not those of the row it last held.
			holder.listView.setAdapter(comboAdapters.get(position));
			comboAdapters.get(position).products = brands.get(position).productList;
		}

		holder.selectIcon.setSelected(checkedStates.get(position));
		holder.selectIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击父的checkbox，设置全部子的状态
				checkedStates.set(position,!checkedStates.get(position));
				// The brand's new flag is copied to every product flag. For example, unchecking
				// brand 2 sets all of brand 2's product flags to false.
				for (int i = 0; i < comboAdapters.get(position).getCheckedStates().size(); i++) {
					comboAdapters.get(position).getCheckedStates().set(i, checkedStates.get(position));
				}

				// 遍历父的状态决定全选的状态
				if (checkedStates.contains(false)) {
					cartActivity.setAllChecked(false);
				}else {
					cartActivity.setAllChecked(true);
				}

				// The total is updated first. notifyDataSetChanged then rebinds every row, and
				// with it each nested list and its product icons.
				cartActivity.updateTotalPrice();
				notifyDataSetChanged();
			}
		});

		Brand brand = brands.get(position);
        holder.brandNameText.setText(brand.brand_name);

		holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
				// position is the brand row and position1 is the product within it. The product id
				// is read from brands at click time.
				String product_id = brands.get(position).productList.get(position1).product_id;
				Intent intent = new Intent(cartActivity,ProductDetailActivity.class);
				intent.putExtra("product_id",product_id);
				cartActivity.startActivity(intent);
			}
		});
        return convertView;
    }

}
