/*
 * Lists appointment records in one of three modes fixed at construction: booked, expired or
 * report. The mode decides what the address and date lines show. openDetail routes a row tap to a
 * detail screen chosen by both the mode and the record's c_type. The relation and name lines are
 * filled the same way in every mode. Rows reuse a holder kept in the view tag, and records come
 * from setAppointments.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.activity.appoint.AppointCheckUpDetailActivity;
import com.zenlevio.app.haima.activity.appoint.AppointDetailActivity;
import com.zenlevio.app.haima.activity.gohealth.GoAppointDetailActivity;
import com.zenlevio.app.haima.bean.AppointListBean;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppointListAdapter extends BaseAdapter {
    private Context context;
    private List<AppointListBean> appointments;

    public static final int MODE_APPOINTMENT = 1;           // 已预约列表
    public static final int MODE_EXPIRED = 2;               // 过期列表
    public static final int MODE_REPORT = 3;                // 报告单列表

    /**
     * Holds one of the MODE_ constants. Any other value leaves the address and date lines unset
     * and makes row taps do nothing.
     */
    private int mode;

    @Override
    public Object getItem(int position) {
        return getAppointmentAt(position);
    }

    class AppointViewHolder {
        TextView relationText;
        TextView nameText;
        TextView addressText;
        TextView dateText;
        NetworkImageView photo;

        private AppointViewHolder() {}
    }

    public AppointListAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    /**
     * No redraw happens here; the caller notifies the adapter after setting the list.
     */
    public void setAppointments(List<AppointListBean> appointments) {
        this.appointments = appointments;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows.
        return appointments != null && appointments.size() > 0 ? appointments.size() : 0;
    }

    public AppointListBean getAppointmentAt(int position) {
        return appointments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppointViewHolder holder = null;
        if (convertView == null) {
            holder = new AppointViewHolder();
            convertView = View.inflate(context, R.layout.item_appoint, null);

            holder.relationText = (TextView) convertView.findViewById(R.id.user_relation);
            holder.nameText = (TextView) convertView.findViewById(R.id.user_name);


            holder.addressText = (TextView) convertView.findViewById(R.id.address_tv);
            holder.dateText = (TextView) convertView.findViewById(R.id.date_tv);

            convertView.setTag(holder);
        } else {
            holder = (AppointViewHolder) convertView.getTag();
        }

        AppointListBean appoinment = getAppointmentAt(position);

        String relation = appoinment.user_relation;
        String name = appoinment.user_name;
        String push_address = appoinment.center_name;

        if (mode == MODE_EXPIRED) {
            holder.addressText.setText(push_address);
            // Builds three coloured spans around the day count. For days "3" the text is the
            // leading label, then 3 in the middle span's colour, then the trailing label.
            holder.dateText.setText(Html.fromHtml("<font color=\"#333333\">过期</font>"
                            + "<font color=\"#ea7e24\">" + appoinment.days + "</font>"
                            + "<font color=\"#333333\">天</font>"));
        } else if (mode == MODE_APPOINTMENT) {
        	//判断预约的为优惠套餐还是体检中心  c_type=1 体检中心，c_type=2 优惠套餐
        	if(appoinment.c_type==1){
        		holder.addressText.setText(push_address);
        	}else if(appoinment.c_type==2){
        		// For packages the address line shows report_status instead of the center name. A
        		// c_type other than 1 or 2 leaves the line unchanged.
        		holder.addressText.setText(appoinment.report_status);
        	}
            
            // appointment_exam_time holds seconds, so it is scaled to milliseconds for Date: "60"
            // becomes 60000 ms. It is formatted in the device's default time zone, and a
            // non-numeric value throws NumberFormatException.
            holder.dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(
                    new Date(Long.parseLong(appoinment.appointment_exam_time) * 1000)).toString());
        } else if (mode == MODE_REPORT) {
            holder.addressText.setText(push_address);
            // Only report mode recolours the date line, which in this mode shows the report status
            // instead of a date.
            holder.dateText.setTextColor(context.getResources().getColor(R.color.word_orange));
            holder.dateText.setText(appoinment.report_status);
        }

        // With no relation, the name moves to the first line and the second line is cleared. With
        // relation "A" and name "B", the lines read "A" and "(B)".
        if (TextUtils.isEmpty(relation)) {
            holder.relationText.setText(name);
            holder.nameText.setText("");
        } else {
            holder.relationText.setText(relation);
            holder.nameText.setText("(" + name + ")");
        }

        // The listener is replaced on every bind, so a recycled row opens the record at its
        // current position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDetail(position);
            }
        });
        return convertView;
    }

    /**
     * Booked and expired modes share their routing. Report mode sends center bookings to the
     * checkup-detail screen under the key "appointid" instead of "appoint_id", and also passes
     * report_html for packages. Records with any other c_type are ignored.
     */
    private void openDetail(int position) {
        if (mode == MODE_APPOINTMENT || mode == MODE_EXPIRED) {    // 已预约列表或过期列表
        	//判断预约的为优惠套餐还是体检中心  c_type=1 体检中心，c_type=2 优惠套餐
        	if(appointments.get(position).c_type==1){
        		Intent intent = new Intent(context, AppointDetailActivity.class);
                intent.putExtra("appoint_id", appointments.get(position).appoint_id);
                context.startActivity(intent);
        	}else if(appointments.get(position).c_type==2){
        		Intent intent = new Intent(context, GoAppointDetailActivity.class);
                intent.putExtra("service_id", appointments.get(position).serviceId);
                intent.putExtra("order_no", appointments.get(position).order_no);
                context.startActivity(intent);
        	}
            
        } else if (mode == MODE_REPORT) {    // 报告单列表
        	//判断预约的为优惠套餐还是体检中心  c_type=1 体检中心，c_type=2 优惠套餐
        	if(appointments.get(position).c_type==1){
        		Intent intent = new Intent(context, AppointCheckUpDetailActivity.class);
                intent.putExtra("appointid", appointments.get(position).appoint_id);
                context.startActivity(intent);
        	}else if(appointments.get(position).c_type==2){
        		Intent intent = new Intent(context, GoAppointDetailActivity.class);
        		intent.putExtra("service_id", appointments.get(position).serviceId);
                intent.putExtra("order_no", appointments.get(position).order_no);
                intent.putExtra("report_url", appointments.get(position).report_html);
                context.startActivity(intent);
        	}
            
        }

    }
}
