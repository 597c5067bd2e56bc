/*
 * Wraps the "user"/"update_user_info" call as a request task. The constructor hands the fixed d, c
 * and m params to RequestTask through an anonymous ApiRequest2 and stores seven profile values.
 * getParams sends them along with a registration id read from SpCache. onResponse copies
 * "errorcode" and "msg" into request.error and logs the reply, and in debug mode keeps and prints
 * it.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoRequest extends RequestTask<ApiRequest2>{
	
	private String authCode;
	private String userName;
	private String realName;
	private String idCard;
	private String gender;
	private String age;
	private String birthday;
	
	
	/**
	 * The argument order is authCode, userName, realName, idCard, gender, age, birthday; all are
	 * Strings, so a swap still compiles.
	 */
	public UpdateUserInfoRequest(ResponseCallback<ApiRequest2> callback,final String authCode
			, final String userName, final String realName
			, final String idCard, final String gender,final String age,final String birthday) {
		super(callback, new ApiRequest2() {
			
			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void fillParams(HashMap<String, String> params) {
			    params.put("d", "api");
                params.put("c", "user");
                params.put("m", "update_user_info");
			}

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		this.authCode = authCode;
		this.userName = userName;
		this.realName = realName;
		this.idCard = idCard;
		this.gender = gender;
		this.age = age;
		this.birthday = birthday;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Seven entries come straight from the fields, with no checks.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("authcode", this.authCode);
		params.put("user_name", this.userName);
		params.put("real_name", this.realName);
		params.put("id_card", this.idCard);
		params.put("age", this.age);
		params.put("gender", this.gender);
		params.put("birthday", this.birthday);
		// Read from SpCache through getContext() each time getParams runs, not stored in a field;
		// "" is passed as the default.
		params.put("registration_id", SpCache.getString(getContext(), "registration_id", ""));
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
			// In debug mode the reply is also stored on request.response and printed to standard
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
