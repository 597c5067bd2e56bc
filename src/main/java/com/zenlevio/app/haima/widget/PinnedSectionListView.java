/*
 * Registers itself as its own OnScrollListener and forwards every scroll event to the listener
 * given through setOnScrollListener. On each scroll it finds the nearest header at or above the
 * first visible row, gets a copy of that header from the adapter and measures it, and dispatchDraw
 * paints the copy over the top of the list. pinnedOffset moves the copy up when the next header
 * comes within its height. A DataSetObserver resets pinnedPosition, so the copy is rebuilt after
 * the data changes.
 */
package com.zenlevio.app.haima.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the section being scrolled pinned at its top. An adapter
 * that implements PinnedSectionCallback tells which item view types are section headers; the
 * next header pushes the pinned one up as it arrives.
 */
public class PinnedSectionListView extends ListView implements AbsListView.OnScrollListener {

    public interface PinnedSectionCallback {
        boolean isItemViewTypePinned(int viewType);
    }

    private OnScrollListener scrollListener;
    private View pinnedView;
    /**
     * Adapter position of the header held in pinnedView, or -1 when none is held or the data has
     * changed.
     */
    private int pinnedPosition = -1;
    /**
     * Zero or negative shift, in pixels, applied to the pinned copy while the next header pushes
     * it up.
     */
    private int pinnedOffset;
    private final DataSetObserver pinnedObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            pinnedPosition = -1;
        }
    };

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calling super makes this view receive the scroll events; the overridden setter only
        // stores the caller's listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(pinnedObserver);
        }
        // The old pinned view came from the old adapter, so it is dropped before the new adapter
        // is set.
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(pinnedObserver);
        }
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        return adapter instanceof PinnedSectionCallback
                && ((PinnedSectionCallback) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        ListAdapter adapter = getAdapter();
        if (adapter == null || visibleItemCount == 0) {
            pinnedView = null;
            return;
        }
        int section = -1;
        // Scans back from the first visible row, clamped to the last item. Example: with headers
        // at 0 and 5 and row 8 first visible, section is 5.
        for (int i = Math.min(firstVisibleItem, adapter.getCount() - 1); i >= 0; i--) {
            if (isPinned(adapter, i)) {
                section = i;
                break;
            }
        }
        // 第一行本身就是分组头并且完全显示时不用再画一份
        if (section < 0 || (section == firstVisibleItem && getChildAt(0).getTop() >= 0)) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        // The copy is rebuilt only when the section changes, passing the old view back to the
        // adapter as convertView.
        if (section != pinnedPosition || pinnedView == null) {
            pinnedView = adapter.getView(section, pinnedView, this);
            // Width matches the list's content width, and height is unspecified so the header
            // takes its natural height.
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedView.measure(widthSpec, heightSpec);
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        pinnedOffset = 0;
        // Starts at 1 because child 0 is the first visible row; only the first header below it
        // matters.
        for (int i = 1; i < visibleItemCount; i++) {
            int position = firstVisibleItem + i;
            if (position < adapter.getCount() && isPinned(adapter, position)) {
                int top = getChildAt(i).getTop();
                // Example: a pinned height of 40 and the next header's top at 25 give offset -15,
                // sliding the copy up 15 pixels.
                if (top < pinnedView.getHeight()) {
                    pinnedOffset = top - pinnedView.getHeight();
                }
                break;
            }
        }
        // Redraws so dispatchDraw paints the copy at the new offset.
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The copy is drawn after the children, so it lies on top of them.
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            pinnedView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
