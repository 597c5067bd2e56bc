package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in endpoints of the health jobs: ailment tags, the questionnaire's customization results,
 * checkup reports (list, detail, add, delete, find with a centre's account and its code image) and
 * the message centre (messages by sort, read status). Its tables come from seed-health.json.
 */
class HealthApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BackendServer s) throws IOException {
        s.seed("/seed-health.json");
        s.on("ailment/ailment_name_list", r -> s.table("ailments"));

        s.on("customization/get_customization_result", r -> {
            JsonObject c = JsonParser.parseString(r.require("c_result")).getAsJsonObject();
            JsonObject basic = c.getAsJsonObject("group_ids").getAsJsonObject("0");
            JsonObject plan = s.find("customization_plans", "final_group_id", c.get("final_groupId").getAsString());
            if (plan == null) {
                throw new BackendServer.Fail(BackendServer.ERROR, "无此定制结果");
            }
            JsonObject result = new JsonObject();
            result.addProperty("result_id", String.valueOf(s.table("customization_results").size() + 1));
            result.addProperty("extention_result_id", "e" + result.get("result_id").getAsString());
            // 未登录时结果不属于任何人, 登录后由 update_customization_result 认领
            result.addProperty("uid", s.authcodes.getOrDefault(String.valueOf(r.get("authcode")), ""));
            result.addProperty("gender", basic.get("sex").getAsString());
            result.addProperty("city_id", r.get("city_id"));
            result.addProperty("c_result", r.get("c_result"));
            result.addProperty("e_result", r.get("e_result"));
            result.addProperty("combination_desc", plan.get("combination_desc").getAsString());
            result.addProperty("info_url", plan.get("info_url").getAsString());
            result.addProperty("share_url", plan.get("info_url").getAsString() + "&share=1");
            result.add("attention_project_data", projects(s, plan, basic.get("sex").getAsString()));
            s.table("customization_results").add(result);
            if (!result.get("uid").getAsString().isEmpty()) {
                s.user(r).addProperty("customed", "1");
            }
            return result;
        });
        s.on("customization/update_customization_result", r -> {
            JsonObject user = s.user(r);
            JsonObject result = s.find("customization_results", "result_id", r.require("result_id"));
            if (result == null || !result.get("extention_result_id").getAsString().equals(r.get("extention_result_id"))) {
                throw new BackendServer.Fail(BackendServer.ERROR, "定制结果不存在");
            }
            result.addProperty("uid", user.get("uid").getAsString());
            user.addProperty("customed", "1");
            return new JsonObject();
        });
        s.on("customization/get_latest_customization_result", r -> {
            JsonObject user = s.user(r);
            JsonObject latest = null;
            for (JsonElement e : s.table("customization_results")) {
                if (e.getAsJsonObject().get("uid").getAsString().equals(user.get("uid").getAsString())) {
                    latest = e.getAsJsonObject();
                }
            }
            if (latest == null) {
                throw new BackendServer.Fail(BackendServer.ERROR, "暂无定制结果");
            }
            return latest;
        });

        s.on("report/get_report_center", r -> AccountApi.wrap("list", s.table("report_centers")));
        s.on("report/meinian_code", r -> reportCode(s, r));
        s.on("report/aikang_code", r -> reportCode(s, r));
        s.on("report/report_list", r -> {
            String uid = AccountApi.uid(s, r);
            JsonArray mine = new JsonArray();
            JsonArray reports = s.table("reports");
            for (int i = reports.size() - 1; i >= 0; i--) {
                if (reports.get(i).getAsJsonObject().get("uid").getAsString().equals(uid)) {
                    mine.add(reports.get(i));
                }
            }
            return AccountApi.wrap("list", AccountApi.page(mine, r));
        });
        s.on("report/report_detail", r -> {
            JsonObject report = AccountApi.own(s, r, "reports", "report_id", "报告");
            markRead(s, r);
            return AccountApi.wrap("info", report);
        });
        s.on("report/del_report", r -> {
            s.table("reports").remove(AccountApi.own(s, r, "reports", "report_id", "报告"));
            return new JsonObject();
        });
        s.on("report/add_report", r -> {
            JsonObject user = s.user(r);
            JsonObject report = new JsonObject();
            int id = 0;
            for (JsonElement e : s.table("reports")) {
                id = Math.max(id, e.getAsJsonObject().get("report_id").getAsInt());
            }
            report.addProperty("report_id", String.valueOf(id + 1));
            report.addProperty("uid", user.get("uid").getAsString());
            if ("2".equals(r.get("type"))) {
                JsonObject account = centreAccount(s, r);
                report.addProperty("type", 2);
                report.addProperty("url", account.get("url").getAsString());
                report.addProperty("family_user_name", account.get("name").getAsString());
                report.addProperty("appellation", "");
                report.addProperty("checkup_time", account.get("checkup_time").getAsString());
            } else if ("1".equals(r.get("type"))) {
                person(s, user, r, report);
                report.addProperty("type", 1);
                report.addProperty("url", "");
                report.addProperty("checkup_time", r.require("checkup_time"));
                JsonArray images = new JsonArray();
                for (String part : r.files.keySet()) {
                    if (part.startsWith("images")) {
                        JsonObject img = new JsonObject();
                        String path = "/report/" + (id + 1) + "/" + part + ".png";
                        s.files.put(path, r.files.get(part));
                        img.addProperty("img", s.openApiUrl() + path);
                        img.addProperty("size", r.files.get(part).length);
                        images.add(img);
                    }
                }
                if (images.size() == 0) {
                    throw new BackendServer.Fail(BackendServer.ERROR, "请上传报告图片");
                }
                report.add("img", images);
            } else {
                throw new BackendServer.Fail(BackendServer.ERROR, "未知类型");
            }
            report.addProperty("is_read", "0");
            s.table("reports").add(report);
            JsonObject data = new JsonObject();
            data.addProperty("url", report.get("url").getAsString());
            data.addProperty("report_id", report.get("report_id").getAsString());
            return data;
        });

        s.on("msg/get_my_msg", r -> {
            String uid = AccountApi.uid(s, r);
            String sort = r.require("sort");
            JsonArray mine = new JsonArray();
            JsonArray messages = s.table("messages");
            for (int i = messages.size() - 1; i >= 0; i--) {
                JsonObject m = messages.get(i).getAsJsonObject();
                if (m.get("uid").getAsString().equals(uid) && sort.equals(m.get("sort").getAsString())) {
                    mine.add(m);
                }
            }
            return AccountApi.wrap("list", AccountApi.page(mine, r));
        });
        s.on("msg/update_status", r -> {
            markRead(s, s.user(r), r.require("msg_id"));
            return new JsonObject();
        });
    }

    /** The plan's levels, each with the lowest price and the brand count of its category's packages for the sex. */
    private static JsonArray projects(BackendServer s, JsonObject plan, String sex) {
        JsonArray out = new JsonArray();
        for (JsonElement e : plan.getAsJsonArray("attention_project_data")) {
            JsonObject level = e.getAsJsonObject().deepCopy();
            double min = 0;
            Set<String> brands = new HashSet<>();
            for (JsonElement p : s.table("packages")) {
                JsonObject pkg = p.getAsJsonObject();
                String gender = pkg.get("gender").getAsString();
                if ((gender.equals("0") || gender.equals(sex))
                        && pkg.get("category_id").getAsString().equals(level.get("category_id").getAsString())) {
                    double price = pkg.get("price").getAsDouble();
                    min = brands.isEmpty() ? price : Math.min(min, price);
                    brands.add(pkg.get("brand_id").getAsString());
                }
            }
            level.addProperty("min_price", (int) min);
            level.addProperty("brand_num", brands.size());
            out.add(level);
        }
        return out;
    }

    private static JsonObject reportCode(BackendServer s, BackendServer.Request r) throws BackendServer.Fail {
        s.user(r);
        // 验证码图片上的字: 按 rand 存在 report_codes 表里
        JsonObject code = new JsonObject();
        String rand = Long.toHexString(RANDOM.nextLong());
        code.addProperty("rand", rand);
        code.addProperty("code", String.format("%04d", RANDOM.nextInt(10000)));
        s.table("report_codes").add(code);
        JsonObject data = new JsonObject();
        data.addProperty("rand", rand);
        String path = "/report/code/" + rand + ".png";
        s.files.put(path, codeImage(code.get("code").getAsString()));
        data.addProperty("code_pic", s.openApiUrl() + path);
        return data;
    }

    /** Segments a-g of each digit, as bits, and where each segment is drawn (x, y, width, height). */
    private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final int[][] SEGMENTS = {{2, 0, 8, 2}, {10, 2, 2, 8}, {10, 12, 2, 8}, {2, 20, 8, 2}, {0, 12, 2, 8}, {0, 2, 2, 8}, {2, 10, 8, 2}};

    /** The code image: the code's digits in seven-segment bars, dark on white, as a PNG (no fonts needed). */
    private static byte[] codeImage(String code) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(16 * code.length() + 8, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++) {
            for (int seg = 0; seg < 7; seg++) {
                if ((DIGITS[code.charAt(i) - '0'] >> seg & 1) == 1) {
                    int[] b = SEGMENTS[seg];
                    g.fillRect(6 + 16 * i + b[0], 5 + b[1], b[2], b[3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    /** The centre's account the request names; centres 2 and 3 also need the code of their image. */
    private static JsonObject centreAccount(BackendServer s, BackendServer.Request r) throws BackendServer.Fail {
        String brand = r.require("brand_id");
        if (brand.equals("2") || brand.equals("3")) {
            JsonObject code = s.find("report_codes", "rand", r.require("rand"));
            s.table("report_codes").remove(code);
            if (code == null || !code.get("code").getAsString().equals(r.get("code"))) {
                throw new BackendServer.Fail(BackendServer.ERROR, "验证码错误");
            }
        }
        for (JsonElement e : s.table("report_accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("brand_id").getAsString().equals(brand) && a.get("account_no").getAsString().equals(r.require("account_no"))
                    && a.get("password").getAsString().equals(r.require("password"))) {
                return a;
            }
        }
        throw new BackendServer.Fail(BackendServer.ERROR, "帐号或密码错误");
    }

    /** The report's person: the user (myself=1) or one of the user's family members. */
    private static void person(BackendServer s, JsonObject user, BackendServer.Request r, JsonObject report) throws BackendServer.Fail {
        if ("1".equals(r.get("myself"))) {
            report.addProperty("family_user_name", user.get("real_name").getAsString());
            report.addProperty("appellation", "本人");
            return;
        }
        String familyUid = r.require("family_uid");
        for (JsonElement e : s.table("families")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("family_uid").getAsString().equals(familyUid) && f.get("uid").getAsString().equals(user.get("uid").getAsString())) {
                report.addProperty("family_user_name", f.get("family_user_name").getAsString());
                report.addProperty("appellation", f.get("appellation").getAsString());
                return;
            }
        }
        throw new BackendServer.Fail(BackendServer.ERROR, "请选择体检人");
    }

    /** A detail request that names a message (msg_id, when not empty) marks it read. */
    static void markRead(BackendServer s, BackendServer.Request r) throws BackendServer.Fail {
        if (r.get("msg_id") != null && !r.get("msg_id").isEmpty()) {
            markRead(s, s.user(r), r.get("msg_id"));
        }
    }

    /** is_read "1" is an unread message, as the app reads it; reading it sets "0". */
    static void markRead(BackendServer s, JsonObject user, String msgId) throws BackendServer.Fail {
        JsonObject m = s.find("messages", "msg_id", msgId);
        if (m == null || !m.get("uid").getAsString().equals(user.get("uid").getAsString())) {
            throw new BackendServer.Fail(BackendServer.ERROR, "消息不存在");
        }
        m.addProperty("is_read", "0");
    }
}
