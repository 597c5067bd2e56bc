package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in endpoints of the app start and the account jobs: activities, version, articles,
 * doctors, the customization image, message count, verification codes, register, login, suggestions
 * and the chat token; plus the partner API's product list and detail.
 */
class AccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** mobile -> the last verification code sent */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();

    static void register(BackendServer s) {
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
            CODES.put(mobile, code);
            JsonObject data = new JsonObject();
            data.addProperty("code", code);
            return data;
        });
        s.on("user/register", r -> {
            String mobile = r.require("mobile");
            checkCode(mobile, r.require("code"));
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
                checkCode(mobile, r.require("code"));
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
            suggestion.addProperty("uid", s.user(r).get("uid").getAsString());
            suggestion.addProperty("suggest", r.require("suggest"));
            suggestion.addProperty("mobile", r.get("mobile"));
            suggestion.addProperty("image_size", r.files.containsKey("images") ? r.files.get("images").length : 0);
            s.table("suggestions").add(suggestion);
            return new JsonObject();
        });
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

    private static void checkCode(String mobile, String code) throws BackendServer.Fail {
        if (!code.equals(CODES.get(mobile))) {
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
