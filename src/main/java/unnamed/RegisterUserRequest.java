/*
 * Registers a new account by posting mobile, code and password to user/register, with reg_source
 * fixed to android. onResponse records errorcode and msg in request.error. In debug mode only, it
 * also keeps the JSON and prints it to standard output.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterUserRequest extends RequestTask<ApiRequest2> {

	private String mobile;
	private String code;
	private String password;

	/**
	 * The three strings are stored as given, in the order mobile, code, password.
	 */
	public RegisterUserRequest(ResponseCallback<ApiRequest2> callback,
	                           String mobile,
	                           String code,
	                           String password) {
		super(callback, new ApiRequest2() {

			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void fillParams(HashMap<String, String> paramsMap) {
				paramsMap.put("d", "api");
				paramsMap.put("c", "user");
				paramsMap.put("m", "register");
			}

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		this.mobile = mobile;
		this.code = code;
		this.password = password;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("code", code);
		params.put("password", password);
		// reg_source is not a constructor argument, so every registration sent by this class is
		// tagged android.
		params.put("reg_source", "android");
		return params;
	}

	@Override
	protected void onResponse(JSONObject response) throws JSONException {
		request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
		request.error.setMessage(JsonUtil.getString(response, "msg"));
		if (!request.error.isDebug()) {
			request.error.log("response : " + response);
		}
		else {
			// Only the debug branch stores the reply in request.response and echoes it with
			// System.out as well as the log.
			request.response = response;
			request.error.log("response : " + response);
			System.out.println(response.toString());
		}
	}

	@Override
	protected void onFinish() {

	}
}
