/*
 * Builds and queues a request that cancels one service. The state, operator, app id and a random
 * nonce are signed together. Those same fields, plus the signature, are sent as a JSON body to a
 * path built from the service id. The signed map and the JSON must carry the same nonceStr value
 * for the signature to match.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelServiceApi{

    public static void cancelService(ResponseCallback<CancelOrderRequest> callback, String serviceId, String state) {
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("state",state);
        map.put("operator","sampleAndroid");
        map.put("appId", "YOUR_APP_ID");
        String nonceStr = LoginChecker.randomString();
        map.put("nonceStr",nonceStr);
        // The signature is computed from map, not params. params stays empty, so the request
        // carries nothing besides the JSON body.
        String sign = signParams(map);
        String path = "/v1/services/"+serviceId+"/cancel";
        CancelOrderRequest request = new CancelOrderRequest(params, path);
        JSONObject json = new JSONObject();
        try {
            // A non-numeric state throws here before any other field is put, so the body goes out
            // as an empty JSON object.
            json.put("state",Integer.parseInt(state));
            json.put("operator","sampleAndroid");
            json.put("appId", "YOUR_APP_ID");
            json.put("nonceStr",nonceStr);
            json.put("operator","sampleAndroid");
            json.put("sign", sign);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.getInstance().addToRequestQueue(new CancelOrderTask(callback, request,json.toString()));
    }

    /**
     * Sorts the keys and joins them as key=value pairs separated by &. It then appends the fixed
     * key suffix and returns the upper-cased Md5Utils result. For example, {b=2, a=1} signs
     * "a=1&b=2" followed by the suffix, and an empty map signs only the suffix.
     */
    public static String signParams(HashMap<String, String> map) {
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
        return sign;
    }

}
