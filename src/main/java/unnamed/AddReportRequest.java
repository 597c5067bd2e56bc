/*
 * Uploads a new checkup report to the server as a multipart request routed by the fixed d/c/m
 * triple report/add_report. The constructor only stores the caller's strings and bitmap list, and
 * nothing is encoded until buildMultipartEntity runs. That method turns each field into a text
 * part and each bitmap into a PNG byte part. onResponse then copies the reply's errorcode and msg
 * into request.error, and it keeps the JSON in request.response only when debug mode is on.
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
 * 增加报告
 */
public class AddReportRequest extends RequestTask<ApiRequest2> {
	private static final String TAG = AddReportRequest.class.getSimpleName();
	private static final Charset CHARSET = Charset.defaultCharset();
	private static final int UPLOAD_FLAGS = 1232896;
	private static final int BUFFER_SIZE=1024;
	/**
	 * This field is public and is read only when buildMultipartEntity runs, so assigning it after
	 * construction changes the checkup_time part that is sent.
	 */
	public String checkupTime;
	private String authCode;
	private String familyUid;
	private String myself;
	/**
	 * May be null or empty; in both cases no image parts are added.
	 */
	private List<Bitmap> images = null;

	private String type; //账户类型
	private String brandId; //体检品牌
	private String accountNo; //账号
	private String password; //密码
	private String code; //验证码
	private String rand; //随机数
	private static final String TEXT_PLAIN = "text/plain";

	public AddReportRequest(ResponseCallback<ApiRequest2> callback,
	                        String authCode,
	                        String checkup_time,
	                        String family_uid,
	                        String myself,
	                        List<Bitmap> images,
	                        String type,
	                        String brand_id,
	                        String account_no,
	                        String password,
	                        String code,
	                        String rand) {

		// The anonymous ApiRequest2 carries no user data, only the method code and the d/c/m
		// routing entries; the form data stays in this outer task.
		super(callback, new ApiRequest2() {

			@Override
			public int getMethod() {
				return 1;
			}

			@Override
			protected void fillParams(HashMap<String, String> paramsMap) {
				paramsMap.put("d", "api");
				paramsMap.put("c", "report");
				paramsMap.put("m", "add_report");
			}

			@Override
			protected Uri.Builder getUriBuilder() {
				return null;
			}
		});
		this.checkupTime=checkup_time;
		this.authCode = authCode;
		this.familyUid = family_uid;
		this.myself = myself;
		this.images = images;
		this.type = type;
		this.brandId = brand_id;
		this.accountNo = account_no;
		this.password = password;
		this.code = code;
		this.rand = rand;
	}

	@Override
	protected void onResponse(JSONObject response) throws JSONException {
		// errorcode is read with -1 as the default and msg is set as the message before the debug
		// branch, so both are recorded whichever branch runs.
		request.error.setCode(JsonUtil.getIntOrDefault(response, "errorcode", -1));
		request.error.setMessage(JsonUtil.getString(response, "msg"));
		// Both branches log the full JSON, but only the debug branch also keeps it in
		// request.response.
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

	@Override
	public MultipartEntity buildMultipartEntity() {
		// Each call builds a fresh entity and recompresses every bitmap, so repeated calls repeat
		// that work.
		MultipartEntity entity = new MultipartEntity();
		
		entity.addPart("authcode", StringBody.create(authCode, TEXT_PLAIN, CHARSET));
		entity.addPart("family_uid", StringBody.create(this.familyUid, TEXT_PLAIN, CHARSET));
		entity.addPart("myself", StringBody.create(myself, TEXT_PLAIN, CHARSET));
		entity.addPart("checkup_time",StringBody.create(checkupTime,TEXT_PLAIN, CHARSET));
		entity.addPart("type",StringBody.create(type,TEXT_PLAIN, CHARSET));
		entity.addPart("brand_id",StringBody.create(brandId,TEXT_PLAIN, CHARSET));
		entity.addPart("account_no",StringBody.create(accountNo,TEXT_PLAIN, CHARSET));
		entity.addPart("password",StringBody.create(password,TEXT_PLAIN, CHARSET));
		// code and rand are optional because TextUtils.isEmpty is true for null and for "", so
		// either value omits the part; the eight fields above are added with no such check.
		if(!TextUtils.isEmpty(code)){
			entity.addPart("code",StringBody.create(code,TEXT_PLAIN, CHARSET));
		}
		if(!TextUtils.isEmpty(rand)){
			entity.addPart("rand",StringBody.create(rand,TEXT_PLAIN, CHARSET));
		}
		if(images!=null){
			// Each bitmap gets an indexed part name in list order, so a list of two gives images0
			// and images1.
			for(int i=0;i<images.size();i++){
				entity.addPart("images"+i,toByteArrayBody(images.get(i)));
			}
		}
		return entity;
	}
	/**
	 * Compresses the whole bitmap into memory as PNG, which is lossless, so Android ignores the
	 * quality value 100. A null bitmap throws a NullPointerException at compress.
	 */
	public ByteArrayBody toByteArrayBody(Bitmap bitmap){

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return new ByteArrayBody(bos.toByteArray(), "image/png");
	}
}
