/*
 * Builds signed query requests for product lists, product details, serviceable areas, bookable
 * dates and service details, and queues each as a ProductionTask. Each method fills its own
 * entries and then calls addCommonParams to add the app id and a fresh nonce. signParams then adds
 * a "sign" entry computed from every entry present, so entries must be added before signing to be
 * covered. The signed map becomes the request parameters, and the path selects the endpoint.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ProductionApi {

    /**
     * 产品列表
     */
    public static void getProductionList(ResponseCallback<ProductionRequest> callback, String page, String pageSize) {
        HashMap<String, String> params = new HashMap<>();
        params.put("osType", "wap");
        params.put("page", page);
        params.put("limit", pageSize);
        addCommonParams(params);
        HashMap<String, String> map = signParams(params);

        // A null page or pageSize is kept in the map and signed as the text "null".
        ProductionRequest request = new ProductionRequest(map, "/v1/productions");
        RequestManager.getInstance().addToRequestQueue(new ProductionTask(callback, request));
    }

    /**
     * 获取产品详情
     */
    public static void getProduction(ResponseCallback<ProductionRequest> callback, String productionId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("osType", "wap");
        addCommonParams(params);
        HashMap<String, String> map = signParams(params);

        String path = "/v1/productions/" + productionId;
        ProductionRequest request = new ProductionRequest(map, path);
        RequestManager.getInstance().addToRequestQueue(new ProductionTask(callback, request));
    }

    /**
     * 获取可服务地区分页列表
     */
    public static void getGeos(ResponseCallback<ProductionRequest> callback, String productionIds) {
        HashMap<String, String> params = new HashMap<>();
        params.put("osType", "wap");
        params.put("state", "1");
        params.put("productionIds", productionIds);
        addCommonParams(params);
        HashMap<String, String> map = signParams(params);
        ProductionRequest request = new ProductionRequest(map, "v1/geos");
        RequestManager.getInstance().addToRequestQueue(new ProductionTask(callback, request));
    }

    /**
     * 获取可选时间列表
     */
    public static void getBookDates(ResponseCallback<ProductionRequest> callback, String productionIds, String cityId, String districtId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("respTimeInDate", "1");
        params.put("productionIds", productionIds);
        params.put("cityId", cityId);
        params.put("districtId", districtId);
        addCommonParams(params);
        HashMap<String, String> map = signParams(params);
        ProductionRequest request = new ProductionRequest(map, "v1/book_dates");
        RequestManager.getInstance().addToRequestQueue(new ProductionTask(callback, request));
    }

    /**
     * 获取订单详情
     */
    public static void getServiceDetail(ResponseCallback<ProductionRequest> callback, String serviceId) {
        // Only appId, nonceStr and sign are sent; the path alone selects the service.
        HashMap<String, String> params = new HashMap<>();
        addCommonParams(params);
        HashMap<String, String> map = signParams(params);
        String path = "v1/services/" + serviceId;
        ProductionRequest request = new ProductionRequest(map, path);
        RequestManager.getInstance().addToRequestQueue(new ProductionTask(callback, request));
    }

    /**
     * 添加公共的非业务参数
     */
    public static void addCommonParams(HashMap<String, String> params) {
        params.put("appId", "YOUR_APP_ID");
        String nonceStr = LoginChecker.randomString();
        params.put("nonceStr", nonceStr);
    }

    /**
     * 签名
     */
    public static HashMap<String, String> signParams(HashMap<String, String> map) {
        Set<String> paramkeyset = map.keySet();
        List<String> paramkeylist = new ArrayList<String>(paramkeyset);
        Collections.sort(paramkeylist);
        StringBuffer sb = new StringBuffer();
        String paramvalue;
        for (int i = 0; i < paramkeylist.size(); i++) {
            String paramkey = paramkeylist.get(i);
            paramvalue = map.get(paramkey);
            if (i != paramkeylist.size() - 1) {
                sb.append(paramkey).append("=").append(paramvalue).append("&");
            } else {
                sb.append(paramkey).append("=").append(paramvalue);
            }
        }
        String paramstr = sb.toString();
        paramstr += "&key=YOUR_APP_SECRET";
        String sign = Md5Utils.md5(paramstr).toUpperCase();
        // sign is added only after the string is built, so it never covers itself. Signing the
        // same map again would include the old sign.
        map.put("sign", sign);
        return map;
    }
}
