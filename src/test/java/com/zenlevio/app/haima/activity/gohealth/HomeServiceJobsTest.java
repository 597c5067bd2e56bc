/*
 * Drives the home-service flow end to end in Robolectric against the backend that JobTest
 * provides: listing and buying a product, paying, opening the order detail and requesting a
 * refund, booking a date, and listing and cancelling the booked service. Every test starts from
 * the same data because freshData re-adds home_services from a text snapshot taken once per class
 * and trims go_orders to its first row, both before and after each test. The JVM time zone is set
 * to Asia/Shanghai around each test and put back afterwards. Logging in, polling, tapping rows and
 * finding order rows come from GuahaoJobsTest and OrderJobsTest, and each step advances the app
 * clock with app.run.
 */
package com.zenlevio.app.haima.activity.gohealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.AppDriver;
import com.zenlevio.app.haima.JobTest;
import com.zenlevio.app.haima.activity.ApplyRefundActivity;
import com.zenlevio.app.haima.activity.MainActivity;
import com.zenlevio.app.haima.activity.MyOrderActivity;
import com.zenlevio.app.haima.activity.OrderDetailActivity;
import com.zenlevio.app.haima.activity.OrderJobsTest;
import com.zenlevio.app.haima.activity.PayFinishedActivity;
import com.zenlevio.app.haima.activity.SelectPayWayActivity;
import com.zenlevio.app.haima.activity.appoint.AppointActivity;
import com.zenlevio.app.haima.activity.guahao.GuahaoJobsTest;

import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.CartApi;
import unnamed.AppointListAdapter;
import unnamed.CancelOrderRequest;
import unnamed.CancelServiceApi;
import unnamed.OrderEnums;
import unnamed.ProductionApi;
import unnamed.ProductionRequest;
import unnamed.ProductionTask;
import unnamed.RequestManager;
import unnamed.RequestState;
import unnamed.ResponseCallback;
import unnamed.UnexpiredAppointFragment;

/**
 * The home service from the home tab against the stand-in: products from the partner API (each
 * request signed), the order on the main API and payment, its detail and refund, booking a date,
 * the booked service in 我的预约 and its cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeServiceJobsTest extends JobTest {

    /**
     * JSON text of home_services taken before any test runs; keeping it as text means the state
     * edits and appended services made by tests never reach the snapshot.
     */
    private static String seed;
    /**
     * Read when the class loads, before inChina changes the default, so restoreZone can put back
     * the JVM's original zone.
     */
    private static final TimeZone zone = TimeZone.getDefault();

    @BeforeClass
    public static void keepSeed() throws Exception {
        // BeforeClass runs before every @Before, so the snapshot is the table as the base class
        // seeded it.
        seed = server.table("home_services").toString();
    }

    /**
     * The +0800 check on bookTime in booksAServiceDateInAServedDistrict depends on this default.
     */
    @Before
    public void inChina() {
        // 合作方的时间带 +0800, 手机在中国
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreZone() {
        // TimeZone.setDefault is JVM-wide, so without this line the Shanghai zone would carry into
        // later test classes run in the same JVM.
        TimeZone.setDefault(zone);
    }

    /**
     * Running after each test as well hands a reset table to whatever test class runs next, not
     * only to this class's tests.
     */
    @Before
    @After
    public void freshData() throws Exception {
        // Each call parses the snapshot again, so every test gets a new tree it may change freely.
        server.store.add("home_services", JsonParser.parseString(seed));
        JsonArray orders = server.table("go_orders");
        // Keeps only the seeded order and drops the rows tests append; the purchase test's new
        // order lands at index 1. The seed needs at least one order, or get(0) below throws.
        while (orders.size() > 1) {
            orders.remove(1);
        }
        // The booking test expects this flag to go from 1 to 0, so it has to be 1 at the start.
        orders.get(0).getAsJsonObject().addProperty("is_appoint", 1);
        orders.get(0).getAsJsonObject().addProperty("refund_status", "0");
    }

    @Test
    public void buysAProductFromTheListAndPaysUnpaid() throws Exception {
        // The user info has to be in preferences before MainActivity starts so the home tab treats
        // the user as logged in.
        GuahaoJobsTest.logIn(server);
        MainActivity main = app.launch(MainActivity.class);
        // Gives the home screen time to load before its entry is clicked.
        app.run(500);
        main.findViewById(R.id.homepage_ll_home_service).performClick();
        GoProductListActivity list = app.runUntil(GoProductListActivity.class);
        GuahaoJobsTest.waitFor(app, list.getWindow().getDecorView(), "上门老人体检");
        AppDriver.print(list);
        // 列表只在服务器验过签名时返回
        assertNotNull(server.last("v1/productions").get("sign"));
        List<String> texts = AppDriver.texts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("上门抽血检查") && texts.contains("上门老人体检"));

        // Row 1 opens the product whose detail the next lines check.
        GuahaoJobsTest.tapRow(list.findViewById(R.id.listView), 1);
        GoProductDetailActivity detail = app.runUntil(GoProductDetailActivity.class);
        texts = GuahaoJobsTest.waitFor(app, detail.getWindow().getDecorView(), "北京市、上海市");
        AppDriver.print(detail);
        assertTrue(texts.toString(), texts.contains("已售2") && texts.contains("需空腹") && texts.contains("北京市、上海市"));

        detail.findViewById(R.id.buy_tv).performClick();
        GoConfirmOrderActivity confirm = app.runUntil(GoConfirmOrderActivity.class);
        // Raises the quantity to 2, which the product_num check below confirms; 256.00 is the
        // total for those two units.
        confirm.findViewById(R.id.plusTv).performClick();
        AppDriver.print(confirm);
        confirm.findViewById(R.id.commitOrderTv).performClick();
        SelectPayWayActivity pay = app.runUntil(SelectPayWayActivity.class);
        AppDriver.print(pay);
        // Index 1 is the order this purchase created, because freshData left only the seeded order
        // at index 0.
        JsonObject order = server.table("go_orders").get(1).getAsJsonObject();
        assertEquals("256.00", order.get("real_price").getAsString());
        assertEquals(2, order.getAsJsonArray("products").get(0).getAsJsonObject().get("product_num").getAsInt());
        assertEquals(OrderEnums.OrderType.GO_HEALTH, pay.getIntent().getSerializableExtra("orderType"));
        assertEquals(order.get("order_id").getAsString(), pay.getIntent().getStringExtra("order_id"));
        texts = AppDriver.texts(pay.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("支付金额:256.00元"));

        // 支付宝替身回答未支付: 订单仍待支付
        pay.findViewById(R.id.zhifubao_rl).performClick();
        pay.findViewById(R.id.pay_bnt).performClick();
        // Polls until the pay button's signing request reaches the server, then runs another 500
        // ms so the unpaid reply is handled.
        GuahaoJobsTest.until(app, () -> server.last("go_order/get_sign") != null);
        app.run(500);
        assertEquals(order.get("order_id").getAsString(), server.last("go_order/get_sign").get("order_id"));
        // Status "1" shows the order was left unpaid after that reply.
        assertEquals("1", order.get("status").getAsString());

        // 支付平台随后通知已付: 我的订单里它可去预约
        PayFinishedActivity failed = app.runUntil(PayFinishedActivity.class);
        // Marks the order paid on the server before going back, so the list that MyOrderActivity
        // loads next shows it as ready to book.
        CartApi.paid(server, order.get("order_id").getAsString());
        failed.findViewById(R.id.left_tv).performClick();
        MyOrderActivity orders = app.runUntil(MyOrderActivity.class);
        app.run(800);
        // Looks in tab 0 for the row whose order id matches and gathers only that row's texts.
        texts = AppDriver.texts(OrderJobsTest.row(OrderJobsTest.tab(orders, 0), order.get("order_id").getAsString()));
        assertTrue(texts.toString(), texts.contains(orders.getString(R.string.make_appoint_str)));
    }

    @Test
    public void aHomeServiceOrdersDetailOpensFromMyOrdersAndStoresItsRefund() throws Exception {
        // 服务已取消, 订单可退款
        server.table("home_services").get(0).getAsJsonObject().addProperty("state", 12);
        // Logs in and opens My Orders from the personal_myorder entry.
        MyOrderActivity orders = OrderJobsTest.loginFrom(app, R.id.personal_myorder, MyOrderActivity.class);
        OrderJobsTest.row(OrderJobsTest.tab(orders, 0), "g1").performClick();
        OrderDetailActivity detail = app.runUntil(OrderDetailActivity.class);
        GuahaoJobsTest.waitFor(app, detail.getWindow().getDecorView(), "上门抽血检查");
        AppDriver.print(detail);
        detail.findViewById(R.id.textview1).performClick();
        ApplyRefundActivity refund = app.runUntil(ApplyRefundActivity.class);
        ((EditText) refund.findViewById(R.id.reason_et)).setText("不需要了");
        refund.findViewById(R.id.apply_tv).performClick();
        // The refund screen finishing is the sign that the submit reply was handled; the reason is
        // then read back from order g1.
        GuahaoJobsTest.until(app, refund::isFinishing);
        assertEquals("不需要了", server.find("go_orders", "order_id", "g1").get("refund_reason").getAsString());
    }

    /** Runs the app until every request handed back its reply. */
    private void await(Object[] replies) throws Exception {
        for (int i = 0; i < 200 && java.util.Arrays.asList(replies).contains(null); i++) {
            app.run(50);
        }
    }

    /**
     * Opens the booking screen directly for order g1 and product 101, without going through the
     * order screens.
     */
    private GoAppointActivity openBooking() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoAppointActivity.class);
        intent.putExtra("order_id", "g1");
        intent.putExtra("product_id", "101");
        intent.putExtra("product_name", "上门抽血检查");
        return app.launch(GoAppointActivity.class, intent);
    }

    /**
     * Fills the testee and contact fields. The birthday goes through the real DatePickerDialog so
     * the screen's own date listener sets it.
     */
    private void fillTestee(GoAppointActivity booking) throws Exception {
        ((EditText) booking.findViewById(R.id.test_name_et)).setText("王五");
        ((EditText) booking.findViewById(R.id.test_phone_et)).setText("13900000000");
        booking.findViewById(R.id.birthday_rl).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is the fifth month.
        date.updateDate(1980, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date listener's update run before the remaining fields are filled.
        app.run(50);
        ((EditText) booking.findViewById(R.id.contact_name_et)).setText("王五");
        ((EditText) booking.findViewById(R.id.contact_phone_et)).setText("13900000000");
        ((EditText) booking.findViewById(R.id.address_et)).setText("建国路88号");
    }

    @Test
    public void booksAServiceDateInAServedDistrict() throws Exception {
        GuahaoJobsTest.logIn(server);
        GoAppointActivity booking = openBooking();
        fillTestee(booking);
        booking.findViewById(R.id.select_city_rl).performClick();
        GoSelectDistrictActivity districts = app.runUntil(GoSelectDistrictActivity.class);
        GuahaoJobsTest.waitFor(app, districts.getWindow().getDecorView(), "北京市");
        AppDriver.print(districts);
        // Calls the click handler directly for group 0, child 0 with null views; that choice is
        // the district whose id 110105 and name are checked later.
        districts.onChildClick(null, null, 0, 0, 0);
        // Robolectric does not pass results between activities by itself, so the picker's result
        // code and intent are handed to the booking screen here.
        shadowOf(booking).receiveResult(districts.getIntent(), shadowOf(districts).getResultCode(), shadowOf(districts).getResultIntent());

        booking.findViewById(R.id.select_appoint_date_rl).performClick();
        // The date dialog comes up only after the book_dates reply, so this waits for its submit
        // button rather than just any dialog.
        GuahaoJobsTest.until(app, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.submit_bt) != null);
        assertEquals("110105", server.last("v1/book_dates").get("districtId"));
        // Submits whatever date and hour the dialog selected by default.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_bt).performClick();
        AppDriver.print(booking);
        booking.findViewById(R.id.appoint_tv).performClick();
        GuahaoJobsTest.until(app, booking::isFinishing);

        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertTrue(booking.isFinishing());
        // Index 1 is the service this booking appended after the seeded one.
        JsonObject service = server.table("home_services").get(1).getAsJsonObject();
        assertEquals("王五", service.getAsJsonArray("testees").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("朝阳区", service.getAsJsonObject("address").get("districtName").getAsString());
        // Only the whole hour and the +0800 offset are checked, because the booked date depends on
        // the dialog's default.
        assertTrue(service.get("bookTime").getAsString(), service.get("bookTime").getAsString().endsWith(":00:00 +0800"));
        // Booking flips the order's is_appoint flag from 1 to 0.
        assertEquals(0, server.table("go_orders").get(0).getAsJsonObject().get("is_appoint").getAsInt());
    }

    @Test
    public void showsTheBookedServiceFromMyAppointmentsAndCancelsItOnThePartnerApi() throws Exception {
        // Logs in and opens My Appointments from the personal_yuyue entry.
        AppointActivity appoints = OrderJobsTest.loginFrom(app, R.id.personal_yuyue, AppointActivity.class);
        appoints.findViewById(R.id.bt_stateTwo).performClick();
        // Switches to the second tab and waits for its list to load.
        app.run(600);
        // Takes the first UnexpiredAppointFragment among the activity's fragments; get() throws if
        // none is attached.
        ListView list = appoints.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UnexpiredAppointFragment)
                .findFirst().get().getView().findViewById(R.id.listView);
        // The ListView wraps its adapter in a HeaderViewListAdapter, so the app's adapter is
        // unwrapped to read the rows.
        AppointListAdapter rows = (AppointListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Clicks every row whose c_type is 2, the kind whose detail screen is expected next.
            if (rows.getAppointmentAt(i).c_type == 2) {
                rows.getView(i, null, list).performClick();
            }
        }
        GoAppointDetailActivity detail = app.runUntil(GoAppointDetailActivity.class);
        assertEquals("GO17650000001", detail.getIntent().getStringExtra("order_no"));
        List<String> texts = GuahaoJobsTest.waitFor(app, detail.getWindow().getDecorView(), "北京市、上海市");
        AppDriver.print(detail);
        assertTrue(texts.toString(), texts.contains("护士未接单") && texts.contains("上门抽血检查")
                && texts.contains("上门服务地址: 北京市朝阳区朝阳门北大街1号") && texts.contains("预约上门时间: 2030-12-20 09:00"));

        // Cancelling asks for confirmation first; the next line confirms through the shared
        // dialog's button.
        detail.findViewById(R.id.cancel_server_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_certain_button).performClick();
        GuahaoJobsTest.until(app, detail::isFinishing);
        JsonObject service = server.table("home_services").get(0).getAsJsonObject();
        assertEquals(12, service.get("state").getAsInt());
        // The cancel call carries its signature in the JSON body, so this reads .json and not a
        // query parameter.
        assertNotNull(server.last("v1/services/5001/cancel").json.get("sign"));
        assertEquals("成功取消本次服务", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void thePartnerRefusesARequestChangedAfterSigning() throws Exception {
        // Both requests are queued before waiting, and each callback fills its own slot.
        final ProductionRequest[] done = new ProductionRequest[2];
        for (int i = 0; i < 2; i++) {
            HashMap<String, String> params = new HashMap<>();
            params.put("osType", "wap");
            params.put("page", "1");
            params.put("limit", "10");
            // Common parameters are added before signing, so the signature covers them too.
            ProductionApi.addCommonParams(params);
            ProductionApi.signParams(params);
            if (i == 1) {
                // Changes one value after signing on the second request only, so that request's
                // signature no longer matches its parameters.
                params.put("limit", "100");
            }
            // The anonymous callback needs an effectively final copy of the loop index.
            final int n = i;
            RequestManager.getInstance().addToRequestQueue(new ProductionTask(new ResponseCallback<ProductionRequest>() {
                @Override
                public boolean onResult(RequestState state, ProductionRequest request) {
                    done[n] = request;
                    return false;
                }
            }, new ProductionRequest(params, "/v1/productions")));
        }
        await(done);
        // error also carries the status of a successful reply, here 200; the changed request gets
        // 403.
        assertEquals(200, done[0].error.getCode());
        assertEquals(403, done[1].error.getCode());
    }

    @Test
    public void bookingAsksForTheCityBeforeDatesAndSendsNothingIncomplete() throws Exception {
        GuahaoJobsTest.logIn(server);
        GoAppointActivity booking = openBooking();
        // Last make_appoint request before anything is clicked, possibly null; the identity check
        // at the end passes only if no new one was sent.
        BackendServer.Request sent = server.last("go_order/make_appoint");
        // Dates depend on the district, so asking for them with no city chosen only shows a toast.
        booking.findViewById(R.id.select_appoint_date_rl).performClick();
        assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
        fillTestee(booking);
        // Every field except the city is now filled, and submit still stops at the city check.
        booking.findViewById(R.id.appoint_tv).performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        // Gives a late request time to arrive before the identity check.
        app.run(300);
        assertTrue(sent == server.last("go_order/make_appoint"));
    }

    @Test
    public void aServiceTheNurseSetOutForCannotBeCancelled() throws Exception {
        GuahaoJobsTest.logIn(server);
        JsonObject service = server.table("home_services").get(0).getAsJsonObject();
        // State 3 makes the detail show the nurse as having set out.
        service.addProperty("state", 3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoAppointDetailActivity.class);
        intent.putExtra("service_id", "5001");
        GoAppointDetailActivity detail = app.launch(GoAppointDetailActivity.class, intent);
        assertTrue(GuahaoJobsTest.waitFor(app, detail.getWindow().getDecorView(), "护士已出发").contains("护士已出发"));
        // The screen hides the cancel row in this state.
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_server_rl).getVisibility());

        final CancelOrderRequest[] done = new CancelOrderRequest[1];
        // Calls the cancel API directly, bypassing the hidden button, to check that the server
        // refuses it as well.
        CancelServiceApi.cancelService(new ResponseCallback<CancelOrderRequest>() {
            @Override
            public boolean onResult(RequestState state, CancelOrderRequest request) {
                done[0] = request;
                return false;
            }
        }, "5001", "3");
        await(done);
        // The server answers 400 and leaves the state at 3.
        assertEquals(400, done[0].error.getCode());
        assertEquals(3, service.get("state").getAsInt());
    }
}
