/*
 * Keeps the bitmap only in a transient field, so a deserialized copy decodes it again from path on
 * its first getBitmap.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.Serializable;

/**
 * 一张图片：path 原图路径，source 缩略图路径，selected 是否选中；bitmap 不随序列化传递。
 */
public class ImageItem implements Serializable {

    public String path;
    public String source;
    public boolean selected;
    private String name;
    private transient Bitmap bitmap;

    /** 相册里选的图只有 path, 第一次取时按 path 解码. */
    public Bitmap getBitmap() {
        // A failed decode leaves bitmap null, so each later call tries again; setBitmap can supply
        // one beforehand.
        if (bitmap == null && path != null) {
            try {
                bitmap = new BitmapLoader().decodeSampledBitmap(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
