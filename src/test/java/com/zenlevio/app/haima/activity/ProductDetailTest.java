/*
 * Drives the package detail screen through Robolectric against the in-process BackendServer, and
 * checks both what the screens show and which requests and table rows the server ends up with.
 * Most tests open the detail through openDetail with a product_id extra, plus uc_id for a voucher
 * purchase, while the first reaches it from the main screen's shopping entry and the store list.
 * Tests then click views and run the app until the expected activity, toast or request appears.
 * The favors, tracks and carts tables are emptied and reseeded from /seed-shop.json before and
 * after every test, so cart counts, favorites and footmarks start from the same state each time.
 */
package com.zenlevio.app.haima.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.JobTest;
import com.zenlevio.app.haima.activity.guahao.GuahaoJobsTest;
import com.zenlevio.app.haima.bean.Brand;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import unnamed.CheckupItemFragment;
import unnamed.SetmealDetailFragment;

/**
 * The package detail jobs (info, items, comments, add to cart, collect, buy now) and the
 * collection and footmark lists, logged in as the seeded user.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest extends JobTest {

    @Before
    @After
    public void freshData() throws Exception {
        for (String table : new String[]{"favors", "tracks", "carts"}) {
            while (server.table(table).size() > 0) {
                server.table(table).remove(0);
            }
        }
        server.seed("/seed-shop.json");
    }

    /**
     * Builds the launch intent around the caller's extras, so tests supply only product_id and an
     * optional uc_id; the 1500 ms run lets the screen's first requests complete before the caller
     * reads the views.
     */
    private ProductDetailActivity openDetail(Intent extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
        intent.putExtras(extras);
        ProductDetailActivity detail = app.launch(ProductDetailActivity.class, intent);
        app.run(1500);
        return detail;
    }

    @Test
    public void aPackageRowOpensItsDetailWhichAddsToTheCartAndShowsItemsAndComments() throws Exception {
        // The test logs in first so that opening the detail records a track and the cart click
        // writes to the carts table instead of asking for login.
        GuahaoJobsTest.logIn(server);
        MainActivity main = app.launch(MainActivity.class);
        app.run(300);
        main.findViewById(R.id.homepage_ll_shopping).performClick();
        CheckUpStoreActivity store = app.runUntil(CheckUpStoreActivity.class);
        app.run(800);
        // the first package row, after the pull header, the head view and the brand row
        ((ListView) store.findViewById(R.id.checkupListView)).performItemClick(null, 3, 0);
        ProductDetailActivity detail = app.runUntil(ProductDetailActivity.class);
        app.run(1500);

        // The detail request must carry the clicked row's product id, 1 for the first seeded
        // package.
        assertEquals("1", server.last("setmeal/setmeal_detail").get("product_id"));
        String texts = shownWith(detail, "护士很专业");
        for (String part : List.of("入职基础套餐", "¥199.00", "北京市、上海市", "一般检查  血常规  胸部X光", "职场新人", "满¥199减¥50", "早上人有点多", "护士很专业")) {
            assertTrue(texts, texts.contains(part));
        }
        // The detail shows only part of the comments: the one containing 流程很快 must be missing here
        // and appear only in the full list opened through moreTv below.
        assertFalse(texts, texts.contains("流程很快"));
        // 美年大健康's own coupon is not one of 慈铭体检's
        assertFalse(texts, texts.contains("满¥299减¥30"));
        // Opening the detail while logged in records a footmark with the same product id.
        assertEquals("1", server.last("track/add_track").get("product_id"));

        detail.findViewById(R.id.addToshoppingCartId).performClick();
        app.run(1000);
        // The cart is read straight from the server table: one row for product 1 with quantity 1,
        // and the badge on the detail must show the same count.
        JsonObject cart = server.table("carts").get(0).getAsJsonObject();
        assertEquals("1", cart.get("product_id").getAsString());
        assertEquals(1, cart.get("num").getAsInt());
        assertEquals("1", ((TextView) detail.findViewById(R.id.shopping_cart_num)).getText().toString());

        // pulling up past the detail shows the package's items
        View drag = detail.findViewById(R.id.draglayout);
        // Every event shares one timestamp, so they form a single gesture at x=100 moving from
        // y=700 through 600 to 100, a 600-pixel upward drag that the drag layout takes as a pull
        // into the second page.
        long t = SystemClock.uptimeMillis();
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 700}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            MotionEvent event = MotionEvent.obtain(t, t, move[0], 100, move[1], 0);
            drag.onTouchEvent(event);
            event.recycle();
        }
        app.run(1000);
        texts = shownWith(detail, "血常规|白细胞, 红细胞, 血小板");
        assertTrue(texts, texts.contains("血常规|白细胞, 红细胞, 血小板"));

        detail.findViewById(R.id.moreTv).performClick();
        CommonActivity comments = app.runUntil(CommonActivity.class);
        app.run(800);
        texts = shownWith(comments, "流程很快");
        assertTrue(texts, texts.contains("流程很快") && texts.contains("早上人有点多"));
    }

    @Test
    public void leavingTheItemsPageBeforeItsListArrivesDoesNotCrash() throws Exception {
        // Built through an ActivityController instead of app.launch, so the test can pause, stop
        // and destroy the activity when it chooses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("product_id", "1");
        ActivityController<ProductDetailActivity> controller = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
        app.run(1500);
        // commitNow attaches the items fragment synchronously, so its list request goes out before
        // the teardown below; the test passes if nothing throws and that request was still
        // recorded.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(R.id.second, CheckupItemFragment.newInstance("1", "入职基础套餐")).commitNow();
        controller.pause().stop().destroy();
        app.run(1000);
        assertEquals("1", server.last("setmeal/setmeal_project_list").get("product_id"));
    }

    @Test
    public void returningToADetailShowsItsCommentAndTheAlsoViewedPackagesOnce() throws Exception {
        // deepCopy keeps comment 1 on product 1 unchanged while its copy, moved to product 3,
        // gives this detail a comment to show.
        JsonObject comment = server.find("comments", "comment_id", "1").deepCopy();
        comment.addProperty("product_id", "3");
        server.table("comments").add(comment);
        ProductDetailActivity detail = openDetail(new Intent().putExtra("product_id", "3"));
        String first = shownWith(detail, "流程很快");
        assertTrue(first, first.contains("流程很快") && first.contains("精英男士套餐"));
        // Back from another screen (the cart, a comment), the detail loads again
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(detail);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(detail);
        app.run(1500);
        // The whole screen text must equal the first reading exactly, so a reload that appended a
        // second copy of the comment or of the also-viewed packages would fail here.
        assertEquals(first, shown(detail));
    }

    @Test
    public void leavingTheDetailBeforeTheAlsoViewedPackagesArriveDoesNotCrash() throws Exception {
        // Clearing the log makes the loop below wait for this screen's own comment request.
        server.received.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
        ActivityController<ProductDetailActivity> detail = Robolectric.buildActivity(ProductDetailActivity.class,
                intent.putExtra("product_id", "1")).setup();
        // Polls in 50 ms steps, at most 200 times (10 s of app time), until the comment request
        // has been recorded.
        for (int i = 0; i < 200 && server.last("products/get_product_comment") == null; i++) {
            app.run(50);
        }
        // The stand-in records each request in received before it answers, so holding that list
        // holds the also-viewed reply until the screen is gone.
        synchronized (server.received) {
            // The half second inside the lock lets the screen send its also-viewed request, and
            // the teardown then happens while that reply is held back.
            app.run(500);
            detail.pause().stop().destroy();
        }
        // Once the lock is released, the held reply arrives after the screen is destroyed; the
        // check only needs the request to have been made and no exception to have been thrown.
        app.run(1000);
        assertNotNull(server.last("setmeal/setmeal_list"));
    }

    @Test
    public void collectingTwiceCollectsThenCancels() throws Exception {
        GuahaoJobsTest.logIn(server);
        Intent extras = new Intent().putExtra("product_id", "2");
        ProductDetailActivity detail = openDetail(extras);

        // The first click adds a favor row and the second removes it, and each is confirmed by its
        // own toast; waiting on the toast text instead of a fixed time keeps the table check after
        // the reply.
        detail.findViewById(R.id.collectId).performClick();
        GuahaoJobsTest.until(app, () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.table("favors").size());

        detail.findViewById(R.id.collectId).performClick();
        GuahaoJobsTest.until(app, () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.table("favors").size());
    }

    @Test
    public void aCollectedPackageOpensCollectedSoItsButtonCancels() throws Exception {
        GuahaoJobsTest.logIn(server);
        // Product 2 is collected on one detail, and a second detail for the same product must open
        // with its button already checked, so a click there sends cancel_favor rather than another
        // add.
        openDetail(new Intent().putExtra("product_id", "2")).findViewById(R.id.collectId).performClick();
        app.run(500);
        ProductDetailActivity again = openDetail(new Intent().putExtra("product_id", "2"));
        assertTrue(((CheckedTextView) again.findViewById(R.id.collectId)).isChecked());
        again.findViewById(R.id.collectId).performClick();
        app.run(500);
        assertNotNull(server.last("products/cancel_favor"));
        assertEquals(0, server.table("favors").size());
    }

    @Test
    public void buyingWithAVoucherGoesToTheOrderWithTheBrandList() throws Exception {
        GuahaoJobsTest.logIn(server);
        // With a uc_id extra the cart button reads as buy-now and leads straight to the order
        // screen.
        ProductDetailActivity detail = openDetail(new Intent().putExtra("product_id", "3").putExtra("uc_id", "7"));
        assertEquals("立即购买", ((TextView) detail.findViewById(R.id.addToshoppingCartId)).getText().toString());
        detail.findViewById(R.id.addToshoppingCartId).performClick();
        ConfirmOrderActivity order = app.runUntil(ConfirmOrderActivity.class);

        @SuppressWarnings("unchecked")
        List<Brand> brands = (List<Brand>) order.getIntent().getSerializableExtra(ConfirmOrderActivity.LIST_BRAND_KEY);
        assertEquals("2", brands.get(0).brand_id);
        assertEquals("3", brands.get(0).productList.get(0).product_id);
        assertEquals("599.00", brands.get(0).productList.get(0).current_price);
        assertEquals("7", order.getIntent().getStringExtra("uc_id"));
        assertTrue(server.table("carts").size() == 0);
    }

    @Test
    public void loggedOutTheCartButtonAsksForLogin() throws Exception {
        ProductDetailActivity detail = openDetail(new Intent().putExtra("product_id", "1"));
        // requests marks what the detail had already sent, so only the requests made after the
        // click are checked for an add_to_cart m parameter.
        int requests = server.received.size();
        detail.findViewById(R.id.addToshoppingCartId).performClick();
        app.runUntil(LoginActivity.class);
        for (BackendServer.Request sent : server.received.subList(requests, server.received.size())) {
            assertFalse("add_to_cart".equals(sent.get("m")));
        }
    }

    @Test
    public void theCollectionListsAndCancelsFavorites() throws Exception {
        GuahaoJobsTest.logIn(server);
        // Collecting product 2 first gives the favorite list a row to show.
        openDetail(new Intent().putExtra("product_id", "2")).findViewById(R.id.collectId).performClick();
        app.run(500);
        MainActivity main = app.launch(MainActivity.class);
        app.run(300);
        ((RadioButton) main.findViewById(R.id.rb_tab_personal)).performClick();
        app.run(300);
        main.findViewById(R.id.personal_favorite).performClick();
        MyCollectionActivity collection = app.runUntil(MyCollectionActivity.class);
        app.run(800);
        assertTrue(shown(collection), shownWith(collection, "中老年全面套餐").contains("中老年全面套餐"));

        ListView list = collection.findViewById(R.id.listView);
        // The row at adapter position 1 is built directly from the adapter, and the first child of
        // its second child is clicked as the cancel control; the package must then be gone from
        // the server table and from the list.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        app.run(800);
        assertEquals("2", server.last("products/cancel_favor").get("product_id"));
        assertEquals(0, server.table("favors").size());
        assertFalse(shown(collection), shown(collection).contains("中老年全面套餐"));
    }

    @Test
    public void footmarksListTheViewedPackagesByDay() throws Exception {
        GuahaoJobsTest.logIn(server);
        JsonObject old = new JsonObject();
        old.addProperty("uid", "1");
        old.addProperty("product_id", "3");
        // track_time is in seconds: 40 × 86400 = 3,456,000 seconds puts this footmark for product
        // 3 forty days back, while openDetail below records today's visit to product 1.
        old.addProperty("track_time", System.currentTimeMillis() / 1000 - 40 * 86400);
        server.table("tracks").add(old);
        ProductDetailActivity detail = openDetail(new Intent().putExtra("product_id", "1"));
        detail.findViewById(R.id.detailToolIb).performClick();
        app.run(300);
        // The popup belongs to the fragment in R.id.first, so it is reached through that
        // fragment's toolPopup field.
        SetmealDetailFragment page = (SetmealDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.first);
        page.toolPopup.getContentView().findViewById(R.id.footMarkTv).performClick();
        FootmarkActivity footmarks = app.runUntil(FootmarkActivity.class);
        app.run(800);

        String texts = shownWith(footmarks, "女性专项套餐");
        // The expected heading is the old track's seconds turned back into milliseconds and
        // formatted as yyyy-MM-dd in the default time zone.
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(old.get("track_time").getAsLong() * 1000));
        // The order of the texts encodes the grouping: the today heading, then product 1, then the
        // old date, then product 3.
        assertTrue(texts, texts.indexOf("今天") < texts.indexOf("入职基础套餐"));
        assertTrue(texts, texts.indexOf("入职基础套餐") < texts.indexOf(day));
        assertTrue(texts, texts.indexOf(day) < texts.indexOf("女性专项套餐"));
    }
}
