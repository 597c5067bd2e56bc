/*
 * Static helpers for an Android app: screen size and dp/px conversion from display metrics, a
 * compact timestamp, byte counts scaled to B/K/M/G, the first non-loopback IP address, pattern
 * checks for email and mobile numbers, text truncation, digit extraction, and number formatting
 * for prices, ratios, distances and discounts. Several money helpers build on formatDecimal's
 * "#.00" pattern, prefix a 0 when the result starts with ".", and fill the money string resource
 * read through App.getInstance().
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.net.App;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {

    private static final String TAG = "FBlife.FBUtil";

    private static final Map<String, String> messages = new HashMap<String, String>();
    public static final int STATE_NONE = -1;
    public static final int STATE_SINGLE = 1;
    public static final int STATE_DOUBLE = 2;

    /**
     * Returns the text mapped to tag, or the literal "UndefinedMessage" when the tag has no entry.
     */
    public static String lookupMessage(String tag) {
        if (messages.keySet().contains(tag)) {
            return messages.get(tag);
        }
        return "UndefinedMessage";
    }

    /**
     * 获取屏幕宽度
     */
    public static final int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // The metrics come from the activity's default display, so the width follows the current
        // orientation.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static final int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Utility method for string safe comparison, is 'null' safe.
     */
    private static boolean isEqualNullable(String string1, String string2) {
        return (string1 == null && string2 == null) || ("".equals(string1) && "".equals(string2))
                || (!TextUtils.isEmpty(string1) && !TextUtils.isEmpty(string2) && string1.equals(string2));
    }

    /**
     * Return current timestamp
     */
    public static String getCurrentTimestamp() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);
        String strMonth = "" + month;
        String strDay = "" + day;
        String strHour = "" + hour;
        String strMinute = "" + minute;
        String strSecond = "" + sec;
        String strMillisecond = "" + millisecond;

        if (month < 10) {
            strMonth = "0" + month;
        }
        if (day < 10) {
            strDay = "0" + day;
        }
        if (hour < 10) {
            strHour = "0" + hour;
        }
        if (minute < 10) {
            strMinute = "0" + minute;
        }
        if (sec < 10) {
            strSecond = "0" + sec;
        }
        if (millisecond < 10) {
            strMillisecond = "00" + millisecond;
        } else if (millisecond < 100) {
            strMillisecond = "0" + millisecond;
        }
        return "" + calendar.get(Calendar.YEAR) + strMonth + strDay + strHour + strMinute + strSecond + "_" + strMillisecond;
    }

    /**
     * G（千兆字节）、 M（兆字节）、 K（千字节）、 B（字节） 1024B=1K,1024K=1M,1024M=1G
     *
     * @return String[2] 0 - 大小值; 1 - 单位
     */
    public static String[] formatFileSize(long size) {
        String[] fileSizeStr = new String[2];
        if (size > 0) {
            long g = size / 1024 / 1024 / 1024;
            long m = size / 1024 / 1024;
            long k = size / 1024;

            // The format writes a decimal point in every locale, and its grouping commas are
            // stripped below.
            NumberFormat nf = NumberFormat.getInstance(Locale.US);
            nf.setMaximumFractionDigits(2);
            nf.setMinimumFractionDigits(2);
            String result = null;
            if (g > 0) {
                if (size % 1073741824L == 0) {
                    fileSizeStr[0] = "" + g;
                    fileSizeStr[1] = "G";
                } else {
                    result = nf.format(((size * 1.0) / 1024.0) / 1024.0 / 1024.0).replaceAll(",", "");
                    // Trailing zeros are trimmed: one 0 is cut, and if another remains, that 0 and
                    // the decimal point go too. For 1536 bytes, 1.50 becomes "1.5" K; for 1025
                    // bytes, 1.00 becomes "1.0" and then "1".
                    if (result.endsWith("0")) {
                        result = result.substring(0, result.length() - 1);
                        if (result.endsWith("0")) {
                            result = result.substring(0, result.length() - 2);
                        }
                    }

                    fileSizeStr[0] = result;
                    fileSizeStr[1] = "G";
                }
            } else if (m > 0) {
                if (size % 1048576L == 0) {
                    fileSizeStr[0] = "" + m;
                    fileSizeStr[1] = "M";
                } else {
                    result = nf.format((size * 1.0) / 1024.0 / 1024.0).replaceAll(",", "");
                    if (result.endsWith("0")) {
                        result = result.substring(0, result.length() - 1);
                        if (result.endsWith("0")) {
                            result = result.substring(0, result.length() - 2);
                        }
                    }

                    fileSizeStr[0] = result;
                    fileSizeStr[1] = "M";
                }
            } else if (k > 0) {
                if (size % 1024 == 0) {
                    fileSizeStr[0] = "" + k;
                    fileSizeStr[1] = "K";
                } else {
                    result = nf.format((size * 1.0) / 1024.0).replaceAll(",", "");
                    if (result.endsWith("0")) {
                        result = result.substring(0, result.length() - 1);
                        if (result.endsWith("0")) {
                            result = result.substring(0, result.length() - 2);
                        }
                    }

                    fileSizeStr[0] = result;
                    fileSizeStr[1] = "K";
                }
            } else {
                // Below 1024 bytes the raw count is used, so 512 gives {"512", "B"}.
                fileSizeStr[0] = "" + size;
                fileSizeStr[1] = "B";
            }
        } else {
            fileSizeStr[0] = "0";
            fileSizeStr[1] = "K";
        }
        return fileSizeStr;
    }

    /**
     * Returns the first non-loopback address in the order interfaces and their addresses are
     * enumerated, which may be IPv4 or IPv6, or null when there is none or the interfaces cannot
     * be read.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    /**
     * 验证邮箱
     */
    public static boolean isEmail(String email) {
        // Accepts a local part of letters, digits, _, - and ., then dot-terminated domain labels
        // or a bracketed numeric prefix, ending in 2 to 4 letters or 1 to 3 digits with an
        // optional ]. A null email throws NullPointerException.
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 验证手机号码
     */
    public static boolean isPhoneNumber(String phone) {
        // Matches exactly 11 digits starting with 13x, 147, 15x or 18x; spaces or a leading +
        // fail.
        String str = "^((13[0-9])|(147)|(15[0-9])|(18[0-9]))\\d{8}$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * 文本截取...
     */
    public static String ellipsize(String str, int maxLen) {
        // Keeps the first maxLen - 1 characters and adds "...", so "abcdef" with maxLen 4 gives
        // "abc..."; for longer text maxLen must be at least 1 or substring throws.
        String returnStr = str;
        if (str.length() > maxLen) {
            returnStr = str.substring(0, maxLen - 1) + "...";
        }
        return returnStr;
    }

    /**
     * 将字符串去除特殊字符,获取纯数字
     */
    public static String extractDigits(String str) {
        // Deletes every character outside ASCII 0-9, so "a1-b2 c3" becomes "123".
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(str);
        String after = m.replaceAll("");
        after = after.trim();
        return after;
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName(Context mContext) {
        PackageManager manager = mContext.getPackageManager();
        String name = null;
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package yields a single space instead of null.
            name = " ";
        }
        return name;
    }

    /**
     * dip转化成像素
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 3dp
        // at density 1.5 is 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 像素转化成dip
     */
    public static int pxToDp(Context context, float pixelValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds the same way: 25px at density 2.0 is 12.5 + 0.5, giving 13.
        return (int) (pixelValue / scale + 0.5f);
    }

    public static SimpleDateFormat newDateFormat(String format) {
        // Uses the default locale; each call gives a new instance, since SimpleDateFormat keeps
        // mutable state while formatting and parsing.
        return new SimpleDateFormat(format);
    }

    /**
     * 格式化金额,最多保留两位小数
     */
    public static String formatMoney(Double money) {
        // Uses the default locale, so grouping and decimal symbols vary; 1234.5 in a US locale
        // prints "1,234.5", and whole values print without decimals.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        return nf.format(money);
    }

    /**
     * 按#.00格式化后填入金额模板
     */
    public static String formatPriceWithSymbol(String price) {
        // Non-numeric text throws NumberFormatException; "0.5" becomes ".50" in formatDecimal,
        // then "0.50", before it fills the template.
        double parseDouble = Double.parseDouble(price);
        String money = formatDecimal(parseDouble);
        if (money.startsWith("."))
            money = "0" + money;
        return String.format(App.getInstance().getResources().getString(R.string.money), money);
    }

    public static String formatMoneyWithSymbol(Double parseDouble) {
        String money = formatDecimal(parseDouble);
        if (money.startsWith("."))
            money = "0" + money;
        return String.format(App.getInstance().getResources().getString(R.string.money), money);
    }

    public static String formatDecimal(double parseDouble) {
        // "#.00" always writes two decimals, no grouping and no leading zero below 1, with US
        // symbols so the separator is ".": 1234.5 gives "1234.50" and 0.5 gives ".50".
        DecimalFormat f = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        return f.format(parseDouble);
    }

    /**
     * 将金额填入金额模板
     */
    public static String formatMoneyText(String price) {
        return String.format(App.getInstance().getResources().getString(R.string.money), price);
    }

    /**
     * 将金额补齐前导0后填入金额模板
     */
    public static String formatPrice(String price) {
        String money = price;
        if (price.startsWith("."))
            money = "0" + price;
        return String.format(App.getInstance().getResources().getString(R.string.money), money);
    }

    /**
     * 格式化金额显示元,#.00
     * 输入的是cents,例如5000，转换后输出50.00
     *
     * @param priceInCents 以分为单位， 例如5000分转换为50.00元
     * @return 格式化以后的由元为单位的金额
     */
    public static String formatCentsToYuan(String priceInCents) {
        // Divides by 100, so "5000" gives 50.0 and "50.00", while "5" gives 0.05, ".05" and then
        // "0.05".
        String price = formatDecimal(Double.parseDouble(String.valueOf((Double.parseDouble(priceInCents) / 100))));
        if (price.startsWith("."))
            price = "0" + price;
        return price;
    }

    /**
     * 格式化金额显示元,#.00
     */
    public static String formatDecimalPadded(double d) {
        String price = String.valueOf(formatDecimal(d));
        if (price.startsWith("."))
            price = "0" + price;
        return price;
    }

    /**
     * 比例乘以10后格式化,结果不小于10时返回空串
     */
    public static String formatRatio(Double redEnvelopsRatio) {
        // Multiplying by 10 gives a tenths figure: 0.85 becomes 8.5 and prints "8.5", while 1.0
        // becomes 10 and yields the empty string. A null argument throws NullPointerException on
        // unboxing.
        redEnvelopsRatio = redEnvelopsRatio * 10;
        String ratio = "";
        if (redEnvelopsRatio < 10) {
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(1);
            ratio = nf.format(redEnvelopsRatio);
        }
        return ratio;
    }

    /**
     * 格式化展示距离
     */
    public static String formatDistance(int distance) {
        String dis = "";
        // Below 1000 prints whole meters, so 999 gives "999m"; otherwise kilometers with up to two
        // decimals, so 1500 gives "1.5km" and 2000 gives "2km".
        if (distance < 1000) {
            dis = distance + "m";
        } else {
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(2);
            dis = nf.format((float) distance / 1000) + "km";
        }
        return dis;
    }

    /**
     * 格式化打折信息
     */
    public static String formatDiscountText(Double count) {
        // 0.85 becomes 8.5 and prints "8.5" with one decimal; results of 10 or more allow two
        // decimals. The text fills the item_discount string resource.
        count = count * 10;
        NumberFormat nf = NumberFormat.getNumberInstance();
        if (count < 10) {
            nf.setMaximumFractionDigits(1);
        } else {
            nf.setMaximumFractionDigits(2);
        }
        return String.format(App.getInstance().getResources().getString(R.string.item_discount), nf.format(count));
    }
}
