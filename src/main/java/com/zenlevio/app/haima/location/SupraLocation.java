/*
 * Extends the platform Location so a Baidu fix can be passed where a Location is expected.
 * setBaiduLocation keeps the BDLocation, copies its latitude, longitude, altitude and speed, and
 * sets the provider to "baidu". getBaiduLocation returns null for objects built with the other
 * constructors.
 */
package com.zenlevio.app.haima.location;

import android.location.Location;

import com.baidu.location.BDLocation;

public class SupraLocation extends Location {

    private BDLocation baiduLocation;

    public SupraLocation(String provider) {
        super(provider);
    }

    public SupraLocation(Location l){
        super(l);
    }

    public SupraLocation(BDLocation l){
        super("baidu");
        setBaiduLocation(l);
    }

    public void setBaiduLocation(BDLocation location){
        baiduLocation = location;
        setProvider("baidu");
        setLatitude(location.getLatitude());
        setLongitude(location.getLongitude());
        setAltitude(location.getAltitude());
        setSpeed(location.getSpeed());
    }

    public BDLocation getBaiduLocation(){
        return baiduLocation;
    }
}
