package com.zenlevio.app.haima.widget.pullUpShowDetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Two pages stacked one above the other, each as tall as the layout. Pulling up at the end of the
 * first page shows the second one; pulling down at the top of the second page goes back.
 */
public class DragLayout extends ViewGroup {

	public interface OnNextPageListener {
		void onDragNext();
	}

	private final Scroller scroller;
	private final int touchSlop;
	private float downY, lastY;
	private boolean dragging;
	private int page = 0;
	private OnNextPageListener nextPageListener;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setNextPageListener(OnNextPageListener listener) {
		this.nextPageListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		}
		if (changed) {
			scrollTo(0, page * height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// The first page hands over only once its content cannot scroll further down, the
			// second only once its content is back at the top.
			if (getChildCount() > 1 && (page == 0 && dy < -touchSlop && !canScroll(getChildAt(0), 1)
					|| page == 1 && dy > touchSlop && !canScroll(getChildAt(1), -1))) {
				dragging = true;
				lastY = ev.getY();
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int scrollY = getScrollY() + (int) (lastY - ev.getY());
			scrollTo(0, Math.max(0, Math.min(scrollY, getHeight())));
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A pull of an eighth of the height turns the page; a shorter one springs back.
			int threshold = getHeight() / 8;
			int target = page == 0 ? (getScrollY() > threshold ? 1 : 0)
					: (getScrollY() < getHeight() - threshold ? 0 : 1);
			if (page == 0 && target == 1 && nextPageListener != null) {
				nextPageListener.onDragNext();
			}
			page = target;
			scroller.startScroll(0, getScrollY(), 0, page * getHeight() - getScrollY());
			invalidate();
			dragging = false;
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}

	private static boolean canScroll(View view, int direction) {
		if (view.canScrollVertically(direction)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i).getVisibility() == VISIBLE && canScroll(group.getChildAt(i), direction)) {
					return true;
				}
			}
		}
		return false;
	}
}
