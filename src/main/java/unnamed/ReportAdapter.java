/*
 * Lists checkup reports held as JSON objects. Each row shows a relation label, the family member's
 * name followed by a fixed caption, and the checkup time. Rows are inflated once and reused
 * through a ViewHolder on the view tag, and the list comes from setReports, with getCount staying
 * at zero while it is null.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportAdapter extends BaseAdapter {

    private Context context;
    private List<JSONObject> reports;

    public ReportAdapter(Context context) {
        this.context = context;
    }

    public void setReports(List<JSONObject> reports) {
        this.reports = reports;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows.
        return reports != null && reports.size() > 0 ? reports.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getReport(position);
    }

    public JSONObject getReport(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_report, null);
            vh.relationText = (TextView) convertView.findViewById(R.id.relation_tv);
            vh.usernameText = (TextView) convertView.findViewById(R.id.username_tv);
            vh.dateText = (TextView) convertView.findViewById(R.id.date_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        JSONObject info = getReport(position);

        try {

            // JSONObject.getString throws JSONException when a key is missing, which skips the
            // remaining setters, so a reused row keeps its earlier text.
            String relation = info.getString("appellation");
            String username = info.getString("family_user_name");
            String date = info.getString("checkup_time");

            // An empty relation hides its label instead of showing a blank one; the else branch
            // makes the label visible again on a reused row that had hidden it.
            if (TextUtils.isEmpty(relation)) {
                vh.relationText.setVisibility(View.GONE);
            } else {
                vh.relationText.setVisibility(View.VISIBLE);
                vh.relationText.setText(relation);
            }
            // The name is followed by a fixed suffix string.
            vh.usernameText.setText(username + "的体检报告");
            vh.dateText.setText(date);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        TextView relationText, usernameText, dateText;
    }
}
