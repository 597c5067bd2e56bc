package unnamed;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterUserRequest extends BaseFormRequest<ApiEndpoint> {

	private String mobile;
	private String code;
	private String password;

	/**
	 * mobile, code and password are Strings bound by position, so a swap still compiles.
	 */
	public RegisterUserRequest(ResponseCallback<ApiEndpoint> callback,
	                           String mobile,
	                           String code,
	                           String password) {
		super(callback, new ApiEndpoint() {

			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void addRouteParams(HashMap<String, String> paramsMap) {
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
	protected Map<String, String> getParams() throws RequestException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("code", code);
		params.put("password", password);
		// reg_source is fixed to "android" rather than taken from the caller, so every
		// registration from this class carries it.
		params.put("reg_source", "android");
		return params;
	}

	@Override
	protected void handleResponse(JSONObject response) throws JSONException {
		((ApiError) request.error).setErrorCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
		((ApiError) request.error).setErrorMessage(JsonUtil.getString(response, "msg"));
		// Code and message are set first; only a saved response is also printed to standard
		// output, besides the log.
		if (!((ApiError) request.error).isSaveResponse()) {
			((ApiError) request.error).log("response : " + response);
		}
		else {
			request.response = response;
			((ApiError) request.error).log("response : " + response);
			System.out.println(response.toString());
		}
	}

	@Override
	protected void onFinish() {

	}
}
