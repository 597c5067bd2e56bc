package com.zenlevio.app.haima.widget.pullUpShowDetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustScrollView extends ScrollView {
	boolean atBottom = true;
	float downY = 0;
	boolean interceptEnabled = true;
	int scrollRange = -1;

	public CustScrollView(Context context) {
		this(context, null);
	}

	public CustScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getRawY();
			interceptEnabled = true;

			// The range is read again on every touch down, so it follows the current content;
			// the 2px slack still counts a position just short of the end as the bottom.
			scrollRange = computeVerticalScrollRange();
			if (scrollRange > 0 && getScrollY() + getMeasuredHeight() >= scrollRange - 2) {
				atBottom = true;
			} else {
				atBottom = false;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (!interceptEnabled) {
				getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
			// At the bottom, an upward drag over 2px hands the gesture to the parent, and it stays
			// there until the next ACTION_DOWN.
			if (atBottom && downY - ev.getRawY() > 2) {
				interceptEnabled = false;
				getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		}

		getParent().requestDisallowInterceptTouchEvent(interceptEnabled);

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Computed on the first scroll; it is refreshed again on every touch down.
		if (scrollRange < 0) {
			scrollRange = computeVerticalScrollRange();
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
