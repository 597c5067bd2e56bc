/*
 * Pays orders made through the cart checkout. Each test sets the payment libraries' results, and
 * the order only becomes paid when the test itself calls CartApi.paid on the server, so a payment
 * result alone never marks it paid. checkout() brings each test to the pay screen of order "1".
 * status(), countQueries() and the recorded requests then show what the server saw.
 */
package com.zenlevio.app.haima.activity;

import static com.zenlevio.app.haima.activity.CartCheckoutTest.text;
import static com.zenlevio.app.haima.activity.CartCheckoutTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.AppDriver;
import com.zenlevio.app.haima.JobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.CartApi;
import unnamed.OrderEnums;

/**
 * Paying an order created at the checkout: the billing stand-ins answer unpaid, the order stays
 * unpaid on the server, and only the payment platform's notice (the test's own call) makes it paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends JobTest {

    /**
     * Runs before and after each test. It resets the checkout data, the Alipay result and recorded
     * orders, and the server's requests, and reports WeChat as not installed, so no setting
     * carries over to the next test.
     */
    @Before
    @After
    public void freshData() throws Exception {
        CartCheckoutTest.freshCheckout(app);
        // The result status every test starts from; tests that expect a confirmed payment set
        // their own before paying.
        PayTask.setResultStatus("6001");
        PayTask.orders.clear();
        server.received.clear();
        WXAPIFactory.setInstalled(false);
    }

    /** The cart checked out as it is: the pay screen of the new order. */
    private SelectPayWayActivity checkout() throws Exception {
        // Logs in on the server side, checks out the cart as it is, submits the loaded
        // confirmation, and waits for the pay screen.
        CartCheckoutTest.login(server);
        CartCheckoutTest.openCart(app).findViewById(R.id.ensure).performClick();
        CartCheckoutTest.submit(CartCheckoutTest.loaded(app));
        SelectPayWayActivity pay = app.runUntil(SelectPayWayActivity.class);
        AppDriver.print(pay);
        return pay;
    }

    /**
     * The server's status of order 1; the tests expect "1" while it is unpaid and "7" after
     * CartApi.paid.
     */
    private static String status() {
        return server.find("orders", "order_id", "1").get("status").getAsString();
    }

    @Test
    public void alipayAnswersUnpaidThenRepayingIsPaidOnceThePlatformConfirms() throws Exception {
        SelectPayWayActivity pay = checkout();
        assertEquals("支付金额:2596.00元", text(pay, R.id.pay_money_tv));
        pay.findViewById(R.id.zhifubao_rl).performClick();
        pay.findViewById(R.id.pay_bnt).performClick();
        PayFinishedActivity failed = app.runUntil(PayFinishedActivity.class);
        app.run(300);
        AppDriver.print(failed);
        assertEquals("用户取消支付", text(failed, R.id.pay_result_tv));
        assertEquals("重新支付", text(failed, R.id.right_tv));
        // The order string handed to Alipay carries the order's number.
        assertTrue(PayTask.orders.get(0).contains(server.find("orders", "order_id", "1").get("order_no").getAsString()));
        assertEquals("1", status());

        // Repay: the pay screen gets the order type again, and this time the platform confirms
        failed.findViewById(R.id.right_tv).performClick();
        // Repaying returns to the pay screen with the order type passed again.
        SelectPayWayActivity again = app.runUntil(SelectPayWayActivity.class);
        assertEquals(OrderEnums.OrderType.HAIMA, again.getIntent().getSerializableExtra("orderType"));
        PayTask.setResultStatus("9000");
        again.findViewById(R.id.zhifubao_rl).performClick();
        again.findViewById(R.id.pay_bnt).performClick();
        PayFinishedActivity finished = app.runUntil(PayFinishedActivity.class);
        // The platform's notice to the server is made by the test once the result screen is open;
        // until then waits for the screen to pick up the paid order.
        CartApi.paid(server, "1");
        until(app, () -> text(finished, R.id.pay_result_tv).startsWith("你已成功支付"));
        AppDriver.print(finished);
        assertEquals("你已成功支付2596.00元", text(finished, R.id.pay_result_tv));
        assertEquals("前去预约", text(finished, R.id.right_tv));
        assertEquals("7", status());
    }

    @Test
    public void aSuccessTheServerNeverConfirmsEndsAsPendingAndTheOrderStaysUnpaid() throws Exception {
        SelectPayWayActivity pay = checkout();
        PayTask.setResultStatus("9000");
        pay.findViewById(R.id.zhifubao_rl).performClick();
        pay.findViewById(R.id.pay_bnt).performClick();
        PayFinishedActivity finished = app.runUntil(PayFinishedActivity.class);
        // The right button stays empty while the payment is being checked and is filled in once
        // checking stops.
        until(app, () -> text(finished, R.id.right_tv).length() > 0);
        assertEquals("付款金额2596.00元", text(finished, R.id.pay_result_tv));
        assertEquals("重新支付", text(finished, R.id.right_tv));
        // Without the notice, the result screen queried order 1 exactly five times before showing
        // the pending result.
        assertEquals(5, countQueries());
        assertEquals("1", status());
    }

    @Test
    public void tappingTheRightButtonWhileThePaymentIsStillCheckedDoesNothing() throws Exception {
        SelectPayWayActivity pay = checkout();
        PayTask.setResultStatus("9000");
        pay.findViewById(R.id.zhifubao_rl).performClick();
        pay.findViewById(R.id.pay_bnt).performClick();
        PayFinishedActivity finished = app.runUntil(PayFinishedActivity.class);
        app.run(300);
        assertEquals("", text(finished, R.id.right_tv));
        // Tapping the still-empty button while checking leaves the same screen in front.
        finished.findViewById(R.id.right_tv).performClick();
        app.run(300);
        assertTrue(app.current() == finished);
        until(app, () -> text(finished, R.id.right_tv).length() > 0);
        assertEquals("重新支付", text(finished, R.id.right_tv));
    }

    @Test
    public void weChatNotInstalledStartsNoPayment() throws Exception {
        SelectPayWayActivity pay = checkout();
        pay.findViewById(R.id.weixin_rl).performClick();
        pay.findViewById(R.id.pay_bnt).performClick();
        until(app, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先安装微信再进行支付", ShadowToast.getTextOfLatestToast());
        assertTrue(WXAPIFactory.sentRequests.isEmpty());
        // The sign is still fetched with sign_type "weixin" before the missing app is reported,
        // and no request reaches WeChat.
        assertEquals("weixin", server.last("order/get_sign").get("sign_type"));
        assertEquals("1", status());
        assertTrue(app.current() == pay);
    }

    /**
     * Counts the get_order_pay requests for order 1, walking the recorded list under its lock.
     */
    private static int countQueries() {
        int n = 0;
        synchronized (server.received) {
            for (BackendServer.Request r : server.received) {
                if ("get_order_pay".equals(r.get("m")) && "1".equals(r.get("order_id"))) {
                    n++;
                }
            }
        }
        return n;
    }
}
