/*
 * Seeds the server's tables from seed-cart.json, then serves the cart, default address, coupon and
 * voucher lists, order submission and payment endpoints from those in-memory tables. submit prices
 * each brand's subtotal from the packages table, with add-ons counted under the parent product's
 * brand. It rejects the request when the client's total_price or real_price differs from the
 * server's figure by more than 0.005. It then deducts coupons, vouchers and points in that order,
 * stores the order, marks the chosen coupons and vouchers used, lowers the user's score and
 * removes the ordered products from the cart. An order whose real price is zero is stored as paid.
 * Otherwise its status moves to paid through paid, which falls back to go_orders when the id is
 * not in orders.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in endpoints of the cart, the checkout and the payment: each user's cart rows ("carts",
 * seed-cart.json), coupons ("user_coupons"), vouchers ("user_vouchers") and points (users.score,
 * "score_log"); the addresses are the account's ("addresses": pro_id, city_id, street);
 * submit_order prices the order from the catalogue itself, applies the coupons, vouchers and points
 * by the same rules as the checkout screen, and stores the order in "orders"; the pay status of an
 * order changes only through {@link #paid}, the payment platform's notice, which tests call.
 */
public class CartApi {

    private static final String UNPAID = "1";
    private static final String PAID = "7";

    static void register(BackendServer s) {
        try {
            s.seed("/seed-cart.json");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.on("order/get_cart_products", r -> {
            String uid = AccountApi.uid(s, r);
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.table("carts")) {
                if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                    rows.add(e);
                }
            }
            // 每个品牌一组, 按品牌在购物车中首次出现的顺序
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonElement e : AccountApi.page(rows, r)) {
                JsonObject row = e.getAsJsonObject();
                JsonObject item = product(s, row.get("product_id").getAsString());
                item.addProperty("cart_pro_id", row.get("cart_pro_id").getAsString());
                item.addProperty("product_num", row.get("num").getAsInt());
                groups.computeIfAbsent(item.get("brand_id").getAsString(), k -> new JsonArray()).add(item);
            }
            JsonArray list = new JsonArray();
            groups.values().forEach(list::add);
            return AccountApi.wrap("list", list);
        });
        s.on("order/edit_cart_product", r -> {
            JsonObject row = cartRow(s, AccountApi.uid(s, r), r.require("cart_pro_id"));
            int num = row.get("num").getAsInt() + Integer.parseInt(r.require("product_num").replace("+", ""));
            if (num < 1) {
                throw new BackendServer.Fail(BackendServer.ERROR, "数量不能少于1");
            }
            row.addProperty("num", num);
            JsonObject data = new JsonObject();
            data.addProperty("product_num", num);
            return data;
        });
        s.on("order/del_cart_product", r -> {
            String uid = AccountApi.uid(s, r);
            List<JsonObject> rows = new ArrayList<>();
            for (String id : r.require("cart_pro_id").split(",")) {
                rows.add(cartRow(s, uid, id));
            }
            rows.forEach(s.table("carts")::remove);
            return new JsonObject();
        });
        s.on("user/get_default_address", r -> {
            String uid = AccountApi.uid(s, r);
            JsonObject found = null;
            for (JsonElement e : s.table("addresses")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("uid").getAsString().equals(uid)
                        && (found == null || "1".equals(a.get("default_address").getAsString()))) {
                    found = a;
                }
            }
            JsonArray list = new JsonArray();
            if (found != null) {
                JsonObject a = found.deepCopy();
                a.addProperty("address", addressText(found));
                list.add(a);
            }
            return AccountApi.wrap("list", list);
        });
        s.on("order/use_coupon_list", r -> {
            String uid = AccountApi.uid(s, r);
            // coupon = "品牌id:小计|...|0:总价"
            Map<String, Double> subtotals = new LinkedHashMap<>();
            for (String part : r.require("coupon").split("\\|")) {
                String[] kv = part.split(":");
                subtotals.put(kv[0], Double.parseDouble(kv[1]));
            }
            Lists lists = new Lists();
            for (JsonObject c : usable(s, "user_coupons", uid)) {
                String brand = c.get("brand_id").getAsString();
                Double base = subtotals.get(brand);
                lists.add(c, base != null && base >= c.get("full_money").getAsDouble());
            }
            return AccountApi.wrap("list", lists.json());
        });
        s.on("order/use_vouchers_list", r -> {
            String uid = AccountApi.uid(s, r);
            List<String> brands = List.of(r.require("brand_ids").split(","));
            Lists lists = new Lists();
            for (JsonObject v : usable(s, "user_vouchers", uid)) {
                String brand = v.get("brand_id").getAsString();
                lists.add(v, "0".equals(brand) || brands.contains(brand));
            }
            return AccountApi.wrap("list", lists.json());
        });
        s.on("order/submit_order", r -> submit(s, r));
        s.on("order/get_sign", r -> {
            JsonObject order = AccountApi.own(s, r, "orders", "order_id", "订单");
            if (!UNPAID.equals(order.get("status").getAsString())) {
                throw new BackendServer.Fail(BackendServer.ERROR, "订单不是待付款状态");
            }
            String type = r.require("sign_type");
            if (!type.equals("ali") && !type.equals("weixin")) {
                throw new BackendServer.Fail(BackendServer.ERROR, "未知支付方式");
            }
            order.addProperty("pay_type", type.equals("ali") ? "0" : "1");
            String orderNo = order.get("order_no").getAsString();
            String fee = order.get("real_price").getAsString();
            JsonObject data = new JsonObject();
            String dataStr = "partner=\"standin\"&out_trade_no=\"" + orderNo + "\"&subject=\"体检套餐\"&total_fee=\"" + fee + "\"";
            data.addProperty("data_str", dataStr);
            data.addProperty("sign", BackendServer.md5(dataStr));
            JsonObject pre = new JsonObject();
            pre.addProperty("appid", "standin-wx");
            pre.addProperty("partnerid", "standin");
            pre.addProperty("prepayid", "prepay" + orderNo);
            pre.addProperty("package", "Sign=WXPay");
            pre.addProperty("noncestr", BackendServer.md5(orderNo).substring(0, 16));
            pre.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pre.addProperty("sign", BackendServer.md5(orderNo + fee));
            data.add("pre_order_info", pre);
            return data;
        });
        s.on("order/get_order_pay", r -> {
            JsonObject order = AccountApi.own(s, r, "orders", "order_id", "订单");
            // 1 已支付; 2 支付中: 已发起支付 (get_sign), 还没有支付平台的通知; 0 未支付
            boolean paid = PAID.equals(order.get("status").getAsString());
            JsonObject data = new JsonObject();
            data.addProperty("pay", paid ? "1" : order.get("pay_type").getAsString().isEmpty() ? "0" : "2");
            data.addProperty("enable_appoint", order.get("is_appoint").getAsInt());
            return data;
        });
    }

    /** The payment platform's notice that an order was paid (tests call it; the billing stand-ins never do). */
    public static void paid(BackendServer s, String orderId) {
        JsonObject order = s.find("orders", "order_id", orderId);
        // 上门服务订单: 可预约份数在下单时已定, 能否退款由其服务算出
        boolean goOrder = order == null;
        if (goOrder) {
            order = s.find("go_orders", "order_id", orderId);
        }
        order.addProperty("status", PAID);
        order.addProperty("pay_time", System.currentTimeMillis() / 1000);
        if (!goOrder) {
            order.addProperty("is_appoint", 1);
            order.addProperty("enable_refund", 1);
        }
    }

    private static JsonElement submit(BackendServer s, BackendServer.Request r) throws BackendServer.Fail {
        JsonObject user = s.user(r);
        String uid = user.get("uid").getAsString();
        String[] ids = r.require("product_ids").split(",");
        String[] nums = r.require("product_nums").split(",");
        if (ids.length != nums.length) {
            throw new BackendServer.Fail(BackendServer.ERROR, "商品与数量不符");
        }
        JsonObject address = AccountApi.own(s, r, "addresses", "address_id", "收货地址");
        String post = r.require("require_post");
        if (!post.equals("0") && !post.equals("1")) {
            throw new BackendServer.Fail(BackendServer.ERROR, "请选择快递方式");
        }

        // 商品金额, 按品牌小计 (加项算在所属商品的品牌里)
        JsonArray products = new JsonArray();
        Map<String, Double> brandTotals = new LinkedHashMap<>();
        for (int i = 0; i < ids.length; i++) {
            JsonObject p = product(s, ids[i]);
            int num = Integer.parseInt(nums[i]);
            if (num < 1) {
                throw new BackendServer.Fail(BackendServer.ERROR, "商品数量有误");
            }
            p.addProperty("product_num", num);
            p.addProperty("is_append", 0);
            p.addProperty("is_comment", 0);
            products.add(p);
            brandTotals.merge(p.get("brand_id").getAsString(), num * p.get("current_price").getAsDouble(), Double::sum);
        }
        String append = r.get("append_setmeal") == null ? "" : r.get("append_setmeal");
        for (String part : append.isEmpty() ? new String[0] : append.split("\\|")) {
            String[] kv = part.split(":");
            String brand = product(s, kv[0]).get("brand_id").getAsString();
            for (String extra : kv[1].split(",")) {
                JsonObject p = product(s, extra);
                p.addProperty("brand_id", brand);
                p.addProperty("product_num", 1);
                p.addProperty("is_append", 1);
                p.addProperty("is_comment", 0);
                products.add(p);
                brandTotals.merge(brand, p.get("current_price").getAsDouble(), Double::sum);
            }
        }
        double total = 0;
        for (double t : brandTotals.values()) {
            total += t;
        }
        checkSame(total, r.require("total_price"));

        // 优惠券: 满减按各品牌金额比例分摊, 折扣券按品牌打折; 专用券只算本品牌
        Map<String, Double> left = new LinkedHashMap<>(brandTotals);
        double couponMoney = 0;
        List<JsonObject> coupons = pick(s, "user_coupons", "coupon_id", uid, r.get("coupon_id"));
        for (JsonObject c : coupons) {
            String brand = c.get("brand_id").getAsString();
            double base = "0".equals(brand) ? total : left.getOrDefault(brand, -1.0);
            if (base < c.get("full_money").getAsDouble()) {
                throw new BackendServer.Fail(BackendServer.ERROR, "优惠券不满足使用条件");
            }
            for (Map.Entry<String, Double> b : left.entrySet()) {
                if (!"0".equals(brand) && !brand.equals(b.getKey())) {
                    continue;
                }
                double off = "2".equals(c.get("type").getAsString())
                        ? b.getValue() * (1 - c.get("discount_num").getAsDouble())
                        : "0".equals(brand) ? c.get("minus_money").getAsDouble() * brandTotals.get(b.getKey()) / total
                        : c.get("minus_money").getAsDouble();
                b.setValue(b.getValue() - off);
                couponMoney += off;
            }
        }
        couponMoney = round(couponMoney);

        // 代金券: 通用券只用第一张, 以扣券后的总额为上限; 专用券以本品牌扣券后的金额为上限
        double voucherMoney = 0;
        List<JsonObject> vouchers = pick(s, "user_vouchers", "uc_id", uid, r.get("vouchers_uc_ids"));
        for (JsonObject v : vouchers) {
            String brand = v.get("brand_id").getAsString();
            double price = v.get("vouchers_price").getAsDouble();
            if ("0".equals(brand)) {
                voucherMoney += Math.min(price, total - couponMoney);
                vouchers = List.of(v);
                break;
            }
            if (!left.containsKey(brand)) {
                throw new BackendServer.Fail(BackendServer.ERROR, "代金券不能用于本订单");
            }
            voucherMoney += Math.min(price, left.get(brand));
        }
        voucherMoney = round(voucherMoney);

        // 积分: 1 积分抵 1 分钱, 不超过余额和待付金额
        int score = "1".equals(r.get("is_use_score")) && r.get("score") != null && !r.get("score").isEmpty()
                ? Integer.parseInt(r.get("score")) : 0;
        double scoreMoney = score / 100.0;
        if (score < 0 || score > user.get("score").getAsInt() || scoreMoney > round(total - couponMoney - voucherMoney)) {
            throw new BackendServer.Fail(BackendServer.ERROR, "积分不足或超过可抵扣金额");
        }
        double realPrice = round(total - couponMoney - voucherMoney - scoreMoney);
        checkSame(realPrice, r.require("real_price"));

        JsonObject order = new JsonObject();
        int last = 0;
        for (JsonElement e : s.table("orders")) {
            last = Math.max(last, e.getAsJsonObject().get("order_id").getAsInt());
        }
        String orderId = String.valueOf(last + 1);
        order.addProperty("order_id", orderId);
        order.addProperty("order_no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", Integer.parseInt(orderId)));
        order.addProperty("uid", uid);
        order.addProperty("type", "1");
        order.addProperty("status", realPrice == 0 ? PAID : UNPAID);
        order.addProperty("refund_status", "0");
        order.addProperty("is_comment", "0");
        order.addProperty("is_appoint", realPrice == 0 ? 1 : 0);
        order.addProperty("enable_refund", realPrice == 0 ? 1 : 0);
        order.addProperty("add_time", String.valueOf(System.currentTimeMillis() / 1000));
        order.addProperty("pay_type", "");
        order.addProperty("total_fee", money(total));
        order.addProperty("coupon_offset_money", money(couponMoney));
        order.addProperty("vouchers_offset_money", money(voucherMoney));
        order.addProperty("score_offset_money", money(scoreMoney));
        order.addProperty("express_fee", "0.00");
        order.addProperty("real_price", money(realPrice));
        order.addProperty("score", score);
        order.addProperty("coupon_id", r.get("coupon_id") == null ? "" : r.get("coupon_id"));
        order.addProperty("vouchers_uc_ids", r.get("vouchers_uc_ids") == null ? "" : r.get("vouchers_uc_ids"));
        order.addProperty("address_id", address.get("address_id").getAsString());
        order.addProperty("receiver_username", address.get("receiver_username").getAsString());
        order.addProperty("receiver_mobile", address.get("mobile").getAsString());
        order.addProperty("address", addressText(address));
        order.addProperty("require_post", post);
        order.addProperty("order_note", r.get("order_note") == null ? "" : r.get("order_note"));
        order.addProperty("invoice_title", r.get("invoice_title") == null ? "" : r.get("invoice_title"));
        order.addProperty("user_invoice_id", r.get("user_invoice_id") == null ? "" : r.get("user_invoice_id"));
        order.addProperty("append_setmeal", append);
        String appoint = r.get("appoint_info");
        order.add("appoint_info", appoint == null || appoint.isEmpty() ? new JsonObject() : JsonParser.parseString(appoint));
        order.add("products", products);
        s.table("orders").add(order);

        for (JsonObject c : coupons) {
            c.addProperty("used", 1);
            c.addProperty("order_id", orderId);
        }
        for (JsonObject v : vouchers) {
            v.addProperty("used", 1);
            v.addProperty("order_id", orderId);
        }
        if (score > 0) {
            user.addProperty("score", String.valueOf(user.get("score").getAsInt() - score));
            JsonObject detail = new JsonObject();
            detail.addProperty("uid", uid);
            detail.addProperty("desc", "订单" + order.get("order_no").getAsString() + "抵扣");
            detail.addProperty("add_time", order.get("add_time").getAsString());
            detail.addProperty("type", "1");
            detail.addProperty("score", String.valueOf(score));
            s.table("score_log").add(detail);
        }
        // 下单的商品从购物车中移除
        List<String> ordered = List.of(ids);
        List<JsonElement> bought = new ArrayList<>();
        for (JsonElement e : s.table("carts")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("uid").getAsString().equals(uid) && ordered.contains(row.get("product_id").getAsString())) {
                bought.add(e);
            }
        }
        bought.forEach(s.table("carts")::remove);

        JsonObject data = new JsonObject();
        data.addProperty("order_id", orderId);
        data.addProperty("order_no", order.get("order_no").getAsString());
        return data;
    }

    /** A catalogue package as the cart and order rows show it. */
    private static JsonObject product(BackendServer s, String id) throws BackendServer.Fail {
        JsonObject p = AccountApi.row(s, "packages", "setmeal_id", id, "商品");
        String brandId = p.get("brand_id").getAsString();
        JsonObject item = new JsonObject();
        item.addProperty("product_id", id);
        item.addProperty("product_name", p.get("setmeal_name").getAsString());
        item.addProperty("current_price", p.get("price").getAsString());
        item.addProperty("cover_pic", p.has("cover_pic") ? p.get("cover_pic").getAsString() : "");
        item.addProperty("cover_pic_width", p.has("cover_pic_width") ? p.get("cover_pic_width").getAsInt() : 0);
        item.addProperty("cover_pic_height", p.has("cover_pic_height") ? p.get("cover_pic_height").getAsInt() : 0);
        item.addProperty("brand_id", brandId);
        item.addProperty("brand_name", s.find("brands", "brand_id", brandId).get("brand_name").getAsString());
        return item;
    }

    /** The address as the address list shows it: province and city (the app's area table), street. */
    private static String addressText(JsonObject a) {
        return area(a.get("pro_id").getAsString()) + area(a.get("city_id").getAsString()) + a.get("street").getAsString();
    }

    private static String area(String id) {
        try {
            Matcher m = Pattern.compile("VALUES \\('\\d+', '" + id + "', '([^']+)'\\)").matcher(
                    new String(Files.readAllBytes(Paths.get("src/main/sql/garea.sqlite.sql")), StandardCharsets.UTF_8));
            return m.find() ? m.group(1) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject cartRow(BackendServer s, String uid, String id) throws BackendServer.Fail {
        JsonObject row = s.find("carts", "cart_pro_id", id);
        if (row == null || !row.get("uid").getAsString().equals(uid)) {
            throw new BackendServer.Fail(BackendServer.ERROR, "购物车中没有该商品");
        }
        return row;
    }

    /** The user's coupons or vouchers that are unused and within their dates. */
    private static List<JsonObject> usable(BackendServer s, String table, String uid) {
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table(table)) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("uid").getAsString().equals(uid) && c.get("used").getAsInt() == 0
                    && c.get("use_start_time").getAsLong() <= now && now <= c.get("use_end_time").getAsLong()) {
                rows.add(c);
            }
        }
        return rows;
    }

    /** The usable rows named by a comma list of ids (none when it is empty). */
    private static List<JsonObject> pick(BackendServer s, String table, String key, String uid, String ids) throws BackendServer.Fail {
        List<JsonObject> rows = new ArrayList<>();
        for (String id : ids == null || ids.isEmpty() ? new String[0] : ids.split(",")) {
            JsonObject row = null;
            for (JsonObject c : usable(s, table, uid)) {
                if (c.get(key).getAsString().equals(id)) {
                    row = c;
                }
            }
            if (row == null) {
                throw new BackendServer.Fail(BackendServer.ERROR, "优惠券或代金券不可用");
            }
            rows.add(row);
        }
        return rows;
    }

    /** The client's amount must be the one the server works out. */
    private static void checkSame(double amount, String sent) throws BackendServer.Fail {
        if (Math.abs(amount - Double.parseDouble(sent)) > 0.005) {
            throw new BackendServer.Fail(BackendServer.ERROR, "订单金额有误, 应为 " + money(amount));
        }
    }

    private static double round(double money) {
        return Math.round(money * 100) / 100.0;
    }

    private static String money(double money) {
        return String.format("%.2f", money);
    }

    /** list.{enable,disable}.{common,uncommon} and enable.count: common = brand "0", uncommon = one brand. */
    private static class Lists {
        final JsonObject enable = group();
        final JsonObject disable = group();

        static JsonObject group() {
            JsonObject g = new JsonObject();
            g.add("common", new JsonArray());
            g.add("uncommon", new JsonArray());
            return g;
        }

        void add(JsonObject row, boolean usable) {
            JsonObject item = row.deepCopy();
            item.remove("uid");
            item.remove("used");
            String kind = "0".equals(row.get("brand_id").getAsString()) ? "common" : "uncommon";
            (usable ? enable : disable).getAsJsonArray(kind).add(item);
        }

        JsonObject json() {
            enable.addProperty("count", enable.getAsJsonArray("common").size() + enable.getAsJsonArray("uncommon").size());
            JsonObject list = new JsonObject();
            list.add("enable", enable);
            list.add("disable", disable);
            return list;
        }
    }
}
