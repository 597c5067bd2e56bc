package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in endpoints of the app start and the account jobs: activities, version, articles,
 * doctors, the customization image, message count, verification codes, register, login, passwords,
 * profile and avatar, logout, suggestions, family members, addresses, invoice titles, hot cities
 * and the chat token; plus the partner API's product list and detail. Family members, addresses
 * and invoice titles (seed-account.json) belong to a user by uid; province and city names of the
 * addresses come from the app's area table (src/main/sql/garea.sqlite.sql), by the ids it sends.
 */
class AccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BackendServer s) throws IOException {
        s.seed("/seed-account.json");
        s.on("activity/show_activity", r -> {
            JsonObject data = new JsonObject();
            int latest = 0;
            for (JsonElement e : s.table("activities")) {
                latest = Math.max(latest, e.getAsJsonObject().get("activity_id").getAsInt());
            }
            data.addProperty("latest_activity_id", latest);
            data.addProperty("show", 1);
            data.addProperty("num", r.get("authcode") == null ? 0 : unread(s, s.user(r), null));
            return data;
        });
        s.on("version", r -> {
            if (!"android".equals(r.get("type"))) {
                throw new BackendServer.Fail(BackendServer.ERROR, "未知平台");
            }
            return s.store.get("version");
        });
        s.on("article/article_list", r -> {
            String category = r.get("category_id");
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("articles")) {
                if (category == null || category.isEmpty()
                        || category.equals(e.getAsJsonObject().get("category_id").getAsString())) {
                    list.add(e);
                }
            }
            JsonObject data = new JsonObject();
            data.add("article_list", page(list, r));
            return data;
        });
        s.on("register/doctor_list", r -> wrap("doctor_list", s.table("doctors")));
        s.on("customization/get_cus_img", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("img_url", s.setting("cus_img"));
            return data;
        });
        s.on("activity/activity_list", r -> wrap("activity", s.table("activities")));
        s.on("msg/msg_num", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("num", unread(s, s.user(r), r.get("sort")));
            return data;
        });
        s.on("user/get_code", r -> {
            String mobile = r.require("mobile");
            if (!BackendServer.md5(mobile + s.setting("code_md5")).equals(r.get("encryptcode"))) {
                throw new BackendServer.Fail(BackendServer.ERROR, "校验码错误");
            }
            boolean known = s.find("users", "mobile", mobile) != null;
            // type 1 注册: 手机号未注册; 2 找回密码, 7 验证码登录: 已注册
            if ("1".equals(r.get("type")) && known) {
                throw new BackendServer.Fail(BackendServer.ERROR, "该手机号已注册");
            }
            if (("2".equals(r.get("type")) || "7".equals(r.get("type"))) && !known) {
                throw new BackendServer.Fail(BackendServer.ERROR, "该手机号未注册");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            // 短信: 每个手机号只留最后一条
            s.table("sms").remove(s.find("sms", "mobile", mobile));
            JsonObject sms = new JsonObject();
            sms.addProperty("mobile", mobile);
            sms.addProperty("code", code);
            s.table("sms").add(sms);
            JsonObject data = new JsonObject();
            data.addProperty("code", code);
            return data;
        });
        s.on("user/register", r -> {
            String mobile = r.require("mobile");
            checkCode(s, mobile, r.require("code"));
            String password = r.require("password");
            if (s.find("users", "mobile", mobile) != null) {
                throw new BackendServer.Fail(BackendServer.ERROR, "该手机号已注册");
            }
            JsonObject user = new JsonObject();
            user.addProperty("uid", String.valueOf(s.table("users").size() + 1));
            user.addProperty("mobile", mobile);
            user.addProperty("password", password);
            for (String key : new String[]{"user_name", "real_name", "gender", "age", "id_card", "avatar"}) {
                user.addProperty(key, "");
            }
            user.addProperty("score", "0");
            user.addProperty("customed", "0");
            user.addProperty("is_vip", "0");
            user.addProperty("no_password", "0");
            s.table("users").add(user);
            JsonObject data = new JsonObject();
            data.addProperty("uid", user.get("uid").getAsString());
            return data;
        });
        s.on("user/login", r -> {
            String mobile = r.require("mobile");
            JsonObject user = s.find("users", "mobile", mobile);
            if ("mobile".equals(r.get("type"))) {
                checkCode(s, mobile, r.require("code"));
            } else if (user == null || !user.get("password").getAsString().equals(r.get("password"))) {
                throw new BackendServer.Fail(BackendServer.ERROR, "手机号或密码错误");
            }
            if (user == null) {
                throw new BackendServer.Fail(BackendServer.ERROR, "该手机号未注册");
            }
            String authcode = BackendServer.md5(mobile + RANDOM.nextLong());
            s.authcodes.put(authcode, user.get("uid").getAsString());
            JsonObject data = user.deepCopy();
            data.remove("password");
            data.addProperty("authcode", authcode);
            return data;
        });
        s.on("user/add_suggest", r -> {
            JsonObject suggestion = new JsonObject();
            suggestion.addProperty("uid", uid(s, r));
            suggestion.addProperty("suggest", r.require("suggest"));
            suggestion.addProperty("mobile", r.get("mobile"));
            suggestion.addProperty("image_size", r.files.containsKey("images") ? r.files.get("images").length : 0);
            s.table("suggestions").add(suggestion);
            return new JsonObject();
        });
        s.on("user/get_back_password", r -> {
            String mobile = r.require("mobile");
            checkCode(s, mobile, r.require("code"));
            JsonObject user = s.find("users", "mobile", mobile);
            if (user == null) {
                throw new BackendServer.Fail(BackendServer.ERROR, "该手机号未注册");
            }
            user.addProperty("password", newPassword(r));
            user.addProperty("no_password", "0");
            return new JsonObject();
        });
        s.on("user/change_password", r -> {
            JsonObject user = s.user(r);
            if (!user.get("password").getAsString().equals(r.require("old_password"))) {
                throw new BackendServer.Fail(BackendServer.ERROR, "原密码错误");
            }
            user.addProperty("password", newPassword(r));
            // 改密码后所有登录失效
            s.authcodes.values().removeIf(uid -> uid.equals(user.get("uid").getAsString()));
            return wrap("uid", user.get("uid"));
        });
        s.on("user/login_out", r -> {
            s.user(r);
            s.authcodes.remove(r.get("authcode"));
            return new JsonObject();
        });
        s.on("user/get_user_info", r -> {
            JsonObject user = s.user(r);
            JsonObject info = new JsonObject();
            for (String key : new String[]{"user_name", "real_name", "gender", "birthday", "id_card", "mobile", "age"}) {
                info.add(key, user.has(key) ? user.get(key) : new JsonPrimitive(""));
            }
            return wrap("user_info", info);
        });
        s.on("user/update_user_info", r -> {
            JsonObject user = s.user(r);
            for (String key : new String[]{"user_name", "real_name", "id_card", "age", "gender", "birthday"}) {
                if (r.get(key) != null) {
                    user.addProperty(key, r.get(key));
                }
            }
            JsonObject data = user.deepCopy();
            data.remove("password");
            data.addProperty("authcode", r.get("authcode"));
            return data;
        });
        s.on("user/update_user_photo", r -> {
            JsonObject user = s.user(r);
            byte[] image = r.files.get("images");
            if (image == null || image.length == 0) {
                throw new BackendServer.Fail(BackendServer.ERROR, "请上传头像");
            }
            user.addProperty("avatar", s.openApiUrl() + "/avatar/" + user.get("uid").getAsString() + "_"
                    + BackendServer.md5(new String(image, StandardCharsets.ISO_8859_1)) + ".png");
            return wrap("avatar", user.get("avatar"));
        });
        s.on("user/get_family", r -> wrap("family_list", mine(s, "families", s.user(r))));
        s.on("user/get_family_info", r -> wrap("family_info", family(s, r)));
        s.on("user/add_family", r -> {
            JsonObject family = new JsonObject();
            family.addProperty("family_uid", nextId(s.table("families"), "family_uid"));
            family.addProperty("uid", uid(s, r));
            family.addProperty("dateline", java.time.LocalDate.now().toString());
            fill(family, r, "family_user_name", "appellation", "id_card", "gender", "age", "mobile");
            s.table("families").add(family);
            return wrap("family_uid", family.get("family_uid"));
        });
        s.on("user/edit_family", r -> {
            fill(family(s, r), r, "family_user_name", "appellation", "id_card", "gender", "age", "mobile");
            return new JsonObject();
        });
        s.on("user/del_family", r -> {
            String uid = uid(s, r);
            for (String familyUid : r.require("family_uids").split(",")) {
                JsonObject family = s.find("families", "family_uid", familyUid.trim());
                if (family == null || !family.get("uid").getAsString().equals(uid)) {
                    throw new BackendServer.Fail(BackendServer.ERROR, "家人不存在");
                }
                s.table("families").remove(family);
            }
            return new JsonObject();
        });
        s.on("user/get_user_address", r -> {
            // 默认地址在前, 其余新的在前
            List<JsonElement> rows = new ArrayList<>();
            mine(s, "addresses", s.user(r)).forEach(rows::add);
            rows.sort(Comparator.comparing((JsonElement e) -> !"1".equals(e.getAsJsonObject().get("default_address").getAsString()))
                    .thenComparing(e -> -e.getAsJsonObject().get("address_id").getAsInt()));
            JsonArray list = new JsonArray();
            for (JsonElement e : rows) {
                JsonObject address = e.getAsJsonObject().deepCopy();
                String pro = area(address.get("pro_id").getAsString());
                String city = area(address.get("city_id").getAsString());
                address.addProperty("pro_name", pro);
                address.addProperty("city_name", city);
                address.addProperty("address", pro + city + address.get("street").getAsString());
                list.add(address);
            }
            return wrap("list", page(list, r));
        });
        s.on("user/add_user_address", r -> {
            JsonObject address = new JsonObject();
            address.addProperty("address_id", nextId(s.table("addresses"), "address_id"));
            address.addProperty("uid", uid(s, r));
            s.table("addresses").add(saveAddress(s, address, r));
            return wrap("address_id", address.get("address_id"));
        });
        s.on("user/edit_user_address", r -> {
            saveAddress(s, address(s, r), r);
            return new JsonObject();
        });
        s.on("user/del_user_address", r -> {
            s.table("addresses").remove(address(s, r));
            return new JsonObject();
        });
        s.on("user/set_default_address", r -> {
            makeDefault(s, address(s, r));
            return new JsonObject();
        });
        s.on("user/get_user_invoice", r -> wrap("list", page(mine(s, "invoices", s.user(r)), r)));
        s.on("setmeal/hot_city", r -> wrap("list", s.table("hot_cities")));
        s.on("chat/get_token", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("token", BackendServer.md5(r.require("user_id") + RANDOM.nextLong()));
            data.addProperty("user_id", r.get("user_id"));
            return data;
        });
        s.onOpen("GET v1/productions", r -> {
            String[] path = r.path.split("/");
            JsonObject data = new JsonObject();
            if (path.length > 3) {
                JsonObject production = s.find("home_products", "id", path[3]);
                if (production == null) {
                    throw new BackendServer.Fail(404, "产品不存在");
                }
                data.add("production", production);
                return data;
            }
            JsonArray list = s.table("home_products");
            data.add("productions", page(list, Integer.parseInt(r.require("page")), Integer.parseInt(r.require("limit"))));
            data.addProperty("total", list.size());
            return data;
        });
    }

    /** new_password, the same again in confirm_password, 6-12 letters, digits or _ */
    private static String newPassword(BackendServer.Request r) throws BackendServer.Fail {
        String password = r.require("new_password");
        if (!password.equals(r.get("confirm_password"))) {
            throw new BackendServer.Fail(BackendServer.ERROR, "两次输入密码不一致");
        }
        if (!password.matches("[a-zA-Z0-9_]{6,12}")) {
            throw new BackendServer.Fail(BackendServer.ERROR, "密码格式不正确");
        }
        return password;
    }

    /** The rows of a table that belong to the user */
    private static JsonArray mine(BackendServer s, String table, JsonObject user) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : s.table(table)) {
            if (e.getAsJsonObject().get("uid").getAsString().equals(user.get("uid").getAsString())) {
                rows.add(e);
            }
        }
        return rows;
    }

    /** The user's row of a table named by the request's id parameter */
    static JsonObject own(BackendServer s, BackendServer.Request r, String table, String id, String what)
            throws BackendServer.Fail {
        String uid = uid(s, r);
        JsonObject row = s.find(table, id, r.require(id));
        if (row == null || !row.get("uid").getAsString().equals(uid)) {
            throw new BackendServer.Fail(BackendServer.ERROR, what + "不存在");
        }
        return row;
    }

    private static JsonObject family(BackendServer s, BackendServer.Request r) throws BackendServer.Fail {
        return own(s, r, "families", "family_uid", "家人");
    }

    private static JsonObject address(BackendServer s, BackendServer.Request r) throws BackendServer.Fail {
        return own(s, r, "addresses", "address_id", "地址");
    }

    private static void fill(JsonObject row, BackendServer.Request r, String... keys) throws BackendServer.Fail {
        for (String key : keys) {
            row.addProperty(key, r.require(key));
        }
    }

    private static JsonObject saveAddress(BackendServer s, JsonObject address, BackendServer.Request r)
            throws BackendServer.Fail {
        String city = r.require("city_id");
        if (area(r.require("pro_id")) == null || area(city) == null || !areas.get(city)[0].equals(r.get("pro_id"))) {
            throw new BackendServer.Fail(BackendServer.ERROR, "地区不正确");
        }
        fill(address, r, "pro_id", "city_id", "street", "receiver_username", "mobile");
        address.addProperty("default_address", "0");
        if ("1".equals(r.get("default_address"))) {
            makeDefault(s, address);
        }
        return address;
    }

    /** The address becomes its user's only default one */
    private static void makeDefault(BackendServer s, JsonObject address) {
        for (JsonElement e : s.table("addresses")) {
            if (e.getAsJsonObject().get("uid").equals(address.get("uid"))) {
                e.getAsJsonObject().addProperty("default_address", "0");
            }
        }
        address.addProperty("default_address", "1");
    }

    private static String nextId(JsonArray table, String key) {
        int max = 0;
        for (JsonElement e : table) {
            max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
        }
        return String.valueOf(max + 1);
    }

    /** area id -> {fid, name} */
    private static Map<String, String[]> areas;

    /** The name of an area id of the app's area table, or null */
    private static synchronized String area(String id) {
        if (areas == null) {
            areas = new HashMap<>();
            try {
                Matcher m = Pattern.compile("VALUES \\('(\\d+)', '(\\d+)', '([^']+)'\\)").matcher(
                        new String(Files.readAllBytes(Paths.get("src/main/sql/garea.sqlite.sql")), StandardCharsets.UTF_8));
                while (m.find()) {
                    areas.put(m.group(2), new String[]{m.group(1), m.group(3)});
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return areas.containsKey(id) ? areas.get(id)[1] : null;
    }

    private static void checkCode(BackendServer s, String mobile, String code) throws BackendServer.Fail {
        JsonObject sms = s.find("sms", "mobile", mobile);
        if (sms == null || !code.equals(sms.get("code").getAsString())) {
            throw new BackendServer.Fail(BackendServer.ERROR, "验证码错误");
        }
    }

    /** Unread messages: is_read "1", as the app reads it (red dot, msg_id sent to mark it read). */
    private static int unread(BackendServer s, JsonObject user, String sort) {
        int num = 0;
        for (JsonElement e : s.table("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("uid").getAsString().equals(user.get("uid").getAsString()) && m.get("is_read").getAsInt() == 1
                    && (sort == null || sort.isEmpty() || sort.equals(m.get("sort").getAsString()))) {
                num++;
            }
        }
        return num;
    }

    /** The row of a table with the id, or a failure saying what does not exist */
    static JsonObject row(BackendServer s, String table, String key, String id, String what) throws BackendServer.Fail {
        JsonObject row = s.find(table, key, id);
        if (row == null) {
            throw new BackendServer.Fail(BackendServer.ERROR, what + "不存在");
        }
        return row;
    }

    /** The uid of the logged-in user of the request. */
    static String uid(BackendServer s, BackendServer.Request r) throws BackendServer.Fail {
        return s.user(r).get("uid").getAsString();
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        return data;
    }

    /** page (from 1) and per_page of a list; all of it when they are missing. */
    static JsonArray page(JsonArray list, BackendServer.Request r) {
        if (r.get("page") == null || r.get("per_page") == null) {
            return list;
        }
        return page(list, Integer.parseInt(r.get("page")), Integer.parseInt(r.get("per_page")));
    }

    static JsonArray page(JsonArray list, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(list.size(), page * size); i++) {
            out.add(list.get(i));
        }
        return out;
    }
}
