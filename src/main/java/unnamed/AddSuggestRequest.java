/*
 * Sends a user's suggestion, a mobile number and an optional photo to the user/add_suggest route.
 * The data is offered in two forms: getParams returns only suggest and authcode.
 * buildMultipartEntity adds mobile and, when a photo is given, a PNG image part. onResponse puts
 * errorcode and msg into request.error and keeps the JSON only in debug mode.
 */
package unnamed;

import com.android.volley.AuthFailureError;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加意见或建议
 */
public class AddSuggestRequest extends RequestTask<ApiRequest2> {
	private static final String TAG = AddReportRequest.class.getSimpleName();
	private static final Charset CHARSET = Charset.defaultCharset();
	private static final int UPLOAD_FLAGS = 1232896;
	private static final int BUFFER_SIZE=1024;
	private String authCode;
	/**
	 * Optional; when it is null, no images part is sent.
	 */
	private Bitmap photo;
	private String suggest;
	private String mobile;

	private static final String TEXT_PLAIN = "text/plain";

	public AddSuggestRequest(ResponseCallback<ApiRequest2> callback,
                            String authCode,
                             String suggest,
                             String mobile,

	                            Bitmap photo) {

		super(callback, new ApiRequest2() {

			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void fillParams(HashMap<String, String> paramsMap) {
				paramsMap.put("d", "api");
				paramsMap.put("c", "user");
				paramsMap.put("m", "add_suggest");
			}

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		this.authCode = authCode;
		this.photo = photo;
		this.suggest=suggest;
		this.mobile=mobile;

	}

	/**
	 * Only suggest and authcode go into this map, so mobile and the photo reach the server only
	 * through the multipart entity. Both keys are put even when their value is null.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("suggest", suggest);
		params.put("authcode", authCode);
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
			// In debug mode the full JSON is also printed to standard output, in addition to the
			// log call.
			System.out.println(response.toString());
		}
	}

	@Override
	protected void onFinish() {

	}

	@Override
	public MultipartEntity buildMultipartEntity() {
		MultipartEntity entity = new MultipartEntity();

		entity.addPart("authcode", StringBody.create(authCode, TEXT_PLAIN, CHARSET));
		entity.addPart("suggest", StringBody.create(suggest, TEXT_PLAIN, CHARSET));
		entity.addPart("mobile", StringBody.create(mobile, TEXT_PLAIN, CHARSET));

		// The single image part is named plainly images, with no index.
		if (photo != null) {
			entity.addPart("images", toByteArrayBody(photo));
		}
		return entity;
	}
	/**
	 * Compresses the whole bitmap into memory as PNG; the quality argument has no effect for that
	 * format.
	 */
	public ByteArrayBody toByteArrayBody(Bitmap bitmap){

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return new ByteArrayBody(bos.toByteArray(), "image/png");
	}
}
