/*
 * Linear layout that, on each size change, posts a KeyboardStateNotifier carrying the old and new
 * heights, so that work runs after the current layout pass instead of inside it.
 */
package com.obnoto.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.KeyboardStateNotifier;

/**
 * 类描述：监听键盘状态
 */
public class LinearLayoutView extends LinearLayout {
    private KeyboardStateListener keyboardStateListener;
    private Handler handler=new Handler();

    public LinearLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        handler.post(new KeyboardStateNotifier(this,oldh,h));
    }

    public void setKeyBordStateListener(KeyboardStateListener listener) {
        this.keyboardStateListener = listener;
    }

    public interface KeyboardStateListener {
        public void onKeyboardStateChanged(int state);
    }

    /**
     * Static accessor that lets code outside this class read the private listener; it returns null
     * until setKeyBordStateListener is called.
     */
    public static KeyboardStateListener getKeyboardStateListener(LinearLayoutView linearLayoutView) {
        return linearLayoutView.keyboardStateListener;
    }
}
