/*
 * Renders one list that mixes brand headers and package cards from a single untyped item list.
 * Every row inflates the same layout, which holds both a brand section and a package section.
 * getView shows one section and hides the other, depending on whether the item is a Brand or a
 * JSONObject, so a single view type is enough for recycling. setItems only swaps the list, so the
 * caller has to call notifyDataSetChanged for the list to redraw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckupBrandAdapter extends BaseAdapter {

    private Context context;

    /**
     * Holds Brand and JSONObject entries. A recycled row given any other type keeps its previous
     * content. A null or empty list gives a count of 0.
     */
    private List<Object> items;


    public CheckupBrandAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    /**
     * Returns null for every position, so callers cannot fetch an entry through the adapter.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CheckupBrandViewHolder holder;

        if (convertView == null) {
            holder = new CheckupBrandViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.checkup_brand, null);
            holder.imageView = (NetworkImageView) convertView.findViewById(
                    R.id.img);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.originalPriceView = (TextView) convertView.findViewById(
                    R.id.originalPrice);
            holder.nowPriceView = (TextView) convertView.findViewById(
                    R.id.nowPrice);
            holder.brandLayout = (LinearLayout) convertView.findViewById(
                    R.id.brandLayout);
            holder.comboLayout = (LinearLayout) convertView.findViewById(
                    R.id.comboLayout);
            holder.brandView = (TextView) convertView.findViewById(R.id.brandTv);
            holder.logoImageView = (NetworkImageView) convertView.findViewById(
                    R.id.logoImg);
            holder.noDataView = (TextView) convertView.findViewById(
                    R.id.noDataTv);

            convertView.setTag(holder);
        } else {
            holder = (CheckupBrandViewHolder) convertView.getTag();
        }
        try {

            if (items.get(position) instanceof Brand) {


                Brand info = (Brand) items.get(position);
                // A dataNum of 0 shows the no-more-packages notice under the brand. Otherwise the
                // notice is cleared and hidden, so a recycled row does not keep it.
                if (info.dataNum == 0) {

                    holder.noDataView.setText("(暂无更多套餐)");
                    holder.noDataView.setVisibility(View.VISIBLE);
                } else {
                    holder.noDataView.setText("");
                    holder.noDataView.setVisibility(View.GONE);
                }


                // Both sections have their visibility set on every bind, because a recycled row
                // may last have shown the other section.
                holder.brandLayout.setVisibility(View.VISIBLE);
                holder.comboLayout.setVisibility(View.GONE);

                String name = info.brand_name;
                String logo = info.brand_logo;

                holder.brandView.setText(name);

                holder.logoImageView.setDefaultImageResId(R.drawable.icon_default);
                holder.logoImageView.setImageUrl(logo, RequestManager.getInstance().getImageLoader());

            } else if (items.get(position) instanceof JSONObject) {
                holder.brandLayout.setVisibility(View.GONE);
                holder.comboLayout.setVisibility(View.VISIBLE);
                JSONObject json = (JSONObject) items.get(position);
                // Each JsonUtil lookup may throw JSONException. The catch below only logs it and
                // returns the row bound up to that point.
                String imgUrl = JsonUtil.getString(json, "cover_pic");
                String brand_name = JsonUtil.getString(json, "brand_name");
                String setmeal_name = JsonUtil.getString(json, "setmeal_name");
                String setmeal_original_price = JsonUtil.getString(json, "setmeal_original_price");
                String setmeal_price = JsonUtil.getString(json, "setmeal_price");
                int cover_pic_width = JsonUtil.getInt(json, "cover_pic_width");
                int cover_pic_height = JsonUtil.getInt(json, "cover_pic_height");


                holder.imageView.setDefaultImageResId(R.drawable.icon_default);
                holder.imageView.setImageUrl(imgUrl, RequestManager.getInstance().getImageLoader());
                // Passes the cover's height, then its width, and a 0.35 factor to ViewSizer to
                // size the image view.
                ViewSizer.setAspectSizeByScale(context, holder.imageView,
                        cover_pic_height, cover_pic_width, 0.35f);

                holder.titleView.setText(brand_name + setmeal_name);

                holder.originalPriceView.setText("￥"+setmeal_original_price);
                // setFlags replaces all paint flags with strike-through, which drops
                // anti-aliasing, so anti-aliasing is turned back on right after.
                holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.originalPriceView.getPaint().setAntiAlias(true);

                holder.nowPriceView.setText("￥"+setmeal_price);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }


    class CheckupBrandViewHolder {
        NetworkImageView imageView;
        TextView titleView;
        TextView originalPriceView;
        TextView nowPriceView;

        LinearLayout brandLayout;
        TextView brandView;
        NetworkImageView logoImageView;
        LinearLayout comboLayout;
        TextView noDataView;
    }
}
