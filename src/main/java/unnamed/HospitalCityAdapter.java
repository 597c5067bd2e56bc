/*
 * Lists cities with their hospital counts and highlights one selected row. The selection is only a
 * position held in selectedPosition, starting at the first row. setSelectedPosition just records
 * it, so the highlight changes when the list next redraws its rows.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.HospitalCityBean;

import java.util.List;

public class HospitalCityAdapter extends BaseAdapter {

    private Context context;
    private List<HospitalCityBean> cities;
    /**
     * Defaults to 0, so the first city is highlighted until another position is set.
     */
    private int selectedPosition = 0;

    public HospitalCityAdapter(Context context) {
        this.context = context;
    }

    public void setCities(List<HospitalCityBean> cities) {
        this.cities = cities;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return cities != null && cities.size() > 0 ? cities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getHospitalCity(position);
    }

    public HospitalCityBean getHospitalCity(int position) {
        return cities.get(position);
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
                    R.layout.item_hospital_city, null);
            holder.cityText = (TextView) convertView
                    .findViewById(R.id.city_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HospitalCityBean bean = getHospitalCity(position);

        // The first row always gets 16 sp text and every other row 14 sp; both sizes are set
        // explicitly because a recycled row keeps its previous size.
        if (position == 0){
            holder.cityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        }else{
            holder.cityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        }

        // Both branches set text and background colors, so a recycled row can never mix the
        // selected and unselected looks.
        if (position == selectedPosition) {
            holder.cityText.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.cityText.setTextColor(context.getResources().getColor(R.color.common_blue));
        } else {
            holder.cityText.setTextColor(context.getResources().getColor(R.color.c_333333));
            holder.cityText.setBackgroundColor(context.getResources().getColor(R.color.hospital_bg));
        }
        // A city with hospital_count 12 shows as its name followed by "(12)".
        holder.cityText.setText(bean.city_name + "(" + bean.hospital_count + ")");
        return convertView;
    }

    class ViewHolder {
        TextView cityText;

        private ViewHolder() {}
    }

}
