/*
 * Binds comment JSON objects to list rows. Each row shows the text, the user name, a date and a
 * horizontal strip of pictures loaded from URLs. Fields are read through JsonUtil. A JSONException
 * while reading a row is printed, and the row is left partly filled rather than failing the list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter {

    private List<JSONObject> items;
    /**
     * Formats dates as year-month-day in the device's default time zone; one instance serves every
     * row.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private Context context;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // Zero when items is null, so the list is empty until setItems is called.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.common_item, null);
            holder.contentText = (TextView) convertView.findViewById(R.id.content);
            holder.imageContainer = (LinearLayout) convertView.findViewById(R.id.addImg);
            holder.userNameText = (TextView) convertView.findViewById(R.id.userName);
            holder.dateText = (TextView) convertView.findViewById(R.id.commonDate);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject obj = items.get(position);
        // a recycled row still holds the images of its previous comment
        holder.imageContainer.removeAllViews();
        try {
            String content = JsonUtil.getString(obj, "content");
            String date = JsonUtil.getString(obj, "add_time");
            String userName = JsonUtil.getString(obj, "username");
            // add_time is read as a string of Unix seconds and multiplied by 1000 because Date
            // takes milliseconds. For example, "1500" becomes 1,500,000 ms, a moment in the first
            // day of 1970 UTC.
            date = dateFormat.format(new Date(Long.parseLong(date) * 1000));
            holder.contentText.setText(content);
            holder.userNameText.setText(userName);
            holder.dateText.setText(date);

            // One NetworkImageView is created for each picture entry and added in array order.
            // Each gets a 10 dp left margin, a placeholder drawable while it loads, and a size set
            // by ViewSizer from the picture's reported height and width.
            JSONArray array = JsonUtil.getJSONArray(obj, "comment_pic");
            for (int i = 0; i < array.length(); i++) {
                int w = JsonUtil.getInt(array.getJSONObject(i), "width");
                int h = JsonUtil.getInt(array.getJSONObject(i), "height");
                String url = JsonUtil.getString(array.getJSONObject(i), "url");

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout
                        .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                p.leftMargin = CommonUtil.dpToPx(context, 10.0f);
                NetworkImageView imageView = new NetworkImageView(context);
                // FIT_XY stretches the image to whatever size ViewSizer assigns, ignoring the
                // image's own proportions.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setDefaultImageResId(R.drawable.icon_default);
                imageView.setImageUrl(url, RequestManager.getInstance().getImageLoader());
                imageView.setLayoutParams(p);
                ViewSizer.setGridItemSize(context, imageView, h, w);

                holder.imageContainer.addView(imageView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout imageContainer;
        TextView contentText;
        TextView userNameText;
        TextView dateText;
        View divider;
    }
}
