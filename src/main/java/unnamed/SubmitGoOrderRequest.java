/*
 * Creates an order on the go_order/submit_order route from a product info string and two price
 * strings, sent with authcode as form fields. The constructor only stores values and getParams
 * maps them to snake_case keys. onResponse records errorcode and msg in request.error and keeps
 * the JSON only in debug mode.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单，产生订单信息
 */
public class SubmitGoOrderRequest extends RequestTask<ApiRequest2> {

	private String authCode;
	private String productInfos;
	private String totalPrice;
	private String realPrice;
	
	/**
	 * productInfos, totalPrice and realPrice are opaque strings. Nothing here parses them, so any
	 * encoding of the product list and any price formatting are up to the caller.
	 */
	public SubmitGoOrderRequest(ResponseCallback<ApiRequest2> callback,
	                                          String authCode,
	                                          String productInfos,
	                                          String totalPrice,
	                                          String realPrice) {
		super(callback, new ApiRequest2() {

			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void fillParams(HashMap<String, String> paramsMap) {
				paramsMap.put("d", "api");
				paramsMap.put("c", "go_order");
				paramsMap.put("m", "submit_order");
			}

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		
		this.authCode = authCode;
		this.productInfos = productInfos;
		this.totalPrice = totalPrice;
		this.realPrice = realPrice;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// All four keys are put even when a value is null.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("authcode", authCode);
		params.put("product_infos", productInfos);
		params.put("total_price", totalPrice);
		params.put("real_price", realPrice);
		return params;
	}

	@Override
	protected void onResponse(JSONObject response) throws JSONException {
		request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
		request.error.setMessage(JsonUtil.getString(response, "msg"));
		// Code and message are set first; deliverResponse has already stored the response.
		if (!request.error.isDebug()) {
			// This branch only logs and leaves request.response as it is.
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
