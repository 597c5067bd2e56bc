package unnamed;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new Application for every test, but SpCache keeps the preferences of the
 * first context it saw (right for the one Application of a real process). Tests reset it first.
 */
public final class StaticState {

    public static void reset() throws Exception {
        Field prefs = SpCache.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }
}
