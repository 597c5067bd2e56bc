/*
 * Builds a title, a Sunday-first weekday header and a grid of day cells, all in code, from the
 * list CalendarModeHelper returns as its shown days. render clears and rebuilds the grid seven
 * cells per row each time it runs: after bindHelper, after toggle, after an accepted
 * setSelectedDate and after an accepted tap. The helper holds the selection and decides which days
 * may be picked. Taps go through helper.select, then a redraw, then the listener, while
 * setSelectedDate skips the listener.
 */
package com.zenlevio.app.haima.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import unnamed.CalendarDay;
import unnamed.CalendarModeHelper;

/**
 * 可折叠的日历：周模式显示选中日期所在的一周，月模式显示整月。
 * Only days inside the helper's range can be tapped; a tap selects the day and tells the listener.
 */
public class CollapseCalendarView extends LinearLayout {

    public interface OnDateSelectListener {
        void onDateSelected(CalendarDay date);
    }

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private final TextView titleText;
    private final LinearLayout daysLayout;
    private CalendarModeHelper helper;
    private OnDateSelectListener listener;

    public CollapseCalendarView(Context context) {
        this(context, null);
    }

    public CollapseCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        addView(titleText);
        LinearLayout weekRow = newRow();
        for (String name : WEEK_DAYS) {
            weekRow.addView(newCell(name), cellParams());
        }
        addView(weekRow);
        daysLayout = new LinearLayout(context);
        daysLayout.setOrientation(VERTICAL);
        addView(daysLayout);
    }

    public void bindHelper(CalendarModeHelper helper) {
        this.helper = helper;
        render();
    }

    public void setListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    /** Selects a yyyy-MM-dd day without telling the listener. */
    public void setSelectedDate(String date) {
        // Re-renders only when the helper accepts the day; with no helper, or a refused day, the
        // view stays as it was.
        if (helper != null && helper.select(CalendarDay.parse(date))) {
            render();
        }
    }

    /** Shows the helper's current mode; the caller switches the helper's mode first. */
    public void toggle() {
        render();
    }

    private void render() {
        // Each render drops the old cells and their click handlers and builds every day row again.
        daysLayout.removeAllViews();
        if (helper == null) {
            return;
        }
        List<CalendarDay> days = helper.getShownDays();
        LinearLayout row = null;
        for (int i = 0; i < days.size(); i++) {
            // Every seventh entry opens a new row: 35 shown days make five rows.
            if (i % 7 == 0) {
                row = newRow();
                daysLayout.addView(row);
            }
            final CalendarDay day = days.get(i);
            // Null entries become blank cells with no tag or click handler, which keeps later days
            // in their weekday column.
            TextView cell = newCell(day == null ? "" : String.valueOf(day.getDay()));
            if (day != null) {
                cell.setTag(day);
                boolean selectable = helper.isSelectable(day);
                // A disabled cell does not run its click listener, so days the helper rejects
                // cannot be tapped.
                cell.setEnabled(selectable);
                if (day.equals(helper.getSelected())) {
                    cell.setBackgroundColor(Color.rgb(0xFF, 0xB4, 0x00));
                    cell.setTextColor(Color.WHITE);
                } else {
                    cell.setTextColor(selectable ? Color.DKGRAY : Color.LTGRAY);
                }
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The helper decides whether the tap counts; the grid is rebuilt before
                        // the listener runs, so it already shows the new selection.
                        if (helper.select(day)) {
                            render();
                            if (listener != null) {
                                listener.onDateSelected(day);
                            }
                        }
                    }
                });
            }
            row.addView(cell, cellParams());
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private TextView newCell(String text) {
        TextView cell = new TextView(getContext());
        // 8 dp of vertical padding, turned into pixels by the screen density.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, pad, 0, pad);
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        return cell;
    }

    private static LayoutParams cellParams() {
        // Zero width with weight 1 makes the cells of a row share its width equally.
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
    }
}
