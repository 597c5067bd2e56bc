/*
 * Stores and reads single values in the private preferences file share_date. The typed
 * SharedPreferences call is chosen from the runtime class of the value or the default.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * description : 本地缓存工具类
 */

public class SharedPrefs {
    private static final String PREFS_NAME = "share_date";

    public static void put(Context context, String key, Object object) {

        // A null object throws here. A type outside the five handled, such as Double, writes
        // nothing, yet commit still runs.
        String type = object.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }

        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        // The default's class picks the getter, so it must match how the key was stored, or
        // SharedPreferences throws ClassCastException. Unsupported default types return null.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        if ("String".equals(type)) {
            return sharedPreferences.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        }

        return null;
    }
}
