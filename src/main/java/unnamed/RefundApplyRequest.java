/*
 * Wraps the "order"/"apply_refund" call as a request task. The anonymous ApiRequest2 gives the
 * fixed d, c and m params. getParams sends the auth code, the refund reason and the order id that
 * the constructor kept. onResponse copies "errorcode" and "msg" into request.error and logs the
 * reply, also printing it in debug mode.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundApplyRequest extends RequestTask<ApiRequest2>{

	private String orderId;
	private String refundReason;
	private String authCode;
	/**
	 * The argument order is orderId, refundReason, authCode; all are Strings, so a swap compiles
	 * silently.
	 */
	public RefundApplyRequest(ResponseCallback<ApiRequest2> callback,String orderId,String refundReason,String authCode) {
		super(callback, new ApiRequest2() {

			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void fillParams(HashMap<String, String> params) {
				params.put("d", "api");
				// Shares the m value "apply_refund" with GoOrderRefundRequest; only this c value
				// tells the two apart.
				params.put("c", "order");
				params.put("m", "apply_refund");
			}

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		this.orderId = orderId;
		this.refundReason = refundReason;
		this.authCode = authCode;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Three entries copied from the fields, rebuilt each time getParams runs.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("authcode", this.authCode);
		params.put("refund_reason", this.refundReason);
		params.put("order_id", this.orderId);
		return params;
	}

	@Override
	protected void onResponse(JSONObject response) throws JSONException {
		// -1 is the fallback code when "errorcode" is absent. The raw response is not stored here, in
		// either branch; RequestTask keeps it on request.response.
		request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
		request.error.setMessage(JsonUtil.getString(response, "msg"));
		if (!request.error.isDebug()) {
			request.error.log("response : " + response);
		} else {
			request.error.log("response : " + response);
			// The debug branch also prints the reply to standard output.
			System.out.println(response.toString());
		}
	}

	@Override
	protected void onFinish() {
	}
}
