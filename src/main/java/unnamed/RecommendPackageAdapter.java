/*
 * Lists the extra packages attached to one product, each row showing the package name and its
 * price formatted by CommonUtil.formatPriceWithSymbol. ProductAdapter creates one on each bind and
 * fills it with the product's extraProductList.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.RecommendBrandBean;

import java.util.List;

public class RecommendPackageAdapter extends BaseAdapter {

    private List<RecommendBrandBean.Setmeal_package> items;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getPackage(position);
    }

    public RecommendPackageAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<RecommendBrandBean.Setmeal_package> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // Null items count as empty, so the adapter shows no rows until setItems is called.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    public RecommendBrandBean.Setmeal_package getPackage(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_confirm_order_extra_product,
                    null);
            holder.nameText = (TextView) convertView.findViewById(R.id.product_name_tv);
            holder.priceText = (TextView) convertView.findViewById(R.id.price_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RecommendBrandBean.Setmeal_package extraPackage = items.get(position);
        holder.nameText.setText(extraPackage.package_name);
        // package_price goes through String.valueOf before formatting, so the formatter receives
        // its text form.
        holder.priceText.setText(CommonUtil.formatPriceWithSymbol(String.valueOf(extraPackage.package_price)));

        return convertView;
    }

    class ViewHolder {
        TextView nameText;
        TextView priceText;
    }
}
