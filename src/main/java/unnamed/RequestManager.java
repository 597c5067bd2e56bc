/*
 * Holds one lazily created Volley queue and image loader for the whole app, plus the server
 * addresses set by init. init has to run before any request builds its URL, because RequestTask
 * falls back to apiUrl and reads the stored context.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;
import com.zenlevio.app.R;

/**
 * 请求队列 (Volley) 和图片加载. 服务器地址来自 settings.xml, 系统属性 api.url / open.api.url 优先.
 */
public class RequestManager {

    /** 主接口 index.php 的地址 */
    public static String apiUrl;
    /** 开放接口 (上门服务) 的地址 */
    public static String openApiUrl;

    static Context context;

    private static RequestManager instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private RequestManager() {
        // NoCache means responses are never stored on disk; the queue's dispatcher threads start
        // immediately.
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();
        // With LruCache's default sizeOf, each entry counts as one, so at most 20 bitmaps are
        // kept.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /** 读出服务器地址, 在 App 启动时调用 */
    public static void init(Context context) {
        // The application context is stored so that no Activity is held by this static field.
        RequestManager.context = context.getApplicationContext();
        // getString runs even when the property is set, so the resource must exist.
        apiUrl = System.getProperty("api.url", context.getString(R.string.api_url));
        openApiUrl = System.getProperty("open.api.url", context.getString(R.string.open_api_url));
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
