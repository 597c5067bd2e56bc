/*
 * Wraps the "track"/"add_track" call as a request task. The anonymous ApiRequest2 supplies the
 * fixed d, c and m params. getParams adds the auth code and product id that the constructor kept.
 * onResponse copies "errorcode" and "msg" from the reply into request.error and logs the reply.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTrackRequest extends RequestTask<ApiRequest2>{

	private String authCode;
	private String productId;

	public AddTrackRequest(
	    ResponseCallback<ApiRequest2> callback, final String authCode, final String productId) {
		super(callback, new ApiRequest2() {
			@Override
			protected void fillParams(HashMap<String, String> params) {
				params.put("d", "api");
				params.put("c", "track");
				params.put("m", "add_track");
			}

            @Override
            public int getMethod() {
                return 1;
            }

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		this.authCode = authCode;
		this.productId = productId;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// A fresh map is built on each call from the two stored fields, with no checks on their
		// values.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("authcode", this.authCode);
		params.put("product_id", this.productId);
		return params;
	}

	@Override
	protected void onResponse(JSONObject response) throws JSONException {
		// -1 is passed as the default code for a reply that carries no "errorcode".
		request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
		request.error.setMessage(JsonUtil.getString(response, "msg"));
		if (!request.error.isDebug()) {
			request.error.log("response : " + response);
		} else {
			// Only the debug branch stores the reply on request.response; the other branch just
			// logs it.
			request.response = response;
			request.error.log("response : " + response);
		}
	}

	@Override
	protected void onFinish() {
	}
}
