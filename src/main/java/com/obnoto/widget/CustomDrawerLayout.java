/*
 * Drawer layout that takes over a touch gesture only when it moves clearly sideways and leaves
 * other gestures to its children. The down point is stored on ACTION_DOWN and read on every later
 * ACTION_MOVE, so the decision depends on events arriving in that order.
 */
package com.obnoto.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 类描述：解决滑动冲突问题
 */
public class CustomDrawerLayout extends DrawerLayout {

    private float downX, downY;
    private int touchSlop;

    public CustomDrawerLayout(Context context) {
        this(context, null);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Smallest movement, in pixels for this display, that counts as a drag.
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            boolean isIntercepted = false;
            float x = ev.getX();
            float y = ev.getY();

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    isIntercepted = super.onInterceptTouchEvent(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int offsetX = (int) Math.abs(x - downX);
                    int offsetY = (int) Math.abs(y - downY);
                    // Distances are compared squared, so no square root is needed, and inside the
                    // slop DrawerLayout decides. Past the slop, with slop 8, dx 20 and dy 4, 20 >
                    // 16 and the gesture is intercepted; with dy 6, 20 < 24 and it is not.
                    if (offsetX * offsetX + offsetY * offsetY > touchSlop * touchSlop) {
                        if (offsetX > offsetY * 4) {
                            isIntercepted = true;
                        } else {
                            isIntercepted = false;
                        }
                    } else
                        isIntercepted = super.onInterceptTouchEvent(ev);
                    break;
                case MotionEvent.ACTION_UP:
                    isIntercepted = super.onInterceptTouchEvent(ev);
                    break;
                default:
                    isIntercepted = super.onInterceptTouchEvent(ev);
                    break;
            }

            return isIntercepted;
        } catch (IllegalArgumentException e) {

        }
        // An IllegalArgumentException from DrawerLayout is swallowed, and the event is reported as
        // not intercepted.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {

        }
        return false;
    }

}
