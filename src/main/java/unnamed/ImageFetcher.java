/*
 * load returns without calling back when neither path is usable, and calls back at once on a cache
 * hit. Otherwise it starts one new thread per call that decodes, caches and posts the result
 * through the Activity. The cache is static, so every fetcher shares it.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

/**
 * 在后台线程解码本地图片（有缩略图先用缩略图），解码结果按路径缓存，回到主线程交给 ImageCallback，
 * 参数里带上原图路径。
 */
public class ImageFetcher {

    public interface ImageCallback {
        void onLoaded(ImageView imageView, Bitmap bitmap, Object... params);
    }

    /**
     * The capacity is an eighth of the maximum heap in bytes, and sizeOf reports each bitmap's
     * byte count, so both use the same unit.
     */
    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private final Activity activity;

    public ImageFetcher(Activity activity) {
        this.activity = activity;
    }

    public void load(final ImageView imageView, String thumbPath, final String path, final ImageCallback callback) {
        // The chosen file is also the cache key, so a thumbnail and its original are cached
        // separately.
        final String file = !TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists() ? thumbPath : path;
        if (TextUtils.isEmpty(file)) {
            return;
        }
        Bitmap cached = cache.get(file);
        if (cached != null) {
            // A hit calls back synchronously on the caller's thread, not through runOnUiThread.
            callback.onLoaded(imageView, cached, path);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    bitmap = new BitmapLoader().decodeSampledBitmap(file);
                } catch (IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(imageView, null, path);
                        }
                    });
                    return;
                }
                // Null results are not cached, so a later load tries decoding again.
                if (bitmap != null) {
                    cache.put(file, bitmap);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(imageView, bitmap, path);
                    }
                });
            }
        }).start();
    }
}
