package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 相册目录的格子：封面（目录里第一张图）和“目录名(张数)”。
 */
public class BucketAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<ImageBucket> buckets;
    private final ImageFetcher fetcher;

    public BucketAdapter(Activity activity, List<ImageBucket> buckets) {
        this.activity = activity;
        this.buckets = buckets;
        this.fetcher = new ImageFetcher(activity);
    }

    @Override
    public int getCount() {
        return buckets != null ? buckets.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return buckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            int size = (int) (100 * activity.getResources().getDisplayMetrics().density);
            cell = new LinearLayout(activity);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView cover = new ImageView(activity);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(cover, new LinearLayout.LayoutParams(size, size));
            cell.addView(new TextView(activity));
        }
        ImageView cover = (ImageView) cell.getChildAt(0);
        ImageBucket bucket = buckets.get(position);
        ((TextView) cell.getChildAt(1)).setText(bucket.bucketName + "(" + bucket.count + ")");
        cover.setImageDrawable(null);
        cover.setTag(null);
        if (!bucket.images.isEmpty()) {
            ImageItem first = bucket.images.get(0);
            cover.setTag(first.path);
            fetcher.load(cover, first.source, first.path, new ImageFetcher.ImageCallback() {
                @Override
                public void onLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
                    if (bitmap != null && params[0].equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
        return cell;
    }
}
