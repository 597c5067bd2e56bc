/*
 * Loads images into ImageViews and keeps decoded bitmaps in a map keyed by path. displayImage uses
 * the local path when one is given and the remote path otherwise. It serves a cached bitmap while
 * its soft reference is still alive; on a miss it blanks the view and hands both paths, the chosen
 * key, the listener and the view to BitmapLoadThread. putCache adds entries to the map, and
 * decodeSampledBitmap shrinks a file by a power of two until each side is about 256 pixels or
 * less.
 */
package com.obnoto.utils.reportutil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import unnamed.BitmapLoadThread;

/**
 * 类描述：根据传入的View或者直接显示Bitmap
 */
public class BitmapCache extends Activity {
    /**
     * Bound to the looper of the thread that constructs this object.
     */
    public Handler handler = new Handler();
    public final String tag = getClass().getSimpleName();
    /**
     * Soft references let the garbage collector reclaim bitmaps under memory pressure; a cleared
     * entry stays in the map with a null referent and counts as a miss.
     */
    private HashMap<String, SoftReference<Bitmap>> bitmapCache =
            new HashMap<String, SoftReference<Bitmap>>();

    public BitmapCache() {
    }


    /**
     * 功 能：对Bitmap进行缩放
     * 参 数：压缩文件地址
     * 返回值：缩放后的Bitmap
     *
     * @param imagePath
     */
    public Bitmap decodeSampledBitmap(String imagePath) throws IOException {
        BufferedInputStream bs = new BufferedInputStream(
                new FileInputStream(new File(imagePath)));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode reads only the dimensions and consumes the stream, so the file is
        // closed and opened again for the real decode.
        opts.inJustDecodeBounds = true;//只读出来宽和高
        BitmapFactory.decodeStream(bs, null, opts);
        bs.close();
        int nRatio = 256;
        int width = opts.outWidth;
        int height = opts.outHeight;
        int sampleSize = 0;
        // Finds the smallest shift that brings both sides to 256 or less; for 1000x600, shift 1
        // gives 500x300 and shift 2 gives 250x150, so inSampleSize becomes 4.
        while (width >> sampleSize > nRatio || height >> sampleSize > nRatio) {
            sampleSize++;
        }

        BufferedInputStream bs2 = new BufferedInputStream(
                new FileInputStream(new File(imagePath)));
        opts.inSampleSize = (int) Math.pow(2.0D, sampleSize);
        opts.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeStream(bs2, null, opts);
        } finally {
            bs2.close();
        }
    }

    /**
     * 功 能：显示图片
     * 参 数：图片显示控件、图片加载路径1、图片加载路径2(路径1为空时使用)、图片加载回调
     * 返回值：无
     */
    public void displayImage(ImageView view, String originPath,
                             String httpPath, BitmapLoadListener listener) {
        if (TextUtils.isEmpty(originPath) && TextUtils.isEmpty(httpPath)) {
            Log.e(tag, "no paths pass in");
            return;
        }

        String path = null;
        boolean isLocalPath = false;
        if (!TextUtils.isEmpty(originPath)) {
            path = originPath;
            isLocalPath = true;
        } else if (!TextUtils.isEmpty(httpPath)) {
            path = httpPath;
            isLocalPath = false;
        }

        // hit cache
        if (bitmapCache.containsKey(path)) {
            Bitmap bitmap = bitmapCache.get(path).get();
            if (bitmap != null) {
                // The listener runs before the view gets the bitmap and receives httpPath as its
                // attachment, even when the local path was the key.
                if (listener != null)
                    listener.onImageLoaded(view, bitmap, httpPath);
                view.setImageBitmap(bitmap);
                Log.d(tag, "hit cache");
                return;
            }
        }

        view.setImageBitmap(null);
        new BitmapLoadThread(this, isLocalPath, originPath, httpPath, path, listener,view).start();
    }

    public void putCache(String path, Bitmap bitmap) {
        if (!TextUtils.isEmpty(path) && bitmap != null) {
            bitmapCache.put(path, new SoftReference<Bitmap>(bitmap));
        }
    }

    public interface BitmapLoadListener {
        void onImageLoaded(ImageView view, Bitmap bitmap, Object... attach);
    }
}
