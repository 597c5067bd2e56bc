/*
 * Wraps the "user"/"edit_family" call as a request task. The anonymous ApiRequest2 supplies the
 * fixed d, c and m params. getParams sends the auth code and seven family-member values stored by
 * the constructor. onResponse copies "errorcode" and "msg" into request.error and logs the reply,
 * and in debug mode keeps and prints it.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditFamilyRequest extends RequestTask<ApiRequest2> {

	private String authCode;
	private String familyUserName;
	private String appellation;
	private String idCard;
	private String gender;
	private String age;
	private String mobile;
	/**
	 * Sent under "family_uid".
	 */
	private String familyUid;
	
	/**
	 * All eight arguments are Strings, so a swapped order still compiles. The order here is
	 * authCode, familyUserName, appellation, idCard, gender, age, mobile, familyUid.
	 */
	public EditFamilyRequest(ResponseCallback<ApiRequest2> callback,
			final String authCode, final String familyUserName, 
			final String appellation,final String idCard,
			final String gender,final String age,final String mobile,final String familyUid) {
		super(callback, new ApiRequest2() {
			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void fillParams(HashMap<String,String> params) {
				params.put("d", "api");
				params.put("c", "user");
				params.put("m", "edit_family");
			}

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		this.authCode = authCode;
		this.familyUserName = familyUserName;
		this.appellation = appellation;
		this.idCard = idCard;
		this.gender = gender;
		this.age = age;
		this.mobile = mobile;
		this.familyUid = familyUid;
	}

	@Override
	protected Map<String,String> getParams() throws AuthFailureError {
		// Eight entries taken from the fields without checks; insertion order does not matter for
		// a HashMap.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile",this.mobile);
		params.put("authcode",this.authCode);
		params.put("family_user_name", this.familyUserName);
		params.put("appellation", this.appellation);
		params.put("id_card", this.idCard);
		params.put("age", this.age);
		params.put("gender", this.gender);
		params.put("family_uid", this.familyUid);
		return params;
	}

	@Override
	protected void onResponse(JSONObject response) throws JSONException {
		// -1 is passed as the default when "errorcode" is missing.
		request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
		request.error.setMessage(JsonUtil.getString(response, "msg"));
		if (!request.error.isDebug()) {
			request.error.log("response : " + response);
		} else {
			// In debug mode the reply is also kept on request.response and written to standard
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
