/*
 * Wraps a refund request as a request task. Its fixed d, c and m params are "api", "go_order" and
 * "apply_refund". RefundApplyRequest sends the same getParams entries but puts "order" in c.
 * getParams sends the order id, the refund reason and the auth code. onResponse copies "errorcode"
 * and "msg" into request.error and logs the reply.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoOrderRefundRequest extends RequestTask<ApiRequest2> {

	private String orderId;
	private String refundReason;
	private String authCode;

	/**
	 * Unlike most requests here, authCode is the last argument.
	 */
	public GoOrderRefundRequest(ResponseCallback<ApiRequest2> callback,
			String orderId, String refundReason, String authCode) {
		super(callback, new ApiRequest2() {

			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void fillParams(HashMap<String, String> params) {
				params.put("d", "api");
				// This c value is the only fixed param that differs from RefundApplyRequest.
				params.put("c", "go_order");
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
		// Three entries copied from the fields; the map is rebuilt on each call.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("authcode", this.authCode);
		params.put("refund_reason", this.refundReason);
		params.put("order_id", this.orderId);
		return params;
	}

	@Override
	protected void onResponse(JSONObject response) throws JSONException {
		// -1 is the fallback code. The response is logged, and printed in debug mode; RequestTask
		// keeps it on the request.
		request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
		request.error.setMessage(JsonUtil.getString(response, "msg"));
		if (!request.error.isDebug()) {
			request.error.log("response : " + response);
		} else {
			request.error.log("response : " + response);
			// The debug branch adds a print to standard output beyond the log line.
			System.out.println(response.toString());
		}
	}

	@Override
	protected void onFinish() {
	}
}
