/*
 * Implemented by callers of requestLocation and called once for each fix received.
 */
package unnamed;

import com.zenlevio.app.haima.location.SupraLocation;

/**
 * LocationHelper 定位结果的回调。
 */
public interface SupraLocationCallback {
    void onLocationReceived(SupraLocation supraLocation);
}
