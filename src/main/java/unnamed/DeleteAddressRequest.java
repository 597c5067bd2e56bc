/*
 * Wraps the "user"/"del_user_address" call as a request task. The anonymous ApiRequest2 supplies
 * the fixed d, c and m params. getParams sends the stored auth code and address id. onResponse
 * copies "errorcode" and "msg" into request.error and logs the reply.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAddressRequest extends RequestTask<ApiRequest2>{
	
	private String authCode;
	private String addressId;
	public DeleteAddressRequest (ResponseCallback<ApiRequest2> callback,final String authCode, final String addressId) {
		super(callback, new ApiRequest2() {
			
			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void fillParams(HashMap<String, String> params) {
			    params.put("d", "api");
                params.put("c", "user");
                params.put("m", "del_user_address");
			}

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		this.authCode = authCode;
		this.addressId = addressId;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Two entries, "authcode" and "address_id", rebuilt from the fields on every call.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("authcode", this.authCode);
		params.put("address_id", this.addressId);
		return params;
	}

	@Override
	protected void onResponse(JSONObject response) throws JSONException {
		// -1 is passed as the default for a reply without "errorcode".
		request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
		request.error.setMessage(JsonUtil.getString(response, "msg"));
		if (!request.error.isDebug()) {
			request.error.log("response : " + response);
		} else {
			// The reply is stored on request.response only in debug mode; otherwise it is only
			// logged.
			request.response = response;
			request.error.log("response : " + response);
		}
	}

	@Override
	protected void onFinish() {
	}

}
