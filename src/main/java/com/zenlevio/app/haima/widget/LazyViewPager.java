/*
 * ViewPager that sets its offscreen page limit to 1 in both constructors, so at most one page on
 * each side of the current one is kept built.
 */
package com.zenlevio.app.haima.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that builds only the current page and its direct neighbours.
 */
public class LazyViewPager extends ViewPager {

    /**
     * Adds nothing to ViewPager.OnPageChangeListener; it only gives that listener type a name
     * under this class.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public LazyViewPager(Context context) {
        super(context);
        setOffscreenPageLimit(1);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOffscreenPageLimit(1);
    }
}
