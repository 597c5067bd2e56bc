/*
 * Holds a custom chat message of five strings (a title, two links and two prices) and converts it
 * both ways the library's MessageContent needs. encode() writes the fields as UTF-8 JSON, and the
 * byte[] constructor reads that JSON back by key. writeToParcel and the Parcel constructor,
 * reached through CREATOR, copy the same fields by position.
 */
package com.obnoto.activity.rongyun;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.imlib.MessageTag;
import io.rong.imlib.ipc.utils.ParcelUtils;
import io.rong.imlib.model.MessageContent;
import io.rong.message.utils.RLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value identifies this message type to the library.
 */
@MessageTag(value = "app:custom", flag = 3)
public class CustomizeMessage extends MessageContent {
	public String title;
	public String url;
	public String imageurl;
	public String setmeal_price;
	public String setmeal_original_price;
	
    public CustomizeMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            // Keys are read only when present, so a key that encode() dropped leaves its field
            // null; optString turns a number such as 99 into "99".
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

        } catch (JSONException e) {
            // Malformed JSON throws before any field is set, so all five fields stay null.
            RLog.e(this, "JSONException", e.getMessage());
        }
    }

    // 读取顺序须与 writeToParcel 的写入顺序一致
    public CustomizeMessage(Parcel in) {
    	title = ParcelUtils.readFromParcel(in);
    	imageurl = ParcelUtils.readFromParcel(in);
    	setmeal_price = ParcelUtils.readFromParcel(in);
    	setmeal_original_price = ParcelUtils.readFromParcel(in);
    	url = ParcelUtils.readFromParcel(in);
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // put with a null value removes the key, so a message with only title set encodes as a
            // one-key object and decodes with the other four fields null.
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

        // Reached only if UTF-8 encoding throws.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	ParcelUtils.writeToParcel(dest, title);
    	ParcelUtils.writeToParcel(dest, imageurl);
    	ParcelUtils.writeToParcel(dest, setmeal_price);
    	ParcelUtils.writeToParcel(dest, setmeal_original_price);
        ParcelUtils.writeToParcel(dest, url);
    }

    public static final Parcelable.Creator<CustomizeMessage> CREATOR = new Parcelable.Creator<CustomizeMessage>() {

        @Override
        public CustomizeMessage createFromParcel(Parcel source) {
            // Rebuilds an instance through the Parcel constructor.
            return new CustomizeMessage(source);
        }

        @Override
        public CustomizeMessage[] newArray(int size) {
            return new CustomizeMessage[size];
        }
    };
}
