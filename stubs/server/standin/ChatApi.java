package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in endpoints the chat and map jobs reach through other screens: a package's detail (the
 * screen that sends the package card) and an exam centre's detail (the screen that opens the map).
 * Registered before the shop and order endpoints, so theirs take over where they serve the same
 * call.
 */
class ChatApi {

    static void register(BackendServer s) {
        s.on("setmeal/setmeal_detail", r -> {
            JsonObject setmeal = s.find("packages", "setmeal_id", r.require("product_id"));
            if (setmeal == null) {
                throw new BackendServer.Fail(BackendServer.ERROR, "套餐不存在");
            }
            JsonObject brand = s.find("brands", "brand_id", setmeal.get("brand_id").getAsString());
            JsonObject detail = new JsonObject();
            detail.add("product_id", setmeal.get("setmeal_id"));
            detail.add("setmeal_name", setmeal.get("setmeal_name"));
            detail.add("setmeal_price", setmeal.get("price"));
            detail.add("setmeal_original_price", setmeal.get("market_price"));
            detail.add("gender_id", setmeal.get("gender"));
            detail.add("brand_id", brand.get("brand_id"));
            detail.add("brand_name", brand.get("brand_name"));
            detail.add("brand_logo", brand.get("logo"));
            detail.add("cover_pic", brand.get("logo"));
            detail.add("city_info", new JsonArray());
            detail.add("suit_info", new JsonArray());
            detail.add("project_info", new JsonArray());
            detail.add("coupon_list", new JsonArray());
            return detail;
        });
        s.on("appoint/get_center_detail", r -> {
            JsonObject centre = s.find("exam_centres", "center_id", r.require("exam_center_id"));
            if (centre == null) {
                throw new BackendServer.Fail(BackendServer.ERROR, "体检中心不存在");
            }
            JsonObject detail = centre.deepCopy();
            detail.addProperty("exam_center_id", centre.get("center_id").getAsString());
            detail.addProperty("center_phone", centre.get("tel").getAsString());
            detail.add("brand_name", s.find("brands", "brand_id", centre.get("brand_id").getAsString()).get("brand_name"));
            return detail;
        });
    }
}
