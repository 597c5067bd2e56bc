/*
 * Exercises the order screens reached from the "me" tab: it logs in through the order entry, then
 * works on the server's "orders" table through the order lists, the order detail, and the refund
 * and review screens. Each test starts and ends on the seed files, so rows a test deletes, adds or
 * changes never carry into the next test. Lists are read through tab(), row() and count(), which
 * unwrap the list's header adapter to the OrderAdapter and bind rows as the list would. After an
 * action, tests poll with CartCheckoutTest.until until the lists have reloaded. Screens that are
 * started but not waited for are read from the Robolectric shadow's started-intent queue.
 */
package com.zenlevio.app.haima.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.AppDriver;
import com.zenlevio.app.haima.JobTest;
import com.zenlevio.app.haima.bean.Brand;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import unnamed.BaseListFragment;
import unnamed.OrderAdapter;
import unnamed.OrderEnums;

/**
 * The order jobs from the "me" tab: the five order lists, the detail of both order types, cancel,
 * delete, buy again, pay, contact, call, refund and review.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends JobTest {

    /**
     * Runs both before and after each test. The orders and appointments tables are dropped and
     * both seed files loaded again, so rows a test deleted, added or changed are back as seeded.
     * The recorded requests are cleared, so server.last and the other request checks see only this
     * test's traffic.
     */
    @Before
    @After
    public void freshData() throws Exception {
        server.store.remove("orders");
        server.seed("/seed-shop.json");
        server.store.remove("appointments");
        server.seed("/seed-orders.json");
        server.received.clear();
    }

    /** Logs in from the "me" tab's order entry, as a logged-out user does, and lands on the orders. */
    public static <T extends Activity> T loginFrom(AppDriver app, int entry, Class<T> lands) throws Exception {
        MainActivity main = app.launch(MainActivity.class);
        app.run(300);
        main.findViewById(R.id.rb_tab_personal).performClick();
        app.run(300);
        // While logged out, the entry leads to the login screen; once logged in with the test
        // phone and password, the app goes on to the entry's own screen, given here as lands.
        main.findViewById(entry).performClick();
        LoginActivity login = app.runUntil(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone_et)).setText("13800000000");
        ((EditText) login.findViewById(R.id.password_et)).setText("123456");
        login.findViewById(R.id.login_bt).performClick();
        // lands is passed as a class so the caller gets the screen with its own type; the long run
        // afterwards lets the lists' first loads finish.
        T screen = app.runUntil(lands);
        app.run(1500);
        return screen;
    }

    /**
     * page is a tab index; this relies on the fragment manager holding the tabs' list fragments in
     * tab order.
     */
    public static BaseListFragment tab(MyOrderActivity orders, int page) {
        List<Fragment> fragments = orders.getSupportFragmentManager().getFragments();
        return (BaseListFragment) fragments.get(page);
    }

    /** The row of an order in a tab's list, bound as the list shows it. */
    public static View row(BaseListFragment tab, String orderId) {
        // The list wraps its adapter to add header and footer views, so the order adapter is taken
        // from inside; a null convertView makes getView bind a new row for the order.
        OrderAdapter adapter = (OrderAdapter) ((android.widget.HeaderViewListAdapter) tab.listView.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getOrder(i).order_id.equals(orderId)) {
                return adapter.getView(i, null, tab.listView);
            }
        }
        // Failing with the id names the missing order in the test report instead of leaving a null
        // for a later step.
        throw new AssertionError("order " + orderId + " not listed");
    }

    /**
     * Counts orders only, because the wrapped adapter's count leaves out the header and footer
     * views that the outer adapter adds.
     */
    private static int count(BaseListFragment tab) {
        return ((android.widget.HeaderViewListAdapter) tab.listView.getAdapter()).getWrappedAdapter().getCount();
    }

    private OrderDetailActivity openDetail(MyOrderActivity orders, String orderId) throws Exception {
        // Always opens from the all-orders tab, index 0, which lists every order of the user.
        row(tab(orders, 0), orderId).performClick();
        OrderDetailActivity detail = app.runUntil(OrderDetailActivity.class);
        app.run(800);
        return detail;
    }

    private static void confirm() {
        // Presses the confirm button of the most recent dialog; actions that ask for confirmation
        // only go on after it.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_certain_button).performClick();
    }

    /**
     * Reads the order straight from the server table; this returns null once the row is gone, as
     * the delete test expects.
     */
    private static JsonObject order(String id) {
        return server.find("orders", "order_id", id);
    }

    @Test
    public void myOrdersShowEachTabsOrdersOfTheUser() throws Exception {
        MyOrderActivity orders = loginFrom(app, R.id.personal_myorder, MyOrderActivity.class);
        for (int i = 1; i < 5; i++) {
            // The leading 0 only pads the array so that index i names the button of tab i. Tab 0
            // is loaded on arrival, and the loop clicks tabs 1 to 4 in turn, letting each one
            // load.
            orders.findViewById(new int[]{0, R.id.bt_stateOne, R.id.bt_stateTwo, R.id.bt_stateThree, R.id.bt_refund}[i]).performClick();
            app.run(800);
        }
        AppDriver.print(orders);
        // The user's six orders: one unpaid, two paid, a paid home-service order, one completed,
        // one refunding; not user 2's.
        assertEquals(6, count(tab(orders, 0)));
        assertEquals(1, count(tab(orders, 1)));
        assertEquals(3, count(tab(orders, 2)));
        assertEquals(1, count(tab(orders, 3)));
        assertEquals(1, count(tab(orders, 4)));
        assertTrue(AppDriver.texts(row(tab(orders, 1), "101")).contains("去支付"));
        assertTrue(AppDriver.texts(row(tab(orders, 4), "104")).contains("退款中"));
        // The refund tab was clicked last, so the last list request carries its status.
        assertEquals("refund", server.last("order/get_my_orders").get("status"));
    }

    @Test
    public void theAllTabLoadsTheNextPageFromItsFooter() throws Exception {
        // Eleven copies of unpaid order 101 are added, ids "900" to "9010", with add times
        // "1764000010" to "1764000020". They bring the user's orders to 6 + 11 = 17, a first page
        // of 10 and a second page of 7.
        for (int i = 0; i < 11; i++) {
            JsonObject copy = order("101").deepCopy();
            copy.addProperty("order_id", "90" + i);
            copy.addProperty("add_time", "17640000" + (10 + i));
            server.table("orders").add(copy);
        }
        MyOrderActivity orders = loginFrom(app, R.id.personal_myorder, MyOrderActivity.class);
        BaseListFragment all = tab(orders, 0);
        assertEquals(10, count(all));
        all.listView.footerView.performClick();
        // until keeps running the app until the condition holds, here until the second page has
        // been appended.
        CartCheckoutTest.until(app, () -> count(all) == 17);
        assertEquals("2", server.last("order/get_my_orders").get("page"));
        // The last page is followed by "no more".
        all.listView.footerView.performClick();
        app.run(500);
        assertEquals(17, count(all));
    }

    @Test
    public void cancelAnUnpaidOrderFromItsDetail() throws Exception {
        MyOrderActivity orders = loginFrom(app, R.id.personal_myorder, MyOrderActivity.class);
        OrderDetailActivity detail = openDetail(orders, "101");
        List<String> texts = AppDriver.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("请尽快安排"));
        assertTrue(texts.contains("北京市朝阳区朝阳门北大街1号"));
        // The detail is fetched through order/get_order_info with c "order", the value for this
        // order type.
        assertEquals("order", server.last("order/get_order_info").get("c"));

        // textview3 is the cancel button of an unpaid order; it takes effect only after the dialog
        // is confirmed, and the detail closes once the server has cancelled.
        detail.findViewById(R.id.textview3).performClick();
        confirm();
        app.run(800);
        assertTrue(detail.isFinishing());
        assertEquals("0", order("101").get("status").getAsString());
        // The lists heard "update_order" and reloaded: the order is no longer unpaid.
        CartCheckoutTest.until(app, () -> count(tab(orders, 1)) == 0);
    }

    @Test
    public void deleteACompletedOrderOpenedFromItsThumbnails() throws Exception {
        MyOrderActivity orders = loginFrom(app, R.id.personal_myorder, MyOrderActivity.class);
        // Order 103 holds two set meals, shown as a strip of thumbnails.
        row(tab(orders, 0), "103").findViewById(R.id.moreImgLyout).performClick();
        // The thumbnail strip of an order with several set meals opens the detail just as the row
        // does, passing the order type.
        OrderDetailActivity detail = app.runUntil(OrderDetailActivity.class);
        app.run(800);
        assertEquals(OrderEnums.OrderType.HAIMA, detail.getIntent().getSerializableExtra("orderType"));
        // textview2 deletes a completed order; after confirmation the server row is removed, and
        // the all tab drops from 6 orders to 5.
        detail.findViewById(R.id.textview2).performClick();
        confirm();
        app.run(800);
        assertEquals("order", server.last("order/handle_order").get("c"));
        assertNull(order("103"));
        CartCheckoutTest.until(app, () -> count(tab(orders, 0)) == 5);
    }

    @Test
    public void buyAgainOpensTheCheckoutWithTheOrdersSetMeals() throws Exception {
        MyOrderActivity orders = loginFrom(app, R.id.personal_myorder, MyOrderActivity.class);
        // twoTv on row 106 is "buy again"; peekNextStartedActivity reads the started intent
        // without removing it from the queue.
        row(tab(orders, 0), "106").findViewById(R.id.twoTv).performClick();
        Intent checkout = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), checkout.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<Brand> brands = (List<Brand>) checkout.getSerializableExtra("list_brand");
        // The order's set meals reach the checkout as a serialized brand list, each brand holding
        // its products.
        assertEquals("慈铭体检", brands.get(0).brand_name);
        assertEquals("1", brands.get(0).productList.get(0).product_id);
    }

    @Test
    public void aRowReusedForARefundingOrderDoesNotPayTheOrderItShowedBefore() throws Exception {
        MyOrderActivity orders = loginFrom(app, R.id.personal_myorder, MyOrderActivity.class);
        BaseListFragment all = tab(orders, 0);
        OrderAdapter adapter = (OrderAdapter) ((android.widget.HeaderViewListAdapter) all.listView.getAdapter()).getWrappedAdapter();
        // The row of unpaid order 101 scrolls away and is bound again for refunding order 104.
        View row = null;
        // Binds one view first for order 101, then reuses it as convertView for order 104, as a
        // scrolling list recycles a row; the row must take its click action from the order bound
        // last.
        for (String id : new String[]{"101", "104"}) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getOrder(i).order_id.equals(id)) {
                    row = adapter.getView(i, row, all.listView);
                }
            }
        }
        // After rebinding, the row shows the refunding state, and its second button starts no
        // screen, in particular not the pay screen of order 101.
        assertTrue(AppDriver.texts(row).contains("退款中"));
        row.findViewById(R.id.twoTv).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void payAnUnpaidOrderOpensThePayWayWithItsAmount() throws Exception {
        MyOrderActivity orders = loginFrom(app, R.id.personal_myorder, MyOrderActivity.class);
        OrderDetailActivity detail = openDetail(orders, "101");
        // textview4 pays; its intent carries the order id, the amount as a two-decimal string and
        // the order type.
        detail.findViewById(R.id.textview4).performClick();
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(SelectPayWayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("101", pay.getStringExtra("order_id"));
        assertEquals("199.00", pay.getStringExtra("total_fee"));
        assertEquals(OrderEnums.OrderType.HAIMA, pay.getSerializableExtra("orderType"));
    }

    @Test
    public void contactSendsTheOrderCardAndCallDialsTheServiceNumber() throws Exception {
        MyOrderActivity orders = loginFrom(app, R.id.personal_myorder, MyOrderActivity.class);
        OrderDetailActivity detail = openDetail(orders, "102");
        // contact_tv opens a chat through a rong-scheme URI and sends the order card, so the last
        // sent message holds the order number.
        detail.findViewById(R.id.contact_tv).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("rong", chat.getData().getScheme());
        List<RongIMClient.SentMessage> sent = RongIM.getInstance().getRongIMClient().getSentMessages();
        assertEquals("HM2026102", ((com.zenlevio.app.haima.activity.rongyun.OrderCustomizeMessage) sent.get(sent.size() - 1).content).order_no);

        // tel_tv asks for confirmation before dialing the service number from the string resource.
        detail.findViewById(R.id.tel_tv).performClick();
        confirm();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + detail.getString(R.string.service_tel), dial.getDataString());
    }

    @Test
    public void applyForARefundOfAPaidOrder() throws Exception {
        MyOrderActivity orders = loginFrom(app, R.id.personal_myorder, MyOrderActivity.class);
        OrderDetailActivity detail = openDetail(orders, "102");
        // textview1 of a paid order opens the refund application.
        detail.findViewById(R.id.textview1).performClick();
        ApplyRefundActivity refund = app.runUntil(ApplyRefundActivity.class);
        ((EditText) refund.findViewById(R.id.reason_et)).setText("时间冲突");
        // On success the server sets refund_status to "1" and the refund and detail screens both
        // close. The refund tab, which held only order 104, then reloads to two orders.
        refund.findViewById(R.id.apply_tv).performClick();
        app.run(800);
        assertEquals("申请退款成功,请等待处理", ShadowToast.getTextOfLatestToast());
        assertEquals("order", server.last("order/apply_refund").get("c"));
        assertEquals("1", order("102").get("refund_status").getAsString());
        assertTrue(refund.isFinishing());
        assertTrue(detail.isFinishing());
        CartCheckoutTest.until(app, () -> count(tab(orders, 4)) == 2);
        assertTrue(AppDriver.texts(row(tab(orders, 4), "102")).contains("退款中"));
    }

    @Test
    public void reviewASetMealOfACompletedOrderWithACameraPhoto() throws Exception {
        MyOrderActivity orders = loginFrom(app, R.id.personal_myorder, MyOrderActivity.class);
        // oneTv on completed order 103 opens the list of its set meals to review; list position 2
        // is the set meal with product id 3.
        row(tab(orders, 0), "103").findViewById(R.id.oneTv).performClick();
        EvaluationListActivity list = app.runUntil(EvaluationListActivity.class);
        app.run(800);
        ListView setmeals = (ListView) list.findViewById(R.id.listView);
        setmeals.performItemClick(null, 2, 0);
        EvaluationOrderActivity review = app.runUntil(EvaluationOrderActivity.class);
        assertEquals("3", review.getIntent().getStringExtra("product_id"));

        ((android.widget.GridView) review.findViewById(R.id.grid_pic_select)).performItemClick(null, 0, 0);
        // Storage is marked as mounted before the camera choice is tapped; the capture intent that
        // follows names its output file in EXTRA_OUTPUT.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_camera).performClick();
        // The camera intent is only recorded, so the test writes a 40 by 30 JPEG to the output
        // file itself and then returns RESULT_OK with that intent, as a camera would.
        Intent capture = shadowOf(review).getNextStartedActivityForResult().intent;
        java.io.File photo = new java.io.File(((android.net.Uri) capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(review).receiveResult(capture, Activity.RESULT_OK, null);
        app.run(500);
        ((EditText) review.findViewById(R.id.et_evaluate_descript)).setText("环境很好");
        // Order 106 is removed from the server before submitting, so a later count of 5 in the all
        // tab can only come from a reload after the review.
        server.table("orders").remove(order("106"));
        review.findViewById(R.id.tv_product_detail_addshopcart).performClick();
        app.run(1000);

        // The photo is uploaded as the file part "images0" alongside the review text.
        BackendServer.Request sent = server.last("products/add_comment");
        assertEquals("环境很好", sent.get("content"));
        assertTrue(sent.files.containsKey("images0"));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The review is one of the package's comments, in its detail and in the full list
        ProductDetailActivity detail = app.launch(ProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("product_id", "3"));
        // The review then appears on the product's detail with the reviewer's name, and in the
        // full comment list opened from moreTv.
        assertTrue(shown(detail), shownWith(detail, "环境很好").contains("张三"));
        detail.findViewById(R.id.moreTv).performClick();
        CommonActivity comments = app.runUntil(CommonActivity.class);
        assertTrue(shown(comments), shownWith(comments, "环境很好").contains("环境很好"));
        // The lists reloaded on the review's "update_order": they show what the server now holds.
        CartCheckoutTest.until(app, () -> count(tab(orders, 0)) == 5);
    }

    @Test
    public void theDetailShowsTheActionsOfEachStatus() throws Exception {
        loginFrom(app, R.id.personal_myorder, MyOrderActivity.class);
        // Each row holds an order id, followed by the texts of the detail buttons expected to be
        // visible for that order.
        String[][] expected = {
                {"101", "去支付", "取消订单"},
                {"102", "申请退款", "再次购买", "去预约"},
                {"103", "删除订单", "再次购买", "评价晒单"},
                {"104", "退款中", "去预约"},
                {"106", "再次购买"}};
        for (String[] order : expected) {
            // Opens the detail directly with the extras the list would pass, rather than through a
            // row.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
            intent.putExtra("order_id", order[0]);
            intent.putExtra("orderType", OrderEnums.OrderType.HAIMA);
            OrderDetailActivity detail = app.launch(OrderDetailActivity.class, intent);
            app.run(600);
            List<String> shown = new java.util.ArrayList<>();
            // Collects only the visible buttons among the four slots; sorting both sides compares
            // the sets of actions whatever slot shows each one.
            for (int id : new int[]{R.id.textview1, R.id.textview2, R.id.textview3, R.id.textview4}) {
                View button = detail.findViewById(id);
                if (button.getVisibility() == View.VISIBLE) {
                    shown.add(((android.widget.TextView) button).getText().toString());
                }
            }
            java.util.Collections.sort(shown);
            List<String> want = new java.util.ArrayList<>(java.util.Arrays.asList(order).subList(1, order.length));
            java.util.Collections.sort(want);
            // The order id is the assertion message, so a failure names the order.
            assertEquals(order[0], want, shown);
            detail.finish();
        }
    }

    @Test
    public void aDetailReloadedOnceItsRefundIsUnderWayNoLongerOffersTheRefund() throws Exception {
        loginFrom(app, R.id.personal_myorder, MyOrderActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("order_id", "102");
        intent.putExtra("orderType", OrderEnums.OrderType.HAIMA);
        // Built through a Robolectric controller instead of app.launch, so the test can drive
        // pause and resume itself.
        ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
        OrderDetailActivity detail = controller.get();
        app.run(600);
        assertEquals("申请退款", ((android.widget.TextView) detail.findViewById(R.id.textview1)).getText().toString());
        // The refund is applied for while the detail is in the background; it reloads on its return
        order("102").addProperty("refund_status", "1");
        // The server row was changed directly while the detail was shown; on resume the detail
        // reloads, moves the refunding text into textview3 and hides the refund button.
        controller.pause().resume();
        app.run(600);
        assertEquals("退款中", ((android.widget.TextView) detail.findViewById(R.id.textview3)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.textview1).getVisibility());
    }

    @Test
    public void aRefundReasonMustBeOneTo300CharactersAndGoHealthGoesToGoOrder() throws Exception {
        loginFrom(app, R.id.personal_myorder, MyOrderActivity.class);
        // A go-health order goes straight to the refund screen; the order type decides which
        // endpoint receives the application.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyRefundActivity.class);
        intent.putExtra("order_id", "g1");
        intent.putExtra("real_product_total_price", "300.00");
        intent.putExtra("orderType", OrderEnums.OrderType.GO_HEALTH);
        ApplyRefundActivity refund = app.launch(ApplyRefundActivity.class, intent);
        EditText reason = (EditText) refund.findViewById(R.id.reason_et);
        // A reason of only spaces counts as empty.
        reason.setText("   ");
        refund.findViewById(R.id.apply_tv).performClick();
        assertEquals("理由不能为空", ShadowToast.getTextOfLatestToast());
        // Builds a string of 301 identical characters, one more than the limit.
        reason.setText(new String(new char[301]).replace('\0', '长'));
        refund.findViewById(R.id.apply_tv).performClick();
        assertEquals("反馈内容不能超过300字", ShadowToast.getTextOfLatestToast());
        app.run(300);
        // Neither rejected reason sent any request.
        assertNull(server.last("go_order/apply_refund"));

        reason.setText("不想要了");
        refund.findViewById(R.id.apply_tv).performClick();
        app.run(500);
        // A valid reason goes to go_order/apply_refund and never to the other order type's
        // endpoint.
        assertEquals("不想要了", server.last("go_order/apply_refund").get("refund_reason"));
        assertNull(server.last("order/apply_refund"));
    }

    @Test
    public void aReviewNeedsTextOrAPhoto() throws Exception {
        loginFrom(app, R.id.personal_myorder, MyOrderActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluationOrderActivity.class);
        intent.putExtra("order_no", "HM2026103");
        intent.putExtra("product_id", "1");
        intent.putExtra("product_name", "入职基础套餐");
        intent.putExtra("product_photo", "");
        EvaluationOrderActivity review = app.launch(EvaluationOrderActivity.class, intent);
        // Submitting with no text and no photo is refused on the device, with no request sent and
        // no comment row written.
        review.findViewById(R.id.tv_product_detail_addshopcart).performClick();
        app.run(300);
        assertEquals("文字描述和图片至少填一种", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("products/add_comment"));
        assertNull(server.find("comments", "order_no", "HM2026103"));
    }
}
