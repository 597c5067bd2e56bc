/*
 * Tests the pull-to-refresh list the list screens use, together with the swipe-menu list.
 * XListView's refresh and load-more each start once and stay busy until stopped, and the header
 * row shifts adapter positions by one. A shared Callback counts onRefresh and onLoadMore calls in
 * two fields, and JUnit creates a fresh test instance for each method, so the counts start at
 * zero. layout() sizes a list at width 480 and a given height so that rows, header and footer
 * exist, and touch() sends single-pointer events. Load-more is triggered either by tapping
 * footerView or by reaching the last row with auto-load on.
 */
package com.zenlevio.app.haima.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;
import com.zenlevio.app.haima.widget.swipemenulistview.SwipeMenuListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.SwipeMenu;
import unnamed.SwipeMenuCreator;
import unnamed.SwipeMenuItem;

/** The pull-to-refresh list the list screens rest on: refresh, load more, the header row. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    private Context context;
    private int refreshes;
    private int loads;
    /**
     * Only counts calls; the assertions read refreshes and loads directly.
     */
    private final XListView.Callback callback = new XListView.Callback() {
        @Override
        public void onRefresh() {
            refreshes++;
        }

        @Override
        public void onLoadMore() {
            loads++;
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Gives n labels, "item0" to "item" followed by n - 1, so an adapter position can be checked
     * by its text.
     */
    private static List<String> items(int n) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            items.add("item" + i);
        }
        return items;
    }

    /**
     * Both dimensions are exact, so the list lays out a predictable number of rows: all 3 fit in
     * 800, and 40 do not fit in 300.
     */
    private static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        event.setLocation(100, y);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void autoRefreshCallsOnRefreshOnceUntilStopped() {
        XListView list = new XListView(context);
        list.setCallback(callback);
        // A second auto-refresh while the first is still running does not call onRefresh again.
        // After stopRefresh the next call counts, giving 2.
        list.setAutoRefreshing();
        list.setAutoRefreshing();
        assertEquals(1, refreshes);
        list.stopRefresh();
        list.setAutoRefreshing();
        assertEquals(2, refreshes);
    }

    @Test
    public void pullingTheHeaderDownFarEnoughRefreshes() {
        XListView list = new XListView(context);
        list.setCallback(callback);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items(3)));
        layout(list, 800);

        // A pull from 10 to 30 is only 20 pixels, which is not far enough to arm the refresh.
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 30);
        touch(list, MotionEvent.ACTION_UP, 30);
        assertEquals("a short pull does not refresh", 0, refreshes);

        touch(list, MotionEvent.ACTION_DOWN, 10);
        // Moving from 10 to 400 in 40-pixel steps, each sent as its own event, lets the header
        // grow step by step past the threshold, so the release refreshes once.
        for (int y = 40; y <= 400; y += 40) {
            touch(list, MotionEvent.ACTION_MOVE, y);
        }
        touch(list, MotionEvent.ACTION_UP, 400);
        assertEquals(1, refreshes);
    }

    @Test
    public void headerRowShiftsAdapterItemsByOne() {
        XListView list = new XListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items(3)));
        list.setPullLoadEnable(true);
        // The single header takes position 0, so adapter item i sits at list position i + 1; item2
        // is at 3.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals("item0", list.getItemAtPosition(1));
        assertEquals("item2", list.getItemAtPosition(3));
    }

    @Test
    public void footerLoadsMoreOnceAtATimeAndNotWhenNothingIsLeft() {
        XListView list = new XListView(context);
        list.setCallback(callback);
        // With auto-load off, only footer taps can trigger a load in this test.
        list.setIsAutoLoadMore(false);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items(3)));
        list.setPullLoadEnable(true);

        // The first tap starts a load; the second arrives while it is still loading and is
        // dropped.
        list.footerView.performClick();
        list.footerView.performClick();
        assertEquals("a second tap while loading is ignored", 1, loads);

        // stopLoadMore returns the footer to idle, so the next tap counts as the second load.
        list.stopLoadMore();
        list.footerView.performClick();
        assertEquals(2, loads);

        list.stopLoadMore();
        // The state is set after stopping, so a tap is refused by the state itself and not by a
        // load still running.
        list.footerView.setState(3);
        list.footerView.performClick();
        assertEquals("state 3 means no more pages", 2, loads);

        // With pull-load disabled, footer taps load nothing either.
        list.setPullLoadEnable(false);
        list.footerView.performClick();
        assertEquals(2, loads);
    }

    @Test
    public void reachingTheLastRowLoadsMoreOnlyWhenAutoLoadIsOn() {
        XListView list = new XListView(context);
        list.setCallback(callback);
        // Forty rows cannot fit in a height of 300. Layout is run again after each setSelection
        // because the list applies a selection on its next layout pass.
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items(40)));
        list.setPullLoadEnable(true);
        // Auto-load is off while the last row is shown, so reaching it must not load.
        list.setIsAutoLoadMore(false);
        layout(list, 300);
        list.setSelection(list.getCount() - 1);
        layout(list, 300);
        assertEquals(0, loads);

        list.setSelection(0);
        layout(list, 300);
        // Auto-load is turned on at the top of the list; only scrolling to the last row afterwards
        // loads, once.
        list.setIsAutoLoadMore(true);
        layout(list, 300);
        assertEquals("the top of a long list does not load", 0, loads);
        list.setSelection(list.getCount() - 1);
        layout(list, 300);
        assertEquals(1, loads);
    }

    @Test
    public void swipeMenuReportsTheAdapterPositionWithoutTheHeader() {
        SwipeMenuListView list = new SwipeMenuListView(context);
        // The creator runs for each row and adds one 180-wide item, so the only valid menu index
        // is 0.
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem delete = new SwipeMenuItem(context);
                delete.setWidth(180);
                menu.addMenuItem(delete);
            }
        });
        // Both slots start at -1 so that a missing click cannot be mistaken for position 0 or
        // index 0.
        final int[] clicked = {-1, -1};
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                clicked[0] = position;
                clicked[1] = index;
            }
        });
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items(3)));
        layout(list, 800);

        // Child 0 is the header row; child 3 shows item2.
        android.view.ViewGroup row = (android.view.ViewGroup) list.getChildAt(3);
        // The row's second child holds the menu items, and clicking the first item reports index
        // 0.
        android.view.ViewGroup menuLayout = (android.view.ViewGroup) row.getChildAt(1);
        menuLayout.getChildAt(0).performClick();
        // The list's child 3 reports position 2, item2's adapter index, so the header row is
        // subtracted before the listener sees the position.
        assertEquals(2, clicked[0]);
        assertEquals(0, clicked[1]);
    }
}
