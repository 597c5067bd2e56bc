/*
 * Tests BrandParser's conversions between server JSON and the cart and order beans. It covers
 * parsing a nested cart array into brands, reading coupons, flattening brands into one product
 * list and grouping it back, and hanging add-on products under their main product. product()
 * derives the name strings from the ids, so expected names can be predicted from the inputs. The
 * Robolectric runner supplies a working org.json, which the plain Android jar only stubs in local
 * tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.bean.Coupon;
import com.zenlevio.app.haima.bean.ProductBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrandParserTest {

    /**
     * is_append 1 marks an add-on product; the main product uses 0.
     */
    private static ProductBean product(String id, String brandId, int isAppend, String price) {
        ProductBean p = new ProductBean();
        p.product_id = id;
        p.product_name = "项目" + id;
        p.brand_id = brandId;
        p.brand_name = "品牌" + brandId;
        p.is_append = isAppend;
        p.current_price = price;
        return p;
    }

    @Test
    public void cartArraysBecomeOneBrandEachWithItsProducts() throws JSONException {
        // The outer array holds one inner array per brand, and each product repeats its brand's id
        // and name.
        JSONArray cart = new JSONArray("[[{\"brand_id\":\"1\",\"brand_name\":\"美年\",\"product_id\":\"11\",\"current_price\":\"199\",\"product_num\":1},"
                + "{\"brand_id\":\"1\",\"brand_name\":\"美年\",\"product_id\":\"12\",\"current_price\":\"299\",\"product_num\":3}],"
                + "[{\"brand_id\":\"2\",\"brand_name\":\"慈铭\",\"product_id\":\"21\",\"current_price\":\"99\",\"product_num\":1}]]");

        List<Brand> brands = BrandParser.parseBrands(cart);

        // Two inner arrays give two brands in input order; product_num 3 arrives as a JSON number
        // and is read as an int.
        assertEquals(2, brands.size());
        assertEquals("美年", brands.get(0).brand_name);
        assertEquals(2, brands.get(0).productList.size());
        assertEquals(3, brands.get(0).productList.get(1).product_num);
        assertEquals("慈铭", brands.get(1).brand_name);
        assertEquals("99", brands.get(1).productList.get(0).current_price);
    }

    @Test
    public void couponsKeepTheirAmountsAndEmptyListsAreNull() throws JSONException {
        // full_money arrives as text and minus_money as a number, and both come back as doubles.
        JSONArray array = new JSONArray("[{\"coupon_id\":\"7\",\"brand_name\":\"通用\",\"type\":\"1\",\"full_money\":\"300\",\"minus_money\":50}]");

        List<Coupon> coupons = BrandParser.parseCoupons(array);

        assertEquals(1, coupons.size());
        assertEquals(300.0, coupons.get(0).getFullMoney(), 0.0);
        assertEquals(50.0, coupons.get(0).getMinusMoney(), 0.0);
        // discount_num is absent: the missing-number marker
        assertEquals(-1.0, coupons.get(0).getDiscountNum(), 0.0);
        assertFalse(coupons.get(0).isSelect());
        // Both an empty array and null give null rather than an empty list, so callers must check
        // for null.
        assertNull(BrandParser.parseCoupons(new JSONArray()));
        assertNull(BrandParser.parseCoupons(null));
    }

    @Test
    public void orderProductsRegroupByBrandInOrderOfFirstAppearance() {
        Brand a = new Brand();
        a.brand_id = "1";
        a.brand_name = "品牌1";
        // The products carry a null brand_id; flattening fills it from the brand that owns them,
        // as the check on flat.get(1) shows.
        a.productList = new ArrayList<ProductBean>(Arrays.asList(product("11", null, 0, "10"), product("12", null, 0, "20")));
        Brand b = new Brand();
        b.brand_id = "2";
        b.brand_name = "品牌2";
        b.productList = new ArrayList<ProductBean>(Arrays.asList(product("21", null, 0, "30")));

        // Brands are passed as b then a, so flat is products 21, 11, 12. Grouping keeps the order
        // of first appearance: brand 2 with one product, then brand 1 with products 11 and 12.
        List<ProductBean> flat = BrandParser.flattenProducts(Arrays.asList(b, a));
        List<Brand> grouped = BrandParser.groupByBrand(flat);

        assertEquals("1", flat.get(1).brand_id);
        assertEquals(2, grouped.size());
        assertEquals("2", grouped.get(0).brand_id);
        assertEquals(1, grouped.get(0).productList.size());
        assertEquals("品牌1", grouped.get(1).brand_name);
        assertEquals("12", grouped.get(1).productList.get(1).product_id);
    }

    @Test
    public void addOnProductsHangUnderTheMainProductAsPackagesWithTheirPrice() {
        // One main product and two add-ons share brand 1.
        List<ProductBean> products = Arrays.asList(product("11", "1", 0, "399"), product("31", "1", 1, "80.5"),
                product("32", "1", 1, "20"));

        List<Brand> grouped = BrandParser.groupByBrand(products);

        // Grouping leaves only the main product in the brand's list. The two add-ons become its
        // extraProductList entries in input order, each with package_price parsed from its price
        // text (80.5) and package_name taken from its product name.
        assertEquals(1, grouped.size());
        assertEquals(1, grouped.get(0).productList.size());
        ProductBean main = grouped.get(0).productList.get(0);
        assertEquals("11", main.product_id);
        assertEquals(2, main.extraProductList.size());
        assertEquals(80.5, main.extraProductList.get(0).package_price, 0.0);
        assertEquals("项目32", main.extraProductList.get(1).package_name);
    }
}
