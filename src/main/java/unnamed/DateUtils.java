/*
 * Holds SimpleDateFormat pattern strings, plus helpers that format the current time or rewrite a
 * date string from one pattern to another. Each converter parses with one pattern and formats with
 * another, and it returns its input unchanged when parsing throws, so a caller can't tell a failed
 * conversion from one that needed no change. A new formatter is built on every call, so no
 * SimpleDateFormat instance is shared between calls.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 获取时间
 *
 */
public class DateUtils {
    /**
     * 国家日期.
     **/
    public static final String fullDateWithZone = "yyyy-MM-dd HH:mm:ss zzz";
    public static final String compactDate = "yyyyMMdd";
    public static final String slashDate = "yyyy/MM/dd";
    public static final String isoDate = "yyyy-MM-dd";
    /**
     * Only ASCII letters are pattern letters, so 年, 月 and 日 are written out literally between the
     * numeric fields.
     */
    public static final String chineseDate = "yyyy年MM月dd日";
    public static final String chineseYearMonth = "yyyy年MM月";
    /**
     * E gives the weekday name in the formatter's locale, so the text inside the parentheses
     * follows the device language.
     */
    public static final String chineseDateWeek = "yyyy年MM月dd日(E)";
    public static final String yearPattern = "yyyy";
    public static final String monthPattern = "MM";

    /**
     * 国家日期时间.
     **/

    public static final String slashDateTime = "yyyy/MM/dd HH:mm:ss";
    public static final String isoDateTime = "yyyy-MM-dd HH:mm:ss";
    public static final String isoDateMinute = "yyyy-MM-dd HH:mm";
    public static final String compactDateTime = "yyyyMMddHHmmss";
    public static final String dashDateTimeSeconds = "yyyy-MM-dd-HH-mm-ss";
    public static final String slashDateMinute = "yyyy/MM/dd HH:mm";
    public static final String slashDateHourMinute = "yyyy/MM/dd/HH/mm";
    public static final String dotMonthDayTime = "MM.dd HH:mm";
    public static final String dashMonthDayTime = "MM-dd HH:mm";
    public static final String dotMonthDay = "MM.dd";
    public static final String dashMonthDay = "MM-dd";


    /**
     * 国家时间.
     **/
    public static final String timeSeconds = "HH:mm:ss";
    public static final String slashTime = "HH/mm";
    public static final String timePattern = "HH:mm";
    public static final String hourPattern = "HH";
    public static final String minutePattern = "mm";

    /**
     * 中文日期时间.
     **/

    public static final String chineseDateTimeSeconds = "yyyy年MM月dd日HH:mm:ss";
    public static final String chineseDateTime = "yyyy年MM月dd日 HH:mm";

    /**
     * 功能描述：格式化当前日期
     *
     * @param format 格式化类型
     * @return String 日期字符串
     */
    public static final String formatNow(String format) {
        // Locale.getDefault() decides the month names, weekday names and digits for patterns such
        // as chineseDateWeek.
        SimpleDateFormat formatDate = new SimpleDateFormat(format,
                Locale.getDefault());
        return formatDate.format(new Date());
    }

    /**
     * 转换成点日期格式
     */
    public static String toDotDate(String strDate) {
        // Like the other converters, this uses the default-locale constructor; parsing is lenient,
        // so an out-of-range month such as 13 rolls into the next year instead of failing.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // parse reads from the start of the string and ignores trailing text, so a date
            // followed by a time still converts using only its date part.
            Date d = sf.parse(strDate);
            SimpleDateFormat sf1 = new SimpleDateFormat("yyyy.MM.dd");
            strDate = sf1.format(d);
        } catch (Exception e) {

        }
        // On any exception strDate still holds the caller's value, so a failure returns the input
        // as given.
        return strDate;
    }

    /**
     * 转换成杠日期格式
     */
    public static String toDashDate(String strDate) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd");
        try {
            Date d = sf.parse(strDate);
            SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd");
            strDate = sf1.format(d);
        } catch (Exception e) {

        }
        return strDate;
    }

    /**
     * 转换成杠日期格式
     */
    public static String compactToDashDate(String strDate) {
        // For the abutting numeric fields the parser takes the pattern widths: four digits for
        // yyyy, then two each for MM and dd.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        try {
            Date d = sf.parse(strDate);
            SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd");
            strDate = sf1.format(d);
        } catch (Exception e) {

        }
        return strDate;
    }

    /**
     * @param sourceStr
     * @param sourceFormatPattern
     * @param targetFormatPattern
     * @return String
     * @description:将指定的sourceStr从一个日期格式转换为另一个日期格式
     */
    public static String convertDateFormat(String sourceStr, String sourceFormatPattern, String targetFormatPattern) {
        // 构造指定参数sourceStr的日期格式
        SimpleDateFormat sourceFormat = new SimpleDateFormat(sourceFormatPattern);
        // Seeded with the input so that any failure falls back to it.
        String returnStr = sourceStr;
        // The source formatter is built before this try, so an invalid sourceFormatPattern throws
        // IllegalArgumentException to the caller, while an invalid targetFormatPattern is caught
        // and yields sourceStr.
        try {
            //将要转换的日期字符串解析成日期对象
            Date date = sourceFormat.parse(sourceStr);
            //构造目标日期格式化对象
            SimpleDateFormat targetFromat = new SimpleDateFormat(targetFormatPattern);
            //将指定的Date转换为目标类型
            returnStr = targetFromat.format(date);
        } catch (Exception e) {
        }
        return returnStr;
    }
}
