/*
 * Uploads a new user photo to user/update_user_photo as a multipart request with an authcode text
 * part and an optional PNG image part. The bitmap is held from construction until
 * buildMultipartEntity compresses it. onResponse records errorcode and msg in request.error and
 * stores the JSON only in debug mode.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户头像
 */
public class UpdateUserPhotoRequest extends RequestTask<ApiRequest2> {

	private static final String TAG = UpdateUserPhotoRequest.class.getSimpleName();
	private static final Charset CHARSET = Charset.defaultCharset();
	private static final int UPLOAD_FLAGS = 1232896;
	/**
	 * Held by reference until the entity is built, so the bitmap must not be recycled before then,
	 * because compressing a recycled bitmap throws.
	 */
	private Bitmap photo;
	private final static int MAX_IMAGE_BYTES = 6164480;
	private static final String TEXT_PLAIN = "text/plain";
	private String authCode;


	/**
	 * The parameter is named authcode and stored in authCode; the part name sent is authcode.
	 */
	public UpdateUserPhotoRequest(ResponseCallback<ApiRequest2> callback,
	                              String authcode,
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
				      paramsMap.put("m", "update_user_photo");
			      }

			      @Override
			      protected Uri.Builder getUriBuilder() {
				      return null;
			      }
		      }
		);

		this.photo = photo;
		this.authCode = authcode;
	}


	@Override
	protected void onResponse(JSONObject response) throws JSONException {
		request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
		request.error.setMessage(JsonUtil.getString(response, "msg"));
		// Both branches log the JSON, but only the debug branch assigns request.response.
		if (!request.error.isDebug()) {
			request.error.log("response : " + response);
		} else {
			request.response = response;
			request.error.log("response : " + response);
		}
	}

	@Override
	public MultipartEntity buildMultipartEntity() {
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("authcode", StringBody.create(authCode, TEXT_PLAIN, CHARSET));


		// With a null photo, only the authcode part is sent.
		if (photo != null) {
			entity.addPart("images", toByteArrayBody(photo));
		}

		return entity;
	}

	/**
	 * Encodes the whole bitmap as lossless PNG in memory, where the quality value 100 has no
	 * effect.
	 */
	public ByteArrayBody toByteArrayBody(Bitmap bitmap) {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return new ByteArrayBody(bos.toByteArray(), "image/png");
	}

	/**
	 * Left empty, since this task keeps no state that needs resetting after the call.
	 */
	@Override
	protected void onFinish() {

	}
}
