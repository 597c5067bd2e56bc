package unnamed;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a product to the cart, with the same request and response flow as AddAddressTask.
 */
public class AddToCartTask extends ApiRequest<ApiEndpoint> {

    private String authCode;
    private String productId;
    private String productNum;

    public AddToCartTask(ResponseCallback<ApiEndpoint> responseCallback,
                         String authCode,
                         String productId,
                         String productNum) {
        // The request type is fixed at 1 and there is no Uri.Builder.
        super(responseCallback ,new ApiEndpoint() {
            @Override
            public int getRequestType() {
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
    protected Map<String, String> buildParams() throws RequestException {
        final Map<String, String> params = new HashMap<>();
        params.put("authcode", authCode);
        params.put("product_id", productId);
        // productNum is forwarded as the string given, without being parsed or range-checked.
        params.put("product_num", productNum);
        return params;
    }

    @Override
    protected void handleResponse(JSONObject response) throws JSONException {
        // A missing errorcode becomes -1, so success is judged only after the code is set.
        request.view.setErrorCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
        request.view.setErrorMessage(JsonUtil.getString(response, "msg"));
        // request.response is assigned only on success.
        if (!request.view.isSuccess()) {
            request.view.logResponse("response : " + response);
            return;
        }

        request.response = response;
        request.view.logResponse("response : " + response);
    }

    @Override
    protected void onFinish() {

    }
}
