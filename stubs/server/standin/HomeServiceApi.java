package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;

/**
 * Stand-in endpoints of the home service: on the partner API the served districts (v1/geos), the
 * bookable dates (v1/book_dates) and the services (v1/services/{id}, .../cancel); on the main API
 * the home-service orders (go_order/*) from submit through payment state, booking and refund.
 * Orders are kept in "go_orders" (rows shaped as the order lists read them, type "2"), services in
 * "home_services".
 */
class HomeServiceApi {

    /** Order states: 1 unpaid, 7 paid, 4 completed, 6 cancelled */
    static final String UNPAID = "1", PAID = "7", COMPLETED = "4", CANCELLED = "6";
    /** Service states: 1 护士未接单, 2 已接单, 3 已出发 ..., 11 体检报告, 12 用户取消服务 */
    static final int SERVICE_NEW = 1, SERVICE_DEPARTED = 3, SERVICE_REPORTED = 11, SERVICE_USER_CANCELLED = 12;

    static void register(BackendServer s) {
        s.onOpen("GET v1/geos", r -> {
            String production = r.require("productionIds");
            JsonArray provinces = new JsonArray();
            for (JsonElement e : s.table("home_geos")) {
                JsonObject province = e.getAsJsonObject().deepCopy();
                JsonArray cities = new JsonArray();
                for (JsonElement c : province.getAsJsonArray("geos")) {
                    if (c.getAsJsonObject().getAsJsonArray("productionIds").contains(JsonParser.parseString("\"" + production + "\""))) {
                        cities.add(c);
                    }
                }
                if (cities.size() > 0) {
                    province.add("geos", cities);
                    provinces.add(province);
                }
            }
            return AccountApi.wrap("geos", provinces);
        });
        s.onOpen("GET v1/book_dates", r -> {
            JsonObject city = city(s, r.require("cityId"), r.require("productionIds"));
            if (district(city, r.require("districtId")) == null) {
                throw new BackendServer.Fail(400, "该地区不提供服务");
            }
            JsonArray dates = new JsonArray();
            for (int d = 1; d <= s.store.getAsJsonObject("book_slots").get("days").getAsInt(); d++) {
                String day = LocalDate.now().plusDays(d).toString();
                JsonArray hours = new JsonArray();
                for (JsonElement h : s.store.getAsJsonObject("book_slots").getAsJsonArray("hours")) {
                    if (!booked(s, r.get("districtId"), day, h.getAsString())) {
                        hours.add(h);
                    }
                }
                if (hours.size() > 0) {
                    JsonObject date = new JsonObject();
                    date.addProperty("date", day + " 00:00:00 +0800");
                    date.add("hours", hours);
                    dates.add(date);
                }
            }
            return AccountApi.wrap("dates", dates);
        });
        s.onOpen("GET v1/services", r -> AccountApi.wrap("service", service(s, r.path.split("/")[3])));
        s.onOpen("POST v1/services", r -> {
            String[] path = r.path.split("/");
            JsonObject service = service(s, path[3]);
            if (path.length != 5 || !"cancel".equals(path[4])) {
                throw new BackendServer.Fail(404, "未知接口");
            }
            if (service.get("state").getAsInt() >= SERVICE_DEPARTED) {
                throw new BackendServer.Fail(400, "护士已出发, 不能取消");
            }
            service.addProperty("state", SERVICE_USER_CANCELLED);
            service.addProperty("operator", r.json.get("operator").getAsString());
            JsonObject order = s.find("go_orders", "order_id", service.get("order_id").getAsString());
            order.addProperty("is_appoint", order.get("is_appoint").getAsInt() + 1);
            return new JsonObject();
        });

        s.on("go_order/get_product_sale", r -> {
            String id = r.require("product_id");
            AccountApi.row(s, "home_products", "id", id, "产品");
            int sold = 0;
            for (JsonElement e : s.table("go_orders")) {
                JsonObject o = e.getAsJsonObject();
                if (!UNPAID.equals(o.get("status").getAsString()) && !CANCELLED.equals(o.get("status").getAsString())) {
                    for (JsonElement p : o.getAsJsonArray("products")) {
                        if (id.equals(p.getAsJsonObject().get("product_id").getAsString())) {
                            sold += p.getAsJsonObject().get("product_num").getAsInt();
                        }
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("sale_num", sold);
            return data;
        });
        s.on("go_order/submit_order", r -> {
            JsonObject user = s.user(r);
            JsonArray infos = JsonParser.parseString(r.require("product_infos")).getAsJsonArray();
            if (infos.size() == 0) {
                throw new BackendServer.Fail(BackendServer.ERROR, "请选择产品");
            }
            double total = 0;
            int count = 0;
            JsonArray products = new JsonArray();
            for (JsonElement e : infos) {
                JsonObject info = e.getAsJsonObject();
                JsonObject product = AccountApi.row(s, "home_products", "id", info.get("product_id").getAsString(), "产品");
                int num = info.get("product_num").getAsInt();
                if (num < 1 || num > 99) {
                    throw new BackendServer.Fail(BackendServer.ERROR, "数量应在1到99之间");
                }
                double price = product.get("discountPrice").getAsDouble();
                total += price * num;
                count += num * product.get("testeeNum").getAsInt();
                JsonObject row = new JsonObject();
                row.addProperty("product_id", product.get("id").getAsString());
                row.addProperty("product_name", product.get("name").getAsString());
                row.addProperty("cover_pic", product.getAsJsonArray("pictures").get(0).getAsJsonObject().get("url").getAsString());
                row.addProperty("current_price", money(price));
                row.addProperty("product_num", num);
                products.add(row);
            }
            if (Math.abs(total - Double.parseDouble(r.require("total_price"))) > 0.005
                    || Math.abs(total - Double.parseDouble(r.require("real_price"))) > 0.005) {
                throw new BackendServer.Fail(BackendServer.ERROR, "订单金额有误");
            }
            JsonObject order = new JsonObject();
            int n = s.table("go_orders").size() + 1;
            order.addProperty("order_id", "g" + n);
            order.addProperty("order_no", "GO" + (System.currentTimeMillis() / 1000) + n);
            order.addProperty("uid", user.get("uid").getAsString());
            order.addProperty("type", "2");
            order.addProperty("status", UNPAID);
            order.addProperty("refund_status", "0");
            order.addProperty("is_comment", "0");
            order.addProperty("is_appoint", count);
            order.addProperty("total_fee", money(total));
            order.addProperty("real_price", money(total));
            order.addProperty("add_time", String.valueOf(System.currentTimeMillis() / 1000));
            order.add("products", products);
            s.table("go_orders").add(order);
            JsonObject data = new JsonObject();
            for (String key : new String[]{"order_id", "order_no", "real_price"}) {
                data.add(key, order.get(key));
            }
            return data;
        });
        s.on("go_order/get_sign", r -> {
            JsonObject order = AccountApi.own(s, r, "go_orders", "order_id", "订单");
            if (!UNPAID.equals(order.get("status").getAsString())) {
                throw new BackendServer.Fail(BackendServer.ERROR, "订单不是待支付状态");
            }
            String type = r.require("sign_type");
            String body = "out_trade_no=" + order.get("order_no").getAsString() + "&total_fee=" + order.get("real_price").getAsString();
            JsonObject data = new JsonObject();
            if ("weixin".equals(type)) {
                JsonObject pre = new JsonObject();
                pre.addProperty("appid", s.setting("open_app_id"));
                pre.addProperty("partnerid", "standin");
                pre.addProperty("prepayid", BackendServer.md5(body));
                pre.addProperty("package", "Sign=WXPay");
                pre.addProperty("noncestr", BackendServer.md5(body + System.nanoTime()).substring(0, 16));
                pre.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                pre.addProperty("sign", BackendServer.md5(body + s.setting("open_app_secret")).toUpperCase());
                data.add("pre_order_info", pre);
            } else {
                data.addProperty("data_str", body);
                data.addProperty("sign", BackendServer.md5(body + s.setting("open_app_secret")));
            }
            return data;
        });
        s.on("go_order/get_order_pay", r -> {
            JsonObject order = AccountApi.own(s, r, "go_orders", "order_id", "订单");
            boolean paid = !UNPAID.equals(order.get("status").getAsString()) && !CANCELLED.equals(order.get("status").getAsString());
            JsonObject data = new JsonObject();
            data.addProperty("pay", paid ? "1" : "0");
            data.addProperty("enable_appoint", paid && order.get("is_appoint").getAsInt() > 0 ? "1" : "0");
            return data;
        });
        s.on("go_order/get_order_info", r -> {
            JsonObject order = AccountApi.own(s, r, "go_orders", "order_id", "订单");
            JsonObject info = order.deepCopy();
            info.addProperty("enable_refund", refundable(s, order) ? "1" : "0");
            JsonObject brand = new JsonObject();
            brand.addProperty("brand_id", "0");
            brand.addProperty("brand_name", "上门服务");
            brand.add("list", order.get("products"));
            JsonArray products = new JsonArray();
            products.add(brand);
            info.add("products", products);
            return AccountApi.wrap("info", info);
        });
        s.on("go_order/handle_order", r -> {
            JsonObject order = AccountApi.own(s, r, "go_orders", "order_id", "订单");
            String action = r.require("action");
            String status = order.get("status").getAsString();
            if ("cancel".equals(action) && UNPAID.equals(status)) {
                order.addProperty("status", CANCELLED);
            } else if ("del".equals(action) && (COMPLETED.equals(status) || CANCELLED.equals(status))) {
                s.table("go_orders").remove(order);
            } else {
                throw new BackendServer.Fail(BackendServer.ERROR, "该订单不能执行此操作");
            }
            return new JsonObject();
        });
        s.on("go_order/apply_refund", r -> {
            JsonObject order = AccountApi.own(s, r, "go_orders", "order_id", "订单");
            String reason = r.require("refund_reason");
            if (!refundable(s, order)) {
                throw new BackendServer.Fail(BackendServer.ERROR, "该订单不能退款");
            }
            order.addProperty("refund_status", "1");
            order.addProperty("refund_reason", reason);
            return new JsonObject();
        });
        s.on("go_order/get_setmeals_by_order", r -> {
            JsonObject order = AccountApi.own(s, r, "go_orders", "order_id", "订单");
            JsonArray setmeals = new JsonArray();
            for (JsonElement e : order.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("product_id", p.get("product_id"));
                row.add("product_name", p.get("product_name"));
                row.add("cover_pic", p.get("cover_pic"));
                row.add("product_price", p.get("current_price"));
                row.addProperty("no_appointed_num", PAID.equals(order.get("status").getAsString()) ? order.get("is_appoint").getAsString() : "0");
                row.add("order_id", order.get("order_id"));
                row.addProperty("company_id", "0");
                setmeals.add(row);
            }
            return AccountApi.wrap("setmeals", setmeals);
        });
        s.on("go_order/make_appoint", r -> {
            JsonObject order = AccountApi.own(s, r, "go_orders", "order_id", "订单");
            if (!PAID.equals(order.get("status").getAsString()) || !"0".equals(order.get("refund_status").getAsString())) {
                throw new BackendServer.Fail(BackendServer.ERROR, "订单未支付");
            }
            if (order.get("is_appoint").getAsInt() < 1) {
                throw new BackendServer.Fail(BackendServer.ERROR, "该订单已全部预约");
            }
            r.require("nonceStr");
            JsonObject contact = JsonParser.parseString(r.require("contact")).getAsJsonObject();
            JsonArray testees = JsonParser.parseString(r.require("testees")).getAsJsonArray();
            JsonObject address = JsonParser.parseString(r.require("address")).getAsJsonObject();
            String production = testees.get(0).getAsJsonObject().get("productionIds").getAsString();
            JsonObject city = city(s, address.get("cityId").getAsString(), production);
            if (district(city, address.get("districtId").getAsString()) == null) {
                throw new BackendServer.Fail(BackendServer.ERROR, "该地区不提供服务");
            }
            // bookTime "yyyy-MM-dd HH:mm:ss +0800": 时段须是可预约的日期和整点
            String bookTime = r.require("bookTime");
            String day = bookTime.substring(0, 10);
            String hour = bookTime.substring(11, 13);
            LocalDate date = LocalDate.parse(day);
            if (!date.isAfter(LocalDate.now()) || date.isAfter(LocalDate.now().plusDays(s.store.getAsJsonObject("book_slots").get("days").getAsInt()))
                    || !s.store.getAsJsonObject("book_slots").getAsJsonArray("hours").contains(JsonParser.parseString("\"" + hour + "\""))
                    || booked(s, address.get("districtId").getAsString(), day, hour)) {
                throw new BackendServer.Fail(BackendServer.ERROR, "该时间不可预约");
            }
            JsonObject service = new JsonObject();
            service.addProperty("serviceId", String.valueOf(5000 + s.table("home_services").size() + 1));
            service.addProperty("order_id", order.get("order_id").getAsString());
            service.addProperty("uid", order.get("uid").getAsString());
            service.addProperty("state", SERVICE_NEW);
            service.addProperty("bookTime", bookTime);
            service.add("contact", contact);
            for (JsonElement t : testees) {
                JsonObject testee = t.getAsJsonObject();
                JsonArray ids = new JsonArray();
                ids.add(testee.remove("productionIds"));
                testee.add("productionIds", ids);
            }
            service.add("testees", testees);
            service.add("address", address);
            JsonArray ids = new JsonArray();
            ids.add(production);
            service.add("productionIds", ids);
            s.table("home_services").add(service);
            order.addProperty("is_appoint", order.get("is_appoint").getAsInt() - 1);
            JsonObject data = new JsonObject();
            data.addProperty("service_id", service.get("serviceId").getAsString());
            return data;
        });
    }

    /** Paid, not refunding, and no service booked that is still going */
    private static boolean refundable(BackendServer s, JsonObject order) {
        if (!PAID.equals(order.get("status").getAsString()) || !"0".equals(order.get("refund_status").getAsString())) {
            return false;
        }
        for (JsonElement e : s.table("home_services")) {
            JsonObject service = e.getAsJsonObject();
            if (service.get("order_id").getAsString().equals(order.get("order_id").getAsString())
                    && service.get("state").getAsInt() < SERVICE_USER_CANCELLED) {
                return false;
            }
        }
        return true;
    }

    /** Whether a service that still stands is booked in the district at that day and hour */
    private static boolean booked(BackendServer s, String districtId, String day, String hour) {
        for (JsonElement e : s.table("home_services")) {
            JsonObject service = e.getAsJsonObject();
            if (service.getAsJsonObject("address").get("districtId").getAsString().equals(districtId)
                    && service.get("bookTime").getAsString().startsWith(day + " " + hour + ":")
                    && service.get("state").getAsInt() < SERVICE_USER_CANCELLED) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject service(BackendServer s, String id) throws BackendServer.Fail {
        JsonObject service = s.find("home_services", "serviceId", id);
        if (service == null) {
            throw new BackendServer.Fail(404, "服务不存在");
        }
        return service;
    }

    /** A served city that offers the product */
    private static JsonObject city(BackendServer s, String cityId, String production) throws BackendServer.Fail {
        for (JsonElement p : s.table("home_geos")) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("geos")) {
                JsonObject city = c.getAsJsonObject();
                if (city.get("id").getAsString().equals(cityId)
                        && city.getAsJsonArray("productionIds").contains(JsonParser.parseString("\"" + production + "\""))) {
                    return city;
                }
            }
        }
        throw new BackendServer.Fail(400, "该城市不提供服务");
    }

    private static JsonObject district(JsonObject city, String districtId) {
        for (JsonElement d : city.getAsJsonArray("geos")) {
            if (d.getAsJsonObject().get("id").getAsString().equals(districtId)) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    private static String money(double value) {
        return String.format("%.2f", value);
    }
}
