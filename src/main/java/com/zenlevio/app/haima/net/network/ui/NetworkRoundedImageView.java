/*
 * Clips this NetworkImageView's drawing to a circle centred in the view, with a radius of half the
 * shorter side, and reuses one Path on every draw.
 */
package com.zenlevio.app.haima.net.network.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * NetworkImageView drawn inside a circle, for avatars.
 */
public class NetworkRoundedImageView extends NetworkImageView {

    private final Path clipPath = new Path();

    public NetworkRoundedImageView(Context context) {
        super(context);
    }

    public NetworkRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // Example: a 100x60 view gets a circle at (50, 30) with radius 30, so the strips left and
        // right of it are cut off.
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Saving before the clip and restoring afterwards keeps the clip from affecting later
        // drawing on this canvas.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
