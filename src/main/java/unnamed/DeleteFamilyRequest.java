/*
 * Wraps the "user"/"del_family" call as a request task. The anonymous ApiRequest2 gives the fixed
 * d, c and m params, and getParams sends the auth code and the family uid string. onResponse
 * copies "errorcode" and "msg" into request.error and logs the reply. In debug mode it also keeps
 * and prints the reply.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFamilyRequest extends RequestTask<ApiRequest2>{
	
	private String authCode;
	/**
	 * Passed through as one string under "family_uids"; nothing here splits or checks it.
	 */
	private String familyUids;
	public DeleteFamilyRequest(ResponseCallback<ApiRequest2> callback,final String authCode,final String familyUids) {
		super(callback, new ApiRequest2() {
			
			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void fillParams(HashMap<String, String> params) {
				params.put("d", "api");
				params.put("c", "user");
				params.put("m", "del_family");
				
			}

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		this.authCode = authCode;
		this.familyUids = familyUids;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// The map is built afresh from the two fields each time.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("family_uids", this.familyUids);
		params.put("authcode", this.authCode);
		return params;
	}

	@Override
	protected void onResponse(JSONObject response) throws JSONException {
		// -1 is passed as the default when "errorcode" is absent.
		request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
		request.error.setMessage(JsonUtil.getString(response, "msg"));
		if (!request.error.isDebug()) {
			request.error.log("response : " + response);
		} else {
			// In debug mode the reply is also kept on request.response and printed to standard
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
