package unnamed;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new Application for every test, but SpCache keeps the preferences of the
 * first context it saw (right for the one Application of a real process). Tests reset it first.
 * RequestManager's queue and image loader go too: Robolectric drops the main looper's messages
 * between tests, among them the image loader's batched delivery, after which it delivers no image.
 * Requests still on the way are cancelled, so that a reply to one test is not delivered in the next.
 */
public final class StaticState {

    public static void reset() throws Exception {
        Field prefs = SpCache.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        Field manager = RequestManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        if (manager.get(null) != null) {
            Field queue = RequestManager.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            RequestQueue requests = (RequestQueue) queue.get(manager.get(null));
            requests.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(com.android.volley.Request<?> request) {
                    return true;
                }
            });
            requests.stop();
            manager.set(null, null);
        }
    }
}
