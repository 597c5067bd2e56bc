/*
 * Makes an ImageView's height follow its width: when a positive ratio is set and the width is
 * bounded, both measure specs are replaced by exact ones before ImageView measures.
 */
package com.zenlevio.app.haima.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width: height = width / ratio.
 */
public class SmartImageView extends ImageView {

    private float ratio;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width divided by height; 0 measures as a plain ImageView. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A ratio of zero or below, or an unbounded width, leaves the parent's specs as they came.
        if (ratio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // Adding 0.5 before the cast rounds to nearest: width 300 and ratio 1.6 give 187.5 +
            // 0.5, so 188.
            int height = (int) (width / ratio + 0.5f);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
