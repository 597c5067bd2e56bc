/*
 * Layout that reports a rightward swipe through SingleTouchListener by testing each move event
 * against the stored touch-down point.
 */
package com.obnoto.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 描述：向右快速滑动手势效果
 */
public class GestureRight extends RelativeLayout{
    // 存储当前触摸点坐标
    PointF downPoint = new PointF();

    public SingleTouchListener singleTouchListener;

    public GestureRight(Context context) {
        super(context);
    }

    public GestureRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void fireSingleTouch(){
        if(singleTouchListener!=null){
            singleTouchListener.onSingleTouch();
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // downPoint records the coordinates of the initial touch-down event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.x = event.getX();
            downPoint.y = event.getY();
        }

        // A move fires when horizontal travel exceeds vertical travel and the pointer is more than
        // 50 pixels right of the down point. That move is consumed, and each later move that still
        // passes the test fires again.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX() - downPoint.x;
            float y = event.getY() - downPoint.y;
            if (Math.abs(x) > Math.abs(y)) {
                if (event.getX() > downPoint.x + 50) { // 向右手势
                    fireSingleTouch();
                    return true;
                }
            }
        }

        // Move events reach this method only if the down event was consumed, and that is left to
        // RelativeLayout's own handling.
        return super.onTouchEvent(event);
    }

    /**
     * 监听事件
     */

    public interface SingleTouchListener{
        public void onSingleTouch();
    }

    public void setOnSingleTouchListener(SingleTouchListener singleTouchListener){
        this.singleTouchListener=singleTouchListener;
    }
}
