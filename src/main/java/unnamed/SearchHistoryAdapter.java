/*
 * Shows search-history strings, one text row each, backed by the ArrayList passed to the
 * constructor. The adapter keeps that list reference, so entries the caller adds or removes appear
 * after notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevio.app.R;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Must be non-null, since getCount calls size on it with no check.
     */
    private ArrayList<String> records;

    public SearchHistoryAdapter(Context context, ArrayList<String> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    public String getRecord(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Only new rows are inflated; reused rows get their cached TextView back from the tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.search_item, null);
            vh.recordText = (TextView) convertView.findViewById(R.id.recordTv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.recordText.setText(records.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView recordText;

        private ViewHolder() {}
    }
}
