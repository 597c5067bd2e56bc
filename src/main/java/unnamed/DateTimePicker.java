/*
 * Builds a bottom-anchored dialog with three linked wheels, one each for day, hour and minute. The
 * caller passes a list of DateBean and gets back a "date time" string. The day wheel shows each
 * bean's date. Changing the day swaps the hour wheel's adapter to that bean's hours list. The
 * minute wheel offers 0 to 59. On submit the three selections are combined into one string, passed
 * to the listener, and the dialog is cancelled.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.bean.DateBean;
import com.zenlevio.app.haima.widget.WheelViewWidget.view.WheelView;

import java.util.ArrayList;

public class DateTimePicker {
	private Context context;
	private Dialog dialog;
	private Display display;
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private ArrayList<DateBean> dateList;
	private OnDateTimeSelectedListener listener;

	public interface OnDateTimeSelectedListener {

		void onDateTimeSelected(String dateTime);

	}

	/**
	 * The constructor builds the dialog at once, and build calls updateHourWheel(0). dateList must
	 * therefore be non-null and non-empty, or construction throws.
	 */
	public DateTimePicker(Context context, ArrayList<DateBean> dateList) {
		this.context = context;
		this.dateList = dateList;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		build();
	}

	@SuppressWarnings("deprecation" )
	public DateTimePicker build() {
		View view = LayoutInflater.from(context).inflate(R.layout.timepick,
				null);
		// Stretches the sheet to the full display width, and the bottom-left gravity with zero
		// offsets pins it to the screen's lower edge.
		view.setMinimumWidth(display.getWidth());
		dialog = new Dialog(context, R.style.ActionSheetDialogStyleIOS);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		window.setAttributes(lp);

		dayWheel = (WheelView) view.findViewById(R.id.day);
		initDayWheel();

		hourWheel = (WheelView) view.findViewById(R.id.hour);
		updateHourWheel(0);

		minuteWheel = (WheelView) view.findViewById(R.id.mins);
		initMinuteWheel();

		dayWheel.setCurrentItem(0);
		dayWheel.setVisibleItems(7);
		hourWheel.setCurrentItem(0);
		minuteWheel.setCurrentItem(0);
		hourWheel.setVisibleItems(7);
		minuteWheel.setVisibleItems(7);

		// Each real change of the day wheel replaces the hour adapter with the hours of the newly
		// selected day.
		dayWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (oldValue != newValue) {
					updateHourWheel(newValue);
				}
			}

		});

		Button submitButton = (Button) view.findViewById(R.id.submit_bt);
		Button cancelButton = (Button) view.findViewById(R.id.cancel_bt);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The date is cut to yyyy-MM-dd. The hour is read from the selected day's own
				// hours list, while the minute is taken straight from the wheel index. For
				// example, hour entry "9" and minute index 5 give "9时5分", which is parsed with
				// "HH时mm分" and re-rendered as "HH:mm:ss" after the date and a space.
				String day = DateUtils.convertDateFormat(dateList
						.get(dayWheel.getCurrentItem()).date,
						"yyyy-MM-dd HH:mm:ss zzz", "yyyy-MM-dd");
				String hour = dateList.get(dayWheel.getCurrentItem()).hours
						.get(hourWheel.getCurrentItem()) + "时";
				String minute = minuteWheel.getCurrentItem() + "分";
				String dateTime = day
						+ " "
						+ DateUtils.convertDateFormat(hour + minute, "HH时mm分", "HH:mm:ss");
				if (listener != null) {
					listener.onDateTimeSelected(dateTime);
				}
				dialog.cancel();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		LinearLayout ll_pop = (LinearLayout) view.findViewById(R.id.view_none);
		// A touch on the empty area above the wheels cancels the picker. Returning false leaves
		// the event unconsumed.
		ll_pop.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.cancel();
				return false;
			}
		});
		return this;
	}

	private void initDayWheel() {
		ArrayList<String> dateStrings = new ArrayList<String>();
		// One label per DateBean, in list order, so a day wheel index maps directly back to
		// dateList.
		for (int cntc = 0; cntc < dateList.size(); cntc++) {
			dateStrings.add(DateUtils.convertDateFormat(dateList
					.get(cntc).date, "yyyy-MM-dd HH:mm:ss zzz", "yyyy-MM-dd"));
		}
		ListWheelAdapter<String> dayAdapter = new ListWheelAdapter<String>(
				context, dateStrings);
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCyclic(true);
	}

	private void updateHourWheel(int index) {
		ListWheelAdapter<String> hourAdapter = new ListWheelAdapter<String>(
				context, dateList.get(index).hours);
		hourAdapter.setLabel("时");
		hourWheel.setViewAdapter(hourAdapter);
		hourWheel.setCyclic(true);
	}

	private void initMinuteWheel() {
		// The range 0–59 makes each wheel index equal the minute it shows, which the submit
		// handler relies on.
		NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(context, 0,
				59, "%02d");
		minuteAdapter.setLabel(" 分");
		minuteWheel.setViewAdapter(minuteAdapter);
		minuteWheel.setCyclic(true);
	}

	public void show() {
		dialog.show();
	}

	public void setOnDateTimeSelectedListener(
			OnDateTimeSelectedListener listener) {
		this.listener = listener;
	}

}
