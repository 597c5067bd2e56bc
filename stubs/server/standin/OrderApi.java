package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in endpoints of the order jobs: each user's orders (c=order, type "1"; the list also shows
 * the go-health orders of the table "go_orders", type "2") with their states, refunds and reviews;
 * appointments of the paid set meals (their lists also show the booked home services, c_type 2);
 * points, coupons and vouchers. Tables (seed-orders.json): orders, appointments, company_setmeals,
 * user_coupons, user_vouchers, score_log; reviews go to the packages' comments (seed-shop.json).
 * What an order can do next (is_appoint, enable_refund, is_comment) is worked out from the
 * tables, not taken from the order record.
 */
class OrderApi {

    /** Order status: 1 unpaid, 7 paid, 4 completed, 0 cancelled. */
    static final String UNPAID = "1", PAID = "7", COMPLETED = "4", CANCELLED = "0";
    /** Seats a centre has on one day, for appoint_percent. */
    private static final int SEATS = 20;

    static void register(BackendServer s) {
        try {
            s.seed("/seed-orders.json");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.on("order/get_my_orders", r -> {
            String uid = AccountApi.uid(s, r);
            String status = r.require("status");
            List<JsonObject> mine = new ArrayList<>();
            for (String table : new String[]{"orders", "go_orders"}) {
                for (JsonElement e : s.table(table)) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.get("uid").getAsString().equals(uid) && inTab(o, status)) {
                        mine.add(o);
                    }
                }
            }
            mine.sort(Comparator.comparing((JsonObject o) -> Long.parseLong(o.get("add_time").getAsString())).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject o : mine) {
                list.add(listRow(s, o));
            }
            return AccountApi.wrap("list", AccountApi.page(list, r));
        });
        s.on("order/get_order_info", r -> {
            JsonObject o = AccountApi.own(s, r, "orders", "order_id", "订单");
            HealthApi.markRead(s, r);
            return AccountApi.wrap("info", detail(s, o));
        });
        s.on("order/handle_order", r -> {
            JsonObject o = AccountApi.own(s, r, "orders", "order_id", "订单");
            String action = r.require("action");
            String status = str(o, "status");
            if ("cancel".equals(action) && UNPAID.equals(status)) {
                o.addProperty("status", CANCELLED);
            } else if ("del".equals(action) && (COMPLETED.equals(status) || CANCELLED.equals(status))) {
                s.table("orders").remove(o);
            } else {
                throw new BackendServer.Fail(BackendServer.ERROR, "订单当前状态不能" + ("del".equals(action) ? "删除" : "取消"));
            }
            return new JsonObject();
        });
        s.on("order/apply_refund", r -> {
            JsonObject o = AccountApi.own(s, r, "orders", "order_id", "订单");
            String reason = r.require("refund_reason");
            if (reason.length() > 300) {
                throw new BackendServer.Fail(BackendServer.ERROR, "退款理由不能超过300字");
            }
            if (enableRefund(s, o) != 1) {
                throw new BackendServer.Fail(BackendServer.ERROR, "该订单不能退款");
            }
            o.addProperty("refund_status", "1");
            o.addProperty("refund_reason", reason);
            return new JsonObject();
        });
        s.on("order/get_setmeals_by_order", r -> {
            JsonObject o = AccountApi.own(s, r, "orders", "order_id", "订单");
            JsonArray setmeals = new JsonArray();
            for (JsonElement e : setmeals(o)) {
                setmeals.add(setmeal(s, o, e.getAsJsonObject()));
            }
            return AccountApi.wrap("setmeals", setmeals);
        });
        s.on("products/add_comment", r -> {
            String uid = AccountApi.uid(s, r);
            JsonObject o = s.find("orders", "order_no", r.require("order_no"));
            String productId = r.require("product_id");
            if (o == null || !str(o, "uid").equals(uid) || product(o, productId) == null) {
                throw new BackendServer.Fail(BackendServer.ERROR, "订单不存在");
            }
            if (!COMPLETED.equals(str(o, "status")) || reviewed(s, o, productId)) {
                throw new BackendServer.Fail(BackendServer.ERROR, "该商品不能评价");
            }
            // A review is a comment of the package (ShopApi's get_product_comment lists them)
            String commentId = String.valueOf(s.table("comments").size() + 1);
            JsonArray pics = new JsonArray();
            for (int i = 0; r.files.containsKey("images" + i); i++) {
                BufferedImage image = image(r.files.get("images" + i));
                JsonObject pic = new JsonObject();
                String path = "/comment/" + commentId + "/images" + i + ".jpg";
                s.files.put(path, r.files.get("images" + i));
                pic.addProperty("url", s.openApiUrl() + path);
                pic.addProperty("width", image.getWidth());
                pic.addProperty("height", image.getHeight());
                pics.add(pic);
            }
            if ((r.get("content") == null || r.get("content").isEmpty()) && pics.size() == 0) {
                throw new BackendServer.Fail(BackendServer.ERROR, "文字描述和图片至少填一种");
            }
            JsonObject review = new JsonObject();
            review.addProperty("comment_id", commentId);
            review.addProperty("uid", uid);
            review.addProperty("username", str(s.user(r), "user_name"));
            review.addProperty("order_no", str(o, "order_no"));
            review.addProperty("product_id", productId);
            // The app sends the stars formatted as a price ("¥4.0")
            review.addProperty("star", Double.parseDouble(r.require("star").replaceAll("[^0-9.]", "")));
            review.addProperty("content", r.get("content"));
            review.addProperty("add_time", System.currentTimeMillis() / 1000);
            review.add("comment_pic", pics);
            s.table("comments").add(review);
            return new JsonObject();
        });

        // 预约
        s.on("appoint/get_all_appoints", r -> {
            String uid = AccountApi.uid(s, r);
            JsonObject lists = noAppoints(s, uid, Integer.MAX_VALUE);
            lists.add("no_expired", appoints(s, uid, "booked", false));
            lists.add("expired", appoints(s, uid, "booked", true));
            lists.add("finished", appoints(s, uid, "finished", null));
            return AccountApi.wrap("appoint_list", lists);
        });
        s.on("appoint/get_no_appoints", r -> AccountApi.wrap("setmeal_list",
                noAppoints(s, AccountApi.uid(s, r), r.get("num") == null ? Integer.MAX_VALUE : Integer.parseInt(r.get("num")))));
        s.on("appoint/get_appoints", r -> AccountApi.wrap("appoint_list",
                AccountApi.page(appoints(s, AccountApi.uid(s, r), "booked", "1".equals(r.require("expired"))), r)));
        s.on("appoint/get_finished_appoints", r -> AccountApi.wrap("appoint_list",
                AccountApi.page(appoints(s, AccountApi.uid(s, r), "finished", null), r)));
        s.on("appoint/get_center_percent", r -> {
            JsonObject pkg = s.find("packages", "setmeal_id", r.require("product_id"));
            String date = r.require("date");
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("exam_centres")) {
                JsonObject centre = e.getAsJsonObject();
                String id = str(centre, "center_id");
                if ((pkg == null || str(pkg, "brand_id").equals(str(centre, "brand_id")))
                        && (r.get("exam_center_id") == null || id.equals(r.get("exam_center_id")))) {
                    int booked = 0;
                    for (JsonElement a : s.table("appointments")) {
                        JsonObject ap = a.getAsJsonObject();
                        booked += id.equals(str(ap, "exam_center_id")) && date.equals(str(ap, "date")) ? 1 : 0;
                    }
                    JsonObject row = centreRow(s, centre);
                    row.addProperty("appoint_percent", booked * 100 / SEATS + "%");
                    row.addProperty("date", date);
                    list.add(row);
                }
            }
            return AccountApi.wrap("center_list", list);
        });
        s.on("appoint/make_appoint", r -> {
            String uid = AccountApi.uid(s, r);
            String date = r.require("date");
            JsonObject centre = s.find("exam_centres", "center_id", r.require("exam_center_id"));
            checkDate(date);
            String productId = r.require("product_id");
            boolean company = r.get("company_id") != null && !"0".equals(r.get("company_id")) && !r.get("company_id").isEmpty();
            JsonObject source;
            int left;
            if (company) {
                source = s.find("company_setmeals", "order_checkuper_id", r.require("order_checkuper_id"));
                left = source == null || !str(source, "uid").equals(uid) ? 0 : companyLeft(s, source);
            } else {
                source = s.find("orders", "order_id", r.require("order_id"));
                JsonObject product = source == null || !str(source, "uid").equals(uid) ? null : product(source, productId);
                left = product == null || !PAID.equals(str(source, "status")) ? 0 : left(s, source, product);
            }
            List<JsonObject> people = new ArrayList<>();
            if (company) {
                people.add(person(source.getAsJsonObject("checkuper_info"), ""));
            } else {
                people = people(s, uid, r.get("myself"), r.get("family_uid"));
            }
            if (centre == null || people.isEmpty() || people.size() > left) {
                throw new BackendServer.Fail(BackendServer.ERROR, people.isEmpty() ? "请选择体检人" : "可预约份数不足");
            }
            for (JsonObject person : people) {
                JsonObject appoint = person;
                appoint.addProperty("appoint_id", String.valueOf(nextId(s.table("appointments"), "appoint_id")));
                appoint.addProperty("uid", uid);
                appoint.addProperty("order_id", company ? "" : str(source, "order_id"));
                appoint.addProperty("order_checkuper_id", company ? str(source, "order_checkuper_id") : "");
                appoint.addProperty("company_id", company ? str(source, "company_id") : "0");
                appoint.addProperty("product_id", productId);
                appoint.addProperty("exam_center_id", str(centre, "center_id"));
                appoint.addProperty("date", date);
                appoint.addProperty("status", "booked");
                appoint.add("report_status", new JsonArray());
                s.table("appointments").add(appoint);
            }
            return new JsonObject();
        });
        s.on("appoint/view_appoint", r -> {
            JsonObject a = AccountApi.own(s, r, "appointments", "appoint_id", "预约");
            HealthApi.markRead(s, r);
            return AccountApi.wrap("appoint_info", appointInfo(s, a));
        });
        s.on("appoint/cancel_appoint", r -> {
            JsonObject a = AccountApi.own(s, r, "appointments", "appoint_id", "预约");
            if (!"booked".equals(str(a, "status")) || expired(a)) {
                throw new BackendServer.Fail(BackendServer.ERROR, "该预约不能取消");
            }
            s.table("appointments").remove(a);
            return new JsonObject();
        });
        s.on("appoint/update_appoint", r -> {
            JsonObject a = AccountApi.own(s, r, "appointments", "appoint_id", "预约");
            String date = r.require("date");
            checkDate(date);
            JsonObject centre = s.find("exam_centres", "center_id", r.require("exam_center_id"));
            if (centre == null || !"booked".equals(str(a, "status"))) {
                throw new BackendServer.Fail(BackendServer.ERROR, "该预约不能修改");
            }
            if ("0".equals(str(a, "company_id")) && (r.get("myself") != null || r.get("family_uid") != null)) {
                List<JsonObject> people = people(s, str(a, "uid"), r.get("myself"), r.get("family_uid"));
                if (people.size() != 1) {
                    throw new BackendServer.Fail(BackendServer.ERROR, "请选择一位体检人");
                }
                for (String key : people.get(0).keySet()) {
                    a.add(key, people.get(0).get(key));
                }
            }
            a.addProperty("date", date);
            a.addProperty("exam_center_id", str(centre, "center_id"));
            return new JsonObject();
        });
        s.on("appoint/view_finished_appoint", r -> {
            JsonObject a = AccountApi.own(s, r, "appointments", "appoint_id", "预约");
            if (!"finished".equals(str(a, "status"))) {
                throw new BackendServer.Fail(BackendServer.ERROR, "体检尚未完成");
            }
            JsonObject info = appointRow(s, a);
            info.add("report_status", a.get("report_status"));
            return AccountApi.wrap("finished_info", info);
        });

        // 钱包: 积分余额是用户的 score, 积分记录 score_log (type 1 扣除, 2 获得)
        s.on("user/get_my_score", r -> AccountApi.wrap("score", s.user(r).get("score")));
        s.on("user/my_score_detail", r -> {
            String uid = AccountApi.uid(s, r);
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("score_log")) {
                if (str(e.getAsJsonObject(), "uid").equals(uid)) {
                    list.add(e);
                }
            }
            JsonObject data = AccountApi.wrap("list", list);
            data.add("user_score", s.user(r).get("score"));
            return data;
        });
        s.on("order/my_coupon_list", r -> AccountApi.wrap("list", purse(s.table("user_coupons"), AccountApi.uid(s, r))));
        s.on("order/my_vouchers_list", r -> AccountApi.wrap("list", purse(s.table("user_vouchers"), AccountApi.uid(s, r))));
    }

    private static BufferedImage image(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean inTab(JsonObject o, String tab) {
        String status = str(o, "status");
        boolean refund = !"0".equals(str(o, "refund_status"));
        switch (tab) {
            case "no_pay": return !refund && UNPAID.equals(status);
            case "have_pay": return !refund && PAID.equals(status);
            case "complete": return !refund && COMPLETED.equals(status);
            case "refund": return refund;
            default: return true;
        }
    }

    /** The order's set meals, without the add-on items (is_append 1) bought with them. */
    private static JsonArray setmeals(JsonObject order) {
        JsonArray setmeals = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("products")) {
            if (!"1".equals(str(e.getAsJsonObject(), "is_append"))) {
                setmeals.add(e);
            }
        }
        return setmeals;
    }

    private static JsonObject product(JsonObject order, String productId) {
        for (JsonElement e : setmeals(order)) {
            if (str(e.getAsJsonObject(), "product_id").equals(productId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Copies of a product not yet booked (cancelled bookings are removed, so they count again). */
    private static int left(BackendServer s, JsonObject order, JsonObject product) {
        int booked = 0;
        for (JsonElement e : s.table("appointments")) {
            JsonObject a = e.getAsJsonObject();
            booked += str(a, "order_id").equals(str(order, "order_id")) && str(a, "product_id").equals(str(product, "product_id")) ? 1 : 0;
        }
        return product.get("product_num").getAsInt() - booked;
    }

    private static int companyLeft(BackendServer s, JsonObject setmeal) {
        int booked = 0;
        for (JsonElement e : s.table("appointments")) {
            booked += str(e.getAsJsonObject(), "order_checkuper_id").equals(str(setmeal, "order_checkuper_id")) ? 1 : 0;
        }
        return setmeal.get("total_num").getAsInt() - booked;
    }

    /** A paid order not refunding with a copy left can be booked. */
    private static int isAppoint(BackendServer s, JsonObject o) {
        if (!PAID.equals(str(o, "status")) || "3".equals(str(o, "refund_status"))) {
            return 0;
        }
        for (JsonElement e : setmeals(o)) {
            if (left(s, o, e.getAsJsonObject()) > 0) {
                return 1;
            }
        }
        return 0;
    }

    /** A paid order with nothing booked yet can be refunded. */
    private static int enableRefund(BackendServer s, JsonObject o) {
        if (!PAID.equals(str(o, "status")) || !"0".equals(str(o, "refund_status"))) {
            return 0;
        }
        for (JsonElement e : setmeals(o)) {
            JsonObject p = e.getAsJsonObject();
            if (left(s, o, p) < p.get("product_num").getAsInt()) {
                return 0;
            }
        }
        return 1;
    }

    private static boolean reviewed(BackendServer s, JsonObject o, String productId) {
        for (JsonElement e : s.table("comments")) {
            JsonObject review = e.getAsJsonObject();
            if (str(review, "order_no").equals(str(o, "order_no")) && str(review, "product_id").equals(productId)) {
                return true;
            }
        }
        return false;
    }

    /** "1" once every product of the order is reviewed. */
    private static String isComment(BackendServer s, JsonObject o) {
        for (JsonElement e : setmeals(o)) {
            if (!reviewed(s, o, str(e.getAsJsonObject(), "product_id"))) {
                return "0";
            }
        }
        return "1";
    }

    private static JsonObject listRow(BackendServer s, JsonObject o) {
        JsonObject row = o.deepCopy();
        row.remove("uid");
        if ("1".equals(str(o, "type"))) {
            row.addProperty("is_comment", isComment(s, o));
            row.addProperty("is_appoint", isAppoint(s, o));
        }
        return row;
    }

    /** get_order_info's info: the order with its products grouped by brand. */
    private static JsonObject detail(BackendServer s, JsonObject o) {
        JsonObject info = listRow(s, o);
        info.addProperty("enable_refund", enableRefund(s, o));
        JsonArray brands = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("is_comment", COMPLETED.equals(str(o, "status")) && !reviewed(s, o, str(p, "product_id")) ? 1 : 0);
            JsonObject brand = null;
            for (JsonElement b : brands) {
                brand = str(b.getAsJsonObject(), "brand_id").equals(str(p, "brand_id")) ? b.getAsJsonObject() : brand;
            }
            if (brand == null) {
                brand = new JsonObject();
                brand.addProperty("brand_id", str(p, "brand_id"));
                brand.addProperty("brand_name", str(p, "brand_name"));
                brand.add("list", new JsonArray());
                brands.add(brand);
            }
            brand.getAsJsonArray("list").add(p);
        }
        info.add("products", brands);
        return info;
    }

    /** One set meal of an order as the appointment and review screens read it. */
    private static JsonObject setmeal(BackendServer s, JsonObject o, JsonObject p) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"product_id", "product_name", "cover_pic", "brand_id", "brand_name"}) {
            row.addProperty(key, str(p, key));
        }
        JsonObject pkg = s.find("packages", "setmeal_id", str(p, "product_id"));
        row.addProperty("gender", anySex(pkg));
        row.addProperty("product_price", str(p, "current_price"));
        row.addProperty("no_appointed_num", String.valueOf(isAppoint(s, o) == 0 ? 0 : left(s, o, p)));
        row.addProperty("order_id", str(o, "order_id"));
        row.addProperty("order_no", str(o, "order_no"));
        row.addProperty("company_id", "0");
        row.addProperty("order_checkuper_id", "0");
        row.addProperty("c_type", "1".equals(str(o, "type")) ? 1 : 2);
        row.addProperty("type", 1);
        return row;
    }

    /** The set meal's sex as the appointment screens read it: the catalogue's "0" (either) is "99". */
    private static String anySex(JsonObject pkg) {
        return pkg == null || "0".equals(str(pkg, "gender")) ? "99" : str(pkg, "gender");
    }

    /** Set meals with copies left: personal ones from paid orders, company ones paid by employers. */
    private static JsonObject noAppoints(BackendServer s, String uid, int num) {
        JsonArray personal = new JsonArray();
        for (JsonElement e : s.table("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "uid").equals(uid) && isAppoint(s, o) == 1) {
                for (JsonElement p : setmeals(o)) {
                    if (personal.size() < num && left(s, o, p.getAsJsonObject()) > 0) {
                        personal.add(setmeal(s, o, p.getAsJsonObject()));
                    }
                }
            }
        }
        JsonArray company = new JsonArray();
        for (JsonElement e : s.table("company_setmeals")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "uid").equals(uid) && companyLeft(s, c) > 0 && company.size() < num) {
                JsonObject row = c.deepCopy();
                row.remove("uid");
                row.addProperty("no_appointed_num", String.valueOf(companyLeft(s, c)));
                JsonObject companyInfo = new JsonObject();
                companyInfo.addProperty("company_id", str(c, "company_id"));
                companyInfo.addProperty("company_name", str(c, "company_name"));
                row.add("company_info", companyInfo);
                row.addProperty("c_type", 1);
                row.addProperty("type", 1);
                company.add(row);
            }
        }
        JsonObject lists = new JsonObject();
        lists.add("personal", personal);
        lists.add("company", company);
        return lists;
    }

    private static long epoch(String date) {
        return LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private static boolean expired(JsonObject a) {
        return LocalDate.parse(str(a, "date")).isBefore(LocalDate.now());
    }

    /** A booking is for a day after today+3 (the calendar's rule). */
    private static void checkDate(String date) throws BackendServer.Fail {
        if (!LocalDate.parse(date).isAfter(LocalDate.now().plusDays(3))) {
            throw new BackendServer.Fail(BackendServer.ERROR, "请选择三天以后的日期");
        }
    }

    /** The user's bookings of a status; expired null = any date. */
    private static JsonArray appoints(BackendServer s, String uid, String status, Boolean expired) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.table("appointments")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "uid").equals(uid) && status.equals(str(a, "status")) && (expired == null || expired == expired(a))) {
                list.add(appointRow(s, a));
            }
        }
        // 上门服务 (c_type 2): 出报告后算已完成, 已取消的不列出
        for (JsonElement e : s.table("home_services")) {
            JsonObject service = e.getAsJsonObject();
            JsonObject order = s.find("go_orders", "order_id", str(service, "order_id"));
            int state = service.get("state").getAsInt();
            LocalDate date = LocalDate.parse(str(service, "bookTime").substring(0, 10));
            if (str(service, "uid").equals(uid) && order != null && state < HomeServiceApi.SERVICE_USER_CANCELLED
                    && status.equals(state == HomeServiceApi.SERVICE_REPORTED ? "finished" : "booked") && (expired == null || expired == date.isBefore(LocalDate.now()))) {
                list.add(serviceRow(service, order, date, state == HomeServiceApi.SERVICE_REPORTED ? "报告已出" : "待体检"));
            }
        }
        return list;
    }

    private static JsonObject serviceRow(JsonObject service, JsonObject order, LocalDate date, String reportStatus) {
        JsonObject row = new JsonObject();
        row.addProperty("serviceId", str(service, "serviceId"));
        row.addProperty("order_no", str(order, "order_no"));
        row.addProperty("user_name", str(service.getAsJsonArray("testees").get(0).getAsJsonObject(), "name"));
        row.addProperty("user_relation", "");
        row.addProperty("appointment_exam_time", String.valueOf(epoch(date.toString())));
        row.addProperty("days", Math.abs(ChronoUnit.DAYS.between(LocalDate.now(), date)));
        row.addProperty("report_status", reportStatus);
        row.addProperty("c_type", 2);
        return row;
    }

    private static JsonObject appointRow(BackendServer s, JsonObject a) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"appoint_id", "user_name", "user_relation", "order_id", "product_id", "exam_center_id"}) {
            row.addProperty(key, str(a, key));
        }
        JsonObject centre = s.find("exam_centres", "center_id", str(a, "exam_center_id"));
        row.addProperty("center_name", centre == null ? "" : str(centre, "center_name"));
        row.addProperty("appointment_exam_time", String.valueOf(epoch(str(a, "date"))));
        row.addProperty("days", Math.abs(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(str(a, "date")))));
        JsonArray reports = a.getAsJsonArray("report_status");
        row.addProperty("report_status", reports == null || reports.size() == 0 ? "待体检"
                : str(reports.get(reports.size() - 1).getAsJsonObject(), "report_status"));
        row.addProperty("c_type", 1);
        return row;
    }

    private static JsonObject appointInfo(BackendServer s, JsonObject a) {
        JsonObject info = appointRow(s, a);
        for (String key : new String[]{"gender", "age", "id_card", "mobile", "company_id"}) {
            info.addProperty(key, str(a, key));
        }
        info.addProperty("expired", expired(a) ? "1" : "0");
        JsonObject centre = s.find("exam_centres", "center_id", str(a, "exam_center_id"));
        info.addProperty("center_phone", centre == null ? "" : str(centre, "tel"));
        info.addProperty("center_latitude", centre == null ? "" : str(centre, "latitude"));
        info.addProperty("center_longitude", centre == null ? "" : str(centre, "longitude"));
        JsonObject pkg = s.find("packages", "setmeal_id", str(a, "product_id"));
        info.addProperty("setmeal_name", pkg == null ? "" : str(pkg, "setmeal_name"));
        info.addProperty("setmeal_gender", anySex(pkg));
        info.addProperty("cover_pic", "");
        JsonObject company = s.find("company_setmeals", "company_id", str(a, "company_id"));
        info.addProperty("company_name", company == null ? "" : str(company, "company_name"));
        return info;
    }

    private static JsonObject centreRow(BackendServer s, JsonObject centre) {
        JsonObject row = new JsonObject();
        row.addProperty("exam_center_id", str(centre, "center_id"));
        for (String key : new String[]{"center_name", "brand_id", "address"}) {
            row.addProperty(key, str(centre, key));
        }
        JsonObject brand = s.find("brands", "brand_id", str(centre, "brand_id"));
        row.addProperty("brand_name", brand == null ? "" : str(brand, "brand_name"));
        row.addProperty("center_phone", str(centre, "tel"));
        row.addProperty("cover_pic", "");
        return row;
    }

    /** The examinees of a booking: the user himself (myself=1) and the listed family members. */
    private static List<JsonObject> people(BackendServer s, String uid, String myself, String familyUids) throws BackendServer.Fail {
        List<JsonObject> people = new ArrayList<>();
        if ("1".equals(myself)) {
            JsonObject user = s.find("users", "uid", uid);
            JsonObject self = new JsonObject();
            self.addProperty("family_user_name", str(user, "real_name"));
            self.addProperty("gender", str(user, "gender"));
            self.addProperty("age", str(user, "age"));
            self.addProperty("id_card", str(user, "id_card"));
            self.addProperty("mobile", str(user, "mobile"));
            people.add(person(self, ""));
        }
        for (String id : familyUids == null ? new String[0] : familyUids.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            JsonObject member = s.find("families", "family_uid", id.trim());
            if (member == null || !str(member, "uid").equals(uid)) {
                throw new BackendServer.Fail(BackendServer.ERROR, "家庭成员不存在");
            }
            JsonObject p = person(member, str(member, "appellation"));
            p.addProperty("family_uid", id.trim());
            people.add(p);
        }
        return people;
    }

    private static JsonObject person(JsonObject from, String relation) {
        JsonObject p = new JsonObject();
        p.addProperty("user_name", str(from, "family_user_name"));
        p.addProperty("user_relation", relation);
        p.addProperty("myself", relation.isEmpty() ? "1" : "0");
        p.addProperty("family_uid", "");
        for (String key : new String[]{"gender", "age", "id_card", "mobile"}) {
            p.addProperty(key, str(from, key));
        }
        return p;
    }

    private static int nextId(JsonArray table, String key) {
        int max = 0;
        for (JsonElement e : table) {
            max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), key)));
        }
        return max + 1;
    }

    /**
     * A user's coupons or vouchers: enable (not used, not past use_end_time) and disable (used or
     * expired, with disable_use_reason 1 used / 2 expired); common ones hold for every brand
     * (brand_id "0"), uncommon ones for one brand.
     */
    private static JsonObject purse(JsonArray table, String uid) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject enable = new JsonObject();
        JsonObject disable = new JsonObject();
        for (JsonObject group : new JsonObject[]{enable, disable}) {
            group.add("common", new JsonArray());
            group.add("uncommon", new JsonArray());
        }
        for (JsonElement e : table) {
            JsonObject item = e.getAsJsonObject();
            if (!str(item, "uid").equals(uid)) {
                continue;
            }
            JsonObject row = item.deepCopy();
            row.remove("uid");
            boolean used = "1".equals(str(item, "used"));
            boolean expired = Long.parseLong(str(item, "use_end_time")) < now;
            if (used || expired) {
                row.addProperty("disable_use_reason", used ? "1" : "2");
            }
            (used || expired ? disable : enable).getAsJsonArray("0".equals(str(item, "brand_id")) ? "common" : "uncommon").add(row);
        }
        enable.addProperty("count", enable.getAsJsonArray("common").size() + enable.getAsJsonArray("uncommon").size());
        JsonObject list = new JsonObject();
        list.add("enable", enable);
        list.add("disable", disable);
        return list;
    }
}
