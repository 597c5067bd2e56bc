/*
 * Submits referral material for a medical visit to register/referral_data as a multipart upload.
 * The upload holds text fields for hospital, department, date and description, plus any number of
 * bitmaps. The constructor captures the fields, and only buildMultipartEntity encodes them,
 * leaving out family_uid and alternative_hospital_id when they are empty. onResponse puts
 * errorcode and msg into request.error and stores the JSON only in debug mode.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 就医相关资料提交
 * 
 */
public class ReferralDataRequest extends RequestTask<ApiRequest2> {
	private static final String TAG = ReferralDataRequest.class.getSimpleName();
	private static final Charset CHARSET = Charset.defaultCharset();
	private static final int BUFFER_SIZE=1024;

	private String authCode;
	private String familyUid;
	/**
	 * This field is public and is read when the entity is built, so changing it before then
	 * changes the desc part that is sent.
	 */
	public String desc;

	private String hospitalId;
	private String deptId;
	private String alternativeHospitalId;
	private String appointDate;
	/**
	 * A null or empty list means the request carries text parts only.
	 */
	private List<Bitmap> mImages = null;
	private final static int MAX_IMAGE_BYTES = 6164480;

	private static final String TEXT_PLAIN = "text/plain";

	/**
	 * The parameter order is authCode, family_uid, desc, hospital_id, dept_id,
	 * alternative_hospital_id, appoint_date, images, and all values are stored without checks.
	 */
	public ReferralDataRequest(ResponseCallback<ApiRequest2> callback,String authCode, String family_uid, String desc, String hospital_id, String dept_id,String alternative_hospital_id,String appoint_date,List<Bitmap> images) {
		super(callback, new ApiRequest2() {

			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void fillParams(HashMap<String, String> paramsMap) {
				paramsMap.put("d", "api");
				paramsMap.put("c", "register");
				paramsMap.put("m", "referral_data");
			}

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		this.authCode = authCode;
		this.familyUid=family_uid;
		this.desc=desc;
		this.mImages = images;
		this.hospitalId=hospital_id;
		this.deptId=dept_id;
		this.alternativeHospitalId=alternative_hospital_id;
		this.appointDate=appoint_date;
	}

	@Override
	protected void onResponse(JSONObject response) throws JSONException {

		request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
		request.error.setMessage(JsonUtil.getString(response, "msg"));
		if (!request.error.isDebug()) {
			request.error.log("response : " + response);
		} else {
			request.response = response;
			request.error.log("response : " + response);
		}
	}

	@Override
	protected void onFinish() {

	}

	@Override
	public MultipartEntity buildMultipartEntity() {
		MultipartEntity entity = new MultipartEntity();

		entity.addPart("authcode", StringBody.create(authCode,TEXT_PLAIN, CHARSET));
		// These two fields are optional, because TextUtils.isEmpty treats null and "" alike and
		// either value omits the part.
		if(!TextUtils.isEmpty(this.familyUid)){
			entity.addPart("family_uid", StringBody.create(this.familyUid,TEXT_PLAIN, CHARSET));
		}
		if(!TextUtils.isEmpty(this.alternativeHospitalId)){
			entity.addPart("alternative_hospital_id", StringBody.create(alternativeHospitalId,TEXT_PLAIN, CHARSET));
		}
		// desc, hospital_id, dept_id and appoint_date are added unconditionally, with no empty
		// check.
		entity.addPart("desc", StringBody.create(desc,TEXT_PLAIN, CHARSET));
		entity.addPart("hospital_id", StringBody.create(hospitalId,TEXT_PLAIN, CHARSET));
		entity.addPart("dept_id", StringBody.create(deptId,TEXT_PLAIN, CHARSET));
		entity.addPart("appoint_date",StringBody.create(appointDate,TEXT_PLAIN, CHARSET));
		if(mImages!=null){
			// Images are named by list index, so three bitmaps produce images0, images1 and
			// images2.
			for(int i=0;i<mImages.size();i++){
				entity.addPart("images"+i,toByteArrayBody(mImages.get(i)));
			}
		}
		return entity;
	}
	/**
	 * Compresses the bitmap losslessly as PNG, holding the full encoded image in memory as one
	 * byte array.
	 */
	public ByteArrayBody toByteArrayBody(Bitmap bitmap){

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return new ByteArrayBody(bos.toByteArray(),"image/jpeg");
	}
}
