package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.zenlevio.app.haima.bean.ProductBean;

import java.util.List;

import org.junit.Test;

public class GsonUtilTest {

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
        assertNull(GsonUtil.fromJson2("{\"product_id\":", ProductBean.class));
        assertNull(GsonUtil.fromJson2("[1,2]", ProductBean.class));
    }

    @Test
    public void listsRoundTripThroughToJsonListAndFromJsonList() {
        ProductBean product = GsonUtil.fromJson2(PRODUCT, ProductBean.class);
        String json = GsonUtil.toJsonList(java.util.Arrays.asList(product, product));

        @SuppressWarnings("unchecked")
        List<ProductBean> back = (List<ProductBean>) GsonUtil.fromJsonList(json, new TypeToken<List<ProductBean>>() {});

        assertEquals(2, back.size());
        assertEquals("299.00", back.get(1).current_price);
        assertEquals("慈铭", back.get(0).brand_name);
    }
}
