/*
 * Reads JSONObject values with a fallback: when the key is missing or holds JSON null, each getter
 * returns a default instead of throwing. The defaults are "" for strings, false for booleans, -1
 * for numbers and null for objects, arrays and raw values. A value of the wrong kind still reaches
 * the org.json getter, which may throw JSONException.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static String getString(JSONObject obj, String key) throws JSONException {
        return getStringOrDefault(obj, key, "");
    }

    public static String getStringOrDefault(JSONObject obj, String key, String defaultValue) throws JSONException {
        return obj.has(key) && !obj.isNull(key) ? obj.getString(key) : defaultValue;
    }

    public static boolean getBoolean(JSONObject obj, String key) throws JSONException {
        return getBooleanOrDefault(obj, key, false);
    }

    public static boolean getBooleanOrDefault(JSONObject obj, String key, boolean defaultValue) throws JSONException {
        return obj.has(key) && !obj.isNull(key) ? obj.getBoolean(key) : defaultValue;
    }

    public static double getDouble(JSONObject obj, String key) throws JSONException {
        // A stored -1.0 and a missing key read the same, so -1 cannot serve as a real value where
        // absence matters.
        return getDoubleOrDefault(obj, key, -1.0);
    }

    public static double getDoubleOrDefault(JSONObject obj, String key, double defaultValue) throws JSONException {
        return obj.has(key) && !obj.isNull(key) ? obj.getDouble(key) : defaultValue;
    }

    public static int getInt(JSONObject obj, String key) throws JSONException {
        return getIntOrDefault(obj, key, -1);
    }

    public static int getIntOrDefault(JSONObject obj, String key, int defaultValue) throws JSONException {
        return obj.has(key) && !obj.isNull(key) ? obj.getInt(key) : defaultValue;
    }

    public static long getLong(JSONObject obj, String key) throws JSONException {
        return getLongOrDefault(obj, key, -1);
    }
    
    public static long getLongOrDefault(JSONObject obj, String key, long defaultValue) throws JSONException {
        return obj.has(key) && !obj.isNull(key) ? obj.getLong(key) : defaultValue;
    }
    
    /**
     * Returns null rather than throwing, so callers test for it, as parseCashList does with
     * checkuper_info.
     */
    public static JSONObject getJSONObject(JSONObject obj, String key) throws JSONException {
        return obj.has(key) && !obj.isNull(key) ? obj.getJSONObject(key) : null;
    }
    
    public static JSONArray getJSONArray(JSONObject obj, String key) throws JSONException {
        return obj.has(key) && !obj.isNull(key) ? obj.getJSONArray(key) : null;
    }
    
    /**
     * Returns the stored value uncast, such as a JSONObject, JSONArray, String, Number or Boolean.
     */
    public static Object getOptObject(JSONObject obj, String key) throws JSONException {
        return obj.has(key) && !obj.isNull(key) ? obj.get(key) : null;
    }
}
