/*
 * Posts an update of a customization result. The anonymous request supplies the fixed routing
 * entries d, c and m, while getParams returns the result id, auth code and extension result id as
 * form fields. The response's "errorcode" (or -1 when absent) and "msg" fill the request's error
 * object. The response itself is kept on the request only in debug mode.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizationRequest extends RequestTask<ApiRequest2>{

    private String authCode;
    private String resultId;
    private String extensionResultId;

    public CustomizationRequest(ResponseCallback<ApiRequest2> callback, String authCode , String resultId, String extentionResultId) {
        super(callback, new ApiRequest2() {
            @Override
            public int getMethod() {
                return 1;
            }

            @Override
            protected void fillParams(HashMap<String, String> params) {
                params.put("d","api");
                params.put("c","customization");
                params.put("m","update_customization_result");

            }

            @Override
            protected Uri.Builder getUriBuilder() {
                return null;
            }

        });
        this.authCode = authCode;
        this.resultId = resultId;
        this.extensionResultId = extentionResultId;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A null argument is put into the map as a null value, not left out.
        Map<String,String> params = new HashMap<>();
        params.put("result_id",resultId);
        params.put("authcode",authCode);
        params.put("extention_result_id",extensionResultId);
        return params;
    }

    @Override
    protected void onResponse(JSONObject response) throws JSONException {
        request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
        request.error.setMessage(JsonUtil.getString(response, "msg"));
        // Outside debug mode the response is only logged. In debug mode it is also stored in
        // request.response and printed to standard output.
        if (!request.error.isDebug()) {
            request.error.log("response : " + response);
        } else {
            request.response = response;
            request.error.log("response : " + response);
            System.out.println(response.toString());
        }

    }

    @Override
    protected void onFinish() {

    }

}
