/*
 * Exercises three custom widgets in isolation, without the app harness. It checks the slider's
 * value rule, NetworkImageView's fallback to a default drawable when a Volley image loader has
 * nothing cached, and the size of ClipViewLayout's cropped output. Each test builds its view from
 * the application context and sizes it by hand with measure and layout wherever drawing depends on
 * size. Results are read back through the views' getters or Robolectric shadows.
 */
package com.zenlevio.app.haima.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;
import com.zenlevio.app.haima.net.network.ui.NetworkImageView;
import com.zenlevio.app.haima.widget.clipimage.ClipViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

/** Image loading, cropping and the slider the question pages read their answers from. */
@RunWith(RobolectricTestRunner.class)
public class ImageAndSliderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sliderValueIsMinimumPlusProgress() {
        // Worked example: with max 64 and min 16, a progress of 14 shows 16 + 14 = 30. A progress
        // of 100 is past max, so the text stops at 16 + 64 = 80.
        MySeekBarView slider = new MySeekBarView(context);
        slider.setMax(64);
        slider.setMin(16);
        slider.setProgress(14.0F);
        assertEquals("30", slider.getText());
        slider.setProgress(100.0F);
        assertEquals("the value stops at min + max", "80", slider.getText());
    }

    @Test
    public void networkImageShowsTheDefaultUntilTheCachedBitmapIsThere() {
        final Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A one-element array lets the anonymous cache see a key the test sets later. Until
        // stored[0] is set, every lookup misses.
        final String[] stored = {null};
        // The network throws on any request, and the queue is never started. Any bitmap the view
        // shows must therefore come from the default resource or from the stub cache.
        RequestQueue queue = new RequestQueue(new NoCache(), new Network() {
            @Override
            public NetworkResponse performRequest(Request<?> request) {
                throw new IllegalStateException("the queue is not started");
            }
        });
        ImageLoader loader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String key) {
                // Volley's ImageLoader builds its cache key by putting size and scale markers in
                // front of the URL, so the lookup matches on endsWith rather than equals.
                return stored[0] != null && key.endsWith(stored[0]) ? cached : null;
            }

            @Override
            public void putBitmap(String key, Bitmap bitmap) {
            }
        });
        NetworkImageView image = new NetworkImageView(context);
        image.setDefaultImageResId(android.R.drawable.ic_menu_gallery);

        // Nothing is cached for this first URL, so the view shows the default resource while the
        // request waits in the idle queue.
        image.setImageUrl("http://images.test/a.png", loader);
        assertEquals(android.R.drawable.ic_menu_gallery,
                Shadows.shadowOf(image.getDrawable()).getCreatedFromResId());

        // Once stored[0] matches, ImageLoader finds the bitmap in the cache and hands it over at
        // once, so the view shows it without any network request.
        stored[0] = "http://images.test/b.png";
        image.setImageUrl("http://images.test/b.png", loader);
        assertSame(cached, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap());

        // The image is set directly and then a full measure and layout pass is forced. This checks
        // that the layout pass does not reload the URL over the direct image.
        image.setImageResource(android.R.drawable.ic_menu_add);
        image.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, 40, 40);
        assertEquals("a layout pass keeps an image set directly", android.R.drawable.ic_menu_add,
                Shadows.shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void clipResultIsTheFrameAsABitmap() throws Exception {
        ClipViewLayout clip = new ClipViewLayout(context);
        // The layout is measured and laid out at 500 by 800 before an image is set. The null
        // result below therefore comes from the missing image, not from a missing size.
        clip.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        clip.layout(0, 0, 500, 800);
        assertNull("nothing to clip before an image is set", clip.getClippedBitmap());

        File file = new File(context.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        // A blank 300 by 200 PNG is written to the cache folder and handed over as a file URI,
        // which is the form setImageSrc takes.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        clip.setImageSrc(Uri.fromFile(file));

        Bitmap result = clip.getClippedBitmap();
        // The result is 400 by 400 even though the source is 300 by 200, so the output size
        // follows the clip frame and not the source image.
        assertEquals(400, result.getWidth());
        assertEquals(400, result.getHeight());
    }
}
