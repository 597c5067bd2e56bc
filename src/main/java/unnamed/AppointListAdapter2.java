/*
 * Merges two lists of appointment entries, vouchers and products, into one ListView sequence with
 * heading rows, and sends taps on the rows to other screens. getCount, getItemViewType and
 * getBeanAt each repeat the same position arithmetic for three cases: both lists non-empty, only
 * products, or only vouchers. onProductClick, startQuestion and startSuitProduct index the lists
 * directly with that same arithmetic, so any change to the row layout must be made in all of them.
 * getView picks one of three row layouts by view type, keeps a holder in the view tag for reuse,
 * and then binds the entry's fields and click handlers. Both lists must be non-null, because every
 * method calls size() on them.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.QuestionActivity;
import com.zenlevio.app.haima.activity.SuitProductActivity;
import com.zenlevio.app.haima.activity.appoint.AppointSelectActivity;
import com.zenlevio.app.haima.activity.gohealth.GoAppointActivity;
import com.zenlevio.app.haima.bean.AppointListBean;
import com.zenlevio.app.haima.bean.FamilyInfoBean;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.util.List;

public class AppointListAdapter2 extends BaseAdapter {

    /**
     * Voucher entries, shown right after the first heading. The reference is stored as given. The
     * first entry's company_info supplies the heading text whenever this list has entries.
     */
    private List<AppointListBean> vouchers;

    /**
     * Product entries, shown last. When vouchers also exist, they follow a second heading of their
     * own. The list must be non-null, like vouchers.
     */
    private List<AppointListBean> products;

    /**
     * Used to inflate every row and to start every activity this adapter opens.
     */
    private Context context;

    /**
     * View type codes returned by getItemViewType. ListView requires them to stay within 0 to
     * getViewTypeCount() - 1.
     */
    public final int typeTitle = 0;
    public final int typeVoucher = 1;
    public final int typeProduct = 2;
    /**
     * These are the number of heading rows before an index: one when only one list has entries,
     * two when both do. The same values are also reused as the entry type 1 that is drawn as a
     * product, the c_type 2 that opens GoAppointActivity, the from_type values and the fixed
     * appoint_type.
     */
    private final int spareTypeOne = 1;
    private final int spareTypeTwo = 2;

    /** 是否显示查看更多入口 */
    private boolean showMoreEntry = false;


    /**
     * This constructor leaves showMoreEntry false, so the product heading never shows its arrow.
     */
    public AppointListAdapter2(Context context, List<AppointListBean> vouchers, List<AppointListBean> products) {
        this.context = context;
        this.vouchers = vouchers;
        this.products = products;
    }

    public AppointListAdapter2(Context context, List<AppointListBean> vouchers
            , List<AppointListBean> products, boolean showMoreEntry) {
        this.context = context;
        this.vouchers = vouchers;
        this.products = products;
        this.showMoreEntry = showMoreEntry;
    }

    /** 设置数据 */
    public void setData(List<AppointListBean> vouchers, List<AppointListBean> products) {
        this.vouchers = vouchers;
        this.products = products;
        // Makes the ListView ask again for getCount, view types and rows, based on the new lists.
        notifyDataSetChanged();
    }

    /**
     * Builds or reuses the row for a position. On a fresh row, the view type decides which layout
     * to inflate. On a recycled row, it decides which holder class to read back from the tag.
     * ListView only hands back a convertView created for the same view type, which is why the tag
     * cast matches. Exactly one of the three holders is non-null after the two switches.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);
        TitleViewHolder titleHolder = null;
        AppointListAdapter2.VoucherViewHolder voucherHolder = null;
        AppointListAdapter2.ProductViewHolder productHolder = null;

        if (convertView == null) {
            switch (viewType) {
                case typeTitle:
                    titleHolder = new TitleViewHolder();
                    // With a null parent, the XML root's layout params are not applied.
                    convertView = View.inflate(context, R.layout.item_appoint_title, null);
                    titleHolder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
                    titleHolder.arrowView = (ImageView) convertView.findViewById(R.id.title_jiantou);
                    titleHolder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.title_rl);
                    convertView.setTag(titleHolder);
                    break;
                case typeVoucher:
                    voucherHolder = new VoucherViewHolder();
                    convertView = View.inflate(context, R.layout.item_appoint_company, null);
                    voucherHolder.priceText = (TextView) convertView.findViewById(R.id.vouchers_price_tv);
                    voucherHolder.brandText = (TextView) convertView.findViewById(R.id.brand_name);
                    voucherHolder.dateText = (TextView) convertView.findViewById(R.id.use_date_tv);
                    voucherHolder.buyButton = (Button) convertView.findViewById(R.id.buy_bt);
                    voucherHolder.customButton = (Button) convertView.findViewById(R.id.custom_bt);
                    convertView.setTag(voucherHolder);
                    break;
                case typeProduct:
                    productHolder = new ProductViewHolder();
                    convertView = View.inflate(context, R.layout.item_appoint_personal, null);
                    productHolder.descText = (TextView) convertView.findViewById(R.id.desc_tv);
                    productHolder.priceText = (TextView) convertView.findViewById(R.id.product_price_tv);
                    productHolder.numText = (TextView) convertView.findViewById(R.id.product_num_tv);
                    productHolder.imageView = (NetworkImageView) convertView.findViewById(R.id.niv);
                    convertView.setTag(productHolder);
                    break;
            }
        } else {
            switch (viewType) {
                case typeTitle:
                    titleHolder = (TitleViewHolder) convertView.getTag();
                    break;
                case typeVoucher:
                    voucherHolder = (VoucherViewHolder) convertView.getTag();
                    break;
                case typeProduct:
                    productHolder = (ProductViewHolder) convertView.getTag();
                    break;
            }
        }
        // Null for heading rows. Only the voucher and product branches below read it.
        AppointListBean bean = getBeanAt(position);
        switch (viewType) {
            case typeTitle:

                // When both lists have entries, the only headings are at position 0 and at
                // vouchers.size() + 1. Position 0 is the company heading, so the else branch is
                // always the product heading.
                if (vouchers.size() > 0 && products.size() > 0) { // 有代金券也有套餐
                    if (position == 0) {
                        // The heading text comes from the first voucher's company, so company_info
                        // must be set on that entry.
                        String company_name = vouchers.get(0).company_info.company_name;
                        titleHolder.titleText.setText(company_name);
                        titleHolder.arrowView.setVisibility(View.GONE);
                    } else {
                        titleHolder.titleText.setText("个人购买套餐");

                        // The arrow shows only when the caller enabled it and there are more than
                        // two products. For example, 3 products with showMoreEntry true show the
                        // arrow, while 2 products do not.
                        if (showMoreEntry && products.size() > spareTypeTwo) {
                            titleHolder.arrowView.setVisibility(View.VISIBLE);
                            // A tap on the heading calls logJump with the product type, which only
                            // prints a message.
                            titleHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    logJump(typeProduct);
                                }
                            });
                        } else {
                            titleHolder.arrowView.setVisibility(View.GONE);
                        }
                    }
                } else if (vouchers.size() == 0 && products.size() > 0) { // 只有套餐
                    // With only products, position 0 is the one heading.
                    titleHolder.titleText.setText("个人购买套餐");
                    if (showMoreEntry && products.size() > spareTypeTwo) {
                        titleHolder.arrowView.setVisibility(View.VISIBLE);
                        titleHolder.titleLayout.setTag(typeProduct);
                        titleHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                logJump(typeProduct);
                            }
                        });
                    } else {
                        titleHolder.arrowView.setVisibility(View.GONE);
                    }
                } else if (vouchers.size() > 0 && products.size() == 0) { // 只有代金券
                    // With only vouchers, position 0 is the one heading and never gets an arrow.
                    String company_name = vouchers.get(0).company_info.company_name;
                    titleHolder.titleText.setText(company_name);
                    titleHolder.arrowView.setVisibility(View.GONE);
                }
                break;
            case typeVoucher:

                String add_time = bean.add_time;
                String deadline = bean.deadline;
                String vouchers_price = bean.vouchers_price;
                // A brand_id of "0" replaces the brand name with a fixed label. Calling equals on
                // the literal sends a null brand_id to the else branch instead of throwing.
                if ("0".equals(bean.brand_id)) {
                    voucherHolder.brandText.setText("体验金");
                } else {
                    String brand_name = bean.brand_name;
                    voucherHolder.brandText.setText(brand_name);
                }
                voucherHolder.priceText.setText("￥" + vouchers_price);
                // The validity period is shown as add_time-deadline, with both strings as
                // received.
                voucherHolder.dateText.setText(add_time + "-" + deadline);
                // Both button handlers capture this row's position. When tapped, they recompute
                // the view type and index vouchers with it.
                voucherHolder.customButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startQuestion(position);
                    }
                });
                voucherHolder.buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSuitProduct(position);
                    }
                });
                break;
            case typeProduct:

                // This branch also serves voucher entries whose type is 1, so bean may come from
                // either list.
                String product_name = bean.product_name;
                String no_appointed_num = bean.no_appointed_num;
                String product_price = bean.product_price;
                String cover_pic = bean.cover_pic;
                productHolder.numText.setText("共" + no_appointed_num + "份");
                productHolder.priceText.setText("￥" + product_price);
                // The image loader from RequestManager fetches cover_pic into the
                // NetworkImageView.
                productHolder.imageView.setImageUrl(cover_pic, RequestManager.getInstance().getImageLoader());
                productHolder.descText.setText(product_name);

                break;
        }

        // Every row gets this listener, headings included. onProductClick ignores any position
        // whose view type is not product.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProductClick(position);
            }
        });

        return convertView;
    }

    /**
     * The total is all entries plus one heading per non-empty list. For example, 3 vouchers and 2
     * products give 3 + 2 + 2 = 7 rows, and 0 vouchers with 4 products give 0 + 4 + 1 = 5. When
     * both lists are empty the count is 0, so no heading is shown.
     */
    @Override
    public int getCount() {
        if (vouchers.size() > 0 && products.size() > 0) {
            return vouchers.size() + products.size() + spareTypeTwo;
        } else if (vouchers.size() == 0 && products.size() > 0) {
            return vouchers.size() + products.size() + spareTypeOne;
        } else if (vouchers.size() > 0 && products.size() == 0) {
            return vouchers.size() + products.size() + spareTypeOne;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        AppointListBean bean = getBeanAt(position);
        return bean;
    }

    /**
     * Maps a list position back to its entry, or returns null for a heading. With 3 vouchers and 2
     * products, positions 1 to 3 give vouchers 0 to 2, and position 4 is the second heading.
     * Positions 5 and 6 give products 5 - 3 - 2 = 0 and 1. The position must be below getCount, or
     * List.get throws.
     */
    public AppointListBean getBeanAt(int position) {
        AppointListBean bean = null;
        if (vouchers.size() > 0 && products.size() > 0) {
            if (position > vouchers.size() + spareTypeOne) {
                bean = products.get(position - vouchers.size() - spareTypeTwo);
            } else if (position == 0
                    || position == vouchers.size() + spareTypeOne) {
                // 标题
            } else { // 普通商品视图
                bean = vouchers.get(position - spareTypeOne);
            }
        } else if (vouchers.size() == 0 && products.size() > 0) {
            if (position == 0) {
                // 标题
            } else {
                bean = products.get(position - spareTypeOne);
            }
        } else if (vouchers.size() > 0 && products.size() == 0) {
            if (position == 0) {
                // 标题
            } else {
                bean = vouchers.get(position - spareTypeOne);
            }
        }
        return bean;
    }

    /**
     * The position doubles as the id, so the same entry gets a new id when the lists change.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Three layouts, heading, voucher and product, matching the three type constants.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Headings and rows in the product range are decided by position alone. A row in the voucher
     * range is drawn as a product when its entry's type is 1, and as a voucher otherwise. The
     * final return position is reached only when both lists are empty, in which case getCount is
     * 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (vouchers.size() > 0 && products.size() > 0) {
            if (position == 0 || position == vouchers.size() + spareTypeOne) {
                return typeTitle;
            } else if (position > vouchers.size() + spareTypeOne) {
                return typeProduct;
            } else { // 普通商品视图
                int type = vouchers.get(position - spareTypeOne).type;
                if (type == spareTypeOne) {
                    return typeProduct;
                } else {
                    return typeVoucher;
                }
            }
        } else if (vouchers.size() == 0 && products.size() > 0) {
            if (position == 0) {
                return typeTitle;
            } else {
                return typeProduct;
            }
        } else if (vouchers.size() > 0 && products.size() == 0) {
                if (position == 0) {
                    return typeTitle;
                } else {
                    int type = vouchers.get(position - spareTypeOne).type;
                if (type == spareTypeOne) {
                    return typeProduct;
                } else {
                    return typeVoucher;
                }
            }
        }
        return position;
    }

    /**
     * Caches the heading row's views so that recycled rows skip findViewById.
     */
    class TitleViewHolder {
        TextView titleText;
        ImageView arrowView;
        RelativeLayout titleLayout;
    }

    /**
     * Views of the voucher row. The listeners on its two buttons are set again on every bind.
     */
    class VoucherViewHolder {
        TextView priceText;
        TextView brandText;
        TextView dateText;
        Button buyButton;
        Button customButton;
    }

    /**
     * Views of the product row, also used for voucher entries whose type is 1.
     */
    class ProductViewHolder {
        TextView descText;
        TextView priceText;
        TextView numText;
        NetworkImageView imageView;
    }

    /**
     * 跳转到调查问卷
     * @param position
     */
    private void startQuestion(int position) {
        // Acts only on voucher rows. Their entries are always at position - 1 in vouchers, because
        // in both layouts that contain vouchers they start right after the first heading.
        int viewType = getItemViewType(position);
        if (viewType == typeVoucher) {
            String coupon_id = vouchers.get(position - spareTypeOne).coupon_id;
            Intent intent = new Intent(context, QuestionActivity.class);
            intent.putExtra("coupon_id", coupon_id);
            context.startActivity(intent);
        }
    }

    /**
     * 产品点击响应
     * @param position
     */
    private void onProductClick(int position) {
        // Only product rows open a screen. A c_type of 1 opens AppointSelectActivity with
        // from_type 2 for product entries or 1 for voucher entries. A c_type of 2 opens
        // GoAppointActivity, and any other c_type does nothing.
        int viewType = getItemViewType(position);
        if (viewType == typeProduct) { // 点击套餐的时候才跳转
            if (vouchers.size() > 0 && products.size() > 0) {
                // Uses the same index arithmetic as getBeanAt. For example, with 3 vouchers,
                // position 5 maps to products.get(0).
                if (position > vouchers.size() + spareTypeOne) {
                    String product_id = products.get(position
                            - vouchers.size() - spareTypeTwo)
                            .product_id;
                    if (products.get(position - vouchers.size() - spareTypeTwo).c_type == 1) {
                        startAppointSelect(products.get(position - vouchers.size() - spareTypeTwo), spareTypeTwo, product_id);
                    } else if (products.get(position - vouchers.size() - spareTypeTwo).c_type == spareTypeTwo) {
                        startGoAppoint(product_id
                                , products.get(position - vouchers.size() - spareTypeTwo).product_name
                                , products.get(position - vouchers.size() - spareTypeTwo).order_id);
                    }
                } else if (position == 0 || position == vouchers.size() + spareTypeOne) {
                    // 标题
                } else { // 普通商品视图
                    // Reached for voucher entries of type 1, which getItemViewType reports as
                    // products.
                    String product_id = vouchers.get(position
                            - spareTypeOne)
                            .product_id;
                    if (vouchers.get(position - spareTypeOne).c_type == 1) {
                        startAppointSelect(vouchers.get(position - spareTypeOne), spareTypeOne, product_id);
                    } else if (vouchers.get(position - spareTypeOne).c_type == spareTypeTwo) {
                        startGoAppoint(product_id
                                , vouchers.get(position - spareTypeOne).product_name
                                , vouchers.get(position - spareTypeOne).order_id);
                    }
                }
            } else if (vouchers.size() == 0 && products.size() > 0) {
                    // Only products exist here. Position 0 is the heading and was already filtered
                    // out by the view type check, so position - 1 is a valid index.
                    String product_id = products.get(position
                            - spareTypeOne)
                            .product_id;
                if (products.get(position - spareTypeOne).c_type == 1) {
                    startAppointSelect(products.get(position - spareTypeOne), spareTypeTwo, product_id);
                } else if (products.get(position - spareTypeOne).c_type == spareTypeTwo) {
                    startGoAppoint(product_id
                            , products.get(position - spareTypeOne).product_name
                            , products.get(position - spareTypeOne).order_id);
                }
            } else if (vouchers.size() > 0 && products.size() == 0) {
                // Only vouchers exist here, and only entries of type 1 pass the view type check.
                String product_id = vouchers.get(position
                        - spareTypeOne)
                        .product_id;
                if (vouchers.get(position - spareTypeOne).c_type == 1) {
                    startAppointSelect(vouchers.get(position - spareTypeOne), spareTypeOne, product_id);
                } else if (vouchers.get(position - spareTypeOne).c_type == spareTypeTwo) {
                    startGoAppoint(product_id
                            , vouchers.get(position - spareTypeOne).product_name
                            , vouchers.get(position - spareTypeOne).order_id);
                }
            }
        }
    }


    /**
     * Passes the product id, its order id and its name as string extras.
     */
    private void startGoAppoint(String product_id, String product_name, String order_id) {
        Intent intent = new Intent(context, GoAppointActivity.class);
        intent.putExtra("product_id", product_id);
        intent.putExtra("order_id", order_id);
        intent.putExtra("product_name", product_name);
        context.startActivity(intent);
    }

    /**
     * Sends the whole entry serialized under appointListBean, the source list as from_type, a
     * fixed appoint_type of 1, and the product id under the key productid.
     */
    private void startAppointSelect(AppointListBean bean, int type, String product_id) {
        Intent intent = new Intent(context, AppointSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("appointListBean", bean);
        intent.putExtras(bundle);
        intent.putExtra("from_type", type);
        intent.putExtra("appoint_type", spareTypeOne);
        intent.putExtra("productid", product_id);
        context.startActivity(intent);
    }

    /**
     * 进入套餐页
     * @param position
     */
    private void startSuitProduct(int position) {
        // Only voucher rows open the package page. The entry's checkuper_info must be non-null,
        // because its fields are copied into a FamilyInfoBean.
        int viewType = getItemViewType(position);
        if (viewType == typeVoucher) {
            AppointListBean bean = vouchers.get(position - spareTypeOne);
            String uc_id = bean.uc_id;
            String brand_name = bean.brand_name;
            String brand_id = bean.brand_id;
            // 构造自己的用户信息
            AppointListBean.Checkuper_info checkuper_info = bean.checkuper_info;
            // Marks the record as the user's own, with a fixed self label and a family_uid of "0".
            FamilyInfoBean myselfBean = new FamilyInfoBean();
            myselfBean.appellation = "本人";
            myselfBean.family_uid = "0";
            myselfBean.id_card = checkuper_info.id_card;
            myselfBean.mobile = checkuper_info.mobile;
            myselfBean.age = checkuper_info.age;
            myselfBean.family_user_name = checkuper_info.family_user_name;

            Intent intent = new Intent(context, SuitProductActivity.class);
            intent.putExtra("brand_name", brand_name);
            intent.putExtra("brand_id", brand_id);
            intent.putExtra("uc_id", uc_id);
            intent.putExtra("show_type", "1");
            Bundle bundle = new Bundle();
            // The self record is sent under checkuper_info, even though it is a FamilyInfoBean and
            // not the entry's own Checkuper_info object.
            bundle.putSerializable("checkuper_info", myselfBean);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 跳转逻辑
     * @param type
     */
    private void logJump(int type) {
        // Only the product type, 2, prints a message. No screen is opened.
        if (type == spareTypeTwo) {
            System.out.println("跳转");
        }
    }
}
