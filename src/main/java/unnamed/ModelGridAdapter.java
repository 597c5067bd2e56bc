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

/**
 * Grid of brand cover images from JSON objects; only the image is bound, one per cell.
 */
public class ModelGridAdapter extends BaseAdapter {

    private Context context;

    private List<JSONObject> items;


    public ModelGridAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero cells.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Always null, so items cannot be read back through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ModelGridViewHolder holder;

        if (convertView == null) {
            holder = new ModelGridViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.model_gridview, null);
            holder.imageView = (NetworkImageView) convertView.findViewById(
                    R.id.img);

            convertView.setTag(holder);
        } else {
            holder = (ModelGridViewHolder) convertView.getTag();
        }
        try {
            JSONObject json = items.get(position);
            String brand_cover_pic = JsonUtil.getString(json, "brand_cover_pic");
            String name = JsonUtil.getString(json, "name");
            int brand_cover_pic_width = JsonUtil.getInt(json, "brand_cover_pic_width");
            int brand_cover_pic_height = JsonUtil.getInt(json, "brand_cover_pic_height");


            holder.imageView.setDefaultImageResId(R.drawable.icon_default);
            holder.imageView.setImageUrl(brand_cover_pic, HttpClient.getInstance().getImageLoader());
            // The cover is sized from its reported width and height with a 4.0 divisor.
            ViewSizer.setAspectSizeByDivisor(context, holder.imageView,
                    brand_cover_pic_height, brand_cover_pic_width, 4.0f);

        } catch (JSONException e) {
            // A JSON read failure is logged and the view is returned without this item's image
            // bound.
            e.printStackTrace();
        }

        return convertView;
    }


    class ModelGridViewHolder {
        NetworkImageView imageView;
    }
}
