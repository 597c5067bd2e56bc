/*
 * Tests the location flow: after init and requestLocation, the helper from getInstance must hand
 * one SupraLocation to the callback once the main looper is idled. The city and coordinates are
 * read from the baidu.location.* system properties, and stop must end a pending request. Both the
 * properties and the helper outlive a single test, so @After resets them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenlevio.app.haima.location.SupraLocation;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    /**
     * A new test instance per JUnit test starts this list empty. Both callbacks add to it.
     */
    private final List<SupraLocation> received = new ArrayList<>();

    @After
    public void clear() {
        System.clearProperty("baidu.location.city");
        System.clearProperty("baidu.location.latitude");
        System.clearProperty("baidu.location.longitude");
        // stop is called on whatever getInstance returns, so a request still pending from one test
        // is ended before the next test starts.
        LocationHelper.getInstance().stop();
    }

    @Test
    public void deliversTheSetLocationOnceToTheCallback() {
        System.setProperty("baidu.location.city", "上海市");
        System.setProperty("baidu.location.latitude", "31.23");
        System.setProperty("baidu.location.longitude", "121.47");
        LocationHelper helper = LocationHelper.getInstance();
        helper.init(RuntimeEnvironment.getApplication());
        helper.requestLocation(new SupraLocationCallback() {
            @Override
            public void onLocationReceived(SupraLocation supraLocation) {
                received.add(supraLocation);
            }
        });
        // Delivery waits on the main looper, so the asserts follow idling it. A second delivery of
        // the same fix would make the count 2 and fail.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("上海市", received.get(0).getBaiduLocation().getCity());
        assertEquals(31.23, received.get(0).getLatitude(), 1e-9);
        assertEquals(121.47, received.get(0).getLongitude(), 1e-9);
    }

    @Test
    public void aStoppedRequestReachesNoCallback() {
        LocationHelper helper = LocationHelper.getInstance();
        helper.init(RuntimeEnvironment.getApplication());
        helper.requestLocation(new SupraLocationCallback() {
            @Override
            public void onLocationReceived(SupraLocation supraLocation) {
                received.add(supraLocation);
            }
        });
        // Stopping before the looper runs must drop the queued delivery, which leaves the list
        // empty.
        helper.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, received.size());
    }
}
