/*
 * Sets a view's layout width and height from the screen width in pixels, read from an Activity's
 * default display, so the Activity-casting methods need an Activity context. Most methods split
 * the screen into columns with dp gaps or apply a width-to-height ratio. setImageHeightByRatio
 * instead waits for the view's first layout and sizes it from its measured width.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ViewSizer {

    public static void setGridItemSize(Context context, View view, int ratioWidth, int ratioHeight) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = ( (Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int horizontalSpace = CommonUtil.dpToPx(context, 10);
        int itemHeight = CommonUtil.dpToPx(context, 60);
        // Three columns with four 10 dp gaps. If 10 dp is 30 px on a 1080 px screen, the width is
        // (1080 - 120) / 3 = 320, and the height is a fixed 60 dp.
        int itemWidth = ( screenWidth - horizontalSpace * 4 ) / 3;
        float ratio = Float.valueOf(ratioHeight) / Float.valueOf(ratioWidth);
        // set image size
        view.getLayoutParams().width = itemWidth;
        view.getLayoutParams().height = itemHeight;
    }

    public static void setAspectSizeByDivisor(Context context, View imageView, int ratioWidth, int ratioHeight, float divisor) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = ( (Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        float ratio = Float.valueOf(ratioHeight) / Float.valueOf(ratioWidth);
        int width = Float.valueOf(screenWidth / divisor).intValue();
        // ratio is height over width, and the height is the width divided by it. With 1080 px and
        // divisor 2 the width is 540; with ratioWidth 16 and ratioHeight 9 the height is 540 /
        // 0.5625 = 960.
        int height = Float.valueOf(width / ratio).intValue();
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = height;
    }

    public static void setAspectSizeByScale(Context context, View imageView, int ratioWidth, int ratioHeight, float scale) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = ( (Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        float ratio = Float.valueOf(ratioHeight) / Float.valueOf(ratioWidth);
        // Same as the divisor version but multiplies, so scale 0.5 on 1080 px gives a width of
        // 540.
        int width = Float.valueOf(screenWidth * scale).intValue();
        int height = Float.valueOf(width / ratio).intValue();
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = height;
    }

    public static void setGridAspectSize(Context context, View imageView, int ratioWidth, int ratioHeight) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int horizontalSpace = CommonUtil.dpToPx(context, 10);
        int totalSpace = horizontalSpace * 5;
        // Four columns with five 10 dp gaps. At 30 px per gap, (1080 - 150) / 4 = 232.5, which is
        // truncated to 232.
        int width = Float.valueOf(Float.valueOf(screenWidth - totalSpace) / Float.valueOf(4f)).intValue();
        int height = Float.valueOf(width / (Float.valueOf(ratioHeight) / Float.valueOf(ratioWidth))).intValue();
        imageView.getLayoutParams().width = width;
        // set image size
        imageView.getLayoutParams().height = height;
    }

    public static void setThirdWidthFixedHeight(Context context, View imageView) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int height = CommonUtil.dpToPx(context, 70);
        int totalSpace = CommonUtil.dpToPx(context, 10) * 3;
        // Three columns with three 10 dp gaps: (1080 - 90) / 3 = 330, with a fixed 70 dp height.
        int width = Float.valueOf(Float.valueOf(screenWidth - totalSpace) / 3f).intValue();
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height=height;
    }

    public static void setImageHeightByRatio(Context context, final ImageView imageView, int ratioWidth, int ratioHeight) {

        // Here ratio is width over height, the inverse of the other methods, so 4:3 on a 600 px
        // wide view gives a height of 450.
        final float ratio = Float.valueOf(ratioWidth) / Float.valueOf(ratioHeight);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // Removing the listener first makes it run only once. If the width is still 0 at
                // that point, the height is never set.
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // set image size
                int width = imageView.getWidth();
                if (width < 1)
                    return;
                int height = Float.valueOf(width / ratio).intValue();
                imageView.getLayoutParams().height = height;

            }
        });
    }

    public static void setSixteenNineSize(Context context, View view) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = ( (Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int ratioWidth=16;
        int ratioHeight=9;
        // Uses the full screen width with height width / (16/9), so 1080 px gives 607.5, truncated
        // to 607.
        int height = Float.valueOf(screenWidth / (Float.valueOf(ratioWidth) / Float.valueOf(ratioHeight))).intValue();
        view.getLayoutParams().width = screenWidth;
        view.getLayoutParams().height = height;
    }

    public static void setGridItemSize16x10(Context context, View view) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = ( (Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int horizontalSpace = CommonUtil.dpToPx(context, 30);
        int itemWidth = ( screenWidth - horizontalSpace  ) / 3;

        int itemHeight=0;
        // Integer math with 30 dp of total spacing. If that is 90 px, the width is (1080 - 90) / 3
        // = 330 and the height is 330 * 10 / 16 = 206.
        itemHeight=itemWidth*10/16;
        // set image size
        view.getLayoutParams().width = itemWidth;
        view.getLayoutParams().height = itemHeight;
    }
}
