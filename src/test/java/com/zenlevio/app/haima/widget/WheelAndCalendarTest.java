/*
 * Tests the pickers behind the date and appointment screens. For WheelView it covers how the index
 * is clamped or wrapped and what a drag reports to the listeners. For CollapseCalendarView it
 * covers which clicks may select a day and how many cells week and month mode show. Touches are
 * built by touch(). Day cells are found by walking the view tree for TextViews tagged with a
 * CalendarDay, the tag the calendar puts on its cells. The calendar's selection and mode live in
 * the CalendarModeHelper bound to it, so results are read from the helper after each click.
 */
package com.zenlevio.app.haima.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlevio.app.haima.widget.WheelViewWidget.view.WheelView;
import com.zenlevio.app.haima.widget.calendar.CollapseCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.CalendarDay;
import unnamed.CalendarModeHelper;
import unnamed.NumericWheelAdapter;
import unnamed.OnWheelChangedListener;
import unnamed.WheelChangeListener;

/** The pickers the date and appointment screens rest on: wheel index, calendar range. */
@RunWith(RobolectricTestRunner.class)
public class WheelAndCalendarTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void touch(View view, int action, float y) {
        // The down time and the event time are the same, and x is fixed at 50; only y matters for
        // a vertical wheel. recycle returns the event to the pool that MotionEvent.obtain takes it
        // from.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void wheelIndexWrapsWhenCyclicAndClampsOtherwise() {
        WheelView wheel = new WheelView(context);
        // Values 1 to 12 give twelve items with indexes 0 to 11; "%02d" only formats the labels.
        wheel.setViewAdapter(new NumericWheelAdapter(context, 1, 12, "%02d"));
        // While not cyclic, out-of-range indexes clamp: -1 becomes 0 and 20 becomes 11.
        wheel.setCurrentItem(-1);
        assertEquals(0, wheel.getCurrentItem());
        wheel.setCurrentItem(20);
        assertEquals(11, wheel.getCurrentItem());

        wheel.setCyclic(true);
        // When cyclic, indexes wrap modulo the item count: 12 becomes 0, and -1 becomes 11.
        wheel.setCurrentItem(12);
        assertEquals(0, wheel.getCurrentItem());
        wheel.setCurrentItem(-1);
        assertEquals(11, wheel.getCurrentItem());
    }

    @Test
    public void shorterAdapterMovesTheIndexToItsLastItem() {
        WheelView day = new WheelView(context);
        day.setViewAdapter(new NumericWheelAdapter(context, 1, 31));
        day.setCurrentItem(30);
        // Index 30 is day 31. The 30-item adapter's last index is 29, so the selection moves
        // there, as it does when a month has fewer days.
        day.setViewAdapter(new NumericWheelAdapter(context, 1, 30));
        assertEquals(29, day.getCurrentItem());
    }

    @Test
    public void draggingUpSelectsLaterItemsAndTellsTheListeners() {
        WheelView wheel = new WheelView(context);
        wheel.setViewAdapter(new NumericWheelAdapter(context, 0, 59));
        wheel.setVisibleItems(5);
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int itemHeight = wheel.getMeasuredHeight() / 5;
        wheel.layout(0, 0, 200, wheel.getMeasuredHeight());
        // The wheel is given a parent FrameLayout before it receives any touch.
        new android.widget.FrameLayout(context).addView(wheel);

        // Both kinds of listener write into one list, so the final assertion checks the order of
        // the events as well as their content.
        final List<String> events = new ArrayList<String>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                events.add(oldValue + "->" + newValue);
            }
        });
        wheel.addChangeListener(new WheelChangeListener() {
            @Override
            public void onChanging(WheelView w) {
                events.add("start");
            }

            @Override
            public void onChanged(WheelView w) {
                events.add("end@" + w.getCurrentItem());
            }
        });

        // The finger starts at y 150 and moves up one row height twice. Each row crossed reports
        // one step, 0->1 and then 1->2, between the start and end events, and the wheel settles on
        // index 2.
        touch(wheel, MotionEvent.ACTION_DOWN, 150);
        touch(wheel, MotionEvent.ACTION_MOVE, 150 - itemHeight);
        touch(wheel, MotionEvent.ACTION_MOVE, 150 - 2 * itemHeight);
        touch(wheel, MotionEvent.ACTION_UP, 150 - 2 * itemHeight);
        assertEquals(2, wheel.getCurrentItem());
        assertEquals("[start, 0->1, 1->2, end@2]", events.toString());
    }

    /**
     * Walks the tree depth first and appends cells in child order. A tagged TextView is a leaf, so
     * its children are not searched. It returns out so that calls can be chained.
     */
    private static List<TextView> dayCells(View view, List<TextView> out) {
        if (view instanceof TextView && view.getTag() instanceof CalendarDay) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dayCells(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Returns null when no cell carries the day, which the last assertion uses for a day the
     * current mode does not show.
     */
    private static TextView cellOf(CollapseCalendarView view, CalendarDay day) {
        for (TextView cell : dayCells(view, new ArrayList<TextView>())) {
            if (cell.getTag().equals(day)) {
                return cell;
            }
        }
        return null;
    }

    @Test
    public void calendarSelectsOnlyDaysInsideItsRange() {
        CalendarDay first = CalendarDay.parse("2026-03-18");
        CalendarDay last = first.addMonths(1);
        assertEquals("2026-04-18", last.toString());
        // The range runs from the first day to one month later, and the helper starts in week mode
        // on the first day.
        CalendarModeHelper helper = new CalendarModeHelper(first, CalendarModeHelper.Mode.WEEK, first, last);
        CollapseCalendarView calendar = new CollapseCalendarView(context);
        calendar.bindHelper(helper);
        final List<CalendarDay> picked = new ArrayList<CalendarDay>();
        calendar.setListener(new CollapseCalendarView.OnDateSelectListener() {
            @Override
            public void onDateSelected(CalendarDay date) {
                picked.add(date);
            }
        });

        // The week of Wednesday 18 March runs from Sunday the 15th to Saturday the 21st.
        assertEquals(7, dayCells(calendar, new ArrayList<TextView>()).size());
        // The 17th is drawn in the week but falls before the start of the range, so the click
        // reaches no listener.
        cellOf(calendar, CalendarDay.parse("2026-03-17")).performClick();
        assertTrue(picked.isEmpty());
        // The 20th lies inside the range, so it is reported to the listener and becomes the
        // helper's selection.
        cellOf(calendar, CalendarDay.parse("2026-03-20")).performClick();
        assertEquals("[2026-03-20]", picked.toString());
        assertEquals("2026-03-20", helper.getSelected().toString());

        // setSelectedDate takes a text date; a day after the range end leaves the earlier
        // selection in place.
        calendar.setSelectedDate("2026-05-01");
        assertEquals("a day past the range is not selected", "2026-03-20", helper.getSelected().toString());

        // The mode is switched on the helper first and the view is then toggled. Month mode shows
        // the month's 31 days and has no cell for the first day of the next month.
        helper.toggleMode();
        calendar.toggle();
        assertEquals(31, dayCells(calendar, new ArrayList<TextView>()).size());
        assertNull(cellOf(calendar, CalendarDay.parse("2026-04-01")));
    }
}
