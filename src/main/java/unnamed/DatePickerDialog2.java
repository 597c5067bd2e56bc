/*
 * Shows a bottom-anchored dialog with three wheels for year, month and day that start on today's
 * date, and reports the chosen date as a "yyyy-MM-dd" string. The constructor captures today, then
 * initDialog inflates the layout and initWheels builds the wheel adapters. Moving the year or
 * month wheel rebuilds the day wheel's range through wheelListener and updateDayWheel. Submit
 * turns the wheel positions back into a date, passes it to the listener from setDateSelectListener
 * if one is set, and closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.widget.WheelViewWidget.view.WheelView;

import java.util.Calendar;

public class DatePickerDialog2 extends Dialog {

    /**
     * Optional receiver of the submitted date; it stays null until setDateSelectListener is
     * called, and submit then only closes the dialog.
     */
    private DateSelectListener dateListener;

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    /**
     * Today's date at construction. currentYear is also the offset that turns a year-wheel index
     * into a year, so it must not change after the wheels are built.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    public interface DateSelectListener{
        void onDateSelected(String date);
    }

    public DatePickerDialog2(Context context) {
        super(context, R.style.ActionSheetStyles);

        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to keep currentMonth in 1 to 12, the range
        // the month wheel and getDaysInMonth use.
        currentMonth = c.get(Calendar.MONTH) + 1;
        currentDay = c.get(Calendar.DAY_OF_MONTH);

        // wheelListener is a field initializer, which Java runs before this constructor body, so
        // it is already set when initWheels registers it.
        initDialog();
    }

    /**
     * 初始化Dialog
     */
    private void initDialog() {
        try {
            // Screen width in pixels, applied below as the content's minimum width so the sheet
            // spans the display.
            int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wheel_date1, null);

            // 初始化滚动组件
            initWheels(contentView);

            contentView.setMinimumWidth(width);

            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            onWindowAttributesChanged(lp);

            setCancelable(true);
            setCanceledOnTouchOutside(true);

            addContentView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } catch (Exception e) {
            // A failure while building leaves the dialog without content; the exception is only
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * 初始化滚动组件
     */
    private void initWheels(View contentView) {

        // 初始化年控件
        yearWheel = (WheelView) contentView.findViewById(R.id.year);
        // Years run from currentYear to currentYear + 10, eleven items, and index 0 is the current
        // year.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(getContext(), currentYear, currentYear + 10);
        numericWheelAdapter1.setLabel("年");
        yearWheel.setViewAdapter(numericWheelAdapter1);
        // Cyclic, so scrolling past the last year wraps back to the first.
        yearWheel.setCyclic(true);
        yearWheel.addChangeListener(wheelListener);

        // 初始化月控件
        monthWheel = (WheelView) contentView.findViewById(R.id.month);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(getContext(), 1, 12, "%02d");
        numericWheelAdapter2.setLabel("月");
        monthWheel.setViewAdapter(numericWheelAdapter2);
        monthWheel.setCyclic(true);
        monthWheel.addChangeListener(wheelListener);

        // 初始化日控件
        dayWheel = (WheelView) contentView.findViewById(R.id.day);
        // The day range depends on year and month, so it is built through updateDayWheel instead
        // of once here; the day wheel gets no change listener because days affect no other wheel.
        updateDayWheel(currentYear, currentMonth);
        dayWheel.setCyclic(true);

        // 设置每页显示数量
        yearWheel.setVisibleItems(7);
        monthWheel.setVisibleItems(7);
        dayWheel.setVisibleItems(7);

        // 设置当前时间
        yearWheel.setCurrentItem(0);
        // Wheel indices are zero-based: month 3 sits at index 2 and day 15 at index 14.
        monthWheel.setCurrentItem(currentMonth - 1);
        dayWheel.setCurrentItem(currentDay - 1);

        Button submitBt = (Button) contentView.findViewById(R.id.submit_bt);

        Button cancelBt = (Button) contentView.findViewById(R.id.cancel_bt);
        submitBt.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // Rebuilds the date from indices: year index 2 becomes currentYear + 2, month
                // index 2 becomes "03" and day index 8 becomes "09", joined with hyphens.
                String showText = yearWheel.getCurrentItem() + currentYear + "-" + String.format("%02d", monthWheel.getCurrentItem() + 1) + "-"
                        + String.format("%02d", dayWheel.getCurrentItem() + 1);
                if(dateListener != null){
                    dateListener.onDateSelected(showText);
                }
                // The dialog closes only after the listener has run.
                cancel();
            }
        });

        cancelBt.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                cancel();
            }
        });

    }

    /**
     * 获得每月天数
     */
    private int getDaysInMonth(int year, int month) {
        // A year counts as leap whenever it is divisible by 4; only February reads this flag.
        boolean isLeapyear = true;
        switch (year % 4) {
            case 0:
                isLeapyear = true;
                break;
            default:
                isLeapyear = false;
        }
        int daysInMonth;

        switch (month) {
            case 1:
                daysInMonth = 31;
                break;
            case 3:
                daysInMonth = 31;
                break;
            case 5:
                daysInMonth = 31;
                break;
            case 7:
                daysInMonth = 31;
                break;
            case 8:
                daysInMonth = 31;
                break;
            case 10:
                daysInMonth = 31;
                break;
            case 12:
                daysInMonth = 31;
                break;
            case 2:
                daysInMonth = isLeapyear ? 29 : 28;
                break;
            // Months 4, 6, 9 and 11 land here with 30 days, as would any value outside 1 to 12.
            default:
                daysInMonth = 30;
                break;

        }

        return daysInMonth;

    }

    private void updateDayWheel(int year, int month) {
        // Replaces the day adapter with 1 up to the month's day count: February in a year
        // divisible by 4 gives 1 to 29, April gives 1 to 30. The day wheel's current index is left
        // as it was.
        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(getContext(), 1, getDaysInMonth(year, month), "%02d");
        numericWheelAdapter3.setLabel("日");
        dayWheel.setViewAdapter(numericWheelAdapter3);
    }


    /**
     * Registered on the year and month wheels only; each onChanged recomputes the selected year
     * and 1-based month from the indices and rebuilds the day range.
     */
    WheelChangeListener wheelListener = new WheelChangeListener() {
        public void onChanging(WheelView wheel) {

        }

        public void onChanged(WheelView wheel) {
            int year_num = yearWheel.getCurrentItem() + currentYear;
            int month_num = monthWheel.getCurrentItem() + 1;


            updateDayWheel(year_num,month_num);

        }
    };

    public void setDateSelectListener(DateSelectListener listener){
        this.dateListener =listener;
    }


}
