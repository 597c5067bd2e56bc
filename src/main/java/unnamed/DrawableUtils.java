/*
 * Builds drawables in code: a rounded, outlined, solid rectangle, and a state list that switches
 * between a normal and a pressed drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {

    /**
     * The stroke width is a fixed 1 pixel, and round is the corner radius in pixels, not dp.
     */
    public static GradientDrawable createRoundedBackground(int pSolidColor, int strokeColor, int round) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(pSolidColor);
        gd.setGradientType(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(round);
        gd.setStroke(1, strokeColor);
        return gd;
    }

    public static StateListDrawable createPressSelector(Drawable normalDrawable, Drawable pressedDrawable) {
        StateListDrawable sd = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches, so pressed must come before the
        // enabled-only entry; the empty set catches disabled views.
        sd.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, pressedDrawable);
        sd.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        sd.addState(new int[]{}, normalDrawable);
        return sd;
    }
}
