/*
 * Feeds a text wheel consecutive integers, computing each label on demand instead of storing a
 * list.
 */
package unnamed;

import android.content.Context;

/**
 * Wheel items for the numbers min..max, each written with an optional String.format pattern.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // Both ends are included, so 1 to 12 gives 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = minValue + index;
        // Index counts from minValue; with minValue 1 and format %02d, index 0 shows 01.
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
