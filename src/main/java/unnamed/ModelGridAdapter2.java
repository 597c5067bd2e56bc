/*
 * Fills a grid with images whose URLs come from the cover_pic field of JSON objects, setting a
 * default icon and then that URL on each cell, with getItem returning null so the objects are
 * reached only through the list given to setItems.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelGridAdapter2 extends BaseAdapter {

    private Context context;
    private List<JSONObject> items;

    public ModelGridAdapter2(Context context) {
        this.context = context;
    }

    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // An unset or empty list yields no cells.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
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
                    R.layout.model_gridview, null);
            holder.image = (NetworkImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The JSON lookups sit in a try block; a JSONException is printed and the cell is returned
        // with whatever its image view already held.
        try {
            JSONObject item = items.get(position);
            final String imgPath = JsonUtil.getString(item, "cover_pic");
            JsonUtil.getString(item, "name");
            JsonUtil.getInt(item, "cover_width");
            JsonUtil.getInt(item, "cover_height");
            // The default resource is set first on every bind, then the cover_pic URL is handed to
            // the shared image loader from RequestManager.
            holder.image.setDefaultImageResId(R.drawable.icon_default);

            holder.image.setImageUrl(imgPath, RequestManager.getInstance().getImageLoader());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    class ViewHolder {
        NetworkImageView image;

        private ViewHolder() {}
    }

}
