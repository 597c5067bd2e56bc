/*
 * Drives the cart and confirm screens under Robolectric against a backend server held in the test
 * process, then checks both what the screens show and the rows that server stores. Shared setup
 * resets the server before and after every test. Helpers log in by writing an authcode to both the
 * server and the app's cache, launch screens, and poll the app with until() so that asynchronous
 * replies arrive before any assertion. Screens opened for a result hand it back through
 * returnResult. Money figures are asserted twice: once on the confirm screen, and again on the
 * order row the server writes when the order is submitted.
 */
package com.zenlevio.app.haima.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.AppDriver;
import com.zenlevio.app.haima.JobTest;
import com.zenlevio.app.haima.bean.Brand;
import com.zenlevio.app.haima.bean.ExamCenterDetailBean;
import com.zenlevio.app.haima.bean.FamilyInfoBean;
import com.zenlevio.app.haima.bean.OrderListBean;
import com.zenlevio.app.haima.bean.ProductBean;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import unnamed.BrandListAdapter;
import unnamed.CouponFragmentBase;
import unnamed.OrderAdapter;
import unnamed.SpCache;

/**
 * The cart and the checkout from the Personal tab against the stand-in: the cart as the server
 * keeps it, quantities and deletes sent to it, and the order it creates from the confirm screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutTest extends JobTest {

    @Before
    @After
    public void freshData() throws Exception {
        // Because this runs both before and after each test, a test starts clean even if the
        // previous one stopped midway, and it leaves no orders, addresses or points for whatever
        // runs next.
        freshCheckout(app);
        // Points go back to 0 here, so confirmWithPoints and the points tests raise the score
        // themselves, after login.
        server.find("users", "uid", "1").addProperty("score", "0");
    }

    /** The seeded cart and purse with no orders or addresses; a test's screens, still open, unregistered. */
    static void freshCheckout(AppDriver app) throws Exception {
        // The screens of a test stay open; they must not take the next test's events
        for (Activity screen : app.opened) {
            // A screen left registered would still receive a later test's posts, such as the brand
            // list the examinee step posts, so its old handlers would run inside another test.
            if (EventBus.getDefault().isRegistered(screen)) {
                EventBus.getDefault().unregister(screen);
            }
        }
        // The two seeds restore the cart rows and the purse the coupon and voucher tests read.
        // Removing orders makes each test's first order come back as order 1, which the tests look
        // up by id. Removing addresses leaves login() to add the only one.
        server.seed("/seed-cart.json");
        server.seed("/checkout-purse.json");
        server.store.remove("orders");
        server.store.remove("addresses");
    }

    /** Logged in as the seeded user, as LoginActivity leaves it, with a default address. */
    static void login(BackendServer server) {
        // The server maps this code to uid 1. Writing the same code into the app cache under
        // authcode makes the app act as logged in; the loginCode test blanks it to end the
        // session.
        server.authcodes.put("cart-test", "1");
        SpCache.putString2(RuntimeEnvironment.getApplication(), "authcode", "cart-test");
        JsonObject address = new JsonObject();
        address.addProperty("uid", "1");
        address.addProperty("address_id", "7");
        address.addProperty("receiver_username", "张三");
        address.addProperty("mobile", "13800000000");
        address.addProperty("pro_id", "1000");
        address.addProperty("city_id", "1003");
        address.addProperty("street", "朝阳门北大街1号");
        // The "1" flag makes this the default address, which the confirm screen shows on load and
        // the coupon test finds on screen by its mobile number.
        address.addProperty("default_address", "1");
        server.table("addresses").add(address);
    }

    /** Runs the app until the condition holds (the replies it waits for have come). */
    static void until(AppDriver app, BooleanSupplier condition) throws Exception {
        // Polls in 50 ms steps for at most 400 rounds, about 20 seconds of app time. The final
        // assert then fails the test with the condition still false, instead of letting it hang.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            app.run(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The cart as the Personal tab's cart entry opens it, loaded. */
    static ShoppingCartActivity openCart(AppDriver app) throws Exception {
        ShoppingCartActivity cart = app.launch(ShoppingCartActivity.class);
        // page reaches 2 once the first page has loaded. An empty cart shows oneLayout instead, so
        // the second condition lets the empty-cart test return too.
        until(app, () -> cart.page == 2 || cart.findViewById(R.id.oneLayout).getVisibility() == View.VISIBLE);
        AppDriver.print(cart);
        return cart;
    }

    /** The confirm screen loaded with its address, points, coupons and vouchers. */
    static ConfirmOrderActivity loaded(AppDriver app) throws Exception {
        // The caller has already clicked whatever starts the confirm screen; runUntil only picks
        // up the screen that was started.
        ConfirmOrderActivity confirm = app.runUntil(ConfirmOrderActivity.class);
        // The loads are chained; the voucher list comes last
        until(app, () -> text(confirm, R.id.cashCouponCountTv).endsWith("可用"));
        AppDriver.print(confirm);
        return confirm;
    }

    /** The confirm screen of the seeded cart, the user holding 5000 points. */
    static ConfirmOrderActivity confirmWithPoints(AppDriver app) throws Exception {
        login(server);
        // Set after login because freshData reset the score to 0. At the rate these tests show,
        // 100 points to one yuan (3000 gives 30.00), 5000 points is worth 50.00.
        server.find("users", "uid", "1").addProperty("score", "5000");
        openCart(app).findViewById(R.id.ensure).performClick();
        return loaded(app);
    }

    /** Picks the electronic checkup code in the delivery popup and submits the order. */
    static void submit(ConfirmOrderActivity confirm) {
        // The delivery choice lives in a popup window, reached through the latest popup
        // Robolectric tracked. ensureTv closes it before the order is committed.
        confirm.findViewById(R.id.expressDelivertyLayout).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.rbOne).performClick();
        popup.findViewById(R.id.ensureTv).performClick();
        confirm.findViewById(R.id.commitOrderTv).performClick();
    }

    /** Row j of brand i of the cart, as the list shows it. */
    private static View cartRow(ShoppingCartActivity cart, int i, int j) {
        // The ListView wraps the brand adapter in a HeaderViewListAdapter because it carries
        // header or footer views, so the adapter is unwrapped before the cast.
        BrandListAdapter brands = (BrandListAdapter) ((HeaderViewListAdapter)
                ((ListView) cart.findViewById(R.id.shoppingListView)).getAdapter()).getWrappedAdapter();
        // A null convertView makes the combo adapter build a fresh row bound to package j, so
        // clicks on it act on the adapter's current data rather than on a row already on screen.
        return brands.getComboAdapter(i).getView(j, null, new FrameLayout(cart));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int cartNum(String cartProId) {
        // Reads the quantity the server holds for a cart row. A deleted row makes find return
        // null, as the delete check below shows, and this line then throws.
        return server.find("carts", "cart_pro_id", cartProId).get("num").getAsInt();
    }

    static void clickText(View root, String text) {
        // Walks the view tree depth first and clicks every TextView whose whole text matches. A
        // label that appears twice in the tree is therefore clicked twice.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void theCartListsByBrandChangesQuantitySelectsDeletesAndChecksOut() throws Exception {
        login(server);
        // The cart is reached through the Personal tab's entry rather than openCart, which also
        // checks that this entry starts ShoppingCartActivity.
        MainActivity main = app.launch(MainActivity.class);
        app.run(300);
        ((RadioButton) main.findViewById(R.id.rb_tab_personal)).performClick();
        app.run(300);
        main.findViewById(R.id.personal_shopingcat).performClick();
        ShoppingCartActivity cart = app.runUntil(ShoppingCartActivity.class);
        until(app, () -> cart.page == 2);
        List<String> texts = AppDriver.texts(cart.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("慈铭体检", "美年大健康", "入职基础套餐", "中老年全面套餐", "女性专项套餐")));
        // Rows are grouped by brand: two brands, the first holding two packages.
        assertEquals(2, cart.brands.size());
        assertEquals(2, cart.brands.get(0).productList.size());
        // 199 + 2 x 899 + 599
        assertEquals("¥2596.00", text(cart, R.id.totalNowPrice));

        // + on 入职基础套餐, - on the two 中老年全面套餐
        cartRow(cart, 0, 0).findViewById(R.id.plusTv).performClick();
        // The + reply adds one 199 package: 2596 + 199 = 2795.
        until(app, () -> text(cart, R.id.totalNowPrice).equals("¥2795.00"));
        cartRow(cart, 0, 1).findViewById(R.id.minusTv).performClick();
        // The minus drops the second row from two packages to one: 2795 − 899 = 1896.
        until(app, () -> text(cart, R.id.totalNowPrice).equals("¥1896.00"));
        // The server stores both new quantities: cart row 1 rises to 2 and cart row 3 falls to 1.
        assertEquals(2, cartNum("1"));
        assertEquals(1, cartNum("3"));
        assertEquals("¥1896.00", text(cart, R.id.totalNowPrice));

        // Untick 入职基础套餐 and delete it in the edit mode
        cartRow(cart, 0, 1).findViewById(R.id.selectCombo).performClick();
        cartRow(cart, 1, 0).findViewById(R.id.selectCombo).performClick();
        assertEquals("¥398.00", text(cart, R.id.totalNowPrice));
        ((ToggleButton) cart.findViewById(R.id.deleteBt)).setChecked(true);
        cart.findViewById(R.id.enDeletesure).performClick();
        // enDeletesure only opens a confirmation dialog; nothing is deleted on the server until
        // its 确定 button is clicked.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        until(app, () -> cart.brands.get(0).productList.size() == 1);
        // The ticked row, cart row 1, is gone from the server, and two of the three seeded rows
        // remain.
        assertEquals(null, server.find("carts", "cart_pro_id", "1"));
        assertEquals(2, server.table("carts").size());
        assertEquals(1, cart.brands.get(0).productList.size());

        // Everything left is ticked again and goes to the checkout
        cart.findViewById(R.id.allSelected).performClick();
        ((ToggleButton) cart.findViewById(R.id.deleteBt)).setChecked(false);
        // allSelected ticks both remaining rows: 899 + 599 = 1498.
        assertEquals("¥1498.00", text(cart, R.id.totalNowPrice));
        cart.findViewById(R.id.ensure).performClick();
        ConfirmOrderActivity confirm = app.runUntil(ConfirmOrderActivity.class);
        @SuppressWarnings("unchecked")
        List<Brand> sent = (List<Brand>) confirm.getIntent().getSerializableExtra("list_brand");
        // The checkout intent carries the ticked packages as a serialized list of brands, here
        // both brands.
        assertEquals(2, sent.size());

        // Back in the cart (reloaded), select-all still spans exactly its brands
        cart.onRefresh();
        // The reload is waited for the same way as the first load. The select-all tap that follows
        // must reach every reloaded row for the total to fall to 0.00.
        until(app, () -> cart.page == 2);
        cart.findViewById(R.id.allSelected).performClick();
        assertEquals("¥0.00", text(cart, R.id.totalNowPrice));
    }

    @Test
    public void afterAWholeBrandIsDeletedTheNextBrandsRowsStillTickAndChange() throws Exception {
        login(server);
        ShoppingCartActivity cart = openCart(app);
        // The cart's end is reached first (a later, empty page rebuilds the rows)
        cart.onLoadMore();
        until(app, () -> AppDriver.texts(cart.getWindow().getDecorView()).contains("没有更多了"));
        // Delete both packages of 慈铭体检; 女性专项套餐 of 美年大健康 moves up to brand 0
        cartRow(cart, 1, 0).findViewById(R.id.selectCombo).performClick();
        ((ToggleButton) cart.findViewById(R.id.deleteBt)).setChecked(true);
        cart.findViewById(R.id.enDeletesure).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        until(app, () -> cart.brands.size() == 1);
        ((ToggleButton) cart.findViewById(R.id.deleteBt)).setChecked(false);
        // cartRow(cart, 0, 0) now returns the package that was brand 1's only row. Its tick gives
        // 599, and its + gives 2 × 599 = 1198.
        View row = cartRow(cart, 0, 0);
        row.findViewById(R.id.selectCombo).performClick();
        assertEquals("¥599.00", text(cart, R.id.totalNowPrice));
        row.findViewById(R.id.plusTv).performClick();
        until(app, () -> text(cart, R.id.totalNowPrice).equals("¥1198.00"));
    }

    @Test
    public void aQuantityReplyAfterTheRowWasReusedChangesOnlyItsOwnPackage() throws Exception {
        login(server);
        ShoppingCartActivity cart = openCart(app);
        BrandListAdapter brands = (BrandListAdapter) ((HeaderViewListAdapter)
                ((ListView) cart.findViewById(R.id.shoppingListView)).getAdapter()).getWrappedAdapter();
        FrameLayout parent = new FrameLayout(cart);
        // + on 入职基础套餐; before the reply its row is reused for the two 中老年全面套餐
        View row = brands.getComboAdapter(0).getView(0, null, parent);
        row.findViewById(R.id.plusTv).performClick();
        // Rebinding the same view to position 1 is what a scrolling list does with a convertView.
        // The pending + reply must still change package 0 and not the package the row now shows.
        brands.getComboAdapter(0).getView(1, row, parent);
        // Waits both for the server's count and for the screen total to move off 2596, so the
        // reply has been applied on both sides.
        until(app, () -> cartNum("1") == 2 && !text(cart, R.id.totalNowPrice).equals("¥2596.00"));
        // 2 x 199 + 2 x 899 + 599
        assertEquals("¥2795.00", text(cart, R.id.totalNowPrice));
        // Package 0 is now 2. Package 1 already had 2 and stays at 2. The reused row shows package
        // 1's count.
        assertEquals(2, cart.brands.get(0).productList.get(0).product_num);
        assertEquals(2, cart.brands.get(0).productList.get(1).product_num);
        assertEquals("2", ((TextView) row.findViewById(R.id.numTv)).getText().toString());
    }

    /** Hands the result of a screen opened for a result back to the screen that opened it. */
    static void returnResult(Activity caller, Activity callee) {
        // The callee must have finished itself. Its result code and data are then delivered to the
        // caller by hand, since the test drives both screens directly.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Ticks row i of the usable coupons or vouchers (the common ones) and confirms. */
    static void pickCommon(Activity screen, int i) {
        // The first fragment is taken as the usable list. Its commonLayout and brandLayout are
        // separate lists, and the brand discounts are found in brandLayout.
        CouponFragmentBase usable = (CouponFragmentBase) ((FragmentActivity) screen)
                .getSupportFragmentManager().getFragments().get(0);
        usable.commonLayout.getChildAt(i).findViewById(R.id.selectCoupon).performClick();
        usable.couponButton.performClick();
    }

    @Test
    public void theConfirmScreenTakesCouponVoucherPointsInvoiceAndExamineeAndTheServerCreatesTheOrder() throws Exception {
        ConfirmOrderActivity confirm = confirmWithPoints(app);
        List<String> texts = AppDriver.texts(confirm.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("张三", "13800000000", "3张可用", "2张可用")));
        // Before any offset the payable amount equals the cart total of 2596.
        assertEquals("¥2596.00", text(confirm, R.id.paymentPriceTv));

        // 满800减100
        confirm.findViewById(R.id.enUsecouponTv).performClick();
        Activity coupons = app.runUntil(UseCouponActivity.class);
        pickCommon(coupons, 1);
        returnResult(confirm, coupons);
        // 100 元通用代金券
        confirm.findViewById(R.id.enUseCashCouponTv).performClick();
        Activity vouchers = app.runUntil(UseCashCouponActivity.class);
        pickCommon(vouchers, 0);
        returnResult(confirm, vouchers);
        // 3000 积分 = 30 元
        ((ToggleButton) confirm.findViewById(R.id.togBt_score)).setChecked(true);
        ((TextView) confirm.findViewById(R.id.useScoreEd)).setText("3000");
        // 2596 − 100 coupon − 100 voucher − 30 from points = 2366.
        assertEquals("¥2366.00", text(confirm, R.id.paymentPriceTv));

        confirm.findViewById(R.id.invoiceLayout).performClick();
        Activity invoice = app.runUntil(InvoiceMessageActivity.class);
        ((TextView) invoice.findViewById(R.id.imvoiceTv)).setText("星河科技有限公司");
        invoice.findViewById(R.id.ensure_tv).performClick();
        // The invoice title typed on that screen comes back as its result, and the server later
        // stores it as invoice_title.
        returnResult(confirm, invoice);

        // Another address picked in SelectAddressActivity (its row tap returns result 0)
        JsonObject office = server.find("addresses", "address_id", "7").deepCopy();
        office.addProperty("address_id", "8");
        office.addProperty("city_id", "1004");
        office.addProperty("street", "中关村大街2号");
        server.table("addresses").add(office);
        confirm.findViewById(R.id.adrRalayout).performClick();
        Activity addresses = app.runUntil(SelectAddressActivity.class);
        Intent picked = new Intent().putExtra("address_id", "8").putExtra("address", "北京市海淀区中关村大街2号")
                .putExtra("mobile", "13800000000").putExtra("receiver_username", "张三");
        // 0 is Activity.RESULT_CANCELED. The confirm screen still takes the address from this
        // intent under that code, as the address text check shows.
        shadowOf(confirm).receiveResult(addresses.getIntent(), 0, picked);
        assertEquals("北京市海淀区中关村大街2号", text(confirm, R.id.addressTv));

        // The examinee and centre picked for 女性专项套餐 (SelectPersonActivity posts the brands back)
        @SuppressWarnings("unchecked")
        List<Brand> brands = (List<Brand>) confirm.getIntent().getSerializableExtra("list_brand");
        ExamCenterDetailBean centre = new ExamCenterDetailBean();
        centre.exam_center_id = "2";
        centre.date = "2026-12-28";
        FamilyInfoBean self = new FamilyInfoBean();
        self.family_uid = "0";
        centre.familyInfoList = new ArrayList<>(List.of(self));
        // A centre with one family member, family_uid 0, is attached to brand 1's first package.
        // The list is then posted on the EventBus, and app.run gives the screen's subscriber time
        // to take it.
        brands.get(1).productList.get(0).examCenterDetailList.add(centre);
        EventBus.getDefault().post(brands);
        app.run(100);

        submit(confirm);
        SelectPayWayActivity pay = app.runUntil(SelectPayWayActivity.class);
        // The pay screen receives the amount left after all offsets. The order row keeps the full
        // 2596 next to each offset and the resulting real_price.
        assertEquals("2366.00", pay.getIntent().getStringExtra("total_fee"));
        JsonObject order = server.find("orders", "order_id", pay.getIntent().getStringExtra("order_id"));
        assertEquals("2596.00", order.get("total_fee").getAsString());
        assertEquals("100.00", order.get("coupon_offset_money").getAsString());
        assertEquals("100.00", order.get("vouchers_offset_money").getAsString());
        assertEquals("30.00", order.get("score_offset_money").getAsString());
        assertEquals("2366.00", order.get("real_price").getAsString());
        assertEquals("1", order.get("status").getAsString());
        assertEquals("星河科技有限公司", order.get("invoice_title").getAsString());
        assertEquals("北京市海淀区中关村大街2号", order.get("address").getAsString());
        // appoint_info stores the appointment under the key "3", carrying the centre id 2 set
        // above.
        assertEquals("2", order.getAsJsonObject("appoint_info").getAsJsonArray("3").get(0).getAsJsonObject().get("exam_center_id").getAsString());
        // 5000 − 3000 = 2000 points remain. Coupon 2 is marked used, and the ordered rows are
        // removed from the server cart.
        assertEquals("2000", server.find("users", "uid", "1").get("score").getAsString());
        assertEquals(1, server.find("user_coupons", "coupon_id", "2").get("used").getAsInt());
        assertEquals(0, server.table("carts").size());
    }

    @Test
    public void checkingOutLoggedOutGoesThroughLoginCodeFiveToTheConfirmScreen() throws Exception {
        login(server);
        ShoppingCartActivity cart = openCart(app);
        // The session ends while the cart is open
        SpCache.putString2(cart, "authcode", "");
        // Blanking the cached authcode ends the app's session while the server still knows the
        // code, so checkout has to send the user to login.
        cart.findViewById(R.id.ensure).performClick();
        LoginActivity login = app.runUntil(LoginActivity.class);
        // After a successful login under loginCode 5, the app continues to the confirm screen with
        // the whole cart, which loaded() waits for.
        assertEquals(5, login.getIntent().getIntExtra("loginCode", 0));
        ((TextView) login.findViewById(R.id.phone_et)).setText("13800000000");
        ((TextView) login.findViewById(R.id.password_et)).setText("123456");
        login.findViewById(R.id.login_bt).performClick();
        ConfirmOrderActivity confirm = loaded(app);
        assertEquals("¥2596.00", text(confirm, R.id.paymentPriceTv));
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains("女性专项套餐"));
    }

    @Test
    public void buyingAgainFromAnOrderReachesTheSameCheckout() throws Exception {
        login(server);
        openCart(app).findViewById(R.id.ensure).performClick();
        submit(loaded(app));
        app.runUntil(SelectPayWayActivity.class);
        JsonObject done = server.find("orders", "order_id", "1");
        // Order 1 is moved to status 4 before its row is built for the order list.
        done.addProperty("status", "4");

        // The order row as the order list shows it (OrderListFragment parses get_my_orders rows)
        Activity orders = app.launch(MyOrderActivity.class);
        // The adapter is fed the order parsed from the server row with Gson, without the list
        // fragment's network load.
        OrderAdapter adapter = new OrderAdapter(orders);
        adapter.setOrders(List.of(new Gson().fromJson(done, OrderListBean.class)));
        View row = adapter.getView(0, null, new FrameLayout(orders));
        clickText(row, "再次购买");
        ConfirmOrderActivity confirm = loaded(app);
        assertEquals("¥2596.00", text(confirm, R.id.paymentPriceTv));
        submit(confirm);
        SelectPayWayActivity pay = app.runUntil(SelectPayWayActivity.class);
        // Order ids count up from 1 after freshCheckout, so the repeat purchase becomes order 2 at
        // the same 2596.
        assertEquals("2", pay.getIntent().getStringExtra("order_id"));
        assertEquals("2596.00", server.find("orders", "order_id", "2").get("real_price").getAsString());
    }

    @Test
    public void buyingWithAVoucherFromTheAppointmentsListPaysWithItAndNeedsNoPayment() throws Exception {
        login(server);
        // What ProductDetailActivity's 立即购买 sends for a package picked for voucher 2
        // (appointments list → SuitProductActivity → ProductDetailActivity with uc_id)
        Brand brand = new Brand();
        brand.brand_id = "2";
        brand.brand_name = "美年大健康";
        ProductBean product = new ProductBean();
        product.product_id = "3";
        product.product_name = "女性专项套餐";
        product.current_price = "599.00";
        product.product_num = 1;
        brand.productList = new ArrayList<>(List.of(product));
        // The intent is built by hand with one brand, one package at 599, and uc_id 2 naming the
        // voucher to apply.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class);
        intent.putExtra("list_brand", new ArrayList<>(List.of(brand)));
        intent.putExtra("uc_id", "2");
        app.launch(ConfirmOrderActivity.class, intent);
        ConfirmOrderActivity confirm = loaded(app);
        // The 600 voucher is capped at the brand's 599
        assertEquals("-599.00", text(confirm, R.id.cashCouponPriceTv));
        assertEquals("¥0.00", text(confirm, R.id.paymentPriceTv));

        submit(confirm);
        // With nothing left to pay, the flow lands on PayFinishedActivity instead of
        // SelectPayWayActivity. Its result text fills in only after a reply, hence the wait.
        PayFinishedActivity finished = app.runUntil(PayFinishedActivity.class);
        until(app, () -> text(finished, R.id.pay_result_tv).length() > 0);
        assertEquals("你已成功支付0.00元", text(finished, R.id.pay_result_tv));
        JsonObject order = server.find("orders", "order_id", "1");
        // The zero-pay order gets status 7, its voucher offset equals the package price, and
        // voucher 2 is marked used.
        assertEquals("7", order.get("status").getAsString());
        assertEquals("599.00", order.get("vouchers_offset_money").getAsString());
        assertEquals(1, server.find("user_vouchers", "uc_id", "2").get("used").getAsInt());
    }

    @Test
    public void aCouponBelowItsThresholdIsUnusableAndABrandDiscountTakesOnlyItsBrand() throws Exception {
        login(server);
        // Removing cart row 3 takes out the two 899 packages, which puts the total under the
        // coupon's threshold.
        server.table("carts").remove(server.find("carts", "cart_pro_id", "3"));
        openCart(app).findViewById(R.id.ensure).performClick();
        ConfirmOrderActivity confirm = loaded(app);
        // 199 + 599 = 798: 满800减100 is not usable
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains("2张可用"));
        confirm.findViewById(R.id.enUsecouponTv).performClick();
        UseCouponActivity coupons = app.runUntil(UseCouponActivity.class);
        // The below-threshold coupon is counted as unusable, and one common coupon is still listed
        // as usable.
        assertEquals("不可用优惠券(1)", text(coupons, R.id.noCanUseCouponTv));
        assertEquals(1, coupons.commonList.size());
        // 美年大健康 9折: 599 x 0.1
        CouponFragmentBase usable = (CouponFragmentBase) coupons.getSupportFragmentManager().getFragments().get(0);
        // The 9折 discount takes 10% of its own brand's 599 only, giving 59.90 off, and 798 − 59.90
        // = 738.10.
        usable.brandLayout.getChildAt(0).findViewById(R.id.selectCoupon).performClick();
        usable.couponButton.performClick();
        returnResult(confirm, coupons);
        assertEquals("-59.90", text(confirm, R.id.couponPriceTv));
        assertEquals("¥738.10", text(confirm, R.id.paymentPriceTv));

        submit(confirm);
        app.runUntil(SelectPayWayActivity.class);
        assertEquals("738.10", server.find("orders", "order_id", "1").get("real_price").getAsString());
    }

    @Test
    public void theSeededDiscountShowsItsRateAndPricesItsBrand() throws Exception {
        login(server);
        // The user's own coupons as the stand-in seeds them, the 美年大健康 discount not used yet
        server.seed("/seed-orders.json");
        // seed-orders adds the user's own coupons. Coupon 3 is reset to unused so it can be
        // picked.
        server.find("user_coupons", "coupon_id", "3").addProperty("used", 0);
        openCart(app).findViewById(R.id.ensure).performClick();
        ConfirmOrderActivity confirm = loaded(app);
        confirm.findViewById(R.id.enUsecouponTv).performClick();
        UseCouponActivity coupons = app.runUntil(UseCouponActivity.class);
        CouponFragmentBase usable = (CouponFragmentBase) coupons.getSupportFragmentManager().getFragments().get(0);
        // The seeded discount is the second entry in brandLayout, and its label shows the rate as
        // 8.5折.
        View discount = usable.brandLayout.getChildAt(1);
        assertTrue(AppDriver.texts(discount).toString(), AppDriver.texts(discount).contains("8.5折"));
        discount.findViewById(R.id.selectCoupon).performClick();
        usable.couponButton.performClick();
        // The reduction asserted next is the part not paid: 599 − 599 × 0.85 (509.15) = 89.85.
        returnResult(confirm, coupons);
        // 599 x 0.85
        assertEquals("-89.85", text(confirm, R.id.couponPriceTv));
    }

    @Test
    public void aPhoneThatWritesDecimalsWithACommaStillPricesTheOrderWithPoints() throws Exception {
        Locale before = Locale.getDefault();
        // Under Locale.GERMANY the default number formatting writes a decimal comma. The
        // assertions still require dot decimals: 3000 points give -30.00, and 2596 − 30 = 2566.
        Locale.setDefault(Locale.GERMANY);
        try {
            ConfirmOrderActivity confirm = confirmWithPoints(app);
            ((ToggleButton) confirm.findViewById(R.id.togBt_score)).setChecked(true);
            ((TextView) confirm.findViewById(R.id.useScoreEd)).setText("3000");
            assertEquals("-30.00", text(confirm, R.id.scorePriceTv));
            assertEquals("¥2566.00", text(confirm, R.id.paymentPriceTv));
        } finally {
            // Restoring the locale in finally keeps the change from leaking into later tests, even
            // when an assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void pointsAreCappedAtTheBalance() throws Exception {
        ConfirmOrderActivity confirm = confirmWithPoints(app);
        ((ToggleButton) confirm.findViewById(R.id.togBt_score)).setChecked(true);
        ((TextView) confirm.findViewById(R.id.useScoreEd)).setText("9000");
        // Typing 9000 against a balance of 5000 puts 5000 back into the field, worth 50.00. Then
        // 2596 − 50 = 2546, and the balance drops to 0.
        assertEquals("5000", text(confirm, R.id.useScoreEd));
        assertEquals("-50.00", text(confirm, R.id.scorePriceTv));
        submit(confirm);
        app.runUntil(SelectPayWayActivity.class);
        assertEquals("2546.00", server.find("orders", "order_id", "1").get("real_price").getAsString());
        assertEquals("0", server.find("users", "uid", "1").get("score").getAsString());
    }

    @Test
    public void pointsLeavingLessThanOneYuanStillLeadToPayment() throws Exception {
        login(server);
        // 300000 points is far more than the total. The 259550 typed below is worth 2595.50,
        // leaving 0.50 to pay.
        server.find("users", "uid", "1").addProperty("score", "300000");
        openCart(app).findViewById(R.id.ensure).performClick();
        ConfirmOrderActivity confirm = loaded(app);
        ((ToggleButton) confirm.findViewById(R.id.togBt_score)).setChecked(true);
        ((TextView) confirm.findViewById(R.id.useScoreEd)).setText("259550");
        assertEquals("¥0.50", text(confirm, R.id.paymentPriceTv));
        submit(confirm);
        // A positive 0.50 still leads to SelectPayWayActivity, unlike the 0.00 voucher order.
        app.runUntil(SelectPayWayActivity.class);
        assertEquals("0.50", server.find("orders", "order_id", "1").get("real_price").getAsString());
    }

    @Test
    public void aTypedNoteIsStoredWithTheOrder() throws Exception {
        login(server);
        openCart(app).findViewById(R.id.ensure).performClick();
        ConfirmOrderActivity confirm = loaded(app);
        ((EditText) confirm.findViewById(R.id.remarked)).getText().append("上午体检");
        submit(confirm);
        app.runUntil(SelectPayWayActivity.class);
        assertEquals("上午体检", server.find("orders", "order_id", "1").get("order_note").getAsString());
    }

    @Test
    public void pointsSwitchedOffLeaveTheTotalAndTheOrder() throws Exception {
        ConfirmOrderActivity confirm = confirmWithPoints(app);
        ToggleButton points = confirm.findViewById(R.id.togBt_score);
        points.setChecked(true);
        ((TextView) confirm.findViewById(R.id.useScoreEd)).setText("1000");
        // 1000 points take 10.00 off, giving 2586. Switching points off brings back 2596, and the
        // order then records a 0.00 offset with the balance left at 5000.
        assertEquals("¥2586.00", text(confirm, R.id.paymentPriceTv));
        points.setChecked(false);
        assertEquals("¥2596.00", text(confirm, R.id.paymentPriceTv));
        submit(confirm);
        app.runUntil(SelectPayWayActivity.class);
        assertEquals("0.00", server.find("orders", "order_id", "1").get("score_offset_money").getAsString());
        assertEquals("5000", server.find("users", "uid", "1").get("score").getAsString());
    }

    @Test
    public void anEmptyCartShowsTheEmptyViewAndLeadsToTheStore() throws Exception {
        login(server);
        // Removing the carts table leaves the server no rows to return.
        server.store.remove("carts");
        ShoppingCartActivity cart = openCart(app);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.oneLayout).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.twoLayout).getVisibility());
        // The delete toggle is hidden when there is nothing to delete.
        assertEquals(View.GONE, cart.findViewById(R.id.deleteBt).getVisibility());
        cart.findViewById(R.id.ensure).performClick();
        // Checking out with no rows shows a toast instead of starting the confirm screen.
        assertEquals("亲您购物车没数据哦!!", ShadowToast.getTextOfLatestToast());
        cart.findViewById(R.id.ensure_tv).performClick();
        // ensure_tv on the empty view starts the store screen, read from the queue of started
        // activities.
        assertEquals(CheckUpStoreActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCartLongerThanAPageLoadsTheNextPageBelowTheFirst() throws Exception {
        login(server);
        // Eight copies of cart row 1, ids 4 to 11, added to the three seeded rows make 11 rows,
        // more than one page.
        for (int i = 4; i <= 11; i++) {
            JsonObject row = server.find("carts", "cart_pro_id", "1").deepCopy();
            row.addProperty("cart_pro_id", String.valueOf(i));
            server.table("carts").add(row);
        }
        ShoppingCartActivity cart = openCart(app);
        cart.onLoadMore();
        // page moves from 2 to 3 once the second page has arrived.
        until(app, () -> cart.page == 3);
        int rows = 0;
        for (Brand brand : cart.brands) {
            rows += brand.productList.size();
        }
        assertEquals(11, rows);
        // Rows from both pages count toward the total: 2596 + 8 × 199 = 4188.
        assertEquals("¥4188.00", text(cart, R.id.totalNowPrice));
    }
}
