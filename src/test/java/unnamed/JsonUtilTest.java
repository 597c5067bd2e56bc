/*
 * Tests JsonUtil's lenient readers against one sample reply. Strings read as empty when missing or
 * JSON null, numbers read as -1 when missing, and arrays and objects read as null; the OrDefault
 * variants return the caller's fallback instead. Numeric text is converted, but text that is not a
 * number throws JSONException. reply() builds a fresh object on each call, so no test sees changes
 * made by another.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    private static JSONObject reply() throws JSONException {
        // gender and extra are JSON null, score and price are numeric text, and page is a real
        // number.
        return new JSONObject("{\"errorcode\":0,\"msg\":\"ok\",\"data\":{\"user_name\":\"张三\",\"gender\":null,"
                + "\"score\":\"120\",\"page\":2,\"price\":\"99.5\",\"article_list\":[{\"title\":\"a\"}],\"extra\":null}}");
    }

    @Test
    public void missingAndNullStringsReadAsEmptyOrTheDefault() throws JSONException {
        JSONObject data = JsonUtil.getJSONObject(reply(), "data");

        assertEquals("张三", JsonUtil.getString(data, "user_name"));
        // A null gender and a missing mobile both read as an empty string. getStringOrDefault, by
        // contrast, gives the fallback for null.
        assertEquals("", JsonUtil.getString(data, "gender"));
        assertEquals("", JsonUtil.getString(data, "mobile"));
        assertEquals("未知", JsonUtil.getStringOrDefault(data, "gender", "未知"));
        // numbers come back as their text
        assertEquals("2", JsonUtil.getString(data, "page"));
    }

    @Test
    public void numbersConvertFromTextAndMissingOnesGiveTheirDefault() throws JSONException {
        JSONObject data = JsonUtil.getJSONObject(reply(), "data");

        // The text "120" is converted to the int 120.
        assertEquals(120, JsonUtil.getInt(data, "score"));
        assertEquals(2, JsonUtil.getIntOrDefault(data, "page", 1));
        // per_page is missing, so the OrDefault reader returns 1 while plain getInt returns -1.
        assertEquals(1, JsonUtil.getIntOrDefault(data, "per_page", 1));
        assertEquals(-1, JsonUtil.getInt(data, "per_page"));
        assertEquals(99.5, JsonUtil.getDouble(data, "price"), 0.0);
        // full_money is missing, so the result is the -1.0 marker.
        assertEquals(-1.0, JsonUtil.getDouble(data, "full_money"), 0.0);
        assertEquals(0, JsonUtil.getInt(reply(), "errorcode"));
    }

    @Test
    public void textThatIsNoNumberThrows() throws JSONException {
        try {
            // The user name is not numeric, so getInt throws rather than returning the -1 used for
            // a missing key.
            JsonUtil.getInt(JsonUtil.getJSONObject(reply(), "data"), "user_name");
            fail("expected JSONException");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void missingOrNullArraysAndObjectsAreNull() throws JSONException {
        JSONObject data = JsonUtil.getJSONObject(reply(), "data");

        assertEquals(1, JsonUtil.getJSONArray(data, "article_list").length());
        // A missing array gives null rather than an empty array.
        assertNull(JsonUtil.getJSONArray(data, "doctor_list"));
        assertNull(JsonUtil.getJSONObject(data, "extra"));
        // extra is JSON null, so both object readers give null.
        assertNull(JsonUtil.getOptObject(data, "extra"));
    }
}
