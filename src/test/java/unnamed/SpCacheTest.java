/*
 * Checks SpCache's static helpers over its own preferences file, named PREF_NAME. Values written
 * through putString2 or putBoolean2 land in that file and can be read back through any context,
 * activity or application. A later write replaces an earlier one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpCacheTest {

    @Before
    public void freshPreferences() throws Exception {
        // SpCache keeps a static prefs field. Clearing it lets this test's new Application supply
        // the preferences.
        StaticState.reset();
    }

    @Test
    public void keepsValuesInItsOwnPreferencesFile() {
        Context context = RuntimeEnvironment.getApplication();
        SpCache.putString2(context, "city", "上海市");
        SpCache.putBoolean2(context, "is_login", true);

        // Read straight from the file, bypassing SpCache, to show where the value is stored.
        SharedPreferences file = context.getSharedPreferences(SpCache.PREF_NAME, Context.MODE_PRIVATE);
        assertEquals("上海市", file.getString("city", null));
        assertEquals("上海市", SpCache.getString(context, "city", "北京市"));
        assertEquals(true, SpCache.getBoolean(context, "is_login", false));
        // An absent key gives back the caller's default.
        assertEquals("北京市", SpCache.getString(context, "missing", "北京市"));
    }

    @Test
    public void aValueWrittenFromOneScreenIsReadFromAnother() {
        Activity login = Robolectric.buildActivity(Activity.class).create().get();
        Activity home = Robolectric.buildActivity(Activity.class).create().get();

        SpCache.putString2(login, "authcode", "a1b2c3");
        // Two separate activities and the application context all read the one stored value.
        assertEquals("a1b2c3", SpCache.getString(home, "authcode", ""));
        assertEquals("a1b2c3", SpCache.getString(home.getApplicationContext(), "authcode", ""));
    }

    @Test
    public void aLaterWriteReplacesTheValueAndLogoutLeavesItEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        SpCache.putString2(context, "authcode", "first");
        SpCache.putString2(context, "authcode", "second");
        assertEquals("second", SpCache.getString(context, "authcode", null));

        // logout writes "" rather than removing the key, and "" is what login checks read back
        SpCache.putString2(context, "authcode", "");
        // An empty string is a stored value, so the default is not returned.
        assertEquals("", SpCache.getString(context, "authcode", "default"));
        SpCache.putBoolean2(context, "is_login", false);
        assertEquals(false, SpCache.getBoolean(context, "is_login", true));
    }
}
