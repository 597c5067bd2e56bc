/*
 * Writes bitmaps as JPEG files into one folder under external storage, empties that folder, and
 * turns a file or content Uri into a file path.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的磁盘缓存（外部存储下的 haima/cache，按名称存 JPEG），以及由 Uri 取文件路径。
 */
public class ImageCacheUtil {

    private static File cacheDir() {
        return new File(Environment.getExternalStorageDirectory(), "haima/cache");
    }

    public static void clearCache() {
        // listFiles gives null when the folder does not exist yet, so clearing before any save
        // does nothing.
        File[] files = cacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static void saveBitmap(Bitmap bitmap, String name) throws IOException {
        File dir = cacheDir();
        // Creates the folder on first use; the false result when it already exists is ignored.
        dir.mkdirs();
        // The name gets ".jpg" appended, and saving the same name again overwrites the earlier
        // file.
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".jpg"));
        try {
            // Quality is 90 of 100; the finally block closes the stream even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    /**
     * file:// 直接取路径，content:// 从 MediaStore 的 DATA 列读。
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            // path stays null when the query returns no cursor or no row.
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
