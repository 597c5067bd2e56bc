/*
 * Stand-in for the Baidu map SDK's set-up (com.baidu.mapapi.SDKInitializer): no engine to load.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
