package unnamed;

import android.content.Context;

/**
 * The items of a WheelView as text; a label set on the adapter follows each item's text.
 */
public abstract class AbstractWheelTextAdapter {
    protected final Context context;
    private String label = "";

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** The text shown for the item, with the label. */
    public CharSequence getItemLabel(int index) {
        return getItemText(index) + label;
    }
}
