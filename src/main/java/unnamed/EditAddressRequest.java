/*
 * Wraps the "user"/"edit_user_address" call as a request task. The constructor hands the fixed d,
 * c and m params to RequestTask through an anonymous ApiRequest2, then stores eight address
 * values. getParams sends those values as form entries. onResponse copies "errorcode" and "msg"
 * into request.error and logs the reply.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressRequest extends RequestTask<ApiRequest2>{

	private String authCode;
	private String addressId;
	/**
	 * Sent under "pro_id".
	 */
	private String proId;
	private String cityId;
	private String street;
	/**
	 * Sent under "receiver_username", not "receiver_name".
	 */
	private String receiverName;
	private String mobile;
	/**
	 * Kept as a string and sent unchanged under "default_address"; nothing here converts it.
	 */
	private String defaultAddress;
	/**
	 * The argument order (authCode, addressId, proId, cityId, street, receiverName, mobile,
	 * defaultAddress) must match the caller, since all eight are Strings and a swap would not fail
	 * to compile.
	 */
	public EditAddressRequest(ResponseCallback<ApiRequest2> callback,
			final String authCode, final String addressId, 
			final String proId,final String cityId,
			final String street, final String receiverName,final String mobile,final String defaultAddress) {
		super(callback, new ApiRequest2() {
			
			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void fillParams(HashMap<String, String> params) {
			    params.put("d", "api");
                params.put("c", "user");
                params.put("m", "edit_user_address");
			}

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		this.authCode = authCode;
		this.addressId = addressId;
		this.proId = proId;
		this.cityId = cityId;
		this.street = street;
		this.receiverName = receiverName;
		this.mobile = mobile;
		this.defaultAddress = defaultAddress;
		
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Eight entries, each copied from a field with no checks.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("authcode", this.authCode);
		params.put("address_id", this.addressId);
		params.put("pro_id", this.proId);
		params.put("city_id", this.cityId);
		params.put("street", this.street);
		params.put("receiver_username", this.receiverName);
		params.put("mobile", this.mobile);
		params.put("default_address", this.defaultAddress);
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
			// Only the debug branch stores the reply on request.response.
			request.response = response;
			request.error.log("response : " + response);
		}
	}

	@Override
	protected void onFinish() {
	}

}
