/*
 * Draws the text passed to setMText by itself. onMeasure breaks mText into lines that fit the
 * content width, one character at a time, and sizes the view to the line count times the line
 * height. onDraw then draws those stored lines from the padded top-left corner. Text set through
 * setText is not drawn, because onDraw never calls TextView's own drawing.
 */
package com.zenlevio.app.haima.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 逐字换行的TextView：中英文混排时每行都排满，不按单词断行。
 * The text given to setMText is broken into lines at the character that no longer fits.
 */
public class MTextView extends TextView {

    private String mText = "";
    private final List<String> lines = new ArrayList<String>();

    public MTextView(Context context) {
        super(context);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMText(String text) {
        mText = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    private void breakLines(int width) {
        lines.clear();
        TextPaint paint = getPaint();
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < mText.length(); i++) {
            char c = mText.charAt(i);
            if (c == '\n') {
                lines.add(line.toString());
                line.setLength(0);
                continue;
            }
            // A line breaks only if it is non-empty, so a single character wider than the width
            // still gets a line of its own. Example: width 100 and characters 40 pixels wide turn
            // "abc" into "ab" and "c".
            if (line.length() > 0 && paint.measureText(line.toString() + c) > width) {
                lines.add(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit, the view is as wide as the whole text on one line plus padding;
            // explicit newlines still break it.
            width = (int) Math.ceil(getPaint().measureText(mText)) + getPaddingLeft() + getPaddingRight();
        }
        // At least 1 pixel is passed, so padding wider than the view cannot give a zero or
        // negative width; every character then goes on its own line.
        breakLines(Math.max(1, width - getPaddingLeft() - getPaddingRight()));
        // Example: 3 lines with line height 20 and padding of 5 top and bottom ask for height 70
        // before the spec is applied.
        int height = (int) Math.ceil(lines.size() * getLineHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // The colour is read from the current text colour on each draw, so colours that change
        // with state still apply.
        paint.setColor(getCurrentTextColor());
        // The first baseline sits one ascent below the top padding; ascent is negative, hence the
        // minus.
        float y = getPaddingTop() - paint.getFontMetrics().ascent;
        for (String line : lines) {
            canvas.drawText(line, getPaddingLeft(), y, paint);
            y += getLineHeight();
        }
    }
}
