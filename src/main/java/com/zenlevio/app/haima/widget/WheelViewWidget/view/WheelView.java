/*
 * Paints adapter labels as stacked rows around a highlighted middle row and turns vertical drags
 * into changes of the selected index. Drag distance collects in scrollOffset, and each step of
 * roughly one row moves currentItem through setCurrentItem. That method wraps or clamps the index
 * and calls the OnWheelChangedListener list with the old and new values. The WheelChangeListener
 * list instead hears onChanging when a finger goes down and onChanged when it lifts or the gesture
 * is cancelled. onDraw reads currentItem and scrollOffset, so labels follow the finger between
 * steps.
 */
package com.zenlevio.app.haima.widget.WheelViewWidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.AbstractWheelTextAdapter;
import unnamed.OnWheelChangedListener;
import unnamed.WheelChangeListener;

/**
 * 滚轮选择控件：上下拖动选择一项，当前项显示在中间。
 * A cyclic wheel wraps past either end; otherwise the index stays within the adapter's items.
 */
public class WheelView extends View {

    private AbstractWheelTextAdapter adapter;
    /**
     * Sets the preferred height in onMeasure and how many rows onDraw paints.
     */
    private int visibleItems = 5;
    private boolean cyclic;
    private int currentItem;
    /** Drag distance not yet turned into whole items. */
    private float scrollOffset;
    private float lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private final List<WheelChangeListener> changeListeners = new ArrayList<WheelChangeListener>();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Item height and text size scale with density: 36 dp is 108 px at density 3.
        itemHeight = (int) (36 * density);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        // Only an index past the new end is pulled back, and it goes through setCurrentItem so the
        // changing listeners hear it.
        if (count > 0 && currentItem >= count) {
            setCurrentItem(count - 1);
        }
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // The double modulo keeps the result non-negative: with 5 items, -1 becomes 4 and 7
            // becomes 2.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        // Listeners and redraw run only on a real change, so repeated requests for the same index
        // are silent.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangeListener(WheelChangeListener listener) {
        changeListeners.add(listener);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers a height of visibleItems rows, e.g. 5 × 36 dp = 180 dp, within what the parent
        // allows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false hands the whole gesture back, since nothing can be selected.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps scrolling parents from taking over the vertical drag once it has started
                // here.
                getParent().requestDisallowInterceptTouchEvent(true);
                for (WheelChangeListener l : changeListeners) {
                    l.onChanging(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // 拖过半个条目就换一项：向下拖显示前一项，向上拖显示后一项
                int steps = Math.round(scrollOffset / itemHeight);
                // With 36 px items, 20 px down rounds to one step: the previous item is selected
                // and -16 px remains, so the label stays under the finger.
                if (steps != 0) {
                    int before = currentItem;
                    setCurrentItem(currentItem - steps);
                    if (before == currentItem) {
                        // When the index could not move at a non-cyclic end, the leftover is
                        // dropped so dragging past the end does not pile up offset.
                        scrollOffset = 0;
                    } else {
                        scrollOffset -= steps * itemHeight;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting snaps the labels back onto their rows; the index chosen during the drag
                // stays.
                scrollOffset = 0;
                invalidate();
                for (WheelChangeListener l : changeListeners) {
                    l.onChanged(this);
                }
                break;
        }
        // Consuming each event keeps the later moves and the up of this gesture coming here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Shifts the baseline so the glyphs sit centered on the row's y coordinate.
        float baseline = -(fm.ascent + fm.descent) / 2;
        paint.setColor(Color.LTGRAY);
        // The two lines bracket the middle row, half an item above and below the center.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        // One row more than half the visible count on each side, so rows entering from an edge
        // during a drag are already painted; 5 visible items draw 7.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItemLabel(index).toString(), centerX,
                    centerY + i * itemHeight + scrollOffset + baseline, paint);
        }
    }
}
