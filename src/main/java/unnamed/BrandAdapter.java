/*
 * Lists brands on the order confirmation screen. Each row shows the brand name above a nested
 * product list, and every bind gives that list a fresh ProductAdapter. The same brands list is
 * also handed to each ProductAdapter, so both adapters read and edit the same objects. Removing a
 * person travels up as callbacks: a delete tap in FamilyInfoAdapter goes to ExamCenterAdapter2,
 * then ProductAdapter, then updateProductAfterRemoval here. That method edits the product, exam
 * center and brand lists in place and calls notifyDataSetChanged, so every row and every nested
 * adapter is rebuilt from the edited data.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.ConfirmOrderActivity;
import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.bean.ExamCenterDetailBean;
import com.zenlevio.app.haima.bean.FamilyInfoBean;
import com.zenlevio.app.haima.bean.ProductBean;
import com.zenlevio.app.haima.widget.ChilderListView;

import java.util.List;

public class BrandAdapter extends BaseAdapter {

    /**
     * Null until setBrands or replaceBrands is called. getCount treats null as empty, but getBrand
     * and getView index it directly.
     */
    private List<Brand> brands;
    private ConfirmOrderActivity activity;

    public BrandAdapter(ConfirmOrderActivity activity) {
        this.activity = activity;
    }

    public void setBrands(List<Brand> brands) {
        this.brands = brands;
    }

    public List<Brand> getBrands() {
        return brands;
    }

    public void replaceBrands(List<Brand> brands) {
        this.brands = brands;
    }

    @Override
    public int getCount() {
        return brands!=null && brands.size() > 0 ? brands.size() : 0;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.confirm_order_brand, null);

            holder.brandNameText = (TextView) convertView.findViewById(R.id.brandNameTv);
            holder.productList = (ChilderListView) convertView.findViewById(R.id.listView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Brand brand = brands.get(position);
        // A new ProductAdapter is built on each bind because a recycled row may belong to another
        // brand. It also receives the full brands list, which it later sends to the appointment
        // screen.
        ProductAdapter productAdapter = new ProductAdapter(activity, brands);
        productAdapter.setListener(new ProductAdapter.OnFamilyRemovedListener() {
            @Override
            public void onFamilyRemoved(ProductBean productBean, ExamCenterDetailBean
                    examCenterDetailBean, FamilyInfoBean familyInfoBean) {
                updateProductAfterRemoval(productBean, examCenterDetailBean, familyInfoBean);
            }
        });
        productAdapter.setProducts(brand.productList);
        holder.productList.setAdapter(productAdapter);
        holder.brandNameText.setText(brand.brand_name);

        return convertView;
    }

    /**
     * Runs after a person is deleted from an exam center inside productBean. It removes the person
     * first. If people remain, it rewrites the exam-center entry that matches on both
     * exam_center_id and date, at that entry's own index; if none remain, it drops the exam
     * center. Last, it writes productBean back at the brand and index whose product_id matches.
     * For example, deleting the only person of a center removes that center, so the product's
     * remaining count rises and its add button can show again.
     */
    private void updateProductAfterRemoval(ProductBean productBean, ExamCenterDetailBean
            examCenterDetailBean, FamilyInfoBean familyInfoBean) {
        //更新本地product数据源
        examCenterDetailBean.familyInfoList.remove(familyInfoBean);
        if(examCenterDetailBean.familyInfoList.size() != 0)
        {
            int index = 0;
            for(int i = 0;i < productBean.examCenterDetailList.size(); i++)
            {
                if(productBean.examCenterDetailList.get(i).exam_center_id.equals(examCenterDetailBean.exam_center_id) && productBean.examCenterDetailList.get(i).date.equals(examCenterDetailBean.date))
                {
                    index = i;
                    break;
                }
            }
            productBean.examCenterDetailList.remove(index);
            productBean.examCenterDetailList.add(index, examCenterDetailBean);
        }
        else
            productBean.examCenterDetailList.remove(examCenterDetailBean);

        // The labelled break leaves both loops at the first product_id match, so if the same
        // product appears under several brands, only the first copy is replaced.
        int index1 = 0, index2 = 0;
        label1:
        for(int i = 0; i < brands.size(); i++)
        {
            for(int j = 0; j < brands.get(i).productList.size(); j++)
            {
                if(brands.get(i).productList.get(j).product_id.equals(productBean.product_id))
                {
                    index1 = i;
                    index2 = j;
                    break label1;
                }
            }
        }
        brands.get(index1).productList.remove(index2);
        brands.get(index1).productList.add(index2, productBean);

        // Refreshing rebuilds every row, which recreates the nested adapters from the edited
        // lists.
        notifyDataSetChanged();
    }

    class ViewHolder {

        TextView brandNameText;
        ChilderListView productList;

    }

}
