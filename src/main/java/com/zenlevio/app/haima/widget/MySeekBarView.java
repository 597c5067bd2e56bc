/*
 * Stacks a description label, a large value label and a SeekBar vertically, and keeps the value
 * label at min plus the bar's progress. This view is the SeekBar's listener, so dragging updates
 * the label, and setMin and setProgress refresh it directly. setText writes the label without
 * touching the bar, so getText then returns that text and not the computed value.
 */
package com.zenlevio.app.haima.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 带说明和数值的滑动条：数值 = 最小值 + 滑块位置。
 * setMax sets the span above the minimum, so min 16 and max 64 cover 16..80.
 */
public class MySeekBarView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    private final TextView descText;
    private final TextView valueText;
    private final SeekBar seekBar;
    /**
     * Offset added to the progress for display only; the SeekBar itself still runs from 0 to its
     * max.
     */
    private int min;

    public MySeekBarView(Context context) {
        this(context, null);
    }

    public MySeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        descText = new TextView(context);
        valueText = new TextView(context);
        valueText.setTextSize(24);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        addView(descText);
        addView(valueText);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        valueText.setText("0");
    }

    public void setMin(int min) {
        this.min = min;
        // Recomputed here because changing min alone does not fire onProgressChanged.
        valueText.setText(String.valueOf(min + seekBar.getProgress()));
    }

    public int getMin() {
        return min;
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    /**
     * The fraction is dropped, so 12.9 becomes 12, and the SeekBar keeps the progress within
     * 0..max.
     */
    public void setProgress(float progress) {
        seekBar.setProgress((int) progress);
        // The label is also set here, so it is right even when no change callback follows.
        valueText.setText(String.valueOf(min + seekBar.getProgress()));
    }

    public void setText(String text) {
        valueText.setText(text);
    }

    /** The value shown, min + progress. */
    public String getText() {
        return valueText.getText().toString();
    }

    public void setThumb(Drawable thumb) {
        seekBar.setThumb(thumb);
    }

    public void setSeekBarBackground(Drawable background) {
        seekBar.setProgressDrawable(background);
    }

    public void setSlideDescText(String text) {
        descText.setText(text);
    }

    public void setSlideDescColor(int color) {
        // The value label takes the same colour as the description.
        descText.setTextColor(color);
        valueText.setTextColor(color);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for both user drags and changes made in code; fromUser is not checked.
        valueText.setText(String.valueOf(min + progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
