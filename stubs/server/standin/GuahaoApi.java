/*
 * Seeds the referral tables from seed-guahao.json, registers the home-service endpoints, and then
 * serves city and hospital lookups, referral booking, listing and cancelling, and the registration
 * and doctor page links. A referral is accepted only while the user's referrals that are neither
 * failed nor cancelled number fewer than the VIP or member figure in referral_quota. A new
 * referral starts as booking. Cancelling moves a booked referral to cancelling and a booking one
 * straight to cancelled. The page links are the stored URLs with uid and family_uid appended,
 * refused with code 1004 for the user or 1005 for a family member when that person's id_card is
 * empty.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in endpoints of hospital registration: the family list, the referral quota, cities,
 * hospitals and departments, referrals (submit, list, detail, cancel) and the registration and
 * doctor pages. Hospitals come from the shared seed's "hospitals"; the rest from seed-guahao.json.
 * It also registers the home-service endpoints ({@link HomeServiceApi}).
 */
class GuahaoApi {

    /** Referral states: 1 预约中, 2 预约成功, 3 预约失败, 4 取消预约中, 5 取消预约成功 */
    static final String BOOKING = "1", BOOKED = "2", FAILED = "3", CANCELLING = "4", CANCELLED = "5";

    static void register(BackendServer s) throws IOException {
        s.seed("/seed-guahao.json");
        HomeServiceApi.register(s);

        s.on("user/get_register_referral_counts", r -> {
            JsonObject user = s.user(r);
            JsonObject data = new JsonObject();
            data.addProperty("register_referral_total_counts", quota(s, user));
            data.addProperty("register_referral_counts", used(s, user));
            return data;
        });
        s.on("register/get_city", r -> {
            String province = r.require("province_id");
            Map<String, JsonObject> cities = new LinkedHashMap<>();
            int total = 0;
            for (JsonElement e : s.table("hospitals")) {
                JsonObject h = e.getAsJsonObject();
                if (!province.equals(h.get("province_id").getAsString())) {
                    continue;
                }
                total++;
                JsonObject city = cities.get(h.get("city_id").getAsString());
                if (city == null) {
                    city = new JsonObject();
                    city.addProperty("city_id", h.get("city_id").getAsString());
                    city.addProperty("city_name", h.get("city_name").getAsString());
                    city.addProperty("province_id", province);
                    city.addProperty("hospital_count", 0);
                    cities.put(h.get("city_id").getAsString(), city);
                }
                city.addProperty("hospital_count", city.get("hospital_count").getAsInt() + 1);
            }
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            cities.values().forEach(list::add);
            data.add("list", list);
            data.addProperty("hospital_count", total);
            return data;
        });
        s.on("register/get_hospital", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("hospitals")) {
                JsonObject h = e.getAsJsonObject();
                if (matches(r.get("province_id"), h.get("province_id")) && matches(r.get("city_id"), h.get("city_id"))
                        && (empty(r.get("hospital_name")) || h.get("name").getAsString().contains(r.get("hospital_name")))) {
                    list.add(hospital(h));
                }
            }
            return AccountApi.wrap("list", AccountApi.page(list, r));
        });
        s.on("register/get_dept", r -> {
            JsonObject h = hospitalById(s, r.require("hospital_id"));
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonElement e : h.getAsJsonArray("departments")) {
                JsonObject d = e.getAsJsonObject();
                JsonObject child = new JsonObject();
                child.addProperty("dept_id", d.get("dept_id").getAsString());
                child.addProperty("dept_name", d.get("name").getAsString());
                child.addProperty("hospital_id", h.get("hospital_id").getAsString());
                groups.computeIfAbsent(d.get("top").getAsString(), k -> new JsonArray()).add(child);
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
                JsonObject group = new JsonObject();
                group.addProperty("dept_name", g.getKey());
                group.add("children", g.getValue());
                list.add(group);
            }
            return AccountApi.wrap("list", list);
        });
        s.on("register/referral_data", r -> {
            JsonObject user = s.user(r);
            if (used(s, user) >= quota(s, user)) {
                throw new BackendServer.Fail(1030, "转诊预约次数已用完");
            }
            String desc = r.require("desc");
            if (desc.trim().length() < 10) {
                throw new BackendServer.Fail(BackendServer.ERROR, "病情描述不能少于10字");
            }
            JsonObject h = hospitalById(s, r.require("hospital_id"));
            JsonObject dept = null;
            for (JsonElement e : h.getAsJsonArray("departments")) {
                if (e.getAsJsonObject().get("dept_id").getAsString().equals(r.require("dept_id"))) {
                    dept = e.getAsJsonObject();
                }
            }
            if (dept == null) {
                throw new BackendServer.Fail(BackendServer.ERROR, "科室不存在");
            }
            JsonObject patient = patient(s, user, r.get("family_uid"));
            JsonObject referral = new JsonObject();
            referral.addProperty("j_referral_id", String.valueOf(s.table("referrals").size() + 1));
            referral.addProperty("uid", user.get("uid").getAsString());
            referral.addProperty("family_uid", empty(r.get("family_uid")) ? "0" : r.get("family_uid"));
            referral.addProperty("patient_name", patient.get("name").getAsString());
            referral.addProperty("appellation", patient.get("appellation").getAsString());
            referral.addProperty("hospital_id", h.get("hospital_id").getAsString());
            referral.addProperty("hospital_name", h.get("name").getAsString());
            referral.addProperty("hospital_level_desc", h.get("level_desc").getAsString());
            referral.addProperty("dept_id", dept.get("dept_id").getAsString());
            referral.addProperty("dept_name", dept.get("name").getAsString());
            referral.addProperty("dept_top_name", dept.get("top").getAsString());
            JsonObject alt = empty(r.get("alternative_hospital_id")) ? null : hospitalById(s, r.get("alternative_hospital_id"));
            referral.addProperty("alternative_hospital_id", alt == null ? "" : alt.get("hospital_id").getAsString());
            referral.addProperty("alternative_hospital_name", alt == null ? "" : alt.get("name").getAsString());
            referral.addProperty("appoint_date", r.require("appoint_date").trim());
            referral.addProperty("check_appoint_date", "");
            referral.addProperty("desc", desc);
            referral.addProperty("pic_count", r.files.size());
            referral.addProperty("add_time", String.valueOf(System.currentTimeMillis() / 1000));
            referral.addProperty("status", BOOKING);
            s.table("referrals").add(referral);
            JsonObject data = new JsonObject();
            data.addProperty("j_referral_id", referral.get("j_referral_id").getAsString());
            return data;
        });
        s.on("register/referral_list", r -> {
            String uid = AccountApi.uid(s, r);
            JsonArray list = new JsonArray();
            JsonArray all = s.table("referrals");
            // 新提交的在前
            for (int i = all.size() - 1; i >= 0; i--) {
                if (uid.equals(all.get(i).getAsJsonObject().get("uid").getAsString())) {
                    list.add(all.get(i));
                }
            }
            return AccountApi.page(list, r);
        });
        s.on("register/referral_detail", r -> AccountApi.own(s, r, "referrals", "j_referral_id", "预约"));
        s.on("register/cancel_referral_data", r -> {
            JsonObject referral = AccountApi.own(s, r, "referrals", "j_referral_id", "预约");
            String status = referral.get("status").getAsString();
            if (!BOOKING.equals(status) && !BOOKED.equals(status)) {
                throw new BackendServer.Fail(BackendServer.ERROR, "该预约不能取消");
            }
            // 医院已确认的要等医院同意
            referral.addProperty("status", BOOKED.equals(status) ? CANCELLING : CANCELLED);
            return new JsonObject();
        });
        s.on("register/appoint", r -> {
            JsonObject user = s.user(r);
            String target = r.require("target");
            if (!s.store.getAsJsonObject("register_pages").has(target)) {
                throw new BackendServer.Fail(1000, "未知的服务");
            }
            String familyUid = empty(r.get("family_uid")) ? "0" : r.get("family_uid");
            JsonObject member = "0".equals(familyUid) ? user : s.find("families", "family_uid", familyUid);
            if (member == null || !member.get("uid").getAsString().equals(user.get("uid").getAsString())) {
                throw new BackendServer.Fail(1000, "就诊人不存在");
            }
            if (empty(member.get("id_card").getAsString())) {
                // 1004 本人, 1005 家人: 先补全实名信息
                BackendServer.Fail fail = "0".equals(familyUid) ? new BackendServer.Fail(1004, "请先完善本人的实名信息")
                        : new BackendServer.Fail(1005, "请先完善就诊人的实名信息");
                fail.data = new JsonObject();
                fail.data.getAsJsonObject().addProperty("family_uid", Integer.parseInt(familyUid));
                throw fail;
            }
            JsonObject data = new JsonObject();
            data.addProperty("target_url", s.store.getAsJsonObject("register_pages").get(target).getAsString()
                    + "?uid=" + user.get("uid").getAsString()
                    + "&family_uid=" + familyUid);
            return data;
        });
        s.on("register/doctor_url", r -> {
            JsonObject user = s.user(r);
            String detail = r.require("detail_url");
            if (s.find("doctors", "detail_url", detail) == null) {
                throw new BackendServer.Fail(1000, "医生不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("doctor_url", detail + "?uid=" + user.get("uid").getAsString());
            return data;
        });
    }

    /** A VIP's yearly referrals, or a member's */
    private static int quota(BackendServer s, JsonObject user) {
        return s.store.getAsJsonObject("referral_quota").get("1".equals(user.get("is_vip").getAsString()) ? "vip" : "member").getAsInt();
    }

    /** Referrals that count: all but the failed and the cancelled */
    private static int used(BackendServer s, JsonObject user) {
        int used = 0;
        for (JsonElement e : s.table("referrals")) {
            JsonObject r = e.getAsJsonObject();
            String status = r.get("status").getAsString();
            if (r.get("uid").getAsString().equals(user.get("uid").getAsString()) && !FAILED.equals(status) && !CANCELLED.equals(status)) {
                used++;
            }
        }
        return used;
    }

    /** The user ("0" or none) or one of the user's family members, with name and appellation. */
    private static JsonObject patient(BackendServer s, JsonObject user, String familyUid) throws BackendServer.Fail {
        JsonObject patient = new JsonObject();
        if (empty(familyUid) || "0".equals(familyUid)) {
            patient.addProperty("name", user.get("real_name").getAsString());
            patient.addProperty("appellation", "本人");
            return patient;
        }
        JsonObject member = s.find("families", "family_uid", familyUid);
        if (member == null || !member.get("uid").getAsString().equals(user.get("uid").getAsString())) {
            throw new BackendServer.Fail(BackendServer.ERROR, "就诊人不存在");
        }
        patient.addProperty("name", member.get("family_user_name").getAsString());
        patient.addProperty("appellation", member.get("appellation").getAsString());
        return patient;
    }

    private static JsonObject hospitalById(BackendServer s, String id) throws BackendServer.Fail {
        return AccountApi.row(s, "hospitals", "hospital_id", id, "医院");
    }

    /** A hospital as the lists show it */
    private static JsonObject hospital(JsonObject h) {
        JsonObject out = new JsonObject();
        out.addProperty("hospital_id", h.get("hospital_id").getAsString());
        out.addProperty("hospital_name", h.get("name").getAsString());
        for (String key : new String[]{"province_id", "city_id", "city_name", "level", "level_desc"}) {
            out.add(key, h.get(key));
        }
        return out;
    }

    private static boolean matches(String wanted, JsonElement value) {
        return empty(wanted) || wanted.equals(value.getAsString());
    }

    static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
