package unnamed;

import com.zenlevio.app.haima.widget.WheelViewWidget.view.WheelView;

/**
 * Told each time a wheel's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
