/*
 * Tests GsonUtil's fromJson2 and toJson2 wrappers on the beans behind the product lists and the
 * appointment part of an order. The sample product mixes text and number fields and adds a key no
 * bean field matches, showing that unknown keys are skipped rather than failing the parse. Text
 * that is not valid JSON, or that has the wrong shape, comes back as null instead of throwing. The
 * map written by toJson2 is read back with org.json to check the field names on the wire.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenlevio.app.haima.bean.AppointInfos;
import com.zenlevio.app.haima.bean.ProductBean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GsonUtilTest {

    /**
     * Prices are text and counts and sizes are numbers, matching the field types the assertions
     * compare against; unknown_field has no counterpart in ProductBean.
     */
    private static final String PRODUCT = "{\"product_id\":\"15\",\"product_name\":\"入职体检套餐\","
            + "\"current_price\":\"299.00\",\"original_price\":\"398.00\",\"product_num\":2,"
            + "\"brand_id\":\"3\",\"brand_name\":\"慈铭\",\"cover_pic_width\":640,\"cover_pic_height\":400,"
            + "\"is_append\":0,\"unknown_field\":true}";

    @Test
    public void fromJson2ReadsTheProductFieldsTheListsShow() {
        ProductBean product = GsonUtil.fromJson2(PRODUCT, ProductBean.class);

        assertEquals("15", product.product_id);
        assertEquals("入职体检套餐", product.product_name);
        assertEquals("299.00", product.current_price);
        assertEquals("398.00", product.original_price);
        assertEquals(2, product.product_num);
        assertEquals("3", product.brand_id);
        assertEquals(640, product.cover_pic_width);
    }

    @Test
    public void fromJson2GivesNullForTextThatIsNotTheBean() {
        // Truncated text and a JSON array where an object is expected both give null.
        assertNull(GsonUtil.fromJson2("{\"product_id\":", ProductBean.class));
        assertNull(GsonUtil.fromJson2("[1,2]", ProductBean.class));
    }

    @Test
    public void orderAppointmentsSerialiseUnderTheirProductId() throws Exception {
        AppointInfos info = new AppointInfos();
        info.exam_center_id = "8";
        info.date = "2026-12-20";
        info.my_self = "1";
        info.family_uid = "3,4";
        // The map key is the product id; toJson2 writes each list under that key as a JSON array
        // of appointment objects.
        Map<String, List<AppointInfos>> map = new HashMap<String, List<AppointInfos>>();
        map.put("15", Arrays.asList(info));

        JSONObject json = new JSONObject(GsonUtil.toJson2(map));

        JSONObject first = json.getJSONArray("15").getJSONObject(0);
        assertEquals("8", first.getString("exam_center_id"));
        assertEquals("2026-12-20", first.getString("date"));
        assertEquals("1", first.getString("my_self"));
        assertEquals("3,4", first.getString("family_uid"));
    }
}
