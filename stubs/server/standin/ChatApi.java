package standin;

import com.google.gson.JsonObject;

/**
 * Stand-in endpoints the chat and map jobs reach through other screens: a user's order detail (the
 * screen that sends the order card) and an exam centre's detail (the screen that opens the map).
 * Registered before the shop and order endpoints, so theirs take over where they serve the same
 * call.
 */
class ChatApi {

    static void register(BackendServer s) {
        s.on("order/get_order_info", r -> {
            JsonObject order = s.find("orders", "order_id", r.require("order_id"));
            if (order == null || !order.get("uid").equals(s.user(r).get("uid"))) {
                throw new BackendServer.Fail(BackendServer.ERROR, "订单不存在");
            }
            return AccountApi.wrap("info", order);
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
