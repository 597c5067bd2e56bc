/*
 * Holds global, mutable picture-selection state as static fields shared by every user of the
 * class, plus a check for mounted external storage.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片配置类
 */

public class PictureConfig {

    /**
     * 不打开本地相册
     */
    public static final int MODE_NONE = 0;
    /**
     * 单选
     */
    public static final int MODE_SINGLE = 1;
    /**
     * 多选
     */
    public static final int MODE_MULTI = 2;
    /**
     * 拍照
     */
    public static final int MODE_CAMERA = 3;

    /**
     * 是否开启压缩
     */
    public static boolean compressEnabled = true;
    /**
     * 选中的图片文件路径
     */
    public static List<String> selectedPaths = new ArrayList();
    /**
     * Kept separately from selectedPaths; nothing here keeps the two lists in step.
     */
    public static List<Bitmap> selectedBitmaps = new ArrayList();
    /**
     * 用于展示选中的图片大图index
     */
    public static int selectedIndex = -1;

    /**
     * Returns true only for the fully mounted state; read-only or absent storage gives false.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }
}
