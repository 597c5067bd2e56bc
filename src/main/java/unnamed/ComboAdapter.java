/*
 * Shows a list of package cards, one per ProductBean. Each card has a cover picture, a title made
 * of the brand and package names, a struck-through original price and the current price. The
 * binding matches the package section of CheckupBrandAdapter but reads typed bean fields instead
 * of JSON lookups. setProducts only replaces the list, so the caller must call
 * notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.ProductBean;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.util.List;

public class ComboAdapter extends BaseAdapter {

    private Context context;

    /**
     * A null or empty list gives a count of 0. getProductAt and getView assume a non-null list and
     * a valid position.
     */
    private List<ProductBean> products;


    public ComboAdapter(Context context) {
        this.context = context;
    }

    public void setProducts(List<ProductBean> products) {
        this.products = products;
    }

    @Override
    public int getCount() {
        return products != null && products.size() > 0 ? products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getProductAt(position);
    }

    public ProductBean getProductAt(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ComboViewHolder holder;

        if (convertView == null) {
            holder = new ComboViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.checkup_combo, null);
            holder.imageView = (NetworkImageView) convertView.findViewById(
                    R.id.img);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.originalPriceView = (TextView) convertView.findViewById(
                    R.id.originalPrice);
            holder.nowPriceView = (TextView) convertView.findViewById(
                    R.id.nowPrice);

            convertView.setTag(holder);
        } else {
            holder = (ComboViewHolder) convertView.getTag();
        }
        // Every field is set again on each bind, so recycled rows do not keep an earlier product's
        // values.
        ProductBean bean = products.get(position);
        String imgUrl = bean.cover_pic;
        String brand_name = bean.brand_name;
        String setmeal_name = bean.setmeal_name;
        String setmeal_original_price = bean.setmeal_original_price;
        String setmeal_price = bean.setmeal_price;
        int cover_pic_width = bean.cover_pic_width;
        int cover_pic_height = bean.cover_pic_height;

        holder.imageView.setDefaultImageResId(R.drawable.icon_default);
        holder.imageView.setImageUrl(imgUrl, RequestManager.getInstance().getImageLoader());
        // The cover's height is passed before its width, with the same 0.35 factor used for
        // package cards in CheckupBrandAdapter.
        ViewSizer.setAspectSizeByScale(context, holder.imageView,
                cover_pic_height, cover_pic_width, 0.35f);

        // The brand and package names are joined with no separator.
        holder.titleView.setText(brand_name + setmeal_name);

        holder.originalPriceView.setText("￥"+setmeal_original_price);
        // setFlags overwrites the anti-alias flag, so the next line restores it.
        holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.originalPriceView.getPaint().setAntiAlias(true);
        holder.nowPriceView.setText("￥"+setmeal_price);


        return convertView;
    }


    class ComboViewHolder {
        NetworkImageView imageView;
        TextView titleView;
        TextView originalPriceView;
        TextView nowPriceView;
    }
}
