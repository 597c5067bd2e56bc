/*
 * Sends a cancel call whose body is a JSON string built by the caller, declared with a JSON
 * content-type header. The response's "code" and "msg" go into the request's error object. The
 * whole response is stored in request.result whatever the code is.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrderTask extends RequestTask<CancelOrderRequest> {

    private static final String TAG = CancelOrderTask.class.getSimpleName();

    private String body;

    public CancelOrderTask(ResponseCallback<CancelOrderRequest> callback,
                           CancelOrderRequest request, String body) {
        super(callback, request);
        this.body = body;

    }

    @Override
    protected void onResponse(JSONObject response) throws JSONException {
        LogUtil.verbose(TAG, response.toString());
        // A missing code becomes -1, so only an explicit 200 takes the first branch. Both branches
        // store and log the response the same way.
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

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String,String> requestHeaders = new HashMap<>();
        requestHeaders.put("Content-Type", "application/json; charset=utf-8");
        return requestHeaders;
    }
    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body = null;

        try {
            // Encodes the body with the task's parameter encoding. On an unsupported encoding the
            // stack trace is printed and a null body is returned.
            body = this.body.getBytes(this.getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body;
    }
}
