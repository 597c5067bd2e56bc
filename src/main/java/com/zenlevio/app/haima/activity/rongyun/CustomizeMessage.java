/*
 * Carries a custom chat message of five strings (a title, two links and two prices) in the two
 * forms the io.rong messaging library needs. encode and the byte-array constructor convert it to
 * and from UTF-8 JSON. writeToParcel and the Parcel constructor, reached through CREATOR, copy it
 * across Android components.
 */
package com.zenlevio.app.haima.activity.rongyun;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.push.common.RLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息体
 * MessageTag设定tag属性表明是自定义消息以及消息属性
 */
@MessageTag(value="app:custom",flag=3)
public class CustomizeMessage extends MessageContent {

	public String title;
	public String url;
	public String imageurl;
	public String setmeal_price;
	public String setmeal_original_price;
	
	/**
	 * Decodes bytes written by encode. An absent key leaves its field null, and a non-string value
	 * such as 99 is kept as the text "99".
	 */
	public CustomizeMessage(byte[] data) {
		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// The has check keeps an absent key null, because optString alone would give the empty
			// string.
			if (jsonObj.has("title"))
			title = jsonObj.optString("title");

			if (jsonObj.has("imageurl"))
			imageurl = jsonObj.optString("imageurl");
			
			if (jsonObj.has("setmeal_original_price"))
			setmeal_original_price = jsonObj.optString("setmeal_original_price");
			
			if (jsonObj.has("setmeal_price"))
			setmeal_price = jsonObj.optString("setmeal_price");
			
			if (jsonObj.has("url"))
			url = jsonObj.optString("url");
		}
		catch (JSONException e) {
			// Only the JSONObject constructor throws here, so after a parse error all five fields
			// stay null and no exception escapes.
			RLog.e("JSONException", e.getMessage());
		}
	}
	
	/**
	 * org.json drops a key whose put value is null, so an unset field is left out of the JSON and
	 * decodes back to null.
	 */
	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("title", title);
			jsonObj.put("imageurl", imageurl);
			jsonObj.put("setmeal_price", setmeal_price);
			jsonObj.put("setmeal_original_price", setmeal_original_price);
			jsonObj.put("url", url);
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
		try {
			return jsonObj.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads the fields in the same order writeToParcel writes them: title, imageurl,
	 * setmeal_price, setmeal_original_price, url. Reordering only one side puts values into the
	 * wrong fields.
	 */
	public CustomizeMessage(Parcel in) {
		title = ParcelUtils.readFromParcel(in);
		imageurl = ParcelUtils.readFromParcel(in);
		setmeal_price = ParcelUtils.readFromParcel(in);
		setmeal_original_price = ParcelUtils.readFromParcel(in);
		url = ParcelUtils.readFromParcel(in);
	}
	
	/**
	 * Android looks up this public static field by name to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<CustomizeMessage> CREATOR = new Parcelable.Creator<CustomizeMessage>() {

		@Override
		public CustomizeMessage createFromParcel(Parcel source) {
			return new CustomizeMessage(source);
		}

		@Override
		public CustomizeMessage[] newArray(int size) {
			return new CustomizeMessage[size];
		}
	};
	
	/**
	 * 描述了包含在 Parcelable 对象排列信息中的特殊对象的类型。
	 * 
	 * @return a bitmask indicating the set of special object types marshalled
	 *         by the Parcelable.
	 */
	@Override
	public int describeContents() {
		// No file descriptors are written, so no flag bits are set.
		return 0;
	}

	/**
	 * 将类的数据写入外部提供的 Parcel 中。打包类的对象时，所能提供最完整，最具体的信息即是存储在 Parcel
	 * 中的信息。请注意，必须按照 实际顺序读取已写入 Parcel 的成员。
	 * 
	 * @param dest
	 *            打包后的对象
	 * @param flags
	 *            打包标志，只能取 0 或 PARCELABLE_WRITE_RETURN_VALUE
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, title);
		ParcelUtils.writeToParcel(dest, imageurl);
		ParcelUtils.writeToParcel(dest, setmeal_price);
		ParcelUtils.writeToParcel(dest, setmeal_original_price);
		ParcelUtils.writeToParcel(dest, url);
	}
	
}
