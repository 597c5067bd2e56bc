/*
 * Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory), a billing
 * stand-in: by default WeChat counts as not installed, so no payment starts; a request that is
 * sent is only recorded in sentRequests and never paid. Only a test's own call to setInstalled
 * may make it count as installed.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    public static final List<PayReq> sentRequests = new ArrayList<>();
    private static boolean installed;

    /** For tests only. */
    public static void setInstalled(boolean value) {
        installed = value;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return installed;
            }

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return installed;
            }

            @Override
            public boolean sendReq(PayReq req) {
                if (!installed || registered == null) {
                    return false;
                }
                sentRequests.add(req);
                return true;
            }
        };
    }
}
