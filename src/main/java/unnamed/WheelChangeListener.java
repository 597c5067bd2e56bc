package unnamed;

import com.zenlevio.app.haima.widget.WheelViewWidget.view.WheelView;

/**
 * Told when a wheel starts being dragged and when it comes to rest on an item.
 */
public interface WheelChangeListener {
    void onChanging(WheelView wheel);

    void onChanged(WheelView wheel);
}
