/*
 * Lists exam centers from JSON objects, showing each center's name and its formatted distance.
 * Tapping a row opens that center's detail screen. Only the first row shows the branchStrText
 * label, and the other rows keep it invisible, so they still reserve its space. The click handler
 * reads exam_center_id from the list at tap time, using the row's position.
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamCenterAdapter extends BaseAdapter {

    private Context context;

    /**
     * A null or empty list gives a count of 0. getItemAt assumes a non-null list and a valid
     * position.
     */
    private List<JSONObject> items;

    public ExamCenterAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public JSONObject getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ExamCenterViewHolder holder;

        if (convertView == null) {
            holder = new ExamCenterViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.medical_branch, null);
            holder.distanceText = (TextView) convertView.findViewById(
                    R.id.distanceTv);
            holder.branchText = (TextView) convertView.findViewById(
                    R.id.branchTv);
            holder.branchStrText = (TextView) convertView.findViewById(
                    R.id.branchStrTv);

            convertView.setTag(holder);
        } else {
            holder = (ExamCenterViewHolder) convertView.getTag();
        }
        try {
            JSONObject json = items.get(position);
            holder.branchStrText.setVisibility(View.INVISIBLE);
            // Row 0 shows the label and every other row hides it. Both branches are needed,
            // because a recycled view may have been row 0 before.
            if (position == 0) {
                holder.branchStrText.setVisibility(View.VISIBLE);
            } else {
                holder.branchStrText.setVisibility(View.INVISIBLE);
            }

            // A missing name or distance falls back to an empty string.
            String branch = JsonUtil.getStringOrDefault(json, "center_name", "");
            String distance = JsonUtil.getStringOrDefault(json, "distance", ""
            );
            // distance must be an integer string. An empty or non-integer value leaves the
            // distance text blank.
            String disStr;
            try {
                disStr = CommonUtil.formatDistance(Integer.parseInt(distance));
            } catch (NumberFormatException e) {
                disStr = "";
            }
            holder.distanceText.setText(disStr);
            holder.branchText.setText(branch);

            // The listener is replaced on every bind, so a recycled row always opens the entry at
            // its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // getString throws when exam_center_id is missing. The catch logs it, and
                        // no screen opens.
                        String exam_center_id = items.get(position).getString("exam_center_id");
                        Intent intent = new Intent(context, ExamCenterDetailActivity.class);
                        intent.putExtra("exam_center_id", exam_center_id);
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException raised while binding is only logged, and the row is returned as
            // bound so far.
            e.printStackTrace();
        }

        return convertView;
    }

    class ExamCenterViewHolder {
        TextView distanceText;
        TextView branchText;
        TextView branchStrText;
    }
}
