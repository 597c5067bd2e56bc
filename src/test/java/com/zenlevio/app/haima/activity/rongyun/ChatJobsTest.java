/*
 * Checks the chat with customer service under Robolectric. Logging in must fetch a chat token and
 * connect the IM client, and the service conversation must open from the message centre, the order
 * detail and the product detail. Each opening is checked by resolving the started intent through
 * the package manager and launching the activity it names. The test then reads that conversation's
 * texts and the messages the client records as sent. The client is reached through the RongIM
 * singleton, so its connection state carries across the calls within a test.
 */
package com.zenlevio.app.haima.activity.rongyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.AppDriver;
import com.zenlevio.app.haima.JobTest;
import com.zenlevio.app.haima.activity.AccountJobsTest;
import com.zenlevio.app.haima.activity.LoginActivity;
import com.zenlevio.app.haima.activity.MessageCenterActivity;
import com.zenlevio.app.haima.activity.OrderDetailActivity;
import com.zenlevio.app.haima.activity.ProductDetailActivity;
import com.zenlevio.app.haima.net.App;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.message.TextMessage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LoginChecker;
import unnamed.OrderEnums;
import unnamed.SpCache;

/**
 * Chat with customer service: the token fetched at login connects the IM client, the service
 * conversation opens from the screens that offer it, and the order card sent from the order
 * detail is drawn in the conversation by its item provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends JobTest {

    @Test
    public void loginConnectsTheChatAndTheMessageCentreOpensTheServiceConversation() throws Exception {
        logIn();
        // The token request must name user 1, the account AccountJobsTest.logIn signs in with.
        assertEquals("1", server.last("chat/get_token").get("user_id"));
        String token = SpCache.getString(App.getInstance(), OrderEnums.token, "");
        // The client's current user id must equal the stored token, which shows the token saved at
        // login is the one that was connected.
        assertEquals(token, client().getCurrentUserId());

        MessageCenterActivity centre = app.launch(MessageCenterActivity.class);
        centre.findViewById(R.id.relativelayout3).performClick();
        ConversationActivity conversation = openConversation();
        // The conversation's targetId query parameter must be the service id from OrderEnums.
        assertEquals(OrderEnums.kefuId, conversation.getIntent().getData().getQueryParameter("targetId"));
        assertTrue(AppDriver.texts(conversation.getWindow().getDecorView()).toString(),
                AppDriver.texts(conversation.getWindow().getDecorView()).contains("蓝鲸客服"));
    }

    @Test
    public void theOrderCardIsShownInTheConversationAndItsSendButtonSendsTheOrderLinkThere() throws Exception {
        logIn();
        // The order is added straight to the server's orders table so the detail screen's request
        // returns it. The card must show its order number and both prices with a currency sign.
        JsonObject order = JsonParser.parseString("{order_id:'9001', uid:'1', order_no:'HM9001', type:'1', real_price:'199.00',"
                + " total_fee:'260.00', info_url:'http://127.0.0.1/order/9001', status:'4', refund_status:'0',"
                + " add_time:'1765000000', products:[{product_id:'1', product_name:'入职基础套餐', brand_id:'1',"
                + " brand_name:'慈铭体检', current_price:'199.00', product_num:1, is_append:0}]}").getAsJsonObject();
        server.table("orders").add(order);
        Intent intent = new Intent(App.getInstance(), OrderDetailActivity.class);
        intent.putExtra("order_id", "9001");
        intent.putExtra("orderType", OrderEnums.OrderType.HAIMA);
        OrderDetailActivity detail = app.launch(OrderDetailActivity.class, intent);
        app.run(1000);

        detail.findViewById(R.id.contact_tv).performClick();
        ConversationActivity conversation = openConversation();
        List<String> texts = AppDriver.texts(conversation.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("HM9001") && texts.contains("￥199.00") && texts.contains("￥260.00"));

        // The card's send button must send the order's info_url as a text message to the
        // public-service conversation with the same target id.
        conversation.findViewById(R.id.send_tv).performClick();
        List<RongIMClient.SentMessage> sent = client().getSentMessages();
        RongIMClient.SentMessage link = sent.get(sent.size() - 1);
        assertEquals(ConversationType.APP_PUBLIC_SERVICE, link.type);
        assertEquals(conversation.getIntent().getData().getQueryParameter("targetId"), link.targetId);
        assertEquals("http://127.0.0.1/order/9001", ((TextMessage) link.content).getContent());
        AppDriver.print(conversation);
        assertTrue(AppDriver.texts(conversation.getWindow().getDecorView()).contains("http://127.0.0.1/order/9001"));
    }

    @Test
    public void theProductDetailSendsThePackageCardShownInTheServiceConversation() throws Exception {
        logIn();
        Intent intent = new Intent(App.getInstance(), ProductDetailActivity.class);
        intent.putExtra("product_id", "2");
        ProductDetailActivity detail = app.launch(ProductDetailActivity.class, intent);
        app.run(1000);

        detail.findViewById(R.id.kefuId).performClick();
        ConversationActivity conversation = openConversation();
        List<String> texts = AppDriver.texts(conversation.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("中老年全面套餐") && texts.contains("￥899.00") && texts.contains("￥1200.00"));
        // The package card is the first message sent, so index 0 is read, and it goes out as the
        // app's CustomizeMessage.
        RongIMClient.SentMessage card = client().getSentMessages().get(0);
        assertEquals(OrderEnums.kefuId, card.targetId);
        assertEquals("中老年全面套餐", ((CustomizeMessage) card.content).title);
    }

    @Test
    public void loggedOutTheServiceButtonAsksForTheLoginAndSendsNothing() throws Exception {
        Intent intent = new Intent(App.getInstance(), ProductDetailActivity.class);
        intent.putExtra("product_id", "2");
        ProductDetailActivity detail = app.launch(ProductDetailActivity.class, intent);
        app.run(500);

        detail.findViewById(R.id.kefuId).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The null here proves that only the login screen was started and no conversation was
        // opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aStoredTokenConnectsAtStartAndLogoutDisconnects() throws Exception {
        // Calling the application's onCreate again acts as a fresh start, and with a stored token
        // it must connect at once.
        SpCache.putString2(App.getInstance(), OrderEnums.token, "stored-token");
        // The next start of the app, with the token left by an earlier login.
        App.getInstance().onCreate();
        assertEquals("stored-token", client().getCurrentUserId());

        SpCache.putString2(App.getInstance(), OrderEnums.userInfo, "{}");
        // Clearing the user info is the logout path here, and it must leave the client with no
        // user id.
        LoginChecker.clearUserInfo(App.getInstance());
        assertNull(client().getCurrentUserId());
    }

    @Test
    public void theAppHearsOfAKickOffByAnotherDevice() throws Exception {
        logIn();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a UTF-8 buffer while the kick-off fires, then restored in
        // finally so a failure does not leave output captured.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            client().kickOff();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString("UTF-8").contains("用户账户在其他设备登录，本机会被踢掉线"));
    }

    private static RongIMClient client() {
        return RongIM.getInstance().getRongIMClient();
    }

    private void logIn() throws Exception {
        AccountJobsTest.logIn(app);
        // Waits up to 100 steps of 50 ms, about five seconds, for the connect that login starts.
        // It returns either way and leaves the asserts to fail.
        for (int i = 0; i < 100 && client().getCurrentUserId() == null; i++) {
            app.run(50);
        }
    }

    /** The conversation the IM kit asked for, opened by the screen the manifest declares for it. */
    private ConversationActivity openConversation() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ConversationActivity.class.getName(), target.activityInfo.name);
        // Launching with the very same intent keeps its data uri, whose targetId the tests read.
        return app.launch(ConversationActivity.class, intent);
    }
}
