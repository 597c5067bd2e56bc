/*
 * Covers the appointment screens against orders and appointments the server reseeds for each test:
 * the list tabs with paging, booking a set meal from an order or from the company list, the
 * calendar's earliest date, detail, cancel, revise, the report timeline and the home appointment
 * screen. Most tests log in through OrderJobsTest.loginFrom, which opens the named screen from the
 * personal tab. They then step the app with fixed runs or bounded loops before reading texts or
 * checking server.last and the appointments table. Booking results are checked on the request the
 * server got and on the row it created, which is appointment "4" after the three seeded ones.
 */
package com.zenlevio.app.haima.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.AppDriver;
import com.zenlevio.app.haima.JobTest;
import com.zenlevio.app.haima.activity.appoint.AppointActivity;
import com.zenlevio.app.haima.activity.appoint.AppointCheckUpDetailActivity;
import com.zenlevio.app.haima.activity.appoint.AppointDetailActivity;
import com.zenlevio.app.haima.activity.appoint.AppointMentActivity;
import com.zenlevio.app.haima.activity.appoint.AppointSelectActivity;
import com.zenlevio.app.haima.activity.appoint.HomeAppointActivity;
import com.zenlevio.app.haima.activity.appoint.ReviseAppointActivity;
import com.zenlevio.app.haima.widget.PullToRefreshListView.XListView;

import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import unnamed.CalendarDay;

/** The appointment jobs: the five lists, booking a set meal of an order, detail, cancel, revise, the report timeline and the home appointment screen. */
@RunWith(RobolectricTestRunner.class)
public class AppointJobsTest extends JobTest {

    @Before
    @After
    public void freshData() throws Exception {
        // Dropping both tables before seeding means bookings, cancels and added rows from one test
        // are gone in the next.
        server.store.remove("orders");
        server.store.remove("appointments");
        server.seed("/seed-orders.json");
        server.received.clear();
    }

    /**
     * Returns null once the server has removed the booking, as the cancel test expects.
     */
    private static JsonObject appointment(String id) {
        return server.find("appointments", "appoint_id", id);
    }

    /**
     * Clicks the confirm button of the last dialog shown. It throws a NullPointerException if no
     * dialog was shown.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_certain_button).performClick();
    }

    @Test
    public void appointmentsInFiveTabs() throws Exception {
        AppointActivity appoints = OrderJobsTest.loginFrom(app, R.id.personal_yuyue, AppointActivity.class);
        // Each tab is visited so that its list loads. The texts below are read from the whole
        // screen afterwards.
        for (int tab : new int[]{R.id.bt_stateOne, R.id.bt_stateTwo, R.id.bt_stateThree, R.id.bt_refund}) {
            appoints.findViewById(tab).performClick();
            app.run(600);
        }
        AppDriver.print(appoints);
        List<String> texts = texts(appoints);
        // Set meals not yet booked (order 102's two copies, the company one), bookings to come,
        // expired ones and the finished check-up with its report state.
        assertTrue(texts.toString(), texts.contains("中老年全面套餐"));
        assertTrue(texts.contains("共2份"));
        assertTrue(texts.contains("某某科技有限公司"));
        assertTrue(texts.contains("2030-06-01"));
        // The expired booking shows the number of days from the fixed date in this assertion to
        // today, so the expected text changes daily.
        assertTrue(texts.contains("过期" + java.time.temporal.ChronoUnit.DAYS.between(LocalDate.of(2025, 6, 1), LocalDate.now()) + "天"));
        assertTrue(texts.contains("报告已出"));
        assertFalse(texts.contains("empty buy"));
        // Each of the four list requests must have reached the server, one per visited tab.
        for (String m : new String[]{"get_all_appoints", "get_no_appoints", "get_appoints", "get_finished_appoints"}) {
            assertTrue(m, server.last("appoint/" + m) != null);
        }
    }

    @Test
    public void eachTabListsItsAppointmentsOnceAndLoadsMoreByPage() throws Exception {
        // Eleven copies of booking 1, with ids 10 to 20. Together with booking 1 that makes twelve
        // bookings, plus the booked home service: 13 rows in the booked tab.
        for (int id = 10; id < 21; id++) {
            JsonObject booked = appointment("1").deepCopy();
            booked.addProperty("appoint_id", String.valueOf(id));
            server.table("appointments").add(booked);
        }
        AppointActivity appoints = OrderJobsTest.loginFrom(app, R.id.personal_yuyue, AppointActivity.class);
        appoints.findViewById(R.id.bt_stateTwo).performClick();
        app.run(600);
        appoints.findViewById(R.id.bt_refund).performClick();
        app.run(600);
        // The pager adapter's items are the tab fragments: item 2 is the booked tab and item 4 the
        // finished one.
        unnamed.FragmentListAdapter tabs = (unnamed.FragmentListAdapter) ((android.support.v4.view.ViewPager) appoints.findViewById(R.id.viewPager)).getAdapter();
        XListView booked = tabs.getItem(2).getView().findViewById(R.id.listView);
        // 已体检: the one finished check-up once, though its tab loads more by itself.
        assertEquals(1, rows(tabs.getItem(4).getView().findViewById(R.id.listView)));
        // 已预约: twelve bookings and the booked home service, ten a page.
        assertEquals(10, rows(booked));
        // Clicking the footer loads the next page. 10 + 3 gives the 13 rows asserted after.
        booked.footerView.performClick();
        app.run(600);
        assertEquals(13, rows(booked));
    }

    /** A booking's detail, opened after logging in. */
    private AppointDetailActivity openDetail(String appointId) throws Exception {
        // The login goes through the appointments screen first, so the detail screen then has a
        // logged-in session.
        OrderJobsTest.loginFrom(app, R.id.personal_yuyue, AppointActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointDetailActivity.class);
        intent.putExtra("appoint_id", appointId);
        AppointDetailActivity detail = app.launch(AppointDetailActivity.class, intent);
        app.run(600);
        return detail;
    }

    /**
     * Counts only data rows. For example, 12 items with one pull header and one footer give 10.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void anExpiredBookingShowsNoCancelButtonAndItsCheckupNotice() throws Exception {
        // Booking 2 is expired, so it offers rebooking instead of a cancel button, and its notice
        // link opens a web page.
        AppointDetailActivity detail = openDetail("2");
        assertTrue(texts(detail).toString(), texts(detail).contains("重新预约"));
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_bt).getVisibility());
        detail.findViewById(R.id.notice_tv).performClick();
        NoticeActivity notice = app.runUntil(NoticeActivity.class);
        String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) notice.findViewById(R.id.webView)).getLastLoadedUrl();
        // Fetches the page the web view was told to load and checks its title, because
        // Robolectric's web view does not render it.
        String page = new String(new java.net.URL(url).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(page, page.contains("<title>体检须知</title>"));
    }

    /** From the paid order 102's row in my orders (去预约) to the list of its set meals. */
    private AppointMentActivity setmealsOfOrder102() throws Exception {
        MyOrderActivity orders = OrderJobsTest.loginFrom(app, R.id.personal_myorder, MyOrderActivity.class);
        // From the paid order's row: 去预约.
        unnamed.BaseListFragment all = (unnamed.BaseListFragment) orders.getSupportFragmentManager().getFragments().get(0);
        unnamed.OrderAdapter adapter = (unnamed.OrderAdapter) ((android.widget.HeaderViewListAdapter) all.listView.getAdapter()).getWrappedAdapter();
        // Waits up to 100 runs of 50 ms for the order list to fill before searching it.
        for (int i = 0; i < 100 && adapter.getCount() == 0; i++) {
            app.run(50);
        }
        // There is no break, so every row for order 102 gets its button clicked. The seed gives it
        // one row.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getOrder(i).order_id.equals("102")) {
                adapter.getView(i, null, all.listView).findViewById(R.id.twoTv).performClick();
            }
        }
        AppointMentActivity setmeals = app.runUntil(AppointMentActivity.class);
        app.run(600);
        return setmeals;
    }

    /** On to the centres of order 102's set meal. */
    private AppointSelectActivity centresOfOrder102() throws Exception {
        ListView list = (ListView) setmealsOfOrder102().findViewById(R.id.listView);
        // Position 1, because the list's pull header takes position 0.
        list.getAdapter().getView(1, null, list).performClick();
        AppointSelectActivity select = app.runUntil(AppointSelectActivity.class);
        app.run(600);
        return select;
    }

    @Test
    public void theSetMealsListEmptiesWhenTheOrderHasNoneLeftOnReturn() throws Exception {
        AppointMentActivity setmeals = setmealsOfOrder102();
        ListView list = (ListView) setmeals.findViewById(R.id.listView);
        // Order 102 starts with one set meal in the wrapped adapter.
        assertEquals(1, ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        server.find("orders", "order_id", "102").add("products", new com.google.gson.JsonArray());
        // Calling onStart again stands for returning to the screen, which reloads the order's set
        // meals.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(setmeals);
        app.run(600);
        // the pull header alone: no row is left on show for a set meal that is gone
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void bookASetMealOfAnOrderForMyself() throws Exception {
        // Books order 102's set meal at the first centre for the user themself, with the date the
        // screen sends without a pick.
        AppointSelectActivity select = centresOfOrder102();
        ListView centres = (ListView) select.findViewById(R.id.mListView);
        // The centres of the set meal's brand.
        String centre = ((com.zenlevio.app.haima.bean.ExamCenterDetailBean) centres.getAdapter().getItem(0)).exam_center_id;
        // The centres offered belong to brand 1, the set meal's brand.
        assertEquals("1", server.find("exam_centres", "center_id", centre).get("brand_id").getAsString());
        centres.performItemClick(null, 0, 0);
        select.findViewById(R.id.confirm_bt).performClick();
        SelectPersonActivity person = app.runUntil(SelectPersonActivity.class);
        app.run(600);
        person.findViewById(R.id.me_rl).performClick();
        person.findViewById(R.id.confirm_bt).performClick();

        confirm();
        // Waits up to five seconds for the person screen to finish after the booking reply.
        for (int i = 0; i < 100 && !person.isFinishing(); i++) {
            app.run(50);
        }

        BackendServer.Request sent = server.last("appoint/make_appoint");
        // No date is picked in this flow; the request carries today plus four days.
        assertEquals(CalendarDay.today().addDays(4).toString(), sent.get("date"));
        JsonObject booked = appointment("4");
        assertEquals("102", booked.get("order_id").getAsString());
        assertEquals(centre, booked.get("exam_center_id").getAsString());
        assertEquals("张三", booked.get("user_name").getAsString());
        assertTrue(person.isFinishing());
        assertTrue(select.isFinishing());
    }

    @Test
    public void aSetMealForOnePersonBooksOnlyMyselfAfterAFamilyMemberWasPickedAndCancelled() throws Exception {
        // Order 102 holds one set meal, so one person is booked.
        server.find("orders", "order_id", "102").getAsJsonArray("products").get(0).getAsJsonObject().addProperty("product_num", 1);
        AppointSelectActivity select = centresOfOrder102();
        ((ListView) select.findViewById(R.id.mListView)).performItemClick(null, 0, 0);
        select.findViewById(R.id.confirm_bt).performClick();
        SelectPersonActivity person = app.runUntil(SelectPersonActivity.class);
        app.run(600);
        // 张父 first, then 取消 in the dialog, then 本人.
        ((ListView) person.findViewById(R.id.family_lv)).performItemClick(null, 0, 0);
        person.findViewById(R.id.confirm_bt).performClick();
        // The family pick is cancelled in the dialog, so it must not be sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_cancel_button).performClick();
        person.findViewById(R.id.me_rl).performClick();
        person.findViewById(R.id.confirm_bt).performClick();

        confirm();
        for (int i = 0; i < 100 && !person.isFinishing(); i++) {
            app.run(50);
        }

        BackendServer.Request sent = server.last("appoint/make_appoint");
        assertEquals("1", sent.get("myself"));
        // The request names the user themself, with an empty family_uid.
        assertEquals("", sent.get("family_uid"));
        assertEquals("张三", appointment("4").get("user_name").getAsString());
    }

    @Test
    public void aCompanySetMealIsBookedFromTheListWithoutChoosingAPerson() throws Exception {
        AppointActivity appoints = OrderJobsTest.loginFrom(app, R.id.personal_yuyue, AppointActivity.class);
        appoints.findViewById(R.id.bt_stateOne).performClick();
        app.run(600);
        // Fragment 1 is the not-yet-booked tab, where company set meals are listed under their
        // company's title row.
        ListView setmeals = (ListView) appoints.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.mlistView);
        // Row 0 is the company's title, row 1 its set meal.
        setmeals.getAdapter().getView(1, null, setmeals).performClick();
        AppointSelectActivity select = app.runUntil(AppointSelectActivity.class);
        app.run(600);
        ((ListView) select.findViewById(R.id.mListView)).performItemClick(null, 0, 0);
        select.findViewById(R.id.confirm_bt).performClick();
        confirm();
        for (int i = 0; i < 100 && !select.isFinishing(); i++) {
            app.run(50);
        }
        BackendServer.Request sent = server.last("appoint/make_appoint");
        // A company booking carries the company and its checkup person ids instead of a person
        // chosen on screen.
        assertEquals("7", sent.get("company_id"));
        assertEquals("1", sent.get("order_checkuper_id"));
        assertEquals("7", appointment("4").get("company_id").getAsString());
        assertEquals("张三", appointment("4").get("user_name").getAsString());
    }

    @Test
    public void theCalendarRefusesTodayToTodayPlusThree() throws Exception {
        OrderJobsTest.loginFrom(app, R.id.personal_myorder, MyOrderActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointSelectActivity.class);
        // Opens the centre and date picker directly for product 2, with no order flow in front of
        // it.
        intent.putExtra("productid", "2");
        intent.putExtra("from_type", 2);
        intent.putExtra("appoint_type", 2);
        AppointSelectActivity select = app.launch(AppointSelectActivity.class, intent);
        app.run(600);
        View calendar = select.findViewById(R.id.calendar);
        // Expands the calendar so that day cells exist to be found by their CalendarDay tag.
        select.findViewById(R.id.down_up_rl).performClick();
        // Cleared so that only the calendar clicks below can produce a get_center_percent request.
        server.received.clear();
        View tooSoon = calendar.findViewWithTag(CalendarDay.today().addDays(3));
        // Today plus three may not be among the shown cells. When it is, clicking it must send
        // nothing.
        if (tooSoon != null) {
            tooSoon.performClick();
        }
        app.run(300);
        assertNull(server.last("appoint/get_center_percent"));
        CalendarDay later = CalendarDay.today().addDays(5);
        // If today plus five is not shown, the toggle is clicked again, then the day is clicked,
        // and its date must be sent.
        if (calendar.findViewWithTag(later) == null) {
            select.findViewById(R.id.down_up_rl).performClick();
        }
        calendar.findViewWithTag(later).performClick();
        app.run(500);
        assertEquals(later.toString(), server.last("appoint/get_center_percent").get("date"));
    }

    @Test
    public void cancelABookingFromItsDetail() throws Exception {
        AppointDetailActivity detail = openDetail("1");
        // The dates come from the seed; the detail shows them with dots instead of dashes.
        assertTrue(texts(detail).toString(), texts(detail).contains("2030.06.01"));
        assertTrue(texts(detail).contains("慈铭朝阳门分院"));
        detail.findViewById(R.id.cancel_bt).performClick();
        confirm();
        app.run(600);
        assertEquals("成功取消预约", ShadowToast.getTextOfLatestToast());
        // After the cancel reply, the server has removed booking 1 and the detail screen finishes.
        assertNull(appointment("1"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void reviseABookingsDateAndCentre() throws Exception {
        AppointDetailActivity detail = openDetail("1");
        detail.findViewById(R.id.edit_ib).performClick();
        ReviseAppointActivity revise = app.runUntil(ReviseAppointActivity.class);
        revise.findViewById(R.id.date_center_rl).performClick();
        AppointSelectActivity select = app.runUntil(AppointSelectActivity.class);
        app.run(600);
        ((ListView) select.findViewById(R.id.mListView)).performItemClick(null, 0, 0);
        select.findViewById(R.id.confirm_bt).performClick();
        // The picker's result is handed to the revise screen by hand, paired with the intent the
        // revise screen started for a result.
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(select);
        org.robolectric.Shadows.shadowOf(revise).receiveResult(
                org.robolectric.Shadows.shadowOf(revise).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
        revise.findViewById(R.id.confirm_bt).performClick();
        confirm();
        app.run(800);
        assertEquals("修改预约成功", ShadowToast.getTextOfLatestToast());
        // The revised booking now carries the picker's date, today plus four days.
        assertEquals(CalendarDay.today().addDays(4).toString(), appointment("1").get("date").getAsString());
    }

    @Test
    public void aFinishedCheckUpShowsItsReportTimeline() throws Exception {
        OrderJobsTest.loginFrom(app, R.id.personal_yuyue, AppointActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointCheckUpDetailActivity.class);
        // This screen reads the id from "appointid", unlike the detail screen's "appoint_id".
        intent.putExtra("appointid", "3");
        AppointCheckUpDetailActivity detail = app.launch(AppointCheckUpDetailActivity.class, intent);
        app.run(600);
        AppDriver.print(detail);
        List<String> texts = texts(detail);
        assertTrue(texts.toString(), texts.contains("美年海淀分院"));
        assertTrue(texts.contains("已体检"));
        assertTrue(texts.contains("报告已出"));
    }

    @Test
    public void theHomeAppointmentScreenShowsSetMealsAndCentresNearby() throws Exception {
        OrderJobsTest.loginFrom(app, R.id.personal_yuyue, AppointActivity.class);
        // The first opened screen is the MainActivity the login flow started from. Its home tab
        // holds the appointment entry.
        MainActivity main = (MainActivity) app.opened.get(0);
        main.findViewById(R.id.rb_tab_home).performClick();
        app.run(300);
        main.findViewById(R.id.homepage_ll_appoint).performClick();
        HomeAppointActivity home = app.runUntil(HomeAppointActivity.class);
        app.run(800);
        AppDriver.print(home);
        List<String> texts = texts(home);
        assertTrue(texts.toString(), texts.contains("中老年全面套餐"));
        assertTrue(texts.contains("美年大健康 美年海淀分院"));
        // The home appointment screen asks for three set meals and two nearby centres.
        assertEquals("3", server.last("appoint/get_no_appoints").get("num"));
        assertEquals("2", server.last("appoint/get_center_list").get("num"));
    }
}
