package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.util.List;

/**
 * 选图格子：每格一张图，点图切换勾选，交给 OnCheckListener 决定是否选中；已选的图显示勾。
 */
public class AlbumAdapter extends BaseAdapter {

    public interface OnCheckListener {
        void onCheck(ToggleButton toggleButton, int position, boolean isChecked, ImageButton checkedBtn);
    }

    private final Context context;
    private final List<ImageItem> images;
    private final List<ImageItem> selected;
    private final ImageFetcher fetcher;
    private OnCheckListener listener;

    public AlbumAdapter(Context context, List<ImageItem> images, List<ImageItem> selected) {
        this.context = context;
        this.images = images;
        this.selected = selected;
        this.fetcher = new ImageFetcher((Activity) context);
    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            int size = (int) (100 * context.getResources().getDisplayMetrics().density);
            cell = new FrameLayout(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(size, size));
            ToggleButton toggle = new ToggleButton(context);
            toggle.setText("");
            toggle.setTextOn("");
            toggle.setTextOff("");
            toggle.setBackgroundColor(Color.TRANSPARENT);
            cell.addView(toggle, new FrameLayout.LayoutParams(size, size));
            ImageButton check = new ImageButton(context);
            check.setImageResource(android.R.drawable.checkbox_on_background);
            check.setBackgroundColor(Color.TRANSPARENT);
            cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        ImageView image = (ImageView) cell.getChildAt(0);
        final ToggleButton toggle = (ToggleButton) cell.getChildAt(1);
        final ImageButton check = (ImageButton) cell.getChildAt(2);
        ImageItem item = images.get(position);
        boolean isSelected = selected.contains(item);
        toggle.setChecked(isSelected);
        check.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCheck(toggle, position, toggle.isChecked(), check);
                }
            }
        });
        image.setImageDrawable(null);
        image.setTag(item.path);
        fetcher.load(image, item.source, item.path, new ImageFetcher.ImageCallback() {
            @Override
            public void onLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
                if (bitmap != null && params[0].equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        return cell;
    }
}
