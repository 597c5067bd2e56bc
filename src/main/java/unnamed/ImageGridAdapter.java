/*
 * Shows a grid of images with a tap-to-select mark and caps selections at three, counted together
 * with the paths already in PictureConfig.selectedPaths. Each bind tags the image view with the
 * item's path and asks ImageFetcher to load it, and the shared callback draws a bitmap only while
 * that tag still matches. Taps flip the item's selected flag, update selectedCount and
 * selectedItems and notify the OnSelectListener, or post message 0 to the given Handler when the
 * cap is reached.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.app.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {
    private OnSelectListener listener = null;
    final String TAG = getClass().getSimpleName();
    /**
     * Keys and values are both the image path; an entry is added on select and removed on
     * deselect.
     */
    public Map<String, String> selectedItems = new HashMap<>();
    /**
     * Counts only selections made through this adapter; the cap adds it to the size of
     * PictureConfig.selectedPaths.
     */
    private int selectedCount = 0;
    Activity activity;
    List<ImageItem> images;
    ImageFetcher imageLoader;
    private Handler handler;
    /**
     * One callback serves all cells; its first extra parameter is compared with the view's tag, so
     * a bitmap arriving for an item a recycled cell showed earlier is logged and dropped.
     */
    ImageFetcher.ImageCallback callback = new ImageFetcher.ImageCallback() {
        @Override
        public void onLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    Log.e(TAG, "callback, bmp not match");
                }
            } else {
                Log.e(TAG, "callback, bmp null");
            }

        }
    };

    public ImageGridAdapter(Activity activity, List<ImageItem> images, Handler handler) {
        this.activity = activity;
        this.images = images;
        imageLoader = new ImageFetcher(activity);
        this.handler = handler;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Always returns null; items are reached only through the images list given to the
        // constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.item_image_grid, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.isselected);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_image_grid_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ImageItem item = images.get(position);
        // The tag is set before loading so the callback can match its result to this cell's
        // current item.
        holder.imageView.setTag(item.path);
        imageLoader.load(holder.imageView, item.source, item.path, callback);
        // The mark is redrawn from item.selected on every bind, keeping recycled cells in step
        // with the image they now show.
        if (item.selected) {
            holder.selectedIcon.setImageResource(R.drawable.icon_data_select);
            holder.titleText.setBackgroundResource(R.drawable.bgd_relatly_line);
        } else {
            holder.selectedIcon.setImageResource(-1);
            holder.titleText.setBackgroundColor(0);
        }
        final ViewHolder viewHolder = holder;
        // Re-attached on every bind, so it captures this position's item and holder rather than
        // those of an earlier bind.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String path = images.get(position).path;
                // With one path already in selectedPaths and one chosen here, 1 + 1 = 2 is under
                // 3, so a tap toggles; after one more selection here the total is 3 and only
                // selected images can be toggled off.
                if (PictureConfig.selectedPaths.size() + selectedCount < 3) {
                    item.selected = !item.selected;
                    if (item.selected) {//当前未被选中，操作之后就是想选中
                        viewHolder.selectedIcon.setImageResource(R.drawable.icon_data_select);
                        viewHolder.titleText.setBackgroundResource(R.drawable.bgd_relatly_line);
                        selectedCount++;
                        if (listener != null)
                            listener.onCountChanged(selectedCount);
                        selectedItems.put(path, path);
                    } else if (!item.selected) {
                        viewHolder.selectedIcon.setImageResource(-1);
                        viewHolder.titleText.setBackgroundColor(0);
                        selectedCount--;
                        if (listener != null)
                            listener.onCountChanged(selectedCount);
                        selectedItems.remove(path);
                    }
                } else if (PictureConfig.selectedPaths.size() + selectedCount >= 3) {
                    if (item.selected) {
                        item.selected = !item.selected;
                        viewHolder.selectedIcon.setImageResource(-1);
                        viewHolder.titleText.setBackgroundColor(0);
                        selectedCount--;
                        if (listener != null)
                            listener.onCountChanged(selectedCount);
                        selectedItems.remove(path);
                    } else {
                        // At the cap a tap on an unselected image changes nothing and sends a
                        // message with what 0 to the handler given at construction.
                        Message.obtain(handler, 0).sendToTarget();
                    }
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        private ImageView imageView;
        private ImageView selectedIcon;
        private TextView titleText;
    }

    public interface OnSelectListener {
        void onCountChanged(int count);
    }
}
