/*
 * Drives the message centre as a logged-in user would, starting from the main screen's personal
 * tab, against the server's "messages" table. It checks both the screen each message opens and the
 * rows the server changes. Rows are added through message() before openMessageCentre(), so the
 * first load already holds them. In that table "is_read" is "1" for unread and "0" for read, as
 * the unread counts and the read-marking asserts show. Started screens are read either by waiting
 * for the activity with app.runUntil or by popping the started intent from the Robolectric shadow
 * through open().
 */
package com.zenlevio.app.haima.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.AppDriver;
import com.zenlevio.app.haima.JobTest;
import com.zenlevio.app.haima.activity.appoint.AppointDetailActivity;
import com.zenlevio.app.haima.activity.gohealth.GoAppointDetailActivity;
import com.zenlevio.app.haima.activity.report.ReportAnswerActivity;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/**
 * The message centre from the personal tab: notices and activities by sort with paging, unread
 * marks, each message opening its screen and the read status sent; the service tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest extends JobTest {

    /**
     * Logs in first, so tapping the message entry reaches the centre rather than the login screen;
     * the fixed clock runs give the tab switch and the centre's first message loads time to finish
     * before any assert.
     */
    private MessageCenterActivity openMessageCentre() throws Exception {
        AccountJobsTest.logIn(app);
        MainActivity main = app.launch(MainActivity.class);
        app.run(300);
        ((RadioButton) main.findViewById(R.id.rb_tab_personal)).performClick();
        app.run(300);
        // Fragment index 2 is the personal tab's fragment here, and its message row is the way
        // into the message centre.
        main.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.message_rl).performClick();
        MessageCenterActivity centre = app.runUntil(MessageCenterActivity.class);
        app.run(1000);
        return centre;
    }

    /**
     * Starts from a deep copy of the table's first row, so an added message has every field a real
     * row has and the seeded row stays untouched; the five given fields and an unread mark then
     * override the copy.
     */
    private static JsonObject message(String id, String sort, String type, String themeId, String title) {
        JsonObject m = server.table("messages").get(0).getAsJsonObject().deepCopy();
        m.addProperty("msg_id", id);
        m.addProperty("sort", sort);
        m.addProperty("type", type);
        m.addProperty("theme_id", themeId);
        m.addProperty("title", title);
        m.addProperty("is_read", "1");
        return m;
    }

    @Test
    public void aNoticeOpensItsReportAndIsMarkedRead() throws Exception {
        MessageCenterActivity centre = openMessageCentre();
        AppDriver.print(centre);
        // red_volar1 is the notice tab's unread badge; it must be visible and show how many notice
        // rows still hold "1".
        TextView dot = centre.findViewById(R.id.red_volar1);
        assertEquals(View.VISIBLE, dot.getVisibility());
        int unread = 0;
        for (com.google.gson.JsonElement m : server.table("messages")) {
            unread += m.getAsJsonObject().get("sort").getAsString().equals("notice")
                    && m.getAsJsonObject().get("is_read").getAsString().equals("1") ? 1 : 0;
        }
        assertEquals(String.valueOf(unread), dot.getText().toString());
        XListView list = centre.findViewById(R.id.listView);
        List<String> texts = AppDriver.texts(list);
        assertTrue(texts.toString(), texts.contains("报告已解读"));

        // 最早的一条 (消息 1) 在最后一行
        list.performItemClick(null, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(), 0);
        ReportAnswerActivity answer = app.runUntil(ReportAnswerActivity.class);
        app.run(800);
        AppDriver.print(answer);
        // Opening the notice fetches the report named by the message and passes the message id,
        // after which the server holds that message as read ("0").
        BackendServer.Request detail = server.last("report/report_detail");
        assertEquals("2", detail.get("report_id"));
        assertEquals("1", detail.get("msg_id"));
        assertEquals("0", server.find("messages", "msg_id", "1").get("is_read").getAsString());
    }

    @Test
    public void activitiesLoadByPageAndOpenTheirPageSendingTheReadStatus() throws Exception {
        // Eleven activity messages, ids 10 to 20, fill the activity tab's first page, so the
        // seeded activity only arrives with page two.
        for (int i = 10; i < 21; i++) {
            server.table("messages").add(message(String.valueOf(i), "ac", "1", "1", "活动" + i));
        }
        MessageCenterActivity centre = openMessageCentre();
        // relativelayout2 switches the pager to its second page, the activity list, whose list
        // lives in the fragment at adapter index 1.
        centre.findViewById(R.id.relativelayout2).performClick();
        app.run(1000);
        android.support.v4.view.ViewPager pager = centre.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        XListView list = ((android.support.v4.app.Fragment) ((unnamed.FragmentListAdapter) pager.getAdapter()).getItem(1))
                .getView().findViewById(R.id.listView);
        // Both tabs load at once, so the activity tab's request need not be the last one.
        boolean activities = false;
        // Walks the recorded requests under their lock, since requests are recorded while the app
        // runs; any request with sort "ac" counts.
        synchronized (server.received) {
            for (standin.BackendServer.Request sent : server.received) {
                activities |= "ac".equals(sent.get("sort"));
            }
        }
        assertTrue(activities);
        List<String> texts = AppDriver.texts(list);
        assertTrue(texts.toString(), texts.contains("活动20"));
        assertFalse(texts.toString(), texts.contains("新用户体检优惠"));

        // The footer asks for the next page; the last message request then carries page "2", and
        // its rows are appended to the list.
        list.footerView.performClick();
        app.run(1000);
        assertEquals("2", server.last("msg/get_my_msg").get("page"));
        texts = AppDriver.texts(list);
        assertTrue(texts.toString(), texts.contains("新用户体检优惠"));

        // Position 1 is the newest row, activity 20; opening it shows its web page and sends
        // msg/update_status, after which the server holds the row as read.
        list.performItemClick(null, 1, 0);
        WebViewActivity web = app.runUntil(WebViewActivity.class);
        app.run(500);
        assertEquals("20", server.last("msg/update_status").get("msg_id"));
        assertEquals("0", server.find("messages", "msg_id", "20").get("is_read").getAsString());
    }

    @Test
    public void eachNoticeTypeOpensItsScreenWithTheMessageIdOnlyWhileUnread() throws Exception {
        // Message 30 is added already read, so its intent is expected to carry no message id;
        // every other added notice is unread.
        JsonObject read = message("30", "notice", "2", "7", "预约成功");
        read.addProperty("is_read", "0");
        server.table("messages").add(read);
        server.table("messages").add(message("31", "notice", "6", "8", "订单已支付"));
        server.table("messages").add(message("32", "notice", "7", "9", "上门服务"));
        JsonObject report = message("33", "notice", "7", "10", "报告已出");
        report.addProperty("url", "http://127.0.0.1/report/view/10");
        server.table("messages").add(report);
        server.table("messages").add(message("34", "notice", "4", "11", "系统通知"));
        MessageCenterActivity centre = openMessageCentre();
        // Newest first, positions 1 to 5 hold messages 34 to 30. Type 4 starts no screen. Type 7
        // with a url opens the web page with that url, and without one opens the home-service
        // detail with the theme id as service id. Type 6 opens the order detail with the theme id
        // as order id, and type 2 opens the appointment detail. Only unread messages pass their
        // message id.
        XListView list = centre.findViewById(R.id.listView);
        // 新的在前: 34 (类型 4), 33 (7, 有 url), 32 (7), 31 (6), 30 (2, 已读)
        assertNull(open(list, 1));
        Intent web = open(list, 2);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/report/view/10", web.getStringExtra("prize_url"));
        assertEquals("33", web.getStringExtra("msg_id"));
        Intent service = open(list, 3);
        assertEquals(GoAppointDetailActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("9", service.getStringExtra("service_id"));
        Intent order = open(list, 4);
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("8", order.getStringExtra("order_id"));
        assertEquals("31", order.getStringExtra("msg_id"));
        Intent appoint = open(list, 5);
        assertEquals(AppointDetailActivity.class.getName(), appoint.getComponent().getClassName());
        assertEquals("7", appoint.getStringExtra("appoint_id"));
        assertNull(appoint.getStringExtra("msg_id"));
    }

    @Test
    public void openingAnAppointmentOrAnOrderMessageMarksItRead() throws Exception {
        server.table("messages").add(message("40", "notice", "2", "1", "预约成功"));
        server.table("messages").add(message("41", "notice", "6", "106", "退款成功"));
        server.table("messages").add(message("42", "notice", "4", "1", "系统通知"));
        MessageCenterActivity centre = openMessageCentre();
        // The unread count before the two messages are opened; the later badge must show exactly
        // two fewer.
        int unread = Integer.parseInt(((TextView) centre.findViewById(R.id.red_volar1)).getText().toString());
        XListView list = centre.findViewById(R.id.listView);
        // 新的在前: 42, 41 (订单), 40 (预约)
        list.performItemClick(null, 2, 0);
        app.runUntil(OrderDetailActivity.class);
        app.run(600);
        list.performItemClick(null, 3, 0);
        app.runUntil(AppointDetailActivity.class);
        app.run(600);

        // A fresh centre reloads from the server, so the badge and red dots reflect what the
        // server now holds, not the first centre's rows in memory.
        MessageCenterActivity again = app.launch(MessageCenterActivity.class);
        app.run(1000);
        assertEquals(String.valueOf(unread - 2), ((TextView) again.findViewById(R.id.red_volar1)).getText().toString());
        list = again.findViewById(R.id.listView);
        // Rows 1 to 3 are messages 42, 41 and 40; only the unopened system notice in row 1 keeps
        // its red dot, while the opened order and appointment messages lose theirs.
        for (int row = 1; row <= 3; row++) {
            View red = list.getAdapter().getView(row, null, list).findViewById(R.id.red_oval);
            assertEquals(row == 1 ? View.VISIBLE : View.GONE, red.getVisibility());
        }
    }

    /**
     * Clicks a row and pops the next intent started on the application, so each call consumes the
     * screen its click started, or returns null when nothing was started and nothing was left
     * queued.
     */
    private static Intent open(XListView list, int position) {
        list.performItemClick(null, position, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theServiceTabOpensTheCustomerServiceConversation() throws Exception {
        MessageCenterActivity centre = openMessageCentre();
        // relativelayout3 is the service tab; it starts a view intent for a conversation and
        // nothing else, which the second, empty pop confirms.
        centre.findViewById(R.id.relativelayout3).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getData().toString(), chat.getData().getPath().startsWith("/conversation/"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
