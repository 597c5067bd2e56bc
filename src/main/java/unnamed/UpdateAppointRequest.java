/*
 * Changes an existing appointment through appoint/update_appoint by sending appoint_id, authcode,
 * exam_center_id, myself, family_uid and date as form fields. onResponse sets request.error from
 * errorcode and msg. In debug mode it also keeps the JSON and prints it.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改预约
 */
public class UpdateAppointRequest extends RequestTask<ApiRequest2> {

	private String appointId;
	private String authCode;
	private String examCenterId;
	private String myself;
	private String familyUid;
	private String date;



	/**
	 * authCode comes first and appointId second here, although the fields declare appointId first.
	 * Both are strings, so the compiler would not catch a swap.
	 */
	public UpdateAppointRequest(ResponseCallback<ApiRequest2> callback,
	                            String authCode,
	                            String appointId,
	                            String examCenterId,

	                            String myself,
	                            String familyUid,

	                            String date) {
		super(callback, new ApiRequest2() {

			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void fillParams(HashMap<String, String> paramsMap) {
				paramsMap.put("d", "api");
				paramsMap.put("c", "appoint");
				paramsMap.put("m", "update_appoint");
			}

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		this.appointId = appointId;
		this.authCode = authCode;
		this.examCenterId = examCenterId;
		this.myself=myself;
		this.familyUid=familyUid;
		this.date = date;

	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// All six keys are put even when null, and myself and family_uid are both always sent.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appoint_id", appointId);
		params.put("authcode", authCode);
		params.put("exam_center_id", examCenterId);
		params.put("myself", myself);
		params.put("family_uid", familyUid);
		params.put("date", date);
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
			request.response = response;
			request.error.log("response : " + response);
			// In debug mode the reply is also printed to standard output besides being logged and
			// stored.
			System.out.println(response.toString());
		}
	}

	@Override
	protected void onFinish() {

	}


}
