package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * State of a collapsible calendar: the selected day, week or month mode, and the range of days
 * that may be selected (min and max included).
 */
public class CalendarModeHelper {

    public enum Mode {
        WEEK, MONTH
    }

    public interface OnModeChangeListener {
        void onModeChanged(Mode mode);
    }

    private CalendarDay selected;
    private Mode mode;
    private final CalendarDay minDate;
    private final CalendarDay maxDate;
    private OnModeChangeListener modeChangeListener;

    public CalendarModeHelper(CalendarDay selected, Mode mode, CalendarDay minDate, CalendarDay maxDate) {
        this.selected = selected;
        this.mode = mode;
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    public void setOnModeChangeListener(OnModeChangeListener listener) {
        this.modeChangeListener = listener;
    }

    public void toggleMode() {
        mode = mode == Mode.WEEK ? Mode.MONTH : Mode.WEEK;
        if (modeChangeListener != null) {
            modeChangeListener.onModeChanged(mode);
        }
    }

    public Mode getMode() {
        return mode;
    }

    public CalendarDay getSelected() {
        return selected;
    }

    public boolean isSelectable(CalendarDay day) {
        return !day.isBefore(minDate) && !day.isAfter(maxDate);
    }

    /** Selects the day if it lies in the range; returns whether it did. */
    public boolean select(CalendarDay day) {
        if (!isSelectable(day)) {
            return false;
        }
        selected = day;
        return true;
    }

    /**
     * The days to show, a row of seven from Sunday: the selected day's week, or its whole month
     * with null for the blanks before the first and after the last day.
     */
    public List<CalendarDay> getShownDays() {
        List<CalendarDay> days = new ArrayList<CalendarDay>();
        Calendar c = selected.toCalendar();
        if (mode == Mode.WEEK) {
            CalendarDay first = selected.addDays(Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
            for (int i = 0; i < 7; i++) {
                days.add(first.addDays(i));
            }
            return days;
        }
        CalendarDay first = new CalendarDay(selected.getYear(), selected.getMonth(), 1);
        int blanks = first.toCalendar().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        for (int i = 0; i < blanks; i++) {
            days.add(null);
        }
        int length = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < length; i++) {
            days.add(first.addDays(i));
        }
        while (days.size() % 7 != 0) {
            days.add(null);
        }
        return days;
    }
}
