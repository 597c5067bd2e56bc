/*
 * Wraps the "appoint"/"cancel_appoint" call as a request task. The anonymous ApiRequest2 gives the
 * fixed d, c and m params, and getParams adds the appointment id and auth code that the
 * constructor stored. onResponse copies "errorcode" and "msg" into request.error. It logs the
 * reply, and in debug mode also keeps and prints it.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelAppointRequest extends RequestTask<ApiRequest2> {

    private String authCode;
    private String appointId;

    public CancelAppointRequest(ResponseCallback<ApiRequest2> callback,
                                final String authCode, final String appointId) {
        super(callback, new ApiRequest2() {

            @Override
            public int getMethod() {
                return 1;
            }

            @Override
            protected void fillParams(HashMap<String, String> params) {
                params.put("d", "api");
                params.put("c", "appoint");
                params.put("m", "cancel_appoint");
            }

            @Override
            protected Uri.Builder getUriBuilder() {
                return null;
            }
        });
        this.appointId = appointId;
        this.authCode = authCode;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Both values go in unchanged, under "appoint_id" and "authcode"; the map is rebuilt on
        // each call.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appoint_id", this.appointId);
        params.put("authcode", this.authCode);
        return params;
    }

    @Override
    protected void onResponse(JSONObject response) throws JSONException {
        // -1 is passed as the default when the reply lacks "errorcode".
        request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
        request.error.setMessage(JsonUtil.getString(response, "msg"));
        if (!request.error.isDebug()) {
            request.error.log("response : " + response);
        } else {
            // In debug mode the reply is also kept on request.response and printed to standard
            // output; otherwise it is only logged.
            request.response = response;
            request.error.log("response : " + response);
            System.out.println(response.toString());
        }
    }

    @Override
    protected void onFinish() {

    }

}
