/*
 * List view meant to sit inside another scrolling list: it measures to its full content height and
 * keeps its ancestors able to intercept touches.
 */
package com.zenlevio.app.haima.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 类描述：解决ListView嵌套ListView显示问题
 */
public class ChilderListView extends ListView {

    public ChilderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChilderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChilderListView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every event and clears any disallow-intercept request up the parent chain, so an
        // outer list can still take over a drag.
        requestDisallowInterceptTouchEvent(false);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

}
