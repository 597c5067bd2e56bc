package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.appoint.AppointSelectActivity;
import com.zenlevio.app.haima.activity.gohealth.GoAppointActivity;
import com.zenlevio.app.haima.bean.AppointListBean;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.util.List;

/**
 * Lists purchased products with the number of appointments still available. listType chooses which
 * booking flow a tap opens.
 */
public class ProductListAdapter extends BaseAdapter {

    private Context context;
    private List<AppointListBean> products;
    private OrderEnums.OrderType listType;

    @Override
    public Object getItem(int position) {
        return getProductAt(position);
    }

    class ProductViewHolder {
        TextView remainNumText;
        TextView priceText;
        TextView checkupText;
        TextView appointText;
        NetworkImageView mealImage;

        private ProductViewHolder() {}
    }

    public ProductListAdapter(Context context, OrderEnums.OrderType listType) {
        this.context = context;
        this.listType = listType;
    }

    public void setProducts(List<AppointListBean> products) {
        this.products = products;
    }

    @Override
    public int getCount() {
        return products != null && products.size() > 0 ? products.size() : 0;
    }

    public AppointListBean getProductAt(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProductViewHolder holder = null;
        if (convertView == null) {
            holder = new ProductViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.appoint_list_item, null);

            holder.remainNumText = (TextView) convertView.findViewById(R.id.remainNunTv);
            holder.priceText = (TextView) convertView.findViewById(R.id.nowPriceTv);
            holder.checkupText = (TextView) convertView.findViewById(R.id.checkupDetailTv);
            holder.mealImage = (NetworkImageView) convertView.findViewById(R.id.mealImg);
            holder.appointText = (TextView) convertView.findViewById(R.id.appointTv);
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        AppointListBean product = products.get(position);

        String productId = product.product_id;
        String imageUrl = product.cover_pic;
        String productName = product.product_name;
        String price = product.product_price;
        String remainNum = product.no_appointed_num;

        // The placeholder is set before the URL so that a recycled view shows it while the new
        // image loads.
        holder.mealImage.setDefaultImageResId(R.drawable.icon_default);
        holder.mealImage.setImageUrl(imageUrl, HttpClient.getInstance().getImageLoader());
        holder.checkupText.setText(productName);
        
        holder.priceText.setText(CommonUtil.formatMoneyText(price));
        // no_appointed_num must parse as an int, or this throws. With zero remaining the arrow is
        // removed; otherwise the arrow is shown.
        if (Integer.parseInt(remainNum) == 0) {
            holder.appointText.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable dr = context.getResources().getDrawable(R.drawable.jiantou_r);
            // setCompoundDrawables draws using the drawable's existing bounds, so they must be set
            // first.
            dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
            holder.appointText.setCompoundDrawables(null, null, dr, null);
        }
        holder.remainNumText.setText(context.getString(R.string.remain_str, remainNum));
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openProduct(position);
            }
        });

        return convertView;
    }

    private void openProduct(int position) {
        // Only a positive remaining count opens booking. A listType other than the two handled
        // does nothing.
        if (listType == OrderEnums.OrderType.GO_HEALTH) {
            if (Integer.parseInt(products.get(position).no_appointed_num) > 0) {
                Intent intent = new Intent(context, GoAppointActivity.class);
                intent.putExtra("product_id", products.get(position).product_id);
                intent.putExtra("order_id", products.get(position).order_id);
                intent.putExtra("product_name", products.get(position).product_name);
                context.startActivity(intent);
            }
        } else if (listType == OrderEnums.OrderType.HAIMA) {
            if (Integer.parseInt(products.get(position).no_appointed_num) > 0) {

                Intent intent = new Intent(context, AppointSelectActivity.class);
                Bundle bundle = new Bundle();
                // The whole bean is passed as a Serializable alongside its product id.
                bundle.putSerializable("appointListBean", products.get(position));
                intent.putExtras(bundle);
                intent.putExtra("productid", products.get(position).product_id);
                // from_type is 1 when company_id is present and not "0", otherwise 2. For example,
                // "0" or null gives 2, and "15" gives 1.
                if (products.get(position).company_id != null
                        && !products.get(position).company_id.equals("0")) {
                    intent.putExtra("from_type", 1);
                } else {
                    intent.putExtra("from_type", 2);
                }
                intent.putExtra("appoint_type", 1);
                intent.putExtra("fromOrder", 1);

                context.startActivity(intent);
            }
        }
    }
}
