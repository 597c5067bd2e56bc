/*
 * Encrypts a string with an AES key derived from an app key and a time value and returns Base64
 * text, and shortens text with an ellipsis.
 */
package unnamed;

import android.util.Base64;

public class EncryptUtils {

    private static final String TAG = EncryptUtils.class.getSimpleName();

    /**
     * @描述:加密
     */
    public static String encryptWithKey(String raw, String appKey, String time) {
        try {
            String keyStr = appKey + time;
            // The key is the first 16 characters of Md5Utils.md5 applied to appKey followed by
            // time.
            String finalKey = Md5Utils.md5(keyStr).substring(0, 16);

            byte[] base64Raw;
            // Base64.DEFAULT wraps lines, so the result contains newline characters.
            base64Raw = Base64.encode(AesUtil.encryptAes(raw, finalKey), Base64.DEFAULT);
            return new String(base64Raw);
        } catch (Exception e) {
            LogUtil.info(TAG, "Exception : " + e);
            e.printStackTrace();
        }
        return "";
    }

    public static String ellipsize(String text, int count) {
        if (text.length() > count) {
            // Keeps count - 1 characters plus three dots, so abcdef with count 4 gives abc...;
            // count must be at least 1 whenever text is longer than count.
            return text.substring(0, count - 1) + "...";
        }
        return text;
    }
}
