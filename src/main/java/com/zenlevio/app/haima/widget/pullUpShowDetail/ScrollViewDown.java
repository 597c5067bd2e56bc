/*
 * A ScrollView that hands a downward drag to its parent when the touch starts with the content at
 * its top, until the next touch down; in every other case it asks the parent not to intercept.
 */
package com.zenlevio.app.haima.widget.pullUpShowDetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewDown extends ScrollView {

	float downY = 0;
	boolean interceptEnabled = true;
	boolean atTop = true;

	public ScrollViewDown(Context context) {
		this(context, null);
	}

	public ScrollViewDown(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollViewDown(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getRawY();
			interceptEnabled = true;

			atTop = isScrolledToTop();
		} else if (ev.getAction() == ev.ACTION_MOVE) {
			if (!interceptEnabled) {
				getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
			// Raw Y grows downward, so a touch down at 300 and a move at 303 give 3 > 2, and the
			// parent may take the rest of the gesture.
			if (atTop && ev.getRawY() - downY > 2) {
				interceptEnabled = false;
				getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		}

		getParent().requestDisallowInterceptTouchEvent(interceptEnabled);

		return super.dispatchTouchEvent(ev);
	}

	private boolean isScrolledToTop() {
		return getScrollY() == 0;
	}
}
