/*
 * Stand-in for the Baidu map SDK's own-position display settings
 * (com.baidu.mapapi.map.MyLocationConfiguration).
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        /**
         * Baidu's enum also has FOLLOWING and COMPASS.
         */
        NORMAL
    }

    public final LocationMode mode;
    public final boolean enableDirection;
    public final BitmapDescriptor marker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor marker) {
        this.mode = mode;
        this.enableDirection = enableDirection;
        this.marker = marker;
    }
}
