/*
 * Shows recommended set-meal cards, each with a nested list of optional add-on packages, and keeps
 * the selection state in the RecommendBrandBean objects themselves. Clicks on a card's title
 * check, on its check-all row or on one of its packages go through updateCheckState or
 * setPackageChecked. These rewrite the ischeck, ischeckAll and isChilderCheck flags so that
 * selecting on one card clears the others, then call notifyDataSetChanged. The overridden
 * notifyDataSetChanged totals the prices of the checked card and reports them to an optional
 * PriceChangeListener before redrawing. Tapping the product area opens ProductDetailActivity for
 * that card's product_id.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.ProductDetailActivity;
import com.zenlevio.app.haima.bean.RecommendBrandBean;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;
import com.zenlevio.app.haima.widget.ChilderListView;

import java.util.List;

public class BrandRecommendAdapter extends BaseAdapter {

    private Context context;
    private PriceChangeListener priceChangeListener;
    /**
     * Public, and changed in place by the check handlers; this same list object is handed to the
     * price listener.
     */
    public List<RecommendBrandBean> brands;

    /**
     * These two constants tell updateCheckState whether the title check or the check-all row was
     * clicked.
     */
    private final int TITLE_CHECK_TYPE = 1;
    private final int ALL_CHECK_TYPE = 2;

    public BrandRecommendAdapter(Context context) {
        this.context = context;
    }

    public void setBrands(List<RecommendBrandBean> brands) {
        this.brands = brands;
    }

    @Override
    public int getCount() {
        return brands != null && brands.size() > 0 ? brands.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getBrand(position);
    }

    public RecommendBrandBean getBrand(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_brand_recommend, null);
            vh.brandName = (TextView) convertView.findViewById(R.id.brand_name);
            vh.title = (TextView) convertView.findViewById(R.id.title);
            vh.descTitle = (TextView) convertView.findViewById(R.id.desc_title);
            vh.checkAllLayout = (RelativeLayout) convertView.findViewById(R.id.check_all_rl);
            vh.nowPrice = (TextView) convertView.findViewById(R.id.nowPrice);
            vh.originalPrice = (TextView) convertView.findViewById(R.id.originalPrice);
            vh.titleCheck = (ImageView) convertView.findViewById(R.id.title_cb);
            vh.checkAllBox = (ImageView) convertView.findViewById(R.id.check_all_cb);
            vh.packageList = (ChilderListView) convertView.findViewById(R.id.mlistView);
            vh.image = (NetworkImageView) convertView.findViewById(R.id.image);
            vh.productLayout= (LinearLayout) convertView.findViewById(R.id.product_ll);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final RecommendBrandBean info = getBrand(position);

        vh.brandName.setText(info.brand_info.brand_name);
        // Prices are doubles, turned into strings and passed through CommonUtil.formatPrice for
        // display.
        vh.nowPrice.setText(CommonUtil.formatPrice(String.valueOf(info.setmeal_info.setmeal_price)));
        vh.originalPrice.setText(CommonUtil.formatPrice(String.valueOf(info.setmeal_info.setmeal_original_price)));
        // setFlags replaces every paint flag with strike-through alone, so setAntiAlias runs after
        // it to turn antialiasing back on.
        vh.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        vh.originalPrice.getPaint().setAntiAlias(true);
        vh.title.setText(info.setmeal_info.setmeal_name);

        vh.image.setDefaultImageResId(R.drawable.icon_default);
        vh.image.setImageUrl(info.setmeal_info.cover_pic, RequestManager.getInstance().getImageLoader());

        // Resizes the image view to the cover's height-to-width ratio, using the 0.33f scale
        // factor passed to ViewSizer.
        ViewSizer.setAspectSizeByScale(context, vh.image, info.setmeal_info.cover_pic_height,
                info.setmeal_info.cover_pic_width, 0.33f);

        // Both check images follow the bean flags through their selected state, so the redraw
        // after notifyDataSetChanged shows the new selection.
        vh.titleCheck.setSelected(info.ischeck);
        vh.checkAllBox.setSelected(info.ischeckAll);

        // With no packages, the check-all row and its heading are hidden, so check-all can be
        // clicked only on cards that have packages.
        if (info.setmeal_package == null || info.setmeal_package.size() < 1) {
            vh.checkAllLayout.setVisibility(View.GONE);
            vh.descTitle.setVisibility(View.GONE);
        } else {
            vh.checkAllLayout.setVisibility(View.VISIBLE);
            vh.descTitle.setVisibility(View.VISIBLE);
        }

        // A new child adapter is built on every bind over the card's own package list, so each
        // child row reads isChilderCheck straight from the shared beans.
        SetmealPackageAdapter setmealPackageAdapter = new SetmealPackageAdapter(context, info.setmeal_package);

        vh.packageList.setAdapter(setmealPackageAdapter);
        vh.packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position_, long id) {
                // position is the card and position_ the package within it; the new state is the
                // opposite of the package's current flag.
                setPackageChecked(position, position_, !getBrand(position).setmeal_package.get(position_).isChilderCheck);
            }
        });

        vh.titleCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles this card's title check; notifying then recomputes the prices and
                // redraws every card.
                updateCheckState(position, !(getBrand(position).ischeck), TITLE_CHECK_TYPE);
                notifyDataSetChanged();
            }
        });

        vh.checkAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCheckState(position, !(getBrand(position).ischeckAll), ALL_CHECK_TYPE);
                notifyDataSetChanged();
            }
        });

        vh.productLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProductDetail(position);
            }
        });

        return convertView;
    }

    private void openProductDetail(int position) {
        String product_id = brands.get(position).setmeal_info.product_id;

        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("product_id", product_id);
        context.startActivity(intent);
    }

    /**
     * With TITLE_CHECK_TYPE, every flag on every card is cleared first, and only this card's
     * ischeck is set when selecting, so unchecking the title also clears its packages and
     * check-all. With ALL_CHECK_TYPE, selecting clears everything, then checks every package of
     * this card and sets both card flags. Unchecking clears this card's packages and ischeckAll
     * but leaves its ischeck set.
     */
    private void updateCheckState(int position, boolean curIsSelect, int type) {
        if (type == TITLE_CHECK_TYPE) {
            clearAllChecks();
            if (curIsSelect) {
                brands.get(position).ischeck = true;
            }
        } else if (type == ALL_CHECK_TYPE) {
            if (curIsSelect) {
                clearAllChecks();
                for (int i = 0; i < brands.get(position).setmeal_package.size(); i++) {
                    brands.get(position).setmeal_package.get(i).isChilderCheck = true;
                }
                brands.get(position).ischeck = true;
                brands.get(position).ischeckAll = true;
            } else {
                for (int i = 0; i < brands.get(position).setmeal_package.size(); i++) {
                    brands.get(position).setmeal_package.get(i).isChilderCheck = false;
                }
                brands.get(position).ischeckAll = false;
            }
        }
    }

    /**
     * Resets all three kinds of flag on every card; each card must have a non-null setmeal_package
     * list for the inner loop.
     */
    private void clearAllChecks() {
        for (int i = 0; i < brands.size(); i++) {
            brands.get(i).ischeck = false;
            brands.get(i).ischeckAll = false;
            for (int j = 0; j < brands.get(i).setmeal_package.size(); j++) {
                brands.get(i).setmeal_package.get(j).isChilderCheck = false;
            }
        }
    }


    /**
     * 点击checkbox 选中
     */
    private void setPackageChecked(int position, int childerPostion, boolean curIsSelect) {
        // Checking a package clears the card flags on every card, and the package flags on every
        // other card, but keeps the packages already checked on this card. It then checks this
        // card and the clicked package.
        if (curIsSelect) {
            for (int i = 0; i < brands.size(); i++) {
                brands.get(i).ischeck = false;
                brands.get(i).ischeckAll = false;

                if (i != position) {    //该组合不变
                    for (int j = 0; j < brands.get(i).setmeal_package.size(); j++) {
                        brands.get(i).setmeal_package.get(j).isChilderCheck = false;
                    }
                }
            }
            brands.get(position).ischeck = true;

            brands.get(position).setmeal_package.get(childerPostion).isChilderCheck = true;

            // ischeckAll is recomputed. Example: with packages A, B and C where A and B are
            // already checked, checking C makes all three true and sets ischeckAll; checking only
            // B of the three leaves it false.
            boolean isAllSelected = true;

            for (int i = 0; i < brands.get(position).setmeal_package.size(); i++) {
                if (!brands.get(position).setmeal_package.get(i).isChilderCheck) {
                    isAllSelected = false;
                    break;
                }
            }

            brands.get(position).ischeckAll = isAllSelected;
        } else {
            brands.get(position).ischeckAll = false;
            brands.get(position).setmeal_package.get(childerPostion).isChilderCheck = false;
        }
        // Notifying here recomputes the prices and redraws the outer list, which also rebuilds the
        // nested package adapters.
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView brandName, title, descTitle, nowPrice, originalPrice;
        ImageView titleCheck,checkAllBox;
        NetworkImageView image;
        LinearLayout productLayout;
        RelativeLayout checkAllLayout;
        ChilderListView packageList;

        private ViewHolder() {}
    }


    /**
     * Runs the price calculation before the normal redraw, but only when a listener has been set.
     */
    @Override
    public void notifyDataSetChanged() {

        if (priceChangeListener != null) {

            double nowPrice = 0, total_original_price = 0, privilegePrice = 0;
            for (int i = 0; i < brands.size(); i++) {
                // Each checked card overwrites the three totals rather than adding to them, so the
                // figures come from the last checked card in list order. With no card checked, all
                // three stay 0.
                if (brands.get(i).ischeck) {

                    double childerPrice = 0;
                    for (int j = 0; j < brands.get(i).setmeal_package.size(); j++) {
                        if (brands.get(i).setmeal_package.get(j).isChilderCheck) {
                            childerPrice += brands.get(i).setmeal_package.get(j).package_price;
                        }
                    }
                    // Example: setmeal_price 100, original price 150 and checked packages of 20
                    // and 30 give nowPrice 150, a total original price of 200 and a privilege of
                    // 50. The package prices add to both totals but not to the privilege figure.
                    nowPrice = childerPrice + brands.get(i).setmeal_info.setmeal_price;
                    total_original_price = childerPrice + brands.get(i).setmeal_info.setmeal_original_price;
                    privilegePrice = brands.get(i).setmeal_info.setmeal_original_price -
                            brands.get(i).setmeal_info.setmeal_price;

                }
            }
            String nowPrice_STR = CommonUtil.formatPrice(String.valueOf(nowPrice));
            // The total original price and the privilege are formatted into their string
            // resources, then handed to the listener with the live brands list.
            String total_original_STR = context.getString(R.string.totalOriginalPrice,
                    CommonUtil.formatPrice(String.valueOf(total_original_price)));
            String privilegeStr
                    = context.getString(R.string.privilegePrice, CommonUtil.formatPrice(String.valueOf(privilegePrice)));

            priceChangeListener.onPriceChanged(nowPrice_STR, total_original_STR, privilegeStr, brands);
        }

        // The standard redraw runs whether or not a listener is set.
        super.notifyDataSetChanged();
    }


    public void setPriceChangeListener(PriceChangeListener priceChangeListener) {
        this.priceChangeListener = priceChangeListener;
    }

    /**
     * After each notification, receives the formatted current price, the original-total and
     * privilege strings, and the brands list.
     */
    public interface PriceChangeListener {
        void onPriceChanged(String nowPrice, String total_original_price, String privilegePrice,
                            List<RecommendBrandBean> brands);
    }
}
