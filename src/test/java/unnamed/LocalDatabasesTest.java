/*
 * Reads the two bundled SQLite databases through their DAO singletons. AreaDao serves the province
 * and city tree, where each row has an id and an fid. CustomizationDao serves question groups,
 * questions, options and the next group to visit. Each test fetches the singleton with the
 * application context, and @After closes both so the next test opens them again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zenlevio.app.haima.bean.AreaBean;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shipped garea.sqlite and question.db, copied from the assets into the databases folder.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabasesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        AreaDao.getInstance(context).close();
        CustomizationDao.getInstance(context).close();
    }

    @Test
    public void findsProvincesAndCitiesByName() {
        AreaDao dao = AreaDao.getInstance(context);
        // An fid of "0" lists the top level, the provinces, in stored order.
        List<AreaBean> provinces = dao.getAreasByFid("0");
        assertEquals(Arrays.asList("北京市", "天津市", "上海市", "重庆市"),
                Arrays.asList(provinces.get(0).getName(), provinces.get(1).getName(),
                        provinces.get(2).getName(), provinces.get(3).getName()));

        // A province gives its own id as fid, a city the id of its province.
        AreaBean beijing = dao.getAreaByName("北京市");
        assertEquals("1000", beijing.getFid());
        AreaBean guangdong = dao.getAreaByName("广东省");
        AreaBean guangzhou = dao.getAreaByName("广州市");
        assertEquals(guangdong.getId(), guangzhou.getFid());
        int k = 0;
        // Finds Guangdong's index k in the province list for the id check below.
        while (!provinces.get(k).getName().equals("广东省")) {
            k++;
        }
        // Province ids rise by 100 in list order from 1000, so the province at index k has id 1000
        // + 100k; index 3 gives 1300.
        assertEquals(String.valueOf(1000 + 100 * k), guangdong.getId());
        assertEquals("广州市", dao.getAreasByFid(guangdong.getId()).get(0).getName());
        // The name without its suffix matches no row, and the DAO then returns a bean whose id is
        // null rather than returning null itself.
        assertNull(dao.getAreaByName("广州").getId());
    }

    @Test
    public void readsAQuestionWithItsOptionsAndTheFirstGroup() {
        CustomizationDao dao = CustomizationDao.getInstance(context);
        // A man of 35 with BMI 22.9: "10" + "010000" + "100".
        String group = dao.getNextGroupId(String.valueOf(Integer.parseInt("10010000100", 2)));
        List<String> questionIds = dao.getGroupQuestionIds(group);
        // The chosen group lists questions 5, 6 and 8 in that order.
        assertEquals(Arrays.asList("5", "6", "8"), questionIds);

        QuestionBean question = dao.getQuestion("8");
        assertEquals(1, question.optionType);
        // Question 8 has three options, and option 2 has four extension options.
        assertEquals(3, dao.getQuestionOptionIds("8").size());
        assertEquals(4, dao.getExtensionOptionIds("2").size());
        // For this group and option "2" the next-group lookup returns the pair "2" and "0", in
        // that order.
        assertEquals(Arrays.asList("2", "0"), dao.getNextGroupInfo(group, "2"));
    }
}
