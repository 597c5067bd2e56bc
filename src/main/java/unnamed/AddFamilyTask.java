/*
 * Queues an add-family call the same way. An anonymous ApiRequest2 carries the user-module
 * routing, and the constructor keeps seven member details. getParams maps those details to server
 * keys. onResponse copies errorcode and msg into request.error, and it stores and prints the reply
 * only when that error reports success.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFamilyTask extends RequestTask<ApiRequest2> {

    private String authCode;
    private String familyUserName;
    private String appellation;
    private String idCard;
    private String gender;
    private String age;
    private String mobile;

    public AddFamilyTask(ResponseCallback<ApiRequest2> responseCallback,
                         String authCode,
                         String familyUserName,
                         String appellation,
                         String idCard,
                         String gender,
                         String age,
                         String mobile) {
        super(responseCallback ,new ApiRequest2() {
            @Override
            public int getMethod() {
                // Method code 1 is fixed here, next to the routing values set in fillParams.
                return 1;
            }

            @Override
            protected void fillParams(HashMap<String, String> params) {
                params.put("d", "api");
                params.put("c", "user");
                params.put("m", "add_family");
            }

            @Override
            protected Uri.Builder getUriBuilder() {
                return null;
            }
        });

        this.authCode = authCode;
        this.familyUserName = familyUserName;
        this.appellation = appellation;
        this.idCard = idCard;
        this.gender = gender;
        this.age = age;
        this.mobile = mobile;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The put order has no effect, because HashMap keeps no insertion order. Age and gender go
        // out as the caller's strings and are not parsed or checked here.
        final Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("authcode", authCode);
        params.put("family_user_name", familyUserName);
        params.put("appellation", appellation);
        params.put("id_card", idCard);
        params.put("age", age);
        params.put("gender", gender);
        return params;
    }

    @Override
    protected void onResponse(JSONObject response) throws JSONException {
        // If errorcode is missing, the code becomes -1, and isSuccess then judges that value.
        request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
        request.error.setMessage(JsonUtil.getString(response, "msg"));
        // On failure request.response holds what RequestTask kept.
        if (!request.error.isSuccess()) {
            request.error.log("response : " + response);
            return;
        }

        // On success the reply is stored and logged, and it is also written to standard output
        // through System.out.
        request.response = response;
        request.error.log("response : " + response);
        System.out.println(response.toString());
    }

    @Override
    protected void onFinish() {

    }
}
