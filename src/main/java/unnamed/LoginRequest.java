/*
 * Wraps the "user"/"login" call as a request task. The anonymous ApiRequest2 supplies the fixed d,
 * c and m params, and getParams sends the mobile, type and registration id. The password and code
 * are sent only when they are non-empty. onResponse copies "errorcode" and "msg" into
 * request.error and logs the reply. In debug mode it also keeps and prints the reply.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends RequestTask<ApiRequest2>{

	private String mobile;
	private String type;
	private String password;
	private String registrationId;
	private String code;
	private String extra;

	/**
	 * No auth code is taken here, unlike the other requests in this package.
	 */
	public LoginRequest(ResponseCallback<ApiRequest2> callback
			, String mobile, String type, String password, String registrationId, String code) {
		super(callback, new ApiRequest2() {

			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void fillParams(HashMap<String, String> params) {
				params.put("d", "api");
				params.put("c", "user");
				params.put("m", "login");
			}

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		this.mobile = mobile;
		this.type = type;
		this.password = password;
		this.registrationId = registrationId;
		this.code = code;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// mobile, type and registration_id are always put, even when null.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", this.mobile);
		params.put("type", this.type);
		// TextUtils.isEmpty is true for both null and "", so for example password null and code
		// "1234" give the keys mobile, type, registration_id and code.
		if (!TextUtils.isEmpty(this.password)) {
			params.put("password", this.password);
		}
		params.put("registration_id", this.registrationId);
		if (!TextUtils.isEmpty(this.code)) {
			params.put("code", this.code);
		}
		return params;
	}

	@Override
	protected void onResponse(JSONObject response) throws JSONException {
		// -1 is passed as the default code for a reply without "errorcode".
		request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
		request.error.setMessage(JsonUtil.getString(response, "msg"));
		if (!request.error.isDebug()) {
			request.error.log("response : " + response);
		} else {
			// Only in debug mode is the reply stored on request.response and printed.
			request.response = response;
			request.error.log("response : " + response);
			System.out.println(response.toString());
		}
	}

	@Override
	protected void onFinish() {
	}
}
