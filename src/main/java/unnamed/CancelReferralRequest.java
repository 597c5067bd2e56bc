/*
 * Wraps the "register"/"cancel_referral_data" call as a request task. The anonymous ApiRequest2
 * supplies the fixed d, c and m params. getParams sends the stored referral id and auth code.
 * onResponse copies "errorcode" and "msg" into request.error and logs the reply. In debug mode it
 * also stores the reply and prints it.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelReferralRequest extends RequestTask<ApiRequest2> {

    private String authCode;
    /**
     * Sent under the key "j_referral_id", not "referral_id".
     */
    private String referralId;

    public CancelReferralRequest(ResponseCallback<ApiRequest2> callback,
                                 final String authCode, final String referralId) {
        super(callback, new ApiRequest2() {

            @Override
            public int getMethod() {
                return 1;
            }

            @Override
            protected void fillParams(HashMap<String, String> params) {
                params.put("d", "api");
                params.put("c", "register");
                params.put("m", "cancel_referral_data");
            }

            @Override
            protected Uri.Builder getUriBuilder() {
                return null;
            }
        });
        this.referralId = referralId;
        this.authCode = authCode;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The map is built anew from the two fields each time getParams runs.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("j_referral_id", this.referralId);
        params.put("authcode", this.authCode);
        return params;
    }

    @Override
    protected void onResponse(JSONObject response) throws JSONException {
        // -1 is passed as the default code for a reply without "errorcode".
        request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
        request.error.setMessage(JsonUtil.getString(response, "msg"));
        if (!request.error.isDebug()) {
            request.error.log("response : " + response);
        } else {
            // Only in debug mode is the reply kept on request.response and echoed to standard
            // output.
            request.response = response;
            request.error.log("response : " + response);
            System.out.println(response.toString());
        }
    }

    @Override
    protected void onFinish() {

    }

}
