package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in endpoints of the shop jobs: ads, the package catalogue ("packages" of seed.json) by
 * city with brand, category, price, gender and keyword filters, sorting and paging, flat or grouped
 * by brand; brand stores, categories, hot searches; package detail, items and comments; the
 * collection ("favors"), footmarks ("tracks"), the cart count and add-to-cart ("carts": one row
 * {uid, cart_pro_id, product_id, num, add_time} per user and package); exam centres; the
 * packages of a questionnaire result's level ("customization_results") and of ailments.
 */
class ShopApi {

    static void register(BackendServer s) throws IOException {
        s.seed("/seed-shop.json");
        s.on("adver/adver_list", r -> AccountApi.wrap("advertisements_data", s.table("ads")));
        s.on("setmeal/index_setmeal_list", r -> AccountApi.page(groups(s, filter(s, r)), r));
        s.on("setmeal/setmeal_list", r -> {
            List<JsonObject> found = sort(filter(s, r), r.get("order_field"), r.get("order_direct"));
            return AccountApi.page("2".equals(r.get("show_type")) ? groups(s, found) : products(s, found), r);
        });
        s.on("setmeal/setmeal_category_list", r -> s.table("setmeal_categories"));
        s.on("setmeal/add_brand_view", r -> {
            JsonObject brand = brand(s, r.require("brand_id"));
            brand.addProperty("view_num", brand.get("view_num").getAsInt() + 1);
            return new JsonObject();
        });
        s.on("setmeal/brand_shop", r -> {
            JsonObject shop = brand(s, r.require("brand_id")).deepCopy();
            shop.addProperty("status", "1");
            shop.addProperty("banner_width", 750);
            shop.addProperty("banner_height", 300);
            return shop;
        });
        s.on("setmeal/brand_city_list", r -> {
            JsonArray brands = new JsonArray();
            for (JsonElement e : s.table("brands")) {
                JsonObject brand = new JsonObject();
                brand.add("brand_id", e.getAsJsonObject().get("brand_id"));
                brand.add("brand_name", e.getAsJsonObject().get("brand_name"));
                brand.add("brand_logo", e.getAsJsonObject().get("logo"));
                brands.add(brand);
            }
            return brands;
        });
        s.on("setmeal/hot_search", r -> AccountApi.wrap("list", s.table("hot_searches")));
        s.on("setmeal/setmeal_detail", r -> {
            JsonObject setmeal = setmeal(s, r.require("product_id"));
            JsonObject product = product(s, setmeal, uid(s, r));
            JsonArray coupons = new JsonArray();
            for (JsonElement e : s.table("coupons")) {
                JsonObject c = e.getAsJsonObject();
                // The coupons of the package's brand and the common ones (brand "0"), as at checkout
                String brand = c.get("brand_id").getAsString();
                if (!"0".equals(brand) && !brand.equals(setmeal.get("brand_id").getAsString())) {
                    continue;
                }
                JsonObject coupon = new JsonObject();
                coupon.add("coupon_id", c.get("coupon_id"));
                coupon.addProperty("type", "1");
                coupon.add("full_money", c.get("min_money"));
                coupon.add("minus_money", c.get("money"));
                coupon.add("use_end_time", c.get("end_time"));
                coupon.addProperty("color", "1");
                coupon.addProperty("enable_receive", "1");
                coupons.add(coupon);
            }
            product.add("coupon_list", coupons);
            return product;
        });
        s.on("setmeal/setmeal_project_list", r -> {
            JsonObject setmeal = setmeal(s, r.require("product_id"));
            JsonArray data = new JsonArray();
            data.add(projects(s, setmeal, true));
            data.add(centres(s, setmeal.get("brand_id").getAsString(), setmeal.getAsJsonArray("city_ids"), null));
            return data;
        });
        s.on("products/get_product_comment", r -> {
            List<JsonObject> comments = rows(s, "comments", "product_id", r.require("product_id"));
            comments.sort(Comparator.comparingLong((JsonObject c) -> c.get("add_time").getAsLong()).reversed());
            return AccountApi.wrap("list", AccountApi.page(array(comments), r));
        });
        s.on("products/add_favor", r -> {
            String uid = AccountApi.uid(s, r);
            String productId = setmeal(s, r.require("product_id")).get("setmeal_id").getAsString();
            if (mine(s, "favors", uid, productId) != null) {
                throw new BackendServer.Fail(BackendServer.ERROR, "已收藏");
            }
            s.table("favors").add(row(uid, productId, "add_time"));
            return new JsonObject();
        });
        s.on("products/cancel_favor", r -> {
            JsonObject favor = mine(s, "favors", AccountApi.uid(s, r), r.require("product_id"));
            if (favor == null) {
                throw new BackendServer.Fail(BackendServer.ERROR, "未收藏该套餐");
            }
            s.table("favors").remove(favor);
            return new JsonObject();
        });
        s.on("products/get_favor_list", r -> AccountApi.wrap("list",
                AccountApi.page(ofUser(s, "favors", s.user(r), "add_time"), r)));
        s.on("track/add_track", r -> {
            String uid = AccountApi.uid(s, r);
            String productId = setmeal(s, r.require("product_id")).get("setmeal_id").getAsString();
            JsonObject old = mine(s, "tracks", uid, productId);
            if (old != null) {
                s.table("tracks").remove(old);
            }
            s.table("tracks").add(row(uid, productId, "track_time"));
            return new JsonObject();
        });
        s.on("track/get_tracks", r -> AccountApi.wrap("list",
                AccountApi.page(ofUser(s, "tracks", s.user(r), "track_time"), r)));
        s.on("order/get_cart_pro_num", r -> {
            int num = 0;
            for (JsonObject cart : rows(s, "carts", "uid", AccountApi.uid(s, r))) {
                num += cart.get("num").getAsInt();
            }
            JsonObject data = new JsonObject();
            data.addProperty("num", num);
            return data;
        });
        s.on("order/add_to_cart", r -> {
            String uid = AccountApi.uid(s, r);
            String productId = setmeal(s, r.require("product_id")).get("setmeal_id").getAsString();
            int num = r.get("product_num") == null ? 1 : Integer.parseInt(r.get("product_num"));
            if (num < 1) {
                throw new BackendServer.Fail(BackendServer.ERROR, "数量无效");
            }
            JsonObject cart = mine(s, "carts", uid, productId);
            if (cart != null) {
                cart.addProperty("num", cart.get("num").getAsInt() + num);
                return new JsonObject();
            }
            int last = 0;
            for (JsonElement e : s.table("carts")) {
                last = Math.max(last, e.getAsJsonObject().get("cart_pro_id").getAsInt());
            }
            cart = row(uid, productId, "add_time");
            cart.addProperty("cart_pro_id", String.valueOf(last + 1));
            cart.addProperty("num", num);
            s.table("carts").add(cart);
            return new JsonObject();
        });
        s.on("appoint/get_center_list", r -> {
            JsonArray cities = new JsonArray();
            if (r.get("city_id") != null && !r.get("city_id").isEmpty()) {
                cities.add(r.get("city_id"));
            }
            JsonArray list = centres(s, r.get("brand_id"), cities.size() == 0 ? null : cities, r);
            // Each centre with up to num of its brand's packages (the home appointment screen).
            int num = r.get("num") == null ? Integer.MAX_VALUE : Integer.parseInt(r.get("num"));
            for (JsonElement e : list) {
                JsonObject row = e.getAsJsonObject();
                JsonArray products = new JsonArray();
                for (JsonElement p : s.table("packages")) {
                    JsonObject pkg = p.getAsJsonObject();
                    if (products.size() < num && pkg.get("brand_id").equals(row.get("brand_id"))) {
                        JsonObject product = new JsonObject();
                        product.add("product_id", pkg.get("setmeal_id"));
                        product.add("product_name", pkg.get("setmeal_name"));
                        product.add("setmeal_price", pkg.get("price"));
                        products.add(product);
                    }
                }
                row.add("product", products);
            }
            return AccountApi.wrap("list", AccountApi.page(list, r));
        });
        s.on("appoint/get_center_detail", r -> {
            JsonObject centre = centre(s, s.find("exam_centres", "center_id", r.require("exam_center_id")), null);
            if (centre == null) {
                throw new BackendServer.Fail(BackendServer.ERROR, "体检中心不存在");
            }
            centre.add("pic", new JsonArray());
            return centre;
        });
        s.on("appoint/get_product_by_center", r -> {
            JsonObject centre = AccountApi.row(s, "exam_centres", "center_id", r.require("exam_center_id"), "体检中心");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.table("packages")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("brand_id").equals(centre.get("brand_id")) && p.getAsJsonArray("city_ids").contains(centre.get("city_id"))) {
                    found.add(p);
                }
            }
            return AccountApi.page(products(s, found), r);
        });
        s.on("customization/get_c_setmeal_product", r -> {
            JsonObject result = AccountApi.row(s, "customization_results", "result_id", r.require("result_id"), "定制结果");
            // The result's level of this star_num names the category whose packages are offered.
            String category = null;
            for (JsonElement e : result.getAsJsonArray("attention_project_data")) {
                if (e.getAsJsonObject().get("star_num").getAsString().equals(r.require("type"))) {
                    category = e.getAsJsonObject().get("category_id").getAsString();
                }
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : inCity(s, result.get("city_id").getAsString(), null)) {
                if (p.get("category_id").getAsString().equals(category)) {
                    found.add(p);
                }
            }
            return brandOffers(s, found, null);
        });
        s.on("ailment/ailment_detail", r -> {
            JsonObject ailment = ailment(s, r.require("ailment_id"));
            JsonArray data = new JsonArray();
            for (JsonElement e : ailment.getAsJsonArray("details")) {
                JsonObject detail = e.getAsJsonObject().deepCopy();
                detail.add("ailment_id", ailment.get("ailment_id"));
                detail.add("ailment_name", ailment.get("ailment_name"));
                data.add(detail);
            }
            return data;
        });
        s.on("ailment/get_setmeals", r -> tiers(s, inCity(s, r.get("city_id"), ailment(s, r.require("ailment_id")))));
        s.on("ailment/get_a_setmeal_product", r -> brandOffers(s,
                inCity(s, r.get("city_id"), ailment(s, r.require("ailment_id"))), r.require("type")));
    }

    /** The packages matching the request's city, brand, category, gender, price and keywords. */
    private static List<JsonObject> filter(BackendServer s, BackendServer.Request r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : inCity(s, r.get("city_id"), null)) {
            String gender = p.get("gender").getAsString();
            double price = p.get("price").getAsDouble();
            String name = p.get("setmeal_name").getAsString() + brand(s, p.get("brand_id").getAsString()).get("brand_name").getAsString();
            if (matches(r.get("brand_id"), p.get("brand_id").getAsString())
                    && matches(r.get("category_id"), p.get("category_id").getAsString())
                    && (empty(r.get("gender")) || "99".equals(r.get("gender")) || "0".equals(gender) || r.get("gender").equals(gender))
                    && (empty(r.get("low_price")) || price >= Double.parseDouble(r.get("low_price")))
                    && (empty(r.get("high_price")) || price <= Double.parseDouble(r.get("high_price")))
                    && (empty(r.get("keywords")) || name.contains(r.get("keywords")))) {
                found.add(p);
            }
        }
        return found;
    }

    /** Packages sold in the city (all when no city), and with a project of the ailment if given. */
    private static List<JsonObject> inCity(BackendServer s, String cityId, JsonObject ailment) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.table("packages")) {
            JsonObject p = e.getAsJsonObject();
            boolean related = ailment == null;
            for (JsonElement project : p.getAsJsonArray("project_ids")) {
                related |= ailment != null && ailment.getAsJsonArray("project_ids").contains(project);
            }
            if ((empty(cityId) || p.getAsJsonArray("city_ids").contains(new JsonPrimitive(cityId))) && related) {
                found.add(p);
            }
        }
        return found;
    }

    /** recommend (catalogue order), sale_num and new_product (most first), sale_price (asc or desc). */
    private static List<JsonObject> sort(List<JsonObject> found, String field, String direct) {
        if ("sale_num".equals(field)) {
            found.sort(Comparator.comparingInt((JsonObject p) -> p.get("sale_num").getAsInt()).reversed());
        } else if ("new_product".equals(field)) {
            found.sort(Comparator.comparingLong((JsonObject p) -> p.get("add_time").getAsLong()).reversed());
        } else if ("sale_price".equals(field)) {
            Comparator<JsonObject> byPrice = Comparator.comparingDouble(p -> p.get("price").getAsDouble());
            found.sort("desc".equals(direct) ? byPrice.reversed() : byPrice);
        }
        return found;
    }

    /** A package as the app's ProductBean. */
    static JsonObject product(BackendServer s, JsonObject p, String uid) {
        JsonObject brand = brand(s, p.get("brand_id").getAsString());
        String id = p.get("setmeal_id").getAsString();
        JsonObject bean = new JsonObject();
        bean.addProperty("product_id", id);
        bean.add("product_name", p.get("setmeal_name"));
        bean.add("setmeal_name", p.get("setmeal_name"));
        bean.add("current_price", p.get("price"));
        bean.add("setmeal_price", p.get("price"));
        bean.add("original_price", p.get("market_price"));
        bean.add("setmeal_original_price", p.get("market_price"));
        bean.add("brand_id", p.get("brand_id"));
        bean.add("brand_name", brand.get("brand_name"));
        bean.add("brand_logo", brand.get("logo"));
        bean.add("category_id", p.get("category_id"));
        JsonObject category = s.find("setmeal_categories", "category_id", p.get("category_id").getAsString());
        bean.add("category_name", category.get("name"));
        bean.addProperty("cover_pic", "http://127.0.0.1/img/setmeal" + id + ".png");
        bean.addProperty("cover_pic_width", 640);
        bean.addProperty("cover_pic_height", 400);
        bean.addProperty("sale_num", p.get("sale_num").getAsString());
        String gender = p.get("gender").getAsString();
        bean.addProperty("gender_id", "0".equals(gender) ? "99" : gender);
        bean.addProperty("gender_name", "1".equals(gender) ? "男" : "2".equals(gender) ? "女" : "不限");
        JsonArray cities = new JsonArray();
        for (JsonElement c : p.getAsJsonArray("city_ids")) {
            cities.add(s.find("cities", "city_id", c.getAsString()));
        }
        bean.add("city_info", cities);
        JsonArray suits = new JsonArray();
        for (JsonElement name : p.getAsJsonArray("suits")) {
            JsonObject suit = new JsonObject();
            suit.addProperty("suit_id", String.valueOf(suits.size() + 1));
            suit.add("suit_name", name);
            suits.add(suit);
        }
        bean.add("suit_info", suits);
        bean.add("project_info", projects(s, p, false));
        bean.addProperty("setmeal_desc", p.get("setmeal_name").getAsString() + ", 共" + p.getAsJsonArray("project_ids").size() + "项检查");
        bean.addProperty("share_url", "http://127.0.0.1/share/setmeal/" + id);
        bean.addProperty("is_favor", uid != null && mine(s, "favors", uid, id) != null ? 1 : 0);
        bean.add("coupon_list", new JsonArray());
        return bean;
    }

    private static JsonArray products(BackendServer s, List<JsonObject> found) {
        JsonArray list = new JsonArray();
        for (JsonObject p : found) {
            list.add(product(s, p, null));
        }
        return list;
    }

    /** Brands in order of their first package, each with the list of its packages. */
    private static JsonArray groups(BackendServer s, List<JsonObject> found) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject p : found) {
            String brandId = p.get("brand_id").getAsString();
            if (!groups.containsKey(brandId)) {
                JsonObject brand = brand(s, brandId);
                JsonObject group = new JsonObject();
                group.addProperty("brand_id", brandId);
                group.add("brand_name", brand.get("brand_name"));
                group.add("brand_logo", brand.get("logo"));
                group.add("list", new JsonArray());
                groups.put(brandId, group);
            }
            groups.get(brandId).getAsJsonArray("list").add(product(s, p, null));
        }
        JsonArray list = new JsonArray();
        groups.values().forEach(list::add);
        return list;
    }

    private static JsonArray projects(BackendServer s, JsonObject p, boolean withDesc) {
        JsonArray projects = new JsonArray();
        for (JsonElement id : p.getAsJsonArray("project_ids")) {
            JsonObject project = s.find("projects", "project_id", id.getAsString()).deepCopy();
            if (!withDesc) {
                project.remove("project_desc");
            }
            projects.add(project);
        }
        return projects;
    }

    /** Exam centres of the brand (any when empty) in the cities (any when null), nearest first when located. */
    private static JsonArray centres(BackendServer s, String brandId, JsonArray cities, BackendServer.Request located) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.table("exam_centres")) {
            JsonObject c = e.getAsJsonObject();
            if (matches(brandId, c.get("brand_id").getAsString()) && (cities == null || cities.contains(c.get("city_id")))) {
                found.add(centre(s, c, located));
            }
        }
        found.sort(Comparator.comparingInt(c -> c.get("distance").getAsInt()));
        return array(found);
    }

    /** An exam centre as the app's ExamCenterDetailBean, with its distance in metres from the request's location. */
    private static JsonObject centre(BackendServer s, JsonObject c, BackendServer.Request located) {
        if (c == null) {
            return null;
        }
        JsonObject centre = new JsonObject();
        centre.add("exam_center_id", c.get("center_id"));
        centre.add("brand_id", c.get("brand_id"));
        centre.add("brand_name", brand(s, c.get("brand_id").getAsString()).get("brand_name"));
        for (String key : new String[]{"center_name", "address", "latitude", "longitude", "bus_route", "rest_day", "city_id"}) {
            centre.add(key, c.get(key));
        }
        centre.add("city_name", c.get("city"));
        centre.add("center_phone", c.get("tel"));
        centre.addProperty("cover_pic", "http://127.0.0.1/img/centre" + c.get("center_id").getAsString() + ".png");
        int distance = 0;
        if (located != null && !empty(located.get("latitude")) && !empty(located.get("longitude"))) {
            double dLat = Math.toRadians(c.get("latitude").getAsDouble() - Double.parseDouble(located.get("latitude")));
            double dLng = Math.toRadians(c.get("longitude").getAsDouble() - Double.parseDouble(located.get("longitude")))
                    * Math.cos(Math.toRadians(c.get("latitude").getAsDouble()));
            distance = (int) (6371000 * Math.sqrt(dLat * dLat + dLng * dLng));
        }
        centre.addProperty("distance", distance);
        return centre;
    }

    /** The price levels (1: under 500, 2: under 1000, 3: the rest) that have packages, with their projects. */
    private static JsonArray tiers(BackendServer s, List<JsonObject> found) {
        JsonArray tiers = new JsonArray();
        for (int star = 1; star <= 3; star++) {
            Set<String> brands = new LinkedHashSet<>();
            Set<String> projectIds = new LinkedHashSet<>();
            double min = Double.MAX_VALUE;
            for (JsonObject p : found) {
                if (star(p) == star) {
                    brands.add(p.get("brand_id").getAsString());
                    min = Math.min(min, p.get("price").getAsDouble());
                    p.getAsJsonArray("project_ids").forEach(id -> projectIds.add(id.getAsString()));
                }
            }
            if (brands.isEmpty()) {
                continue;
            }
            JsonObject tier = new JsonObject();
            tier.addProperty("star_num", star);
            tier.addProperty("brand_num", brands.size());
            tier.addProperty("min_price", (int) min);
            JsonArray projects = new JsonArray();
            for (String id : projectIds) {
                JsonObject project = s.find("projects", "project_id", id).deepCopy();
                project.remove("project_desc");
                projects.add(project);
            }
            tier.add("project_list", projects);
            tiers.add(tier);
        }
        return tiers;
    }

    private static int star(JsonObject p) {
        double price = p.get("price").getAsDouble();
        return price < 500 ? 1 : price < 1000 ? 2 : 3;
    }

    /** For each brand, its cheapest package of the price level, with the brand's add-on packages. */
    private static JsonArray brandOffers(BackendServer s, List<JsonObject> found, String type) {
        Map<String, JsonObject> cheapest = new LinkedHashMap<>();
        for (JsonObject p : found) {
            String brandId = p.get("brand_id").getAsString();
            if ((type == null || String.valueOf(star(p)).equals(type)) && (!cheapest.containsKey(brandId)
                    || cheapest.get(brandId).get("price").getAsDouble() > p.get("price").getAsDouble())) {
                cheapest.put(brandId, p);
            }
        }
        JsonArray offers = new JsonArray();
        for (JsonObject p : cheapest.values()) {
            JsonObject bean = product(s, p, null);
            JsonObject offer = new JsonObject();
            JsonObject brand = new JsonObject();
            brand.add("brand_id", bean.get("brand_id"));
            brand.add("brand_name", bean.get("brand_name"));
            offer.add("brand_info", brand);
            JsonObject info = new JsonObject();
            for (String key : new String[]{"product_id", "cover_pic", "setmeal_name", "cover_pic_width", "cover_pic_height"}) {
                info.add(key, bean.get(key));
            }
            info.add("gender_id", p.get("gender"));
            info.add("gender", bean.get("gender_name"));
            info.addProperty("setmeal_price", p.get("price").getAsDouble());
            info.addProperty("setmeal_original_price", p.get("market_price").getAsDouble());
            offer.add("setmeal_info", info);
            JsonArray extras = new JsonArray();
            for (JsonObject extra : rows(s, "setmeal_packages", "brand_id", p.get("brand_id").getAsString())) {
                JsonObject pack = new JsonObject();
                pack.add("product_id", extra.get("package_id"));
                pack.add("package_name", extra.get("package_name"));
                pack.add("package_price", extra.get("package_price"));
                JsonArray names = new JsonArray();
                for (JsonElement id : extra.getAsJsonArray("project_ids")) {
                    names.add(s.find("projects", "project_id", id.getAsString()).get("project_name"));
                }
                pack.add("package_project", names);
                extras.add(pack);
            }
            offer.add("setmeal_package", extras);
            offers.add(offer);
        }
        return offers;
    }

    /** RecommendBean of a stored questionnaire result: the price levels of the packages in its city. */
    private static JsonObject recommendation(BackendServer s, JsonObject result) {
        List<JsonObject> found = inCity(s, result.get("city_id").getAsString(), null);
        JsonObject bean = new JsonObject();
        bean.add("result_id", result.get("result_id"));
        bean.add("extention_result_id", result.get("result_id"));
        bean.addProperty("combination_desc", "根据您的问卷, 推荐以下" + tiers(s, found).size() + "档体检方案");
        bean.addProperty("info_url", "http://127.0.0.1/index.php?d=wap&c=customization&m=info");
        bean.addProperty("share_url", "http://127.0.0.1/share/customization/" + result.get("result_id").getAsString());
        bean.add("attention_project_data", tiers(s, found));
        return bean;
    }

    private static JsonObject ailment(BackendServer s, String id) throws BackendServer.Fail {
        return AccountApi.row(s, "ailments", "ailment_id", id, "疾病");
    }

    private static JsonObject setmeal(BackendServer s, String productId) throws BackendServer.Fail {
        return AccountApi.row(s, "packages", "setmeal_id", productId, "套餐");
    }

    private static JsonObject brand(BackendServer s, String brandId) {
        return s.find("brands", "brand_id", brandId);
    }

    /** The uid of a logged-in request, or null when it has no valid authcode. */
    private static String uid(BackendServer s, BackendServer.Request r) {
        return r.get("authcode") == null ? null : s.authcodes.get(r.get("authcode"));
    }

    /** The user's row of a per-user table for the package, or null. */
    private static JsonObject mine(BackendServer s, String table, String uid, String productId) {
        for (JsonObject row : rows(s, table, "uid", uid)) {
            if (row.get("product_id").getAsString().equals(productId)) {
                return row;
            }
        }
        return null;
    }

    /** The packages of the user's rows, newest first, each with the row's time. */
    private static JsonArray ofUser(BackendServer s, String table, JsonObject user, String time) {
        List<JsonObject> mine = rows(s, table, "uid", user.get("uid").getAsString());
        mine.sort(Comparator.comparingLong((JsonObject row) -> row.get(time).getAsLong()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject row : mine) {
            JsonObject bean = product(s, s.find("packages", "setmeal_id", row.get("product_id").getAsString()), user.get("uid").getAsString());
            bean.add(time, row.get(time));
            list.add(bean);
        }
        return list;
    }

    private static JsonObject row(String uid, String productId, String time) {
        JsonObject row = new JsonObject();
        row.addProperty("uid", uid);
        row.addProperty("product_id", productId);
        row.addProperty(time, System.currentTimeMillis() / 1000);
        return row;
    }

    private static List<JsonObject> rows(BackendServer s, String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(field) && row.get(field).getAsString().equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    private static boolean matches(String wanted, String value) {
        return empty(wanted) || wanted.equals(value);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
