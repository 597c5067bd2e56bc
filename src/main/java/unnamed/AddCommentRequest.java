/*
 * Packages a product comment as a multipart request task. The constructor passes the callback to
 * RequestTask, together with an anonymous ApiRequest2 that sets the fixed d, c and m params to
 * "api", "products" and "add_comment". It then keeps the form values in fields.
 * buildMultipartEntity turns those fields into text parts plus one file part per image path.
 * onResponse copies "errorcode" and "msg" from the reply into request.error.
 */
package unnamed;

import android.net.Uri;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentRequest extends RequestTask<ApiRequest2> {

	/**
	 * MIME type that every text part built in buildMultipartEntity is given.
	 */
	private static final String CONTENT_TYPE_TEXT = "text/plain";
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Platform default charset, used to encode each text part.
	 */
	private static final Charset CHARSET = Charset.defaultCharset();
	private static final int IMAGE_SIZE_LIMIT = 1232896;
	private String authCode;
	private String productId;
	private String orderNo;
	private String star;
	private String content;
	/**
	 * Local file paths, one image part each. The list must be non-null, because
	 * buildMultipartEntity calls size() on it.
	 */
	private List<String> imagePaths;
	
	public AddCommentRequest(ResponseCallback<ApiRequest2> callback,
			final String authCode, final String productId, 
			final String orderNo,final String star,
			final String content,final List<String> imagePaths){
		super(callback, new ApiRequest2() {
			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void fillParams(HashMap<String,String> params) {
				params.put("d", "api");
				params.put("c", "products");
				params.put("m", "add_comment");
			}

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		// Java requires super(...) to come first, so the fields are set afterwards; the anonymous
		// ApiRequest2 never reads them.
		this.authCode = authCode;
		this.productId = productId;
		this.orderNo = orderNo;
		this.star = star;
		this.imagePaths = imagePaths;
		this.content = content;
	}

	@Override
	protected void onResponse(JSONObject response) throws JSONException {
		// -1 is the fallback code. The response is only logged here (RequestTask keeps it on
		// request.response), so both branches behave the same.
		request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
		request.error.setMessage(JsonUtil.getString(response, "msg"));
		if (!request.error.isDebug()) {
			request.error.log("response : " + response);
		} else {
			request.error.log("response : " + response);
		}
		
	}
	
	@Override
	protected void onFinish() {
	}

	@Override
	public MultipartEntity buildMultipartEntity() {
		// The form values are packed into parts only here; this class does not override getParams.
		final MultipartEntity entity = new MultipartEntity();
		
		entity.addPart("authcode", StringBody.create(this.authCode, CONTENT_TYPE_TEXT, CHARSET));
		entity.addPart("product_id", StringBody.create(this.productId, CONTENT_TYPE_TEXT, CHARSET));
		entity.addPart("order_no", StringBody.create(this.orderNo, CONTENT_TYPE_TEXT, CHARSET));
		entity.addPart("star", StringBody.create(this.star, CONTENT_TYPE_TEXT, CHARSET));
		entity.addPart("content", StringBody.create(this.content, CONTENT_TYPE_TEXT, CHARSET));
		// Parts are named by list index: paths ["a.jpg", "b.jpg"] become "images0" and "images1".
		// An empty list adds no image part.
		for (int i = 0; i < imagePaths.size(); i++) {
			// Each path becomes a File wrapped in a FileBody, and the parts keep the list's order.
			FileBody fileBody =  new FileBody(new File(imagePaths.get(i)));
			entity.addPart("images"+i, fileBody);
		}
		return entity;
	}
}
