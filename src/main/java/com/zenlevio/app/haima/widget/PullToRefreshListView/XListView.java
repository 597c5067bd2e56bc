/*
 * Extends ListView with a pull-down header and an optional footer for loading more rows, and
 * reports both through Callback. onTouchEvent grows the header while the list is at its top and
 * the finger drags down, marks it ready past pullHeight, and on release either starts a refresh or
 * collapses it; a move up at the last row marks the footer ready. Loads start from a footer tap,
 * from a release in the ready state, or from onScroll reaching the end when autoLoadMore is on.
 * The refreshing and loading flags block repeat calls until the caller ends them with stopRefresh
 * or stopLoadMore.
 */
package com.zenlevio.app.haima.widget.PullToRefreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * A header row is always the first list row, so adapter item i sits at list position i + 1.
 * The footer is added once load-more is enabled; its state 3 means there is nothing more to load.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface Callback {
        void onRefresh();

        void onLoadMore();
    }

    /** Pull distance, in dp, that arms a refresh or a load. */
    private static final int PULL_DP = 60;
    /** Finger movement counts half, so the header follows the pull more slowly. */
    private static final float OFFSET_RADIO = 1.8f;

    public final Header headerView;
    public final Footer footerView;

    private Callback callback;
    private OnScrollListener scrollListener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean footerAdded;
    /**
     * Cleared only by stopRefresh; while it is set, pulling does not move the header and no load
     * starts.
     */
    private boolean refreshing;
    /**
     * Cleared by stopLoadMore or setPullLoadEnable(true); while it is set, further loads are
     * refused.
     */
    private boolean loading;
    private boolean autoLoadMore = true;
    /**
     * -1 means no touch is in progress; the first move then takes its own y as the start.
     */
    private float lastY = -1;
    private final int pullHeight;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Example: at density 2, pullHeight is 120 pixels.
        pullHeight = (int) (PULL_DP * context.getResources().getDisplayMetrics().density);
        headerView = new Header(context);
        footerView = new Footer(context);
        // Added before any adapter can be set, as a row that cannot be selected.
        addHeaderView(headerView, null, false);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Scroll events come to this view; the overridden setter only stores the caller's
        // listener, which onScroll and onScrollStateChanged forward to.
        super.setOnScrollListener(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            // Only collapses the header; a refresh already running is not stopped.
            headerView.setVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable) {
            if (!footerAdded) {
                // Added at most once; disabling it later only hides it with GONE.
                addFooterView(footerView, null, false);
                footerAdded = true;
            }
            loading = false;
            footerView.setVisibility(VISIBLE);
            // Enabling again also clears a no-more state.
            footerView.setState(Footer.STATE_NORMAL);
        } else {
            footerView.setVisibility(GONE);
        }
    }

    /** When true, reaching the last row starts a load by itself. */
    public void setIsAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** Shows the header as refreshing and calls onRefresh at once. */
    public void setAutoRefreshing() {
        if (refreshing) {
            return;
        }
        headerView.setVisibleHeight(pullHeight);
        startRefresh();
    }

    public void stopRefresh() {
        refreshing = false;
        headerView.setVisibleHeight(0);
        headerView.setState(Header.STATE_NORMAL);
    }

    public void stopLoadMore() {
        loading = false;
        // The no-more state is kept, so the footer goes on showing it after the last load.
        if (footerView.state != Footer.STATE_NO_MORE) {
            footerView.setState(Footer.STATE_NORMAL);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    private void startRefresh() {
        refreshing = true;
        headerView.setState(Header.STATE_REFRESHING);
        if (callback != null) {
            callback.onRefresh();
        }
    }

    private void startLoadMore() {
        // Footer taps, auto-loading and release all pass these guards, so only one load runs at a
        // time and none runs during a refresh.
        if (!pullLoadEnable || loading || refreshing || footerView.state == Footer.STATE_NO_MORE) {
            return;
        }
        loading = true;
        footerView.setState(Footer.STATE_LOADING);
        if (callback != null) {
            callback.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                // Example: a 90-pixel finger move gives deltaY 50, so the header grows more slowly
                // than the finger moves.
                float deltaY = (ev.getRawY() - lastY) / OFFSET_RADIO;
                lastY = ev.getRawY();
                // The header responds only when the list is at its top and the header is already
                // open or the finger moves down, so pushing up shrinks an open header.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
                    headerView.setVisibleHeight(headerView.getVisibleHeight() + (int) deltaY);
                    headerView.setState(headerView.getVisibleHeight() >= pullHeight
                            ? Header.STATE_READY : Header.STATE_NORMAL);
                    // Keeps the list at its top while the header grows; returning true skips
                    // ListView's own scrolling for this move.
                    setSelection(0);
                    return true;
                }
                if (pullLoadEnable && !loading && footerView.state != Footer.STATE_NO_MORE
                        && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    footerView.setState(Footer.STATE_READY);
                }
                break;
            default:
                // Any other action, including up and cancel, ends the pull.
                lastY = -1;
                // A release past pullHeight starts a refresh and leaves the header open; otherwise
                // the header collapses unless a refresh is already running.
                if (headerView.state == Header.STATE_READY) {
                    startRefresh();
                } else if (!refreshing) {
                    headerView.setVisibleHeight(0);
                }
                if (footerView.state == Footer.STATE_READY) {
                    startLoadMore();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: the header and footer make 2 rows, so an empty adapter gives totalItemCount 2
        // and no load; with 10 items and the last row visible, a load starts.
        if (autoLoadMore && footerAdded && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /** 头部：下拉时显示的提示行。 */
    public static class Header extends LinearLayout {
        public static final int STATE_NORMAL = 0;
        public static final int STATE_READY = 1;
        public static final int STATE_REFRESHING = 2;

        int state = STATE_NORMAL;
        private final TextView hint;

        public Header(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            hint = new TextView(context);
            hint.setText("下拉刷新");
            addView(hint);
            // Starts at height 0, so the header stays hidden until pulled; setVisibleHeight
            // changes this height.
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }

        public void setState(int state) {
            this.state = state;
            hint.setText(state == STATE_READY ? "松开刷新数据" : state == STATE_REFRESHING ? "正在加载..." : "下拉刷新");
        }

        void setVisibleHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Negative heights from pushing up are clamped to 0.
            lp.height = Math.max(0, height);
            setLayoutParams(lp);
        }

        int getVisibleHeight() {
            return getLayoutParams().height;
        }
    }

    /** 底部：加载更多的提示行。 */
    public static class Footer extends LinearLayout {
        public static final int STATE_NORMAL = 0;
        public static final int STATE_READY = 1;
        public static final int STATE_LOADING = 2;
        public static final int STATE_NO_MORE = 3;

        int state = STATE_NORMAL;
        private final TextView hint;

        public Footer(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(0, pad, 0, pad);
            hint = new TextView(context);
            addView(hint);
            setState(STATE_NORMAL);
        }

        public void setState(int state) {
            this.state = state;
            hint.setText(state == STATE_READY ? "松开载入更多" : state == STATE_LOADING ? "正在加载..."
                    : state == STATE_NO_MORE ? "没有更多了" : "查看更多");
        }
    }
}
