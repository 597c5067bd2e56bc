/*
 * Queues an add-to-cart call. The anonymous ApiRequest2 carries the order-module routing.
 * getParams turns the three stored strings into authcode, product_id and product_num. onResponse
 * fills request.error from errorcode and msg, and it keeps the reply only when that error reports
 * success.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddToCartTask extends RequestTask<ApiRequest2> {

    private String authCode;
    private String productId;
    private String productNum;

    public AddToCartTask(ResponseCallback<ApiRequest2> responseCallback,
                         String authCode,
                         String productId,
                         String productNum) {
        super(responseCallback ,new ApiRequest2() {
            @Override
            public int getMethod() {
                // Method code 1 is fixed for this request.
                return 1;
            }

            @Override
            protected void fillParams(HashMap<String, String> params) {
                params.put("d", "api");
                params.put("c", "order");
                params.put("m", "add_to_cart");
            }

            @Override
            protected Uri.Builder getUriBuilder() {
                return null;
            }
        });

        this.authCode = authCode;
        this.productId = productId;
        this.productNum = productNum;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // productNum is sent as the caller's text, and no count check happens here.
        final Map<String, String> params = new HashMap<>();
        params.put("authcode", authCode);
        params.put("product_id", productId);
        params.put("product_num", productNum);
        return params;
    }

    @Override
    protected void onResponse(JSONObject response) throws JSONException {
        // A reply lacking errorcode is given code -1 before isSuccess is asked.
        request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
        request.error.setMessage(JsonUtil.getString(response, "msg"));
        // RequestTask has already kept the reply on request.response.
        if (!request.error.isSuccess()) {
            request.error.log("response : " + response);
            return;
        }

        // Only this path, after a successful code, stores the reply on request.response in this
        // method.
        request.response = response;
        request.error.log("response : " + response);
    }

    @Override
    protected void onFinish() {

    }
}
