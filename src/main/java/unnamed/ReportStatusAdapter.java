/*
 * Renders a vertical timeline of report status entries, each row showing a status text and a date
 * built from a seconds timestamp. The first row is drawn as the current step, in blue with its
 * upper connector hidden. The last row hides its lower connector and horizontal line, so a single
 * entry shows neither. Rows reuse a holder kept in the view tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.AppointCheckUpDetailBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReportStatusAdapter extends BaseAdapter {
    private Context context;
    private List<AppointCheckUpDetailBean.Report_status> reportStatuses;

    @Override
    public Object getItem(int position) {
        return getReportStatusAt(position);
    }

    class ReportStatusViewHolder {
        TextView date;
        TextView status;
        View verticalLineFirst;
        View verticalLineSecond;
        View horizontalLine;
        ImageView image;

        private ReportStatusViewHolder() {}
    }

    /**
     * The list is taken at construction and kept by reference, and getCount treats null as empty.
     */
    public ReportStatusAdapter(Context context, List<AppointCheckUpDetailBean.Report_status> reportStatuses) {
        this.context = context;
        this.reportStatuses = reportStatuses;
    }

    @Override
    public int getCount() {
        return reportStatuses != null && reportStatuses.size() > 0 ? reportStatuses.size() : 0;
    }

    public AppointCheckUpDetailBean.Report_status getReportStatusAt(int position) {
        return reportStatuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReportStatusViewHolder holder = null;
        if (convertView == null) {
            holder = new ReportStatusViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_appoint_checkup_detail, null);
            holder.date = (TextView) convertView.findViewById(R.id.date_tv);
            holder.status = (TextView) convertView.findViewById(R.id.report_status_tv);
            holder.verticalLineFirst = convertView.findViewById(R.id.vertical_line1);
            holder.verticalLineSecond = convertView.findViewById(R.id.vertical_line2);
            holder.horizontalLine = convertView.findViewById(R.id.horizontal_line);
            holder.image = (ImageView) convertView.findViewById(R.id.image);

            convertView.setTag(holder);
        } else {
            holder = (ReportStatusViewHolder)convertView.getTag();
        }

        AppointCheckUpDetailBean.Report_status reportStatus = getReportStatusAt(position);

        holder.status.setText(reportStatus.report_status);
        // dateline holds seconds since the epoch and is multiplied by 1000 for Date, so "60"
        // becomes 60000 ms. Formatting uses the device's default time zone.
        holder.date.setText(new SimpleDateFormat("yyyy-MM-dd").format(
                new Date(Long.parseLong(reportStatus.dateline) * 1000)).toString());

        // Both branches set colours, image and visibility, because a recycled view may still carry
        // the other style.
        if (position == 0) {
            holder.date.setTextColor(context.getResources().getColor(R.color.common_blue));
            holder.status.setTextColor(context.getResources().getColor(R.color.common_blue));
            holder.verticalLineFirst.setVisibility(View.INVISIBLE);
            holder.image.setImageResource(R.drawable.circle_blue);
        } else {
            holder.date.setTextColor(context.getResources().getColor(R.color.c_333333));
            holder.status.setTextColor(context.getResources().getColor(R.color.c_333333));
            holder.verticalLineFirst.setVisibility(View.VISIBLE);
            holder.image.setImageResource(R.drawable.circle_gray);
        }
        // The list size is read directly, which is sound here because getView only runs when
        // getCount reported rows, so the list is non-null.
        if (position == reportStatuses.size() - 1) {
            holder.verticalLineSecond.setVisibility(View.INVISIBLE);
            holder.horizontalLine.setVisibility(View.INVISIBLE);
        } else {
            holder.verticalLineSecond.setVisibility(View.VISIBLE);
            holder.horizontalLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
