/*
 * Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation).
 */
package com.baidu.location;

public class BDLocation {

    double latitude;
    double longitude;
    String city;
    String province;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Fixed at 0 here, while the SDK's fix reports its accuracy radius.
     */
    public float getRadius() {
        return 0f;
    }

    public double getAltitude() {
        return 0d;
    }

    public float getSpeed() {
        return 0f;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }
}
