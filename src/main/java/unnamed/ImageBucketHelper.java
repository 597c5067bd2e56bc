/*
 * Reads the device's external images into groups keyed by folder id, newest-modified first, and
 * gives each image its thumbnail path. getInstance hands out one shared helper. scan uses the
 * resolver that init stores, so init comes before the first getBuckets. Results stay cached in the
 * map until getBuckets(true) or the first call rescans.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 扫描 MediaStore 的图片，按目录（bucket）分组；缩略图路径放在 ImageItem.source。
 */
public class ImageBucketHelper {

    private static ImageBucketHelper instance;

    private ContentResolver resolver;
    /**
     * Insertion order is kept, so with the DATE_MODIFIED DESC sort the folder holding the newest
     * image comes first.
     */
    private final LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
    private boolean scanned;

    public static synchronized ImageBucketHelper getInstance() {
        if (instance == null) {
            instance = new ImageBucketHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first context's resolver is kept; later init calls change nothing.
        if (resolver == null) {
            resolver = context.getContentResolver();
        }
    }

    /**
     * refresh 为 true 或尚未扫描过时重新扫描。
     */
    public List<ImageBucket> getBuckets(boolean refresh) {
        if (refresh || !scanned) {
            scan();
        }
        // A fresh list on each call, so callers may reorder it without touching the cache, though
        // the ImageBucket objects inside are shared.
        return new ArrayList<ImageBucket>(buckets.values());
    }

    private void scan() {
        // Clearing first drops folders whose images are gone; new ImageBucket objects are built,
        // so lists returned earlier keep their old contents.
        buckets.clear();
        LinkedHashMap<String, String> thumbnails = new LinkedHashMap<String, String>();
        Cursor thumbs = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA}, null, null, null);
        if (thumbs != null) {
            while (thumbs.moveToNext()) {
                // Keyed by image id; if one image has several thumbnail rows, the last one read
                // wins.
                thumbnails.put(thumbs.getString(0), thumbs.getString(1));
            }
            thumbs.close();
        }
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageBucket bucket = buckets.get(cursor.getString(2));
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = cursor.getString(3);
                    buckets.put(cursor.getString(2), bucket);
                }
                ImageItem item = new ImageItem();
                item.path = cursor.getString(1);
                // Null when the image has no thumbnail row.
                item.source = thumbnails.get(cursor.getString(0));
                bucket.images.add(item);
                bucket.count++;
            }
            cursor.close();
        }
        scanned = true;
    }
}
