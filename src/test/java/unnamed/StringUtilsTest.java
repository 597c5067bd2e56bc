/*
 * Checks StringUtils on ID numbers. The expected values follow the embedded digits: 19900101 in
 * 110101199001010035 gives 1990-01-01, and 851231 in a 15-digit number gives 1985-12-31. Age is
 * counted in whole years against today.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class StringUtilsTest {

    private final int year = Calendar.getInstance().get(Calendar.YEAR);

    @Test
    public void readsBirthdayGenderAndAgeFromAnEighteenDigitNumber() {
        String idCard = "110101199001010035";
        assertEquals("1990-01-01", StringUtils.getBirthday(idCard));
        assertEquals("1", StringUtils.getGender(idCard));
        assertEquals(year - 1990, StringUtils.getAge(idCard));
    }

    @Test
    public void readsAFifteenDigitNumberAsBornInTheNineteenHundreds() {
        String idCard = "110101851231002";
        assertEquals("1985-12-31", StringUtils.getBirthday(idCard));
        assertEquals("2", StringUtils.getGender(idCard));
    }

    @Test
    public void countsAYearOnlyOnceTheBirthdayHasPassed() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        int month = tomorrow.get(Calendar.MONTH) + 1;
        int day = tomorrow.get(Calendar.DAY_OF_MONTH);
        String birth = String.format("2000%02d%02d", month, day);
        // Tomorrow's month and day in 2000 make a birthday not yet reached this year, so one year
        // less is expected. On 31 December, tomorrow falls in the next year, the birthday (1
        // January) has passed, and the full difference is expected.
        int expected = tomorrow.get(Calendar.YEAR) == year ? year - 2000 - 1 : year - 2000;
        assertEquals(expected, StringUtils.getAge("110101" + birth + "002X"));
    }
}
