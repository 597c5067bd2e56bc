/*
 * Queues one add-address call through RequestTask. The constructor fixes the d, c and m routing
 * values inside an anonymous ApiRequest2 and stores the seven address fields. getParams later
 * turns those fields into a fresh map under the server's key names. onResponse reads errorcode and
 * msg into request.error before deciding whether to keep the reply. The fields are written only in
 * the constructor and read only in getParams, so they hold whatever the caller passed, null
 * included.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a new user address. The endpoint values come from the anonymous ApiRequest2, and the
 * address fields come from buildParams.
 */
public class AddAddressTask extends RequestTask<ApiRequest2> {

    private String authCode;
    private String proId;
    private String cityId;
    private String street;
    private String receiverName;
    private String mobile;
    private String defaultAddress;

    public AddAddressTask(ResponseCallback<ApiRequest2> responseCallback,
                                   String authCode,
                                   String proId,
                                   String cityId,
                                   String street,
                                   String receiverName,
                                   String mobile,
                                   String defaultAddress) {
        super(responseCallback ,new ApiRequest2() {
            @Override
            public int getMethod() {
                // The anonymous ApiRequest2 overrides just three things: this fixed method code 1,
                // the three routing values and a null URI builder.
                return 1;
            }

            @Override
            protected void fillParams(HashMap<String, String> params) {
                params.put("d", "api");
                params.put("c", "user");
                params.put("m", "add_user_address");
            }

            @Override
            protected Uri.Builder getUriBuilder() {
                return null;
            }
        });

        this.authCode = authCode;
        this.proId = proId;
        this.cityId = cityId;
        this.street = street;
        this.receiverName = receiverName;
        this.mobile = mobile;
        this.defaultAddress = defaultAddress;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A new map is built on each call, so repeated calls give equal maps. A null field becomes
        // a null value, since HashMap allows null values.
        final Map<String, String> params = new HashMap<>();
        params.put("authcode", authCode);
        params.put("pro_id", proId);
        params.put("city_id", cityId);
        params.put("street", street);
        params.put("receiver_username", receiverName);
        params.put("mobile", mobile);
        params.put("default_address", defaultAddress);
        return params;
    }

    @Override
    protected void onResponse(JSONObject response) throws JSONException {
        // A reply without errorcode gets code -1. The message is whatever JsonUtil.getString
        // yields for msg.
        request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
        request.error.setMessage(JsonUtil.getString(response, "msg"));
        // On failure the response is logged; RequestTask has already kept it on request.response.
        if (!request.error.isSuccess()) {
            request.error.log("response : " + response);
            return;
        }

        // Only this success path assigns request.response in this method, and it does so before
        // logging the same reply.
        request.response = response;
        request.error.log("response : " + response);
    }

    @Override
    protected void onFinish() {

    }
}
