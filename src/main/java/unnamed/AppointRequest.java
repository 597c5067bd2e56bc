/*
 * Books an appointment by posting nine string fields to the appoint/make_appoint route. The
 * constructor stores the values and getParams copies them into a form map. onResponse records
 * errorcode and msg in request.error and keeps the raw JSON only when debug mode is on.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约
 */
public class AppointRequest extends RequestTask<ApiRequest2> {

	private String authCode;
	private String orderId;
	private String productId;
	private String examCenterId;
	private String date;
	private String companyId;
	private String orderCheckuperId;
	private String familyUid;
	private String myself;
	
	/**
	 * Arguments are stored unchanged, with no validation or defaults, so blank or null values
	 * reach getParams exactly as given.
	 */
	public AppointRequest(ResponseCallback<ApiRequest2> callback,
	                                          String authCode,
	                                          String orderId,
	                                          String productId,
	                                          String examCenterId,
	                                          String date,
	                                          String companyId,
	                                          String orderCheckuperId,
	                                          String familyUid,
	                                          String myself) {
		super(callback, new ApiRequest2() {

			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void fillParams(HashMap<String, String> paramsMap) {
				paramsMap.put("d", "api");
				paramsMap.put("c", "appoint");
				paramsMap.put("m", "make_appoint");
			}

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		
		this.authCode = authCode;
		this.orderId = orderId;
		this.productId = productId;
		this.examCenterId = examCenterId;
		this.date = date;
		this.companyId = companyId;
		this.orderCheckuperId = orderCheckuperId;
		this.familyUid = familyUid;
		this.myself = myself;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// All nine keys are always put, including null values, which HashMap accepts. HashMap also
		// gives no fixed key order, so nothing should depend on field order.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("authcode", authCode);
		params.put("order_id", orderId);
		params.put("product_id", productId);
		params.put("exam_center_id", examCenterId);
		params.put("date", date);
		params.put("company_id", companyId);
		params.put("order_checkuper_id", orderCheckuperId);
		params.put("family_uid", familyUid);
		params.put("myself", myself);
		return params;
	}

	@Override
	protected void onResponse(JSONObject response) throws JSONException {
		// -1 is the default code for a reply without errorcode. It is set before the branch, so
		// both paths record it.
		request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
		request.error.setMessage(JsonUtil.getString(response, "msg"));
		// Outside debug mode the JSON is only logged, because request.response is assigned in the
		// debug branch alone.
		if (!request.error.isDebug()) {
			request.error.log("response : " + response);
		}
		else {
			request.response = response;
			request.error.log("response : " + response);
		}
	}

	@Override
	protected void onFinish() {

	}
}
