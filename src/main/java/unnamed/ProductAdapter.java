/*
 * Renders each product of a brand on the order confirmation screen: cover image, name, price,
 * quantity, an optional list of extra packages, the exam centers with their booked people, and an
 * add-appointment button. The button shows only while the product's quantity exceeds the number of
 * people already booked across its exam centers. Person deletions from the nested
 * ExamCenterAdapter2 are passed up through OnFamilyRemovedListener together with this row's
 * product. Tapping the add button opens AppointSelectActivity with the product id and the whole
 * brands list.
 */
package unnamed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.ConfirmOrderActivity;
import com.zenlevio.app.haima.activity.appoint.AppointSelectActivity;
import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.bean.ExamCenterDetailBean;
import com.zenlevio.app.haima.bean.FamilyInfoBean;
import com.zenlevio.app.haima.bean.ProductBean;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;
import com.zenlevio.app.haima.widget.ChilderListView;

import java.io.Serializable;
import java.util.List;

public class ProductAdapter extends BaseAdapter {

  private List<ProductBean> products;
  private OnFamilyRemovedListener listener;
  private ConfirmOrderActivity activity;
  /**
   * The full brand list from BrandAdapter, kept only to send to the appointment screen. It is cast
   * to Serializable there, so the list object must implement that interface at run time.
   */
  private List<Brand> brands;

  @Override
  public Object getItem(int position) {
    return getProduct(position);
  }

  public interface OnFamilyRemovedListener {

    void onFamilyRemoved(ProductBean productBean,
                         ExamCenterDetailBean examCenterDetailBean,
                         FamilyInfoBean familyInfoBean);

  }

  public void setListener(OnFamilyRemovedListener listener) {
    this.listener = listener;
  }

  public ProductAdapter(ConfirmOrderActivity activity, List<Brand> brands) {
    this.activity = activity;
    this.brands = brands;
  }

  public void setProducts(List<ProductBean> products) {
    this.products = products;
  }

  @Override
  public int getCount() {
    return
        products != null && products.size() > 0 ? products.size() : 0;
  }

  public ProductBean getProduct(int position) {
    return products.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View v, ViewGroup parent) {

    ViewHolder holder;

    if (v == null) {
      holder = new ViewHolder();

      v = LayoutInflater.from(activity).inflate(R.layout.item_confirm_order_product, null);

      holder.imageView = (NetworkImageView) v.findViewById(R.id.mealImg);
      holder.detailText = (TextView) v.findViewById(R.id.checkupDetailTv);
      holder.quantityText = (TextView) v.findViewById(R.id.buyNumTv);
      holder.priceText = (TextView) v.findViewById(R.id.nowPriceTv);
      holder.extraProductList = (ChilderListView) v.findViewById(R.id.listView_extra_product);
      holder.personList = (ChilderListView) v.findViewById(R.id.listView_person);
      holder.extraProductContainer = (LinearLayout) v.findViewById(R.id.extra_product_container);
      holder.addAppointLayout = (LinearLayout) v.findViewById(R.id.add_appoint_rl);
      v.setTag(holder);
    } else {
      holder = (ViewHolder) v.getTag();
    }

    ProductBean product = products.get(position);

    holder.imageView.setDefaultImageResId(R.drawable.icon_default);
    holder.imageView.setImageUrl(product.cover_pic, RequestManager.getInstance().getImageLoader());

    // ViewSizer sets the cover's size from the product's reported height and width with the
    // divisor 3.5. This runs on every bind, so a recycled row takes the current product's size.
    ViewSizer.setAspectSizeByDivisor(activity, holder.imageView, product.cover_pic_height,
        product.cover_pic_width, 3.5f);
    holder.detailText.setText(product.product_name);
    holder.priceText.setText(CommonUtil.formatPriceWithSymbol(product.current_price));
    // The quantity gets a leading X, so a product_num of 2 reads "X2".
    holder.quantityText.setText("X" + String.valueOf(product.product_num));
    // Hidden when the list is null or empty. It is made visible again otherwise because a recycled
    // row may have hidden it.
    if (product.extraProductList == null || product.extraProductList.size() < 1) {
      holder.extraProductContainer.setVisibility(View.GONE);
    } else {
      holder.extraProductContainer.setVisibility(View.VISIBLE);
      RecommendPackageAdapter adapter = new RecommendPackageAdapter(activity);
      adapter.setItems(product.extraProductList);
      holder.extraProductList.setAdapter(adapter);
    }

    // A new ExamCenterAdapter2 is built on each bind and fed the product's own
    // examCenterDetailList, so BrandAdapter's edits to that list appear after its refresh.
    ExamCenterAdapter2 adapter1 = new ExamCenterAdapter2(activity);
    adapter1.setItems(product.examCenterDetailList);
    adapter1.setListener(new ExamCenterAdapter2.OnFamilySelectedListener() {
      @Override
      public void onFamilySelected(ExamCenterDetailBean examCenterDetailBean, FamilyInfoBean
          familyInfoBean) {
        if (listener != null) {
          listener.onFamilyRemoved(products.get(position), examCenterDetailBean, familyInfoBean);
        }
      }
    });
    holder.personList.setAdapter(adapter1);


    int remainingCount = getRemainingCount(product);
    // A count of zero or less, meaning as many people are booked as were bought or more, hides the
    // add button.
    if (remainingCount > 0) {
      holder.addAppointLayout.setVisibility(View.VISIBLE);
    } else {
      holder.addAppointLayout.setVisibility(View.GONE);
    }
    holder.addAppointLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Both branches open the same screen with the same extras except from_type. With no
        // selected cash id, from_type is 2 and the screen is started plainly. Otherwise from_type
        // is 1 and the screen is started for a result with request code 9999, which returns to the
        // activity's onActivityResult.
        if (activity.getSelectedCashUcId() == null) {
          Intent i = new Intent(activity, AppointSelectActivity.class);
          i.putExtra("productid", products.get(position).product_id);
          i.putExtra("appoint_type", 3);
          i.putExtra("from_type", 2);
          i.putExtra("list_brand", (Serializable) brands);
          i.putExtra("direct_appoint_type", 1);
          activity.startActivity(i);
        }
        else {
          Intent i = new Intent(activity, AppointSelectActivity.class);
          i.putExtra("productid", products.get(position).product_id);
          i.putExtra("appoint_type", 3);
          i.putExtra("from_type", 1);
          i.putExtra("list_brand", (Serializable) brands);
          i.putExtra("direct_appoint_type", 1);
          activity.startActivityForResult(i, 9999);
        }
      }
    });

    return v;

  }

  /**
   * Subtracts the total number of people across all exam centers from product_num. A null person
   * list counts as zero, but examCenterDetailList itself must be non-null. For example,
   * product_num 3 with centers holding 1 and 1 people gives 1.
   */
  private int getRemainingCount(ProductBean product) {

    int count = 0;
    for (int i = 0; i < product.examCenterDetailList.size(); i++) {
      if (product.examCenterDetailList.get(i).familyInfoList != null) {
        count += product.examCenterDetailList.get(i).familyInfoList.size();
      }
    }

    return product.product_num - count;
  }

  class ViewHolder {

    RelativeLayout rowLayout;
    NetworkImageView imageView;//商品图片
    TextView detailText;//商品详情
    TextView quantityText;//商品数量
    TextView priceText;//商品价格

    ChilderListView extraProductList;
    ChilderListView personList;
    LinearLayout extraProductContainer;
    LinearLayout addAppointLayout;
  }

}
