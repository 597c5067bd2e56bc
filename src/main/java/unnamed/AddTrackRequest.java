package unnamed;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one product id to the "add_track" call.
 */
public class AddTrackRequest extends BaseRequest<ApiEndpoint>{

	private String authCode;
	private String productId;

	public AddTrackRequest(
	    ResponseCallback<ApiEndpoint> callback, final String authCode, final String productId) {
		super(callback, new ApiEndpoint() {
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
	protected Map<String, String> buildParams() throws RequestException {
		HashMap<String, String> params = new HashMap<String, String>();
		// Both values are always put, so a null productId is sent as a null value.
		params.put("authcode", this.authCode);
		params.put("product_id", this.productId);
		return params;
	}

	@Override
	protected void onResponse(JSONObject response) throws JSONException {
		// -1 is the fallback code. Debug mode stores the response on the endpoint but does not
		// print it.
		this.endpoint.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
		this.endpoint.error.setMessage(JsonUtil.getString(response, "msg"));
		if (!this.endpoint.error.isDebug()) {
			this.endpoint.error.log("response : " + response);
		} else {
			this.endpoint.response = response;
			this.endpoint.error.log("response : " + response);
		}
	}

	@Override
	protected void onCancel() {
	}
}
