/*
 * Checks the map and location screens under Robolectric, feeding the location through
 * baidu.location system properties that are cleared before and after each test. One test opens the
 * map from an exam centre's address and reads the pin, the own position and the centre straight
 * from the map object. The other test lets the main screen get a location, then checks the city it
 * shows and the values it stores.
 */
package com.zenlevio.app.haima.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.RadioButton;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.AppDriver;
import com.zenlevio.app.haima.JobTest;
import com.zenlevio.app.haima.activity.ExamCenterDetailActivity;
import com.zenlevio.app.haima.activity.MainActivity;
import com.zenlevio.app.haima.net.App;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.SpCache;

/**
 * The map and the location: an exam centre's address opens the map with the centre's pin and
 * name, and the located city becomes the home screen's city.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest extends JobTest {

    /**
     * Clearing on both sides keeps a city or coordinates set by one test from reaching another.
     */
    @Before
    @After
    public void freshData() throws Exception {
        System.clearProperty("baidu.location.city");
        System.clearProperty("baidu.location.latitude");
        System.clearProperty("baidu.location.longitude");
    }

    @Test
    public void theExamCentreAddressOpensTheMapOnTheCentreWithItsPinAndName() throws Exception {
        // These coordinates are the device's own position and differ from the centre's, so the
        // checks can tell the two apart.
        System.setProperty("baidu.location.latitude", "39.90");
        System.setProperty("baidu.location.longitude", "116.40");
        Intent intent = new Intent(App.getInstance(), ExamCenterDetailActivity.class);
        intent.putExtra(ExamCenterDetailActivity.EXTRA_EXAM_CENTER_ID, "1");
        ExamCenterDetailActivity centre = app.launch(ExamCenterDetailActivity.class, intent);
        app.run(1000);

        centre.findViewById(R.id.address_tv).performClick();
        MapActivity map = app.runUntil(MapActivity.class);
        List<String> texts = AppDriver.texts(map.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("慈铭朝阳门分院"));
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.map)).getMap();
        // The first overlay is the centre's pin, placed at the centre's coordinates from the
        // server data, not at the device's position.
        MarkerOptions pin = (MarkerOptions) baiduMap.overlays.get(0);
        assertEquals(39.9325, pin.position.latitude, 1e-9);
        assertEquals(116.4351, pin.position.longitude, 1e-9);

        // The first fix of the own position moves the map there and shows it.
        app.run(100);
        assertEquals(39.90, baiduMap.myLocationData.latitude, 1e-9);
        assertEquals(39.90, baiduMap.center.latitude, 1e-9);
    }

    @Test
    public void theLocatedCityBecomesTheHomeCity() throws Exception {
        System.setProperty("baidu.location.city", "上海市");
        System.setProperty("baidu.location.latitude", "31.23");
        System.setProperty("baidu.location.longitude", "121.47");
        // Location permissions are granted so the main screen asks for a fix without prompting.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = app.launch(MainActivity.class);
        app.run(500);

        assertEquals("上海市", ((RadioButton) main.findViewById(R.id.address_rb)).getText().toString());
        // The city and the latitude are stored as strings, so the latitude reads back as "31.23".
        assertEquals("上海市", SpCache.getString(main, "city", ""));
        assertEquals("31.23", SpCache.getString(main, "latitude", ""));
    }
}
