/*
 * Carries an order message of four strings (an order number, a detail link and two amounts) in the
 * two encodings the io.rong messaging library uses. encode and the byte-array constructor convert
 * it to and from UTF-8 JSON. writeToParcel and the Parcel constructor, reached through CREATOR,
 * copy it across Android components, and each pair must cover the same fields.
 */
package com.zenlevio.app.haima.activity.rongyun;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.common.ParcelUtils;
import io.rong.push.common.RLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息体
 * MessageTag设定tag属性表明是自定义消息以及消息属性
 */
@MessageTag(value="app:order_custom",flag=3)
public class OrderCustomizeMessage extends MessageContent {

	public String order_no;
	public String info_url;
	public String total_fee;
	public String real_price;
	
	/**
	 * Each key is copied only if present, so {"order_no":"A1","total_fee":50} gives order_no "A1"
	 * and total_fee "50", and leaves real_price and info_url null.
	 */
	public OrderCustomizeMessage(byte[] data) {
		String jsonStr = null;
		try {
			// Every Java platform must support UTF-8, so this catch is not expected to run.
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if (jsonObj.has("order_no"))
				order_no = jsonObj.optString("order_no");

			if (jsonObj.has("total_fee"))
				total_fee = jsonObj.optString("total_fee");
			
			if (jsonObj.has("real_price"))
				real_price = jsonObj.optString("real_price");
			
			if (jsonObj.has("info_url"))
				info_url = jsonObj.optString("info_url");
		}
		catch (JSONException e) {
			// has and optString do not throw, so a parse error comes before any assignment and
			// leaves every field null.
			RLog.e("JSONException", e.getMessage());
		}
	}
	
	/**
	 * put removes a key whose value is null instead of writing it, so only set fields appear in
	 * the JSON.
	 */
	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("order_no", order_no);
			jsonObj.put("total_fee", total_fee);
			jsonObj.put("real_price", real_price);
			jsonObj.put("info_url", info_url);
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
	 * Must match writeToParcel's order exactly: order_no, total_fee, real_price, info_url.
	 */
	public OrderCustomizeMessage(Parcel in) {
		order_no = ParcelUtils.readFromParcel(in);
		total_fee = ParcelUtils.readFromParcel(in);
		real_price = ParcelUtils.readFromParcel(in);
		info_url = ParcelUtils.readFromParcel(in);
	}
	
	public static final Parcelable.Creator<OrderCustomizeMessage> CREATOR = new Parcelable.Creator<OrderCustomizeMessage>() {

		@Override
		public OrderCustomizeMessage createFromParcel(Parcel source) {
			return new OrderCustomizeMessage(source);
		}

		@Override
		public OrderCustomizeMessage[] newArray(int size) {
			return new OrderCustomizeMessage[size];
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
		// Nothing special, such as a file descriptor, is written.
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
		ParcelUtils.writeToParcel(dest, order_no);
		ParcelUtils.writeToParcel(dest, total_fee);
		ParcelUtils.writeToParcel(dest, real_price);
		ParcelUtils.writeToParcel(dest, info_url);
	}
	
}
