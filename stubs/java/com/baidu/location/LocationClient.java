/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), a device
 * stand-in: there is no positioning. start() delivers, on the main thread, the location given by
 * the settings (system properties) baidu.location.city, baidu.location.province,
 * baidu.location.latitude and baidu.location.longitude, and again every scan span (when it is at
 * least 1000 ms) until stop(). With no city set, the fix carries no city, as a failed fix does.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = new BDLocation();
            location.city = System.getProperty("baidu.location.city");
            location.province = System.getProperty("baidu.location.province", location.city);
            location.latitude = Double.parseDouble(System.getProperty("baidu.location.latitude", "0"));
            location.longitude = Double.parseDouble(System.getProperty("baidu.location.longitude", "0"));
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(deliver);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }
}
