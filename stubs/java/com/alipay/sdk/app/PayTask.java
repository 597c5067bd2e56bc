/*
 * Stand-in for the Alipay client's payment call (com.alipay.sdk.app.PayTask), a billing stand-in:
 * nothing is charged and pay() answers unpaid (resultStatus 6001, the user left the payment).
 * Only a test's own call to setResultStatus may make it answer otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PayTask {

    public static final List<String> orders = new ArrayList<>();
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public String pay(String orderInfo) {
        synchronized (orders) {
            orders.add(orderInfo);
        }
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }
}
