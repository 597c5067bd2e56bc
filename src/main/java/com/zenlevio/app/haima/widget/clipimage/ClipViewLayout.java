/*
 * Stacks a zoomable PhotoView under an overlay that shades everything outside a centered square.
 * setImageSrc decodes the image from a content Uri in two passes, shrinking it by a power of two
 * when its longer side exceeds MAX_SIDE. getClipRect sizes the square from the layout's current
 * width and height. Both the overlay's drawing and getClippedBitmap read it, so the captured
 * pixels are the ones inside the drawn frame.
 */
package com.zenlevio.app.haima.widget.clipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.zenlevio.app.haima.widget.zoom.PhotoView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片裁剪布局：图片可缩放拖动，中间的方框是裁剪区域，框外变暗。
 * getClippedBitmap() returns what the frame shows, as a bitmap of the frame's size.
 */
public class ClipViewLayout extends FrameLayout {

    /** Space left on each side of the frame, as a share of the width. */
    private static final float MARGIN = 0.1f;
    /** Largest side of the decoded image, so big photos do not exhaust memory. */
    private static final int MAX_SIDE = 2048;

    private final PhotoView imageView;

    public ClipViewLayout(Context context) {
        this(context, null);
    }

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new PhotoView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The frame overlay is added second, so it draws over the image.
        addView(new FrameView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageSrc(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size; decode opens a fresh stream for the real decode,
            // since the first read used its stream up.
            options.inJustDecodeBounds = true;
            decode(uri, options);
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits: a 5000 px side gives 5000, 2500,
            // then 1250 at inSampleSize 4.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            imageView.setImageBitmap(decode(uri, options));
        } catch (IOException e) {
            // A missing or unreadable stream is logged, and the image already shown stays.
            Log.e("ClipViewLayout", "cannot read " + uri, e);
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream");
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    Rect getClipRect() {
        // A centered square whose side is 80% of the width: on 1080 × 1920 it is 864 px, starting
        // at left 108, top 528.
        int side = (int) (getWidth() * (1 - 2 * MARGIN));
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /** null while no image is shown or the layout has no size yet. */
    public Bitmap getClippedBitmap() {
        Rect clip = getClipRect();
        if (imageView.getDrawable() == null || clip.width() <= 0 || clip.height() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(clip.width(), clip.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the frame's corner puts its top-left at the bitmap origin; the image view
        // fills this layout from 0,0, so the same coordinates apply to it.
        canvas.translate(-clip.left, -clip.top);
        imageView.draw(canvas);
        return bitmap;
    }

    /** 裁剪框：框外半透明遮罩，框线白色。 */
    private class FrameView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        FrameView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            RectF clip = new RectF(getClipRect());
            Path shade = new Path();
            // With even-odd filling, the area inside both rectangles is left empty, so only the
            // part outside the frame is shaded.
            shade.setFillType(Path.FillType.EVEN_ODD);
            shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            shade.addRect(clip, Path.Direction.CW);
            paint.setStyle(Paint.Style.FILL);
            // Black at alpha 0x99, which is 153 of 255.
            paint.setColor(0x99000000);
            canvas.drawPath(shade, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2);
            canvas.drawRect(clip, paint);
        }
    }
}
