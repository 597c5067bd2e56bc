/*
 * Wraps the Baidu location client in a lazily created singleton. init must run before
 * requestLocation, because it creates the client and registers this object as its listener. Each
 * fix goes to whichever callback was set last.
 */
package unnamed;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenlevio.app.haima.location.SupraLocation;

/**
 * 百度定位的单例封装：requestLocation 定位一次，结果包成 SupraLocation 交给回调；stop 停止定位并放开回调。
 */
public class LocationHelper implements BDLocationListener {

    private static LocationHelper instance;

    private LocationClient client;
    private SupraLocationCallback callback;

    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    public void init(Context context) {
        if (client == null) {
            client = new LocationClient(context.getApplicationContext());
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            // A scan span of 0 asks for a single fix per start.
            option.setScanSpan(0);
            client.setLocOption(option);
            client.registerLocationListener(this);
        }
    }

    public void requestLocation(SupraLocationCallback callback) {
        this.callback = callback;
        // Stopping before starting makes every call begin a fresh request.
        client.stop();
        client.start();
    }

    public void stop() {
        // Cleared first so that a fix arriving after stop is dropped.
        callback = null;
        if (client != null) {
            client.stop();
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (callback != null) {
            callback.onLocationReceived(new SupraLocation(location));
        }
    }
}
