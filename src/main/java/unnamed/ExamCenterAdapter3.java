/*
 * Lists exam centers with name, address, distance, up to two package prices and a cover image, and
 * opens a detail screen when a row is tapped. Data is supplied through setCenters, and getView
 * binds each row from the center at its position. Each bind also attaches a click handler that
 * passes that center's exam_center_id to ExamCenterDetailActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.ExamCenterDetailActivity;
import com.zenlevio.app.haima.bean.ExamCenterDetailBean;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.util.List;

public class ExamCenterAdapter3 extends BaseAdapter {

    private Context context;
    private List<ExamCenterDetailBean> centers;

    public ExamCenterAdapter3(Context context) {
        this.context = context;
    }

    public void setCenters(List<ExamCenterDetailBean> centers) {
        this.centers = centers;
    }

    @Override
    public int getCount() {
        // An unset or empty list gives zero rows.
        return centers != null && centers.size() > 0 ? centers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getCenter(position);
    }

    public ExamCenterDetailBean getCenter(int position) {
        return centers.get(position);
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
                    R.layout.item_home_appoint_examcenter, null);
            holder.centerText = (TextView) convertView
                    .findViewById(R.id.exam_center_tv);
            holder.addressText = (TextView) convertView
                    .findViewById(R.id.address_tv);
            holder.distanceText = (TextView) convertView
                    .findViewById(R.id.distence_tv);
            holder.product1Text = (TextView) convertView
                    .findViewById(R.id.product1_tv);
            holder.product2Text = (TextView) convertView
                    .findViewById(R.id.product2_tv);
            holder.image = (NetworkImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExamCenterDetailBean bean = centers.get(position);
        // The name line joins brand and center with one space, as in the branch list.
        holder.centerText.setText(bean.brand_name + " " + bean.center_name);
        holder.addressText.setText(bean.address);
        // Distance text comes from CommonUtil.formatDistance.
        holder.distanceText.setText(CommonUtil.formatDistance(bean.distance));

        // Package lines are filled only when a center has at least two products; with none or with
        // a single package, both lines are blanked.
        if (bean.product != null && bean.product.size() > 1) {
            holder.product1Text.setText(bean.product.get(0).product_name
                    + " " + CommonUtil.formatPriceWithSymbol(bean.product.get(0).setmeal_price));
            holder.product2Text.setText(bean.product.get(1).product_name
                    + " " + CommonUtil.formatPriceWithSymbol(bean.product.get(1).setmeal_price));
        } else {
            // Blanking is needed because views are recycled: without it a row could keep another
            // center's package text.
            holder.product1Text.setText("");
            holder.product2Text.setText("");
        }

        // The cover is resized through ViewSizer on each bind, before its placeholder and URL are
        // set.
        ViewSizer.setAspectSizeByScale(context, holder.image, 5, 10, 0.2f);

        holder.image.setDefaultImageResId(R.drawable.icon_default_16_10);
        holder.image.setImageUrl(bean.cover_pic, RequestManager.getInstance().getImageLoader());

        // A new listener is attached on every bind, so a recycled row opens the center now at its
        // position, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(position);
            }
        });
        return convertView;
    }

    /**
     * Looks the center up again by position at tap time and starts the detail activity with its id
     * under the "exam_center_id" extra key.
     */
    private void openDetail(int position) {
        String exam_center_id = centers.get(position).exam_center_id;
        Intent intent = new Intent(context, ExamCenterDetailActivity.class);
        intent.putExtra("exam_center_id", exam_center_id);
        context.startActivity(intent);
    }

    class ViewHolder {
        TextView centerText, addressText, distanceText, product1Text, product2Text;
        NetworkImageView image;

        private ViewHolder() {}
    }

}
