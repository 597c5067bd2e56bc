/*
 * Turns server JSON and in-app models into lists of Brand, each holding the ProductBean items of
 * one brand, and also parses coupon and cash-voucher arrays. Most fields are read through
 * JsonUtil, so a missing or JSON-null key becomes "" or -1 instead of failing, while parseBrands
 * hands each whole element to GsonUtil. flattenProducts copies a brand's id and name onto every
 * product it holds, and groupByBrand regroups products by that same brand_id, so products can go
 * from the grouped form to a flat list and back. Each parse method catches JSONException, prints
 * it and returns what it had built by then.
 */
package unnamed;

import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.bean.Cash;
import com.zenlevio.app.haima.bean.Coupon;
import com.zenlevio.app.haima.bean.OrderDetailBean;
import com.zenlevio.app.haima.bean.ProductBean;
import com.zenlevio.app.haima.bean.RecommendBrandBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandParser {
    /**
     * Returns null for a null array, so callers must check for null; otherwise it gives one Coupon
     * per element, in order. If an element is not a JSON object, the JSONException is caught and
     * the coupons built before it are returned.
     */
    public static List<Coupon> parseCoupons(JSONArray jsonArray) {
        List<Coupon> coupons = new ArrayList<Coupon>();
        if (jsonArray == null) return null;
        try {
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    Coupon coupon = new Coupon();
                    coupon.setBrandName(JsonUtil.getString(obj, "brand_name"));
                    coupon.setCouponId(JsonUtil.getString(obj, "coupon_id"));
                    coupon.setType(JsonUtil.getString(obj, "type"));
                    // JsonUtil.getDouble yields -1.0 for an absent or null amount, so a coupon
                    // sent without discount_num carries -1.0 rather than 0.
                    coupon.setFullMoney(JsonUtil.getDouble(obj, "full_money"));
                    coupon.setMinusMoney(JsonUtil.getDouble(obj, "minus_money"));
                    coupon.setDiscountNum(JsonUtil.getDouble(obj, "discount_num"));
                    coupon.setBrandId(JsonUtil.getString(obj, "brand_id"));
                    coupon.setCoverPic(JsonUtil.getString(obj, "cover_pic"));
                    coupon.setUseStartTime(JsonUtil.getString(obj, "use_start_time"));
                    coupon.setUseEndTime(JsonUtil.getString(obj, "use_end_time"));
                    coupon.setColor(JsonUtil.getString(obj, "color"));
                    coupon.setDisableUseReason(JsonUtil.getString(obj, "disable_use_reason"));
                    coupon.setNewer_money(JsonUtil.getDouble(obj, "newer_money"));
                    coupon.setSelect(false);// 默认未选中
                    coupons.add(coupon);
                }
                return coupons;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return coupons;
        }
        // 空数组时返回null
        return null;
    }

    /**
     * Follows the same contract as parseCoupons: null for a null array, one Cash per element in
     * order, and the vouchers parsed so far on a JSONException. Each voucher may also carry a
     * nested checkuper_info object.
     */
    public static List<Cash> parseCashList(JSONArray jsonArray) {
        List<Cash> cashs = new ArrayList<Cash>();
        if (jsonArray == null) return null;
        try {
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    Cash cash = new Cash();
                    cash.setBrandName(JsonUtil.getString(obj, "brand_name"));
                    cash.setCouponId(JsonUtil.getString(obj, "coupon_id"));
                    cash.setUcId(JsonUtil.getString(obj, "uc_id"));
                    cash.setType(JsonUtil.getString(obj, "type"));
                    cash.setBrandId(JsonUtil.getString(obj, "brand_id"));
                    cash.setCoverPic(JsonUtil.getString(obj, "cover_pic"));
                    cash.setUseStartTime(JsonUtil.getString(obj, "use_start_time"));
                    cash.setUseEndTime(JsonUtil.getString(obj, "use_end_time"));
                    cash.setColor(JsonUtil.getString(obj, "color"));
                    cash.setVouchersPrice(JsonUtil.getDouble(obj, "vouchers_price"));
                    cash.setCompanyName(JsonUtil.getString(obj, "company_name"));
                    cash.setDisableUseReason(JsonUtil.getString(obj, "disable_use_reason"));
                    cash.setSelect(false);// 默认未选择
                    // JsonUtil.getJSONObject returns null for a missing key or a JSON null, and in
                    // that case the voucher keeps a null checkuper_info.
                    JSONObject checkuper_info_obj = JsonUtil.getJSONObject(obj, "checkuper_info");
                    Cash.Checkuper_info checkuper_info = null;
                    if (checkuper_info_obj != null) {
                        // Checkuper_info is an inner class, so Java needs an enclosing Cash to
                        // create it; a new, separate Cash fills that role, not the cash being
                        // built.
                        checkuper_info = (new Cash()).new Checkuper_info();
                        // appellation and family_uid are fixed values; only id_card,
                        // family_user_name and mobile come from the nested object.
                        checkuper_info.appellation = "\u672c\u4eba";
                        checkuper_info.id_card = JsonUtil.getString(checkuper_info_obj, "id_card");
                        checkuper_info.family_user_name = JsonUtil.getString(checkuper_info_obj, "family_user_name");
                        checkuper_info.family_uid = "0";
                        checkuper_info.mobile = JsonUtil.getString(checkuper_info_obj, "mobile");
                    }
                    cash.checkuper_info = checkuper_info;
                    cashs.add(cash);
                }
                return cashs;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return cashs;
        }
        // 空数组时返回null
        return null;
    }

    /**
     * 将购物车数据解析为以品牌分类的数据模型
     */
    public static List<Brand> parseBrands(JSONArray jsonArr) {
        List<Brand> brands = new ArrayList<Brand>();
        try {
            // 根据拼装后的json数组,取出数组中每一个元素转化为ProductBean对象
            for (int j = 0; j < jsonArr.length(); ++j) {
                List<ProductBean> productList = new ArrayList<ProductBean>();
                Brand brand = new Brand();
                JSONArray childJsonArr = jsonArr.getJSONArray(j);
                for (int i = 0; i < childJsonArr.length(); i++) {
                    // These are overwritten for every element, so the brand ends up with the
                    // values of the last object in its inner array.
                    String brand_name = JsonUtil.getString(childJsonArr.getJSONObject(i), "brand_name");
                    String brand_id = JsonUtil.getString(childJsonArr.getJSONObject(i), "brand_id");
                    brand.brand_name = brand_name;
                    brand.brand_id = brand_id;
                    // Gson fills the ProductBean from the whole object by field name;
                    // GsonUtil.fromJson2 returns null on failure, so a null can land in
                    // productList.
                    ProductBean product = (ProductBean) GsonUtil.fromJson2(childJsonArr.getJSONObject(i).toString(), ProductBean.class);
                    productList.add(product);
                }
                brand.productList = productList;
                brands.add(brand);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return brands;
    }

    /**
     * 将订单信息封装为购物车中品牌产品模型集合
     */
    public static List<Brand> convertOrderBrands(List<OrderDetailBean.OrderBrand> orderBrands) {
        List<Brand> brands = new ArrayList<Brand>();
        for (int i = 0; i < orderBrands.size(); i++) {
            List<ProductBean> products = new ArrayList<ProductBean>();
            Brand brand = new Brand();
            brand.brand_name = orderBrands.get(i).brand_name;
            brand.brand_id = orderBrands.get(i).brand_id;
            for (int j = 0; j < orderBrands.get(i).list.size(); j++) {
                ProductBean product = new ProductBean();
                product.is_append = orderBrands.get(i).list.get(j).is_append;
                product.product_name = orderBrands.get(i).list.get(j).product_name;
                product.product_id = orderBrands.get(i).list.get(j).product_id;
                product.product_num = orderBrands.get(i).list.get(j).product_num;
                product.cover_pic = orderBrands.get(i).list.get(j).cover_pic;
                product.cover_pic_height = orderBrands.get(i).list.get(j).cover_pic_height;
                product.cover_pic_width = orderBrands.get(i).list.get(j).cover_pic_width;
                product.current_price = orderBrands.get(i).list.get(j).current_price;
                products.add(product);
            }
            brand.productList = products;
            brands.add(brand);
        }
        return brands;
    }

    /**
     * 根据从服务器传回过来的json数据,拼装成以品牌为单位的集合
     */
    public static List<Brand> parseGroupedBrands(JSONArray jsonArr) {
        List<Brand> brands = new ArrayList<Brand>();
        try {
            // 先遍历json数组,把每个元素的isSame标记置为0
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObject2 = jsonArr.getJSONObject(i);
                jsonObject2.put("isSame", "0");
            }
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObject3 = jsonArr.getJSONObject(i);
                // A mark of "1" here means the element was already added to an earlier element's
                // group.
                if (JsonUtil.getString(jsonObject3, "isSame").equals("1")) {
                    continue;
                }
                List<ProductBean> products = new ArrayList<ProductBean>();
                Brand brand = new Brand();
                // 找到不相同的品牌，放到List集合中
                JSONObject jsonObject = jsonArr.getJSONObject(i);
                String brand_name = JsonUtil.getString(jsonObject, "brand_name");
                String brand_id = JsonUtil.getString(jsonObject, "brand_id");
                brand.brand_name = brand_name;
                brand.brand_id = brand_id;
                // 找到可能相同品牌的产品，放到products中
                ProductBean product = new ProductBean();
                String current_price = JsonUtil.getString(jsonObject, "current_price");
                String product_id = JsonUtil.getString(jsonObject, "product_id");
                String product_name = JsonUtil.getString(jsonObject, "product_name");
                String cover_pic = JsonUtil.getString(jsonObject, "cover_pic");
                int product_num = JsonUtil.getInt(jsonObject, "product_num");
                int cover_pic_width = JsonUtil.getInt(jsonObject, "cover_pic_width");
                int cover_pic_height = JsonUtil.getInt(jsonObject, "cover_pic_height");
                product.product_name = product_name;
                product.product_id = product_id;
                product.product_num = product_num;
                product.cover_pic = cover_pic;
                product.cover_pic_height = cover_pic_height;
                product.cover_pic_width = cover_pic_width;
                product.current_price = current_price;
                if (jsonArr.length() > 0) {
                    // Only later elements are scanned, since earlier matches were already
                    // collected. With brand ids [A, B, A, A]: at i=0 elements 2 and 3 join A and
                    // are marked, i=1 forms B alone, and i=2 and 3 are skipped, giving two brands.
                    for (int j = i + 1; j < jsonArr.length(); j++) {
                        if (brand_id.equals(JsonUtil.getString(jsonArr.getJSONObject(j), "brand_id"))) {
                            // Marking i as well records that at least one match was found, which
                            // selects the branch below.
                            jsonArr.getJSONObject(i).put("isSame", "1");
                            jsonArr.getJSONObject(j).put("isSame", "1");
                            // 为同品牌的元素新建一个产品实例
                            JSONObject jsonObject4 = jsonArr.getJSONObject(j);
                            ProductBean product2 = new ProductBean();
                            String current_price2 = JsonUtil.getString(jsonObject4, "current_price");
                            String product_id2 = JsonUtil.getString(jsonObject4, "product_id");
                            String product_name2 = JsonUtil.getString(jsonObject4, "product_name");
                            String cover_pic2 = JsonUtil.getString(jsonObject4, "cover_pic");
                            int product_num2 = JsonUtil.getInt(jsonObject4, "product_num");
                            int cover_pic_width2 = JsonUtil.getInt(jsonObject4, "cover_pic_width");
                            int cover_pic_height2 = JsonUtil.getInt(jsonObject4, "cover_pic_height");
                            product2.product_name = product_name2;
                            product2.product_id = product_id2;
                            product2.product_num = product_num2;
                            product2.cover_pic = cover_pic2;
                            product2.cover_pic_height = cover_pic_height2;
                            product2.cover_pic_width = cover_pic_width2;
                            product2.current_price = current_price2;
                            products.add(product2);
                        }
                    }
                    // With matches, the leading product is added after them, so group A from the
                    // example holds products 2, 3 and 0 in that order; without matches the brand
                    // gets a one-item list.
                    if (JsonUtil.getString(jsonArr.getJSONObject(i), "isSame").equals("1")) {
                        products.add(product);
                        brand.productList = products;
                    } else if (JsonUtil.getString(jsonArr.getJSONObject(i), "isSame").equals("0")) {
                        List<ProductBean> products2 = new ArrayList<ProductBean>();
                        products2.add(product);
                        brand.productList = products2;
                    }
                }
                brands.add(brand);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return brands;
    }

    /**
     * 扁平化模型集合
     */
    public static List<ProductBean> flattenProducts(List<Brand> dataList) {
        List<ProductBean> cartList = new ArrayList<ProductBean>();
        for (int j = 0; j < dataList.size(); j++) {
            for (int i = 0; i < dataList.get(j).productList.size(); i++) {
                ProductBean cart = dataList.get(j).productList.get(i);

                cart.brand_id = dataList.get(j).brand_id;
                cart.brand_name = dataList.get(j).brand_name;
                cartList.add(cart);
            }
        }
        return cartList;
    }

    /**
     * Works in one of two modes, chosen by whether any product has is_append equal to 1. In add-on
     * mode the result is a single Brand holding one main product with every add-on attached;
     * otherwise products are grouped by brand_id in order of first appearance.
     */
    public static List<Brand> groupByBrand(List<ProductBean> products) {
        List<Brand> groupedBrands = new ArrayList<Brand>();
        // 遍历所有的productBeans,如果存在附加产品,那么品牌固定
        boolean find = false;
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).is_append == 1) {
                find = true;
                break;
            }
        }
        if (find) {
            // Every product whose is_append is not 1 overwrites this, so the last such product
            // becomes the main one and the others are dropped. At least one is required, or
            // product stays null and the lines below throw NullPointerException. For example
            // [main, addOnA, addOnB] gives one Brand with main and an extraProductList of two
            // packages.
            ProductBean product = null;
            List<RecommendBrandBean.Setmeal_package> packages = new ArrayList<RecommendBrandBean.Setmeal_package>();
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i).is_append == 1) {// 该产品是附加产品
                    // Setmeal_package is an inner class of RecommendBrandBean, so a new
                    // RecommendBrandBean is built only to enclose it.
                    RecommendBrandBean.Setmeal_package setmeal_package = (new RecommendBrandBean()).new Setmeal_package();
                    setmeal_package.package_name = products.get(i).product_name;
                    setmeal_package.product_id = products.get(i).product_id;
                    // current_price must be a numeric string; null throws NullPointerException and
                    // other text NumberFormatException.
                    setmeal_package.package_price = Double.parseDouble(products.get(i).current_price);
                    packages.add(setmeal_package);
                } else {
                    product = products.get(i);
                }
            }
            Brand b = new Brand();
            b.brand_id = product.brand_id;
            b.brand_name = product.brand_name;
            product.extraProductList = packages;
            List<ProductBean> productList = new ArrayList<ProductBean>();
            productList.add(product);
            b.productList = productList;
            groupedBrands.add(b);
        } else {
            // The first pass creates one empty group per distinct brand_id and the second fills
            // them; a null brand_id throws NullPointerException at equals. With brand ids [X, Y,
            // X], group X gets products 0 and 2 and group Y product 1.
            for (int i = 0; i < products.size(); i++) {// 遍历所有元素
                boolean exist = false;// 是否存在于组中标志
                for (int j = 0; j < groupedBrands.size(); j++) {// 遍历创建的组
                    if (products.get(i).brand_id.equals(groupedBrands.get(j).brand_id)) {// 如果品牌id相同
                        exist = true;
                        break;
                    }
                }
                if (!exist) {// 创建品牌组,并加入品牌组
                    Brand b = new Brand();
                    b.brand_id = products.get(i).brand_id;
                    b.brand_name = products.get(i).brand_name;
                    groupedBrands.add(b);
                }
            }
            // 遍历元素，将元素根据品牌分组
            for (int i = 0; i < products.size(); i++) {// 遍历list
                for (int j = 0; j < groupedBrands.size(); j++) {// 遍历自己创建的品牌list
                    if (products.get(i).brand_id.equals(groupedBrands.get(j).brand_id)) {// 如果相同则将对象插入list中
                        // A group's list is created on its first product if it has none yet.
                        if (groupedBrands.get(j).productList != null) {
                            groupedBrands.get(j).productList.add(products.get(i));
                        } else {// 如果该品牌对应list为null，创建并将元素加入
                            groupedBrands.get(j).productList = new ArrayList<ProductBean>();
                            groupedBrands.get(j).productList.add(products.get(i));
                        }
                        break;
                    }
                }
            }
        }

        return groupedBrands;
    }
}
