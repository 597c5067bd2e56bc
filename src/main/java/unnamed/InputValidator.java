/*
 * Static checks on form input. Each check rejects null, empty text and any text containing a
 * space. The numeric and phone checks also require digits only, and the phone check needs at least
 * 10 characters.
 */
package unnamed;

import android.text.TextUtils;

public class InputValidator {

    public static boolean isValidText(String text) {
        return !TextUtils.isEmpty(text) && !text.contains(" ");
    }

    public static boolean isValidAccount(String text) {
        return !TextUtils.isEmpty(text)
                && !text.contains(" ");
    }

    public static boolean isNumericString(String s) {
        return !TextUtils.isEmpty(s)
                && !s.contains(" ")
                && TextUtils.isDigitsOnly(s);
    }

    /** 检查手机号输入有效性 */
    public static boolean isValidPhone(String text) {
        // For example, "0123456789" passes at exactly 10 digits, while a 9-digit string fails.
        return !TextUtils.isEmpty(text)
                && !text.contains(" ")
                && TextUtils.isDigitsOnly(text)
                && text.length() >= 10;
    }

    /** 检查姓名输入有效性 */
    public static boolean isValidName(String name) {
        return !TextUtils.isEmpty(name) && !name.contains(" ");
    }
}
