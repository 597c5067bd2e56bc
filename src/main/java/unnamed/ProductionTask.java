/*
 * Handles responses for ProductionRequest. It logs the raw JSON and copies "code" (-1 when absent)
 * and "msg" into the request's error object. It stores the full response in request.result whether
 * or not the code is 200, so callers tell success from failure by the error code, not by whether
 * result is set.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductionTask extends RequestTask<ProductionRequest> {

    private static final String TAG = ProductionTask.class.getSimpleName();

    public ProductionTask(ResponseCallback<ProductionRequest> callback,
                          ProductionRequest request) {
        super(callback, request);
    }
    @Override
    protected void onResponse(JSONObject response) throws JSONException {
        LogUtil.verbose(TAG, response.toString());
        request.error.setCode(JsonUtil.getIntOrDefault(response, "code", -1));
        request.error.setMessage(JsonUtil.getString(response, "msg"));
        if (request.error.getCode() == 200) {
            request.result = response;
            request.error.log("response : " + response);
        } else {
            request.error.log("response : " + response);
            request.result = response;
        }
    }

    @Override
    protected void onFinish() {

    }

}
