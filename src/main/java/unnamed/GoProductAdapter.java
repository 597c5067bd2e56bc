/*
 * Shows products one cell per entry with name, discounted price and the first picture loaded by
 * URL, reading each entry from the list given to setProducts through getProduct.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.GoProductBean;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.util.List;

public class GoProductAdapter extends BaseAdapter {

    private Context context;
    private List<GoProductBean> products;

    public GoProductAdapter(Context context) {
        this.context = context;
    }

    public void setProducts(List<GoProductBean> products) {
        this.products = products;
    }

    @Override
    public int getCount() {
        // Zero cells until a non-empty list is set.
        return products != null && products.size() > 0 ? products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    public GoProductBean getProduct(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_go_product_list, null);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.product_name_tv);
            holder.priceText = (TextView) convertView
                    .findViewById(R.id.product_price_tv);
            holder.image = (NetworkImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GoProductBean bean = getProduct(position);
        holder.nameText.setText(bean.name);
        // The price shown is discountPrice, formatted with a currency symbol by CommonUtil.
        holder.priceText.setText(CommonUtil.formatMoneyWithSymbol(bean.discountPrice));

        // The default image is set before the URL on every bind, new or recycled cell alike.
        holder.image.setDefaultImageResId(R.drawable.icon_default_16_10);
        // Only the first picture is used, so each product needs a non-empty pictures list; get(0)
        // throws on an empty one.
        holder.image.setImageUrl(bean.pictures.get(0).url, RequestManager.getInstance().getImageLoader());
        // Sizing runs after the URL is set and is repeated on every bind, so a recycled cell is
        // resized the same way as a new one.
        ViewSizer.setAspectSizeByDivisor(context, holder.image, 100, 160, 1.0f);

        return convertView;
    }

    class ViewHolder {
        TextView nameText, priceText;
        NetworkImageView image;

        private ViewHolder() {}
    }

}
