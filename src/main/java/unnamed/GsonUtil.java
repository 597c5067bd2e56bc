package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Each call builds a fresh Gson. Every method logs any exception and returns null instead of
 * throwing.
 */
public class GsonUtil<T> {

    public static String toJson2(Object object) {
        String json = null;
        try {
            Gson gson = new GsonBuilder().create();
            json = gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String toJsonList(List<?> list) {
        String json = null;
        try {
            Gson gson = new GsonBuilder().create();
            json = gson.toJson(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * typeToken is raw, so the element type of the result is not checked at compile time.
     */
    public static List<?> fromJsonList(String json, TypeToken typeToken) {
        List<?> list = null;
        Gson gson = null;
        try {
            gson = new GsonBuilder().create();
            list = gson.fromJson(json, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    public static <E> E fromJson2(String json, Class<E> classOfT) {
        E object = null;
        try {
            Gson gson = new GsonBuilder().create();
            object = gson.fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
