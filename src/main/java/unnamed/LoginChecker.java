/*
 * Collects login helpers: regex checks for phone numbers, usernames and ID numbers, login state
 * read from SpCache, and starting LoginActivity or the dialer, plus building API URLs.
 * saveUserInfo copies fields from the stored user-info JSON into separate SpCache keys and then
 * requests a chat token; the callback stores the token and user id and calls ChatHelper.connect.
 * clearUserInfo blanks those keys and disconnects RongIM, but only after the stored JSON parses.
 * isLoggedIn and hasRealNameInfo read keys that saveUserInfo writes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zenlevio.app.haima.activity.LoginActivity;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginChecker {
    /**
     * @功能:判断手机号码是否合法
     */
    public static boolean isValidPhone(String mobiles) {
        // Matches exactly 11 digits: a 13x, 14x, 15x or 18x prefix, or exactly 170 or 177, then
        // eight more digits; a number starting with 171 is rejected.
        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(170)|(177)|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * @功能:验证用户名的合法性
     */
    public static boolean isValidUsername(String str) {
        // Accepts 6 to 12 ASCII letters, digits or underscores; any other character, including
        // Chinese characters, fails the match.
        String regex = "^[a-zA-Z0-9_]{6,12}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.matches();
    }


    public static boolean isValidIdCard(String idCardNumber) {
        String reg1 = "[0-9]{17}x";
        String reg2 = "[0-9]{15}";
        String reg3 = "[0-9]{18}";
        String reg4 = "[0-9]{17}X";
        // String.matches needs the whole string to match: 15 digits, 18 digits, or 17 digits
        // ending in x or X pass, and a 16-digit string fails.
        return idCardNumber.matches(reg1) || idCardNumber.matches(reg2) || idCardNumber.matches(reg3) || idCardNumber.matches(reg4);
    }

    public static boolean isLoggedIn(Context context) {
        // A user counts as logged in when authCode is non-empty; saveUserInfo writes that key and
        // clearUserInfo blanks it.
        return !TextUtils.isEmpty(SpCache.getString(context, OrderEnums.authCode, ""));
    }

    public static void startLogin(Context context) {
        // Opens the login screen with LoginCodes.codeZero as its loginCode extra.
        startLoginActivity(context, OrderEnums.LoginCodes.codeZero);
    }

    public static boolean hasRealNameInfo(Context context) {
        String idCard = SpCache.getString(context, OrderEnums.idCard, "");
        String realName = SpCache.getString(context, OrderEnums.realName, "");
        // True only when both the ID number and the real name are stored and non-empty.
        return !(TextUtils.isEmpty(idCard) || TextUtils.isEmpty(realName));
    }

    public static void startLoginActivity(Context context, int code) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(OrderEnums.LoginCodes.loginCodeKey, code);
        context.startActivity(intent);
    }

    /**
     * 保存用户信息
     *
     * @功能：保存用户信息
     */
    public static void saveUserInfo(Context context) {
        String userInfo = SpCache.getString(context, OrderEnums.userInfo, "");
        JSONObject jsonObj = null;
        try {
            // An empty or malformed userInfo throws here, so nothing is copied and no chat token
            // is requested.
            jsonObj = new JSONObject(userInfo);
            // Each field is read from the JSON under the same key it is stored under in SpCache.
            SpCache.putString2(context, OrderEnums.authCode, JsonUtil.getString(jsonObj, OrderEnums.authCode));
            SpCache.putString2(context, OrderEnums.mobile, JsonUtil.getString(jsonObj, OrderEnums.mobile));
            SpCache.putString2(context, OrderEnums.userName, JsonUtil.getString(jsonObj, OrderEnums.userName));
            SpCache.putString2(context, OrderEnums.gender, JsonUtil.getString(jsonObj, OrderEnums.gender));
            SpCache.putString2(context, OrderEnums.uid, JsonUtil.getString(jsonObj, OrderEnums.uid));
            SpCache.putString2(context, OrderEnums.realName, JsonUtil.getString(jsonObj, OrderEnums.realName));
            SpCache.putString2(context, OrderEnums.avatar, JsonUtil.getString(jsonObj, OrderEnums.avatar));
            SpCache.putString2(context, OrderEnums.idCard, JsonUtil.getString(jsonObj, OrderEnums.idCard));
            SpCache.putString2(context, OrderEnums.age, JsonUtil.getString(jsonObj, OrderEnums.age));
            SpCache.putString2(context, OrderEnums.score, JsonUtil.getString(jsonObj, OrderEnums.score));
            SpCache.putString2(context, OrderEnums.customed, JsonUtil.getString(jsonObj, OrderEnums.customed));
            SpCache.putString2(context, OrderEnums.isVip, JsonUtil.getString(jsonObj, OrderEnums.isVip));
            SpCache.putString2(context, OrderEnums.noPassword, JsonUtil.getString(jsonObj, OrderEnums.noPassword));
            String avatarStr = JsonUtil.getString(jsonObj, OrderEnums.avatar);
            // When the avatar is empty, the token request gets a two-character string of double
            // quotes instead of an empty value.
            if ("".equals(JsonUtil.getString(jsonObj, OrderEnums.avatar))) {
                avatarStr = "\"\"";
            }
            // 融云登录时头像为空时重新赋值
            requestLogin(context, JsonUtil.getString(jsonObj, OrderEnums.uid), JsonUtil.getString(jsonObj, OrderEnums.userName),
                    avatarStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void requestLogin(final Context context, String uid, String username, String avatar) {
        ApiRequests.getChatToken(new ResponseCallback<ApiRequest2>() {
            @Override
            public boolean onResult(RequestState state, ApiRequest2 api) {
                // The callback acts only on FINISH with a successful ApiError; other states and
                // failed requests store nothing.
                if (RequestState.FINISH == state) {
                    ApiError apiRequest = api.error;
                    if (apiRequest.isSuccess()) {
                        try {
                            String token = JsonUtil.getString(api.data, OrderEnums.token);
                            String user_id = JsonUtil.getString(api.data, OrderEnums.userId);
                            // The token and the chat user id are saved before ChatHelper.connect
                            // runs.
                            SpCache.putString2(context, OrderEnums.token, token);
                            SpCache.putString2(context, OrderEnums.userId, user_id);
                            ChatHelper.connect(token, context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        }, uid, username, avatar);
    }

    /**
     * 清空用户信息
     *
     * @功能：清空用户信息
     */
    public static void clearUserInfo(Context context) {
        String userInfo = SpCache.getString(context, OrderEnums.userInfo, "");
        JSONObject jsonObj = null;
        try {
            // The JSON is parsed only as a gate: if userInfo is not valid JSON, none of the
            // clearing below runs and RongIM stays connected.
            jsonObj = new JSONObject(userInfo);
            SpCache.putString2(context, OrderEnums.authCode, "");
            SpCache.putString2(context, OrderEnums.mobile, "");
            SpCache.putString2(context, OrderEnums.userName, "");
            SpCache.putString2(context, OrderEnums.gender, "");
            SpCache.putString2(context, OrderEnums.realName, "");
            SpCache.putString2(context, OrderEnums.avatar, "");
            SpCache.putString2(context, OrderEnums.idCard, "");
            SpCache.putString2(context, OrderEnums.userInfo, "");
            SpCache.putString2(context, OrderEnums.age, "");
            SpCache.putString2(context, OrderEnums.score, "");
            SpCache.putString2(context, OrderEnums.uid, "");
            // These three flags reset to 0, not to the empty string.
            SpCache.putString2(context, OrderEnums.customed, "0");
            SpCache.putString2(context, OrderEnums.isVip, "0");
            SpCache.putString2(context, OrderEnums.noPassword, "0");
            RongIM.getInstance().disconnect();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * @功能：全角转换为半角
     */
    public static String toHalfWidth(String input) {
        // Full-width forms U+FF01 to U+FF5E shift down by 65248 (0xFEE0) onto ASCII 0x21 to 0x7E,
        // so Ａ (65313) becomes A (65); the ideographic space U+3000 becomes a plain space.
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        String returnString = new String(c);
        return returnString;
    }

    public static String buildUrl(HashMap<String, String> params) {
        // Starts from RequestManager.apiUrl and replaces its path with /index.php; each entry is
        // appended as an encoded query parameter in HashMap iteration order, which is not fixed. A
        // null map gives the bare URL with that path.
        Uri.Builder builder = Uri.parse(RequestManager.apiUrl).buildUpon();
        builder.path("/index.php");
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    public static String randomString() {
        // The length runs from 1 to 32: Math.random() * 32 lies in [0, 32), truncation gives 0 to
        // 31, and one is added.
        int length = (int) (Math.random() * 32) + 1;
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Each character is one of the 36 lowercase letters and digits.
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    public static void dialPhone(Context context, String mobile) {
        // ACTION_DIAL only opens the dialer with the number filled in; NEW_TASK lets a context
        // that is not an Activity start it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
