package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpCacheTest {

    @Test
    public void keepsValuesInItsOwnPreferencesFile() {
        Context context = RuntimeEnvironment.getApplication();
        SpCache.putString2(context, "city", "上海市");
        SpCache.putBoolean2(context, "is_login", true);

        SharedPreferences file = context.getSharedPreferences(SpCache.PREF_NAME, Context.MODE_PRIVATE);
        assertEquals("上海市", file.getString("city", null));
        assertEquals("上海市", SpCache.getString(context, "city", "北京市"));
        assertEquals(true, SpCache.getBoolean(context, "is_login", false));
        assertEquals("北京市", SpCache.getString(context, "missing", "北京市"));
    }
}
