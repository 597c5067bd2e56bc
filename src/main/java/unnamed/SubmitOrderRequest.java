/*
 * Submits a full order to the order/submit_order route with sixteen string fields, ranging from
 * product ids and counts to invoice and appointment data. The constructor stores every value as
 * given and getParams copies all of them into one form map. onResponse puts errorcode and msg into
 * request.error and keeps the JSON only in debug mode. No value is converted or checked, so
 * formats such as how product_ids lines up with product_nums are decided by the caller.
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
public class SubmitOrderRequest extends RequestTask<ApiRequest2> {

	private String authCode;
	private String productIds;
	private String productNums;
	private String addressId;
	private String orderNote;
	private String isUseScore;
	private String score;
	private String couponId;
	private String vouchersUcIds;
	private String totalPrice;
	private String realPrice;
	private String invoiceTitle;
	private String userInvoiceId;
	private String requirePost;
	private String appendSetmeal;
	private String appointInfo;
	
	
	/**
	 * Sixteen positional String parameters follow the callback. Adjacent ones such as totalPrice
	 * and realPrice, or invoiceTitle and userInvoiceId, can be swapped without a compile error, so
	 * call sites must keep this exact order.
	 */
	public SubmitOrderRequest(ResponseCallback<ApiRequest2> callback,
	                                          String authCode,
	                                          String productIds,
	                                          String productNums,
	                                          String addressId,
	                                          String orderNote,
	                                          String isUseScore,
	                                          String score,
	                                          String couponId,
	                                          String vouchersUcIds,
	                                          String totalPrice,
	                                          String realPrice,
	                                          String invoiceTitle,
	                                          String userInvoiceId,
	                                          String requirePost,
											  String appendSetmeal,
											  String appointInfo) {
		super(callback, new ApiRequest2() {

			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void fillParams(HashMap<String, String> paramsMap) {
				paramsMap.put("d", "api");
				paramsMap.put("c", "order");
				paramsMap.put("m", "submit_order");
			}

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		
		this.authCode = authCode;
		this.productIds = productIds;
		this.productNums = productNums;
		this.addressId = addressId;
		this.orderNote = orderNote;
		this.isUseScore = isUseScore;
		this.score = score;
		this.couponId = couponId;
		this.vouchersUcIds = vouchersUcIds;
		this.totalPrice = totalPrice;
		this.realPrice = realPrice;
		this.invoiceTitle = invoiceTitle;
		this.userInvoiceId = userInvoiceId;
		this.requirePost = requirePost;
		this.appendSetmeal = appendSetmeal;
		this.appointInfo = appointInfo;

	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		
		// All sixteen keys are put unconditionally, so an unused option such as coupon_id is still
		// sent with whatever value the caller gave, null or empty.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("authcode", authCode);
		params.put("product_ids", productIds);
		params.put("product_nums", productNums);
		params.put("address_id", addressId);
		params.put("order_note", orderNote);
		params.put("is_use_score", isUseScore);
		params.put("score", score);
		params.put("coupon_id", couponId);
		params.put("vouchers_uc_ids", vouchersUcIds);
		params.put("total_price", totalPrice);
		params.put("real_price", realPrice);
		params.put("invoice_title", invoiceTitle);
		params.put("user_invoice_id", userInvoiceId);
		params.put("require_post", requirePost);
		params.put("append_setmeal", appendSetmeal);
		params.put("appoint_info", appointInfo);
		return params;
	}

	@Override
	protected void onResponse(JSONObject response) throws JSONException {
		// -1 is used when errorcode is absent, and msg is stored as the message.
		request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
		request.error.setMessage(JsonUtil.getString(response, "msg"));
		// Code and message are recorded first; deliverResponse has already stored the response.
		if (!request.error.isDebug()) {
			// This branch only logs; request.response is assigned in the debug branch alone.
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
