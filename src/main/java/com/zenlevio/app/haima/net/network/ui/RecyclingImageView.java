package com.zenlevio.app.haima.net.network.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.RecyclingDrawable;

public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclingImageView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Passing null through setImageDrawable marks the current drawable as no longer displayed
     * before the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        // This has been detached from Window, so clear the drawable
        setImageDrawable(null);

        super.onDetachedFromWindow();
    }


    /**
     * The previous drawable has to be read before super replaces it, or it could never be marked
     * as no longer displayed.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Keep hold of previous Drawable
        final Drawable previousDrawable = getDrawable();

        // Call super to set new Drawable
        super.setImageDrawable(drawable);

        // Notify new Drawable that it is being displayed
        setDrawableRecycleFlag(drawable, true);

        // Notify old Drawable so it is no longer being displayed
        setDrawableRecycleFlag(previousDrawable, false);
    }

    /**
     * Notifies the drawable that it's displayed state has changed.
     */
    private static void setDrawableRecycleFlag(Drawable drawable, boolean isDisplayed) {
        // Null and other drawable types fall through untouched. LayerDrawable layers are visited
        // recursively, so nested layers are reached too.
        if (drawable instanceof RecyclingDrawable) {
            ((RecyclingDrawable) drawable).setIsDisplayed(isDisplayed);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int layerCount = layerDrawable.getNumberOfLayers();

            for (int i = 0; i < layerCount; i++) {
                setDrawableRecycleFlag(layerDrawable.getDrawable(i), isDisplayed);
            }
        }
    }
}
