/*
 * Adapts any list to a text wheel, one item per element.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Wheel items taken from a list, shown by their toString().
 */
public class ListWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final List<T> items;

    public ListWheelAdapter(Context context, List<T> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        // A null list gives zero items.
        return items == null ? 0 : items.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        // A null element shows as the text "null" through String.valueOf.
        return String.valueOf(items.get(index));
    }
}
