/*
 * Shows doctors in a horizontal-item layout, one cell per entry with name, department and a photo
 * loaded from a URL. The list comes from setDoctors and is read by position. getItem and getView
 * both go through getDoctor, which indexes the stored list directly.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.DoctorBean;
import com.zenlevio.app.haima.net.network.ui.NetworkRoundedImageView;

import java.util.List;

public class DoctorAdapter extends BaseAdapter {

    private Context context;
    private List<DoctorBean> doctors;

    public DoctorAdapter(Context context) {
        this.context = context;
    }

    public void setDoctors(List<DoctorBean> doctors) {
        this.doctors = doctors;
    }

    @Override
    public int getCount() {
        // An unset or empty list yields zero cells.
        return doctors != null && doctors.size() > 0 ? doctors.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getDoctor(position);
    }

    public DoctorBean getDoctor(int position) {
        return doctors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new cell inflates the layout and caches its three views in a holder kept in the tag; a
        // recycled cell reads the holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_doctor_horizontal_list, null);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.name_tv);
            holder.deptText = (TextView) convertView
                    .findViewById(R.id.hospDeptNameHL_tv);
            holder.image = (NetworkRoundedImageView) convertView
                    .findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Horizontal padding of 5 dp is converted to pixels and applied on every bind, new or
        // recycled, so all cells share the same side spacing.
        convertView.setPadding(CommonUtil.dpToPx(context, 5.0f), 0, CommonUtil.dpToPx(context, 5.0f), 0);

        DoctorBean bean = getDoctor(position);
        holder.nameText.setText(bean.name);
        holder.deptText.setText(bean.hospDeptNameHL);

        // The default icon is set before the URL on every bind, so each cell gets its placeholder
        // before the photo request is made.
        holder.image.setDefaultImageResId(R.drawable.icon_default);
        // Photos go through the image loader of RequestManager's shared instance.
        holder.image.setImageUrl(bean.photo, RequestManager.getInstance().getImageLoader());
        return convertView;
    }

    class ViewHolder {
        TextView nameText, deptText;
        NetworkRoundedImageView image;

        private ViewHolder() {}
    }

}
