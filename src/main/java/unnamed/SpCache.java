/*
 * Reads and writes booleans and strings in the private preferences file sp_cache, keeping the
 * SharedPreferences object in a static field.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SpCache {
    public static final String PREF_NAME = "sp_cache";
    /**
     * Opened lazily from the first context passed; once it is set, later contexts are ignored.
     */
    private static SharedPreferences prefs;
    public static void putBoolean2(Context context, String key, boolean value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        // commit blocks until the write finishes, so getBoolean or getString can read the value
        // straight away.
        prefs.edit().putBoolean(key, value).commit();
    }
    public static boolean getBoolean(Context context, String key, boolean defaultV) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return prefs.getBoolean(key, defaultV);
    }
    public static void putString2(Context context, String key, String value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        prefs.edit().putString(key, value).commit();
    }
    public static String getString(Context context, String key, String defaultV) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return prefs.getString(key, defaultV);
    }
}
