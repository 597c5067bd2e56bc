/*
 * Lists hospitals by name and level description, one row per entry of the list set through
 * setHospitals.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.HospitalBean;

import java.util.List;

public class HospitalAdapter extends BaseAdapter {

    private Context context;
    private List<HospitalBean> hospitals;

    public HospitalAdapter(Context context) {
        this.context = context;
    }

    public void setHospitals(List<HospitalBean> hospitals) {
        this.hospitals = hospitals;
    }

    @Override
    public int getCount() {
        // Counts zero rows when the list was never set or is empty.
        return hospitals != null && hospitals.size() > 0 ? hospitals.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getHospital(position);
    }

    public HospitalBean getHospital(int position) {
        // Reads straight from the stored list, so it needs setHospitals to have been called with
        // enough entries to cover position.
        return hospitals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row inflates item_hospital and caches both text views in a holder kept in the tag;
        // a recycled row just reads that holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_hospital, null);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.hospital_name_tv);
            holder.levelText = (TextView) convertView
                    .findViewById(R.id.level_desc_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HospitalBean bean = getHospital(position);
        // Both texts are rewritten on every bind, so a recycled row never keeps the previous
        // hospital's name or level.
        holder.levelText.setText(bean.level_desc);
        holder.nameText.setText(bean.hospital_name);
        return convertView;
    }

    class ViewHolder {
        TextView nameText, levelText;

        private ViewHolder() {}
    }

}
