/*
 * Loads an image URL through a Volley ImageLoader into this ImageView and keeps the pending
 * request in imageContainer. setImageUrl cancels any pending request, then either shows the
 * default image (empty URL or no loader) or calls loadImage. Callbacks are dropped unless their
 * URL still equals the current url field, so a late reply for an old URL cannot overwrite a newer
 * one. Detaching cancels a request that has no bitmap yet, and reattaching starts it again.
 */
package com.zenlevio.app.haima.net.network.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * ImageView that shows the image at a URL, fetched and cached by Volley's ImageLoader. The
 * default image shows while loading, the error image when the fetch fails. An image set
 * directly (setImageBitmap, setImageResource) stays until another URL is set.
 */
public class NetworkImageView extends ImageView {

    private String url;
    private int defaultImageId;
    private int errorImageId;
    private ImageLoader imageLoader;
    private ImageLoader.ImageContainer imageContainer;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.url = url;
        this.imageLoader = imageLoader;
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        if (TextUtils.isEmpty(url) || imageLoader == null) {
            showDefault();
            return;
        }
        loadImage();
    }

    public void setDefaultImageResId(int defaultImage) {
        this.defaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        this.errorImageId = errorImage;
    }

    /**
     * A resource id of 0 means none was set, so the image is cleared instead.
     */
    private void showDefault() {
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    private void loadImage() {
        // Captured so the callbacks can tell whether they belong to the URL still set; setImageUrl
        // may change url before they arrive.
        final String requested = url;
        imageContainer = imageLoader.get(requested, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (!requested.equals(url)) {
                    return;
                }
                // ImageLoader can call back at once with a null bitmap while the fetch is still
                // running; the default image fills that gap.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else {
                    showDefault();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Without an error image id, the view keeps whatever it already shows.
                if (requested.equals(url) && errorImageId != 0) {
                    setImageResource(errorImageId);
                }
            }
        });
    }

    /** A load cancelled on detach starts again when the view comes back. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (imageContainer == null && imageLoader != null && !TextUtils.isEmpty(url)) {
            loadImage();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only a request that has not produced a bitmap is cancelled; a loaded image and its
        // container are kept.
        if (imageContainer != null && imageContainer.getBitmap() == null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        super.onDetachedFromWindow();
    }
}
