/*
 * Decodes an image file at reduced size in two passes. A bounds-only pass reads the width and
 * height. A second pass, on a newly opened stream, decodes with a power-of-two sample size that
 * brings both sides to at most 1000 pixels.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapLoader {

    public Bitmap decodeSampledBitmap(String url) throws IOException {

        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(url)));

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bis, null, options);
        bis.close();
        int size = 0;
        while (true) {
            // Halves both sides until each fits; e.g. 3000x2000 needs size 2 (750x500), so
            // inSampleSize becomes 4.
            if (options.outWidth >> size <= 1000 && options.outHeight >> size <= 1000) {
                break;
            } else {
                size++;
            }
        }
        // The stream is reopened because the bounds pass has consumed the first one.
        bis = new BufferedInputStream(new FileInputStream(new File(url)));
        options.inSampleSize = (int) Math.pow(2.0D, (double) size);
        options.inJustDecodeBounds = false;
        Bitmap e;
        try {
            e = BitmapFactory.decodeStream(bis, null, options);
        } finally {
            bis.close();
        }
        return e;
    }
}
