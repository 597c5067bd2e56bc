/*
 * Plain mutable holder; nothing is validated, and unset fields stay null or 0.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its background, width in pixels and icon.
 */
public class SwipeMenuItem {
    private final Context context;
    private Drawable background;
    /**
     * Read by whoever lays out the menu; it stays 0 until setWidth is called.
     */
    private int width;
    /**
     * A drawable resource id, not a Drawable; it stays 0 until setIcon is called.
     */
    private int icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setIcon(int resId) {
        this.icon = resId;
    }

    public int getIcon() {
        return icon;
    }
}
