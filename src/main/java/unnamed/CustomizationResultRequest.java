/*
 * Wraps the "customization"/"get_customization_result" call as a request task. The constructor
 * hands the fixed d, c and m params to RequestTask through an anonymous ApiRequest2, then stores
 * six values. getParams sends those six values as form entries. onResponse copies "errorcode" and
 * "msg" into request.error and logs the reply, keeping and printing it only in debug mode.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizationResultRequest extends RequestTask<ApiRequest2>{
	
	private String authCode;
	private String provinceId;
	private String cityId;
	private String cResult;
	private String vouchersId;
	private String eResult;
	/**
	 * Argument order matters: eResult comes before vouchersId here, while the fields and getParams
	 * list them the other way round.
	 */
	public CustomizationResultRequest(ResponseCallback<ApiRequest2> callback,final String authCode,
	        final String provinceId,final String cityId,final String cResult,final String eResult,
	        final String vouchersId) {
		super(callback, new ApiRequest2() {
			
			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void fillParams(HashMap<String, String> params) {
			    params.put("d", "api");
                params.put("c", "customization");
                params.put("m", "get_customization_result");
			}

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		this.provinceId = provinceId;
		this.cityId = cityId;
		this.cResult = cResult;
		this.eResult = eResult;
		this.vouchersId = vouchersId;
		this.authCode = authCode;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Six entries, each copied from a field as it is: authcode, province_id, city_id,
		// c_result, vouchers_id and e_result.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("authcode", this.authCode);
		params.put("province_id", this.provinceId);
		params.put("city_id", this.cityId);
		params.put("c_result", this.cResult);
		params.put("vouchers_id", this.vouchersId);
		params.put("e_result", this.eResult);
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
			// The debug branch alone stores the reply on request.response and prints it.
			request.response = response;
			request.error.log("response : " + response);
			System.out.println(response.toString());
		}
	}

	@Override
	protected void onFinish() {
	}

}
