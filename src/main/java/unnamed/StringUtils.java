/*
 * Reads fixed character positions of the ID number. getAge builds on getBirthday, so both depend
 * on the same layout and on prior validation.
 */
package unnamed;

import java.util.Calendar;

/**
 * 从身份证号（15 位或 18 位，先用 LoginChecker.isValidIdCard 校验）取出生日期、性别和年龄。
 */
public class StringUtils {

    /**
     * 出生日期 yyyy-MM-dd；15 位号码的年份是 19yy。
     */
    public static String getBirthday(String idCard) {
        idCard = idCard.trim();
        // A 15-character number has yyMMdd at positions 6–11, so 19 is prepended; an 18-character
        // one has yyyyMMdd at 6–13.
        String date = idCard.length() == 15 ? "19" + idCard.substring(6, 12) : idCard.substring(6, 14);
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
    }

    /**
     * 性别："1" 男（顺序码末位为奇数），"2" 女。
     */
    public static String getGender(String idCard) {
        idCard = idCard.trim();
        // Index 14 or 16 holds the last digit of the sequence code; '3' gives 3 % 2 = 1, so "1".
        char c = idCard.length() == 15 ? idCard.charAt(14) : idCard.charAt(16);
        return (c - '0') % 2 == 1 ? "1" : "2";
    }

    /**
     * 周岁：今年的生日还没到则减一。
     */
    public static int getAge(String idCard) {
        String birthday = getBirthday(idCard);
        int year = Integer.parseInt(birthday.substring(0, 4));
        int month = Integer.parseInt(birthday.substring(5, 7));
        int day = Integer.parseInt(birthday.substring(8, 10));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        // Calendar months start at 0, so one is added to compare with the 1-based month.
        int nowMonth = now.get(Calendar.MONTH) + 1;
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }
}
