/*
 * Changes the quantity of one cart entry by posting authcode, cart_pro_id and product_num to the
 * order/edit_cart_product route. It then records errorcode and msg from the reply in
 * request.error.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCartProductRequest extends RequestTask<ApiRequest2> {

	private String authCode;
	private String productNum;
	private String cartProId;
	
	/**
	 * cartProId comes before productNum here, the reverse of the field declarations. Both are
	 * plain strings, so a swapped call still compiles.
	 */
	public EditCartProductRequest(ResponseCallback<ApiRequest2> callback,
	                                                String authCode,
	                                                String cartProId,
	                                                String productNum) {
		super(callback, new ApiRequest2() {

			@Override
			protected void fillParams(HashMap<String, String> paramsMap) {
				paramsMap.put("d", "api");
				paramsMap.put("c", "order");
				paramsMap.put("m", "edit_cart_product");
			}

			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		
		this.authCode = authCode;
		this.productNum = productNum;
		this.cartProId = cartProId;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Every key is put even when its value is null, and the quantity is sent as the caller's
		// string with no numeric check.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("authcode", authCode);
		params.put("product_num", productNum);
		params.put("cart_pro_id", cartProId);
		return params;
	}

	@Override
	protected void onResponse(JSONObject response) throws JSONException {
		request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
		request.error.setMessage(JsonUtil.getString(response, "msg"));
		// The raw JSON is kept in request.response only in debug mode, while both paths log it.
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
