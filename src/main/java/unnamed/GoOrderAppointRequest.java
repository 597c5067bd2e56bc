/*
 * Completes an appointment for an existing order through the go_order/make_appoint route. It sends
 * the order id, a nonce string, the booking time, a contact, the testee names and an address. The
 * constructor stores the values and getParams copies them into a form map. onResponse stores
 * errorcode and msg in request.error and keeps the JSON only in debug mode.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 去完成预约
 */
public class GoOrderAppointRequest extends RequestTask<ApiRequest2> {

	private String authCode;
	private String orderId;
	private String nonceStr;//提交预约订单的随机字符串
	private String bookTime;//预约时间
	private String contact;//联系人姓名
	private String testees;//预约人姓名
	private String address;
	
	/**
	 * Seven untyped strings follow the callback, so call sites must keep the order authCode,
	 * orderId, nonceStr, bookTime, contact, testees, address.
	 */
	public GoOrderAppointRequest(ResponseCallback<ApiRequest2> callback,
	                                          String authCode,
	                                          String orderId,
	                                          String nonceStr,
	                                          String bookTime,
	                                          String contact,
	                                          String testees,
	                                          String address) {
		super(callback, new ApiRequest2() {

			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void fillParams(HashMap<String, String> paramsMap) {
				paramsMap.put("d", "api");
				paramsMap.put("c", "go_order");
				paramsMap.put("m", "make_appoint");
			}

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		
		this.authCode = authCode;
		this.orderId = orderId;
		this.nonceStr = nonceStr;
		this.bookTime = bookTime;
		this.contact = contact;
		this.testees = testees;
		this.address = address;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Every key is put unconditionally, so a null or empty value is still sent under its key.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("authcode", authCode);
		params.put("order_id", orderId);
		// nonceStr and bookTime are sent in camelCase while the other keys are snake_case. The
		// spelling must match what the server reads, so neither can be renamed on one side only.
		params.put("nonceStr", nonceStr);
		params.put("bookTime", bookTime);
		params.put("contact", contact);
		params.put("testees", testees);
		params.put("address", address);
		return params;
	}

	@Override
	protected void onResponse(JSONObject response) throws JSONException {
		// errorcode falls back to -1 when the reply lacks it, and msg becomes the error message.
		request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
		request.error.setMessage(JsonUtil.getString(response, "msg"));
		// Only the debug branch stores the JSON in request.response; both branches log it.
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
