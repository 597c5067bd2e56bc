/*
 * Checks the push integration end to end through the shared test harness. The registration id the
 * push client reports at start must match the one cached in shared preferences and must be sent
 * with the login request. A broadcast that imitates a tapped notification must open the detail
 * screen chosen by the payload's type and theme_id. The tests use the app and server fields
 * inherited from JobTest, and open() sends the broadcast that the app's receiver handles.
 */
package com.zenlevio.app.haima.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonParser;

import com.zenlevio.app.R;
import com.zenlevio.app.haima.JobTest;
import com.zenlevio.app.haima.activity.AccountJobsTest;
import com.zenlevio.app.haima.activity.OrderDetailActivity;
import com.zenlevio.app.haima.activity.appoint.AppointDetailActivity;
import com.zenlevio.app.haima.net.App;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.SpCache;

/**
 * Push: the registration id the push client hands out at start goes to the server with the login,
 * and a tapped notification opens the screen its payload names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends JobTest {

    @Test
    public void theRegistrationIdStoredAtStartIsSentWithTheLogin() throws Exception {
        // The id is read only after the app has started. The non-empty check matters because an
        // empty id would also equal the empty default passed to SpCache.getString, and that
        // comparison would then prove nothing.
        String registrationId = JPushInterface.getRegistrationID(App.getInstance());
        assertFalse(registrationId.isEmpty());
        assertEquals(registrationId, SpCache.getString(App.getInstance(), "registration_id", ""));

        // The login goes through the shared account helper, so the request the fake server records
        // is the one the app built itself.
        AccountJobsTest.logIn(app);
        assertEquals(registrationId, server.last("user/login").get("registration_id"));
    }

    @Test
    public void anOpenedAppointmentNotificationOpensThatAppointment() throws Exception {
        // Type "2" selects the appointment detail screen. theme_id becomes the appointment id
        // extra, and msg_id is passed through unchanged.
        open("{\"type\":\"2\",\"theme_id\":\"55\",\"msg_id\":\"7\"}");

        AppointDetailActivity detail = app.runUntil(AppointDetailActivity.class);
        assertEquals("55", detail.getIntent().getStringExtra(AppointDetailActivity.APPOINT_ID_EXTRA));
        assertEquals("7", detail.getIntent().getStringExtra("msg_id"));
        // Letting the app run on gives the detail screen time to send its view request before the
        // server's log is read.
        app.run(500);
        assertEquals("55", server.last("appoint/view_appoint").get("appoint_id"));
    }

    @Test
    public void anOpenedRefundNotificationShowsThatOrder() throws Exception {
        AccountJobsTest.logIn(app);
        // The order and its message are seeded before the broadcast, because the detail screen
        // loads them from the fake server after it opens. refund_status 3 is the case whose label
        // the last assertion expects.
        server.table("orders").add(JsonParser.parseString("{order_id:'9002', uid:'1', order_no:'HM9002',"
                + " real_price:'199.00', total_fee:'199.00', status:'7', refund_status:'3', products:[]}"));
        server.table("messages").add(JsonParser.parseString("{msg_id:'8', uid:'1', sort:'notice', type:'6', theme_id:'9002', is_read:'1'}"));
        // Type "6" routes to the order detail screen for the order whose id is in theme_id.
        open("{\"type\":\"6\",\"theme_id\":\"9002\",\"msg_id\":\"8\"}");

        OrderDetailActivity detail = app.runUntil(OrderDetailActivity.class);
        app.run(1000);
        // The most recent request to the order-info path must carry c set to "order". This shows
        // the screen fetched the order rather than only opening.
        assertEquals("order", server.last("order/get_order_info").get("c"));
        assertEquals(detail.getString(R.string.refund_succee_str), ((TextView) detail.findViewById(R.id.textview3)).getText().toString());
    }

    /** The push client telling the app that its notification with this payload was tapped. */
    private static void open(String payload) {
        // The action is the one the push client uses for a tapped notification, so the app's
        // receiver for that action handles it.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // Setting the package keeps the broadcast inside the app's own process, as Android does
        // for package-restricted intents.
        opened.setPackage(App.getInstance().getPackageName());
        opened.putExtra(JPushInterface.EXTRA_ALERT, "您有一条新消息");
        // EXTRA_EXTRA carries the JSON payload the receiver parses; EXTRA_ALERT is only the
        // visible notification text.
        opened.putExtra(JPushInterface.EXTRA_EXTRA, payload);
        App.getInstance().sendBroadcast(opened);
    }
}
