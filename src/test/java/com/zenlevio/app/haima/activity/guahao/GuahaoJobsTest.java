/*
 * Exercises hospital registration from the home tab: choosing the patient, hospital and
 * department, submitting the referral form, searching hospitals with a stored history, the
 * referral detail and its cancel, and the registration web pages. Its public static helpers are
 * also used by other test classes: logIn stores a server login the way the app does, until and
 * waitFor poll the app clock, and tapRow clicks an adapter row. freshData empties the referrals
 * table before and after each test, so each test adds any referral it needs itself.
 */
package com.zenlevio.app.haima.activity.guahao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.AppDriver;
import com.zenlevio.app.haima.JobTest;
import com.zenlevio.app.haima.activity.EditUserInfoActivity;
import com.zenlevio.app.haima.activity.MainActivity;
import com.zenlevio.app.haima.widget.WheelViewWidget.view.WheelView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import unnamed.LoginChecker;
import unnamed.OrderEnums;
import unnamed.SpCache;

/**
 * Hospital registration from the home tab against the stand-in: the patient chooser, hospital and
 * department pickers, the referral form, my referrals with the detail and cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class GuahaoJobsTest extends JobTest {

    /**
     * Runs on both sides of each test so referrals created here don't reach the next test or
     * class.
     */
    @Before
    @After
    public void freshData() throws Exception {
        // Removes from the head until the table is empty, fetching the table again on each pass.
        while (server.table("referrals").size() > 0) {
            server.table("referrals").remove(0);
        }
    }

    /** Logs the seeded user in through user/login and stores the reply as the login screen does. */
    public static void logIn(BackendServer server) throws Exception {
        // Logs in over HTTP with the seeded mobile and password and reads the whole reply as
        // UTF-8.
        String reply = new String(new URL(server.apiUrl() + "?d=api&c=user&m=login&mobile=13800000000&password=123456")
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        Context context = RuntimeEnvironment.getApplication();
        // Keeps only the reply's data object, as a JSON string under OrderEnums.userInfo, before
        // saveUserInfo runs; a reply without data throws here.
        SpCache.putString2(context, OrderEnums.userInfo, new JSONObject(reply).getJSONObject("data").toString());
        LoginChecker.saveUserInfo(context);
    }

    /** Runs the app until the view shows the text (a reply chain may take several round trips). */
    public static List<String> waitFor(AppDriver app, View view, String text) throws Exception {
        // The texts are read again after polling and returned even if the text never showed, so
        // the caller's assert reports what the screen did show.
        until(app, () -> AppDriver.texts(view).contains(text));
        return AppDriver.texts(view);
    }

    /** Runs the app until the condition holds, or for at most ten seconds. */
    public static void until(AppDriver app, BooleanSupplier done) throws Exception {
        // 200 rounds of 50 ms give at most 10 s of app time; it returns quietly if the condition
        // never holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            app.run(50);
        }
    }

    public static void tapRow(AdapterView<?> list, int position) {
        // Builds the row view from the adapter and clicks it with the position as id. The position
        // follows the adapter's own rows, so any header row counts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void choosesHospitalAndDepartmentAndSubmitsAReferralShownInMyList() throws Exception {
        logIn(server);
        MainActivity main = app.launch(MainActivity.class);
        app.run(500);
        // The kanzhuanjia entry on the home tab opens the registration screen.
        main.findViewById(R.id.homepage_ll_kanzhuanjia).performClick();
        AccurateGuahaoActivity guahao = app.runUntil(AccurateGuahaoActivity.class);
        app.run(500);
        // 有剩余次数时立即挂号打开就诊人抽屉
        waitFor(app, guahao.findViewById(R.id.listView), "张父");
        waitFor(app, guahao.getWindow().getDecorView(), "您已经使用0次 还有3次服务");
        guahao.findViewById(R.id.button).performClick();
        AppDriver.print(guahao);
        List<String> texts = AppDriver.texts(guahao.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("您已经使用0次 还有3次服务"));
        // With service uses left, the VIP notice stays invisible.
        assertEquals(View.INVISIBLE, guahao.findViewById(R.id.vip_alert).getVisibility());
        // 抽屉里的就诊人: 本人在前, 然后是家人
        texts = AppDriver.texts(guahao.findViewById(R.id.listView));
        assertTrue(texts.toString(), texts.indexOf("张父") > 0);

        // Row 1 is the family member, whose name the stored referral must carry.
        tapRow((AdapterView<?>) guahao.findViewById(R.id.listView), 1);
        AccurateAppointActivity form = app.runUntil(AccurateAppointActivity.class);
        form.findViewById(R.id.hospital_tv).performClick();
        GuahaoSelectHospitalActivity hospitals = app.runUntil(GuahaoSelectHospitalActivity.class);
        texts = waitFor(app, hospitals.getWindow().getDecorView(), "北京协和医院");
        AppDriver.print(hospitals);
        // The hospital list shows a region header with its count, here 2, above the hospitals.
        assertTrue(texts.toString(), texts.contains("全北京市(2)") && texts.contains("北京协和医院"));

        tapRow(hospitals.hospitalLv, 1);
        DepartmentActivity departments = app.runUntil(DepartmentActivity.class);
        waitFor(app, departments.getWindow().getDecorView(), "心内科");
        AppDriver.print(departments);
        // Row 1 of the department list is the department stored as dept_id 11.
        tapRow(departments.pinnedSectionListView, 1);
        app.run(300);
        // Choosing a department closes both pickers and returns to the form.
        assertTrue(departments.isFinishing() && hospitals.isFinishing());
        AppDriver.print(form);

        ((EditText) form.findViewById(R.id.accurate_guahao_desc_et)).setText("胸口闷痛两周, 活动后加重");
        form.findViewById(R.id.submit_tv).performClick();
        MyAccurateAppointListActivity mine = app.runUntil(MyAccurateAppointListActivity.class);
        texts = waitFor(app, mine.getWindow().getDecorView(), "北京协和医院(三级甲等)");
        AppDriver.print(mine);
        // get(0) is the new referral, because freshData emptied the table before this test.
        JsonObject referral = server.table("referrals").get(0).getAsJsonObject();
        assertEquals("张父", referral.get("patient_name").getAsString());
        assertEquals("11", referral.get("dept_id").getAsString());
        assertTrue(texts.toString(), texts.contains("北京协和医院(三级甲等)") && !texts.contains("您暂无转诊预约"));
    }

    @Test
    public void searchesAnAlternativeHospitalKeepsTheHistoryAndClearsIt() throws Exception {
        logIn(server);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccurateAppointActivity.class);
        intent.putExtra("family_uid", "0");
        AccurateAppointActivity form = app.launch(AccurateAppointActivity.class, intent);
        form.findViewById(R.id.hospital_alternative_tv).performClick();
        GuahaoSelectHospitalActivity hospitals = app.runUntil(GuahaoSelectHospitalActivity.class);
        hospitals.findViewById(R.id.search_ll).performClick();
        SearchGuahuaActivity search = app.runUntil(SearchGuahuaActivity.class);
        // Types straight into the search field and presses the search button, as a user would.
        search.inputRecordEt.setText("大学");
        search.btnSearch.performClick();
        waitFor(app, search.listView, "北京大学第一医院");
        AppDriver.print(search);
        // The picker's own first load may reach the server after the search, so any request counts.
        boolean searched = false;
        // Locks the list the server appends to while scanning it.
        synchronized (server.received) {
            for (BackendServer.Request sent : server.received) {
                // With |= the flag stays true once any request has searched for that term.
                searched |= "大学".equals(sent.get("hospital_name"));
            }
        }
        assertTrue(searched);
        List<String> texts = AppDriver.texts(search.listView);
        assertTrue(texts.toString(), texts.contains("北京大学第一医院") && !texts.contains("北京协和医院"));
        // The search term just used becomes the first history chip.
        assertEquals("大学", ((TextView) search.hotSearchRg.getChildAt(0)).getText().toString());

        tapRow(search.listView, 1);
        app.run(300);
        // Picking a search result closes both the search and the hospital picker and fills the
        // form's alternative hospital field.
        assertTrue(search.isFinishing() && hospitals.isFinishing());
        assertEquals("北京大学第一医院", ((TextView) form.findViewById(R.id.hospital_alternative_tv)).getText().toString());

        // 历史记录留在 guahao_search.db, 再次打开仍在, 确认后清空
        SearchGuahuaActivity again = app.launch(SearchGuahuaActivity.class);
        // One history entry from this test's search is still there on a new launch.
        assertEquals(1, again.hotSearchRg.getChildCount());
        again.clearBt.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_certain_button).performClick();
        assertEquals(0, again.hotSearchRg.getChildCount());
        // A further fresh launch also shows no history, so clearing reached storage and not only
        // the screen.
        assertEquals(0, app.launch(SearchGuahuaActivity.class).hotSearchRg.getChildCount());
    }

    @Test
    public void myReferralOpensItsDetailAndCancelsOnlyOnConfirm() throws Exception {
        logIn(server);
        // Status "1" is the state shown as 预约中, which the list and detail waits below look for.
        JsonObject referral = new JsonObject();
        referral.addProperty("j_referral_id", "1");
        referral.addProperty("uid", "1");
        referral.addProperty("patient_name", "张三");
        referral.addProperty("hospital_name", "北京协和医院");
        referral.addProperty("hospital_level_desc", "三级甲等");
        referral.addProperty("dept_name", "心内科");
        referral.addProperty("alternative_hospital_name", "");
        referral.addProperty("appoint_date", "2026-12-20 2026-12-28");
        referral.addProperty("check_appoint_date", "");
        referral.addProperty("desc", "胸口闷痛两周, 活动后加重");
        referral.addProperty("add_time", "1765000000");
        referral.addProperty("status", "1");
        server.table("referrals").add(referral);

        MyAccurateAppointListActivity mine = app.launch(MyAccurateAppointListActivity.class);
        waitFor(app, mine.hospitalLv, "预约中");
        // 行里的 "详情" 打开详情 (列表头占第 0 行)
        mine.hospitalLv.getAdapter().getView(1, null, mine.hospitalLv).findViewById(R.id.detail_tv).performClick();
        AccurateAppointDetailActivity detail = app.runUntil(AccurateAppointDetailActivity.class);
        List<String> texts = waitFor(app, detail.getWindow().getDecorView(), "预约中");
        assertTrue(texts.toString(), texts.contains("预约中") && texts.contains("张三") && texts.contains("心内科"));

        detail.findViewById(R.id.cancel_bt).performClick();
        // The dialog's cancel button must leave the referral untouched.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_cancel_button).performClick();
        app.run(300);
        // referral is the object placed in the table, so this check sees the server's change only
        // if the server edits that row in place.
        assertEquals("1", referral.get("status").getAsString());
        detail.findViewById(R.id.cancel_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_certain_button).performClick();
        waitFor(app, mine.hospitalLv, "取消预约成功");
        // Confirming sets the status to "5" and closes the detail.
        assertEquals("5", referral.get("status").getAsString());
        assertTrue(detail.isFinishing());
        // 列表收到 "update_guhao_appoint" 后重新加载, 已取消的不再有取消按钮
        AppDriver.print(mine);
        texts = AppDriver.texts(mine.hospitalLv);
        assertTrue(texts.toString(), texts.contains("取消预约成功") && !texts.contains("预约中"));
    }

    @Test
    public void theHomeTabOpensTheRegistrationAndDoctorPagesTheServerNames() throws Exception {
        logIn(server);
        MainActivity main = app.launch(MainActivity.class);
        app.run(500);
        // This entry opens the registration web view; its URL comes from the register/appoint
        // reply.
        main.findViewById(R.id.homepage_ll_yueguahao).performClick();
        RegisterWebViewActivity page = app.runUntil(RegisterWebViewActivity.class);
        until(app, () -> shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        assertEquals("1", server.last("register/appoint").get("target"));
        // The loaded URL carries the user's uid and family_uid=0.
        assertEquals("http://127.0.0.1/register/expert?uid=1&family_uid=0",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // 首页的医生: target_type 20 带医生的 detail_url
        tapRow((AdapterView<?>) main.findViewById(R.id.horizontalListView), 1);
        // The doctor tap opens a new RegisterWebViewActivity, so this waits until the current
        // activity changes and then takes it.
        until(app, () -> app.current() != page);
        RegisterWebViewActivity doctor = (RegisterWebViewActivity) app.current();
        until(app, () -> shadowOf((WebView) doctor.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1/doctor/2?uid=1", shadowOf((WebView) doctor.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void registrationNeedsTheUsersRealNameFirst() throws Exception {
        // Blanks the seeded user's id_card; the finally block restores it, because freshData does
        // not reset the users table.
        JsonObject user = server.find("users", "uid", "1");
        user.addProperty("id_card", "");
        try {
            logIn(server);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterWebViewActivity.class);
            // The missing id card is detected here with target_type 4.
            intent.putExtra("target_type", 4);
            RegisterWebViewActivity page = app.launch(RegisterWebViewActivity.class, intent);
            until(app, () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_certain_button) != null);
            // While the real-name dialog is up, no page has been loaded.
            assertEquals(null, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
            ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_certain_button).performClick();
            app.runUntil(EditUserInfoActivity.class);
        } finally {
            user.addProperty("id_card", "110101198901010011");
        }
    }

    /**
     * Sets the three wheels of the start-date picker and confirms. The year item is the offset
     * from the current year, and months and days are zero-based, so the fifth day of the third
     * month next year gives items 1, 2 and 4.
     */
    private void pickDate(AccurateAppointActivity form, LocalDate date) throws Exception {
        form.findViewById(R.id.date_tv1).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(date.getYear() - LocalDate.now().getYear());
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(date.getMonthValue() - 1);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(date.getDayOfMonth() - 1);
        picker.findViewById(R.id.submit_bt).performClick();
        // Lets the form apply the picked date before its text is read.
        app.run(50);
    }

    @Test
    public void theReferralFormRequiresTenCharactersAHospitalAndAStartAfterToday() throws Exception {
        logIn(server);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccurateAppointActivity.class);
        intent.putExtra("family_uid", "0");
        AccurateAppointActivity form = app.launch(AccurateAppointActivity.class, intent);
        // Last referral_data request before submitting, compared by identity at the end to show
        // that no further one was sent.
        BackendServer.Request sent = server.last("register/referral_data");
        EditText desc = form.findViewById(R.id.accurate_guahao_desc_et);
        form.findViewById(R.id.submit_tv).performClick();
        assertEquals("请填写病情描述", ShadowToast.getTextOfLatestToast());
        // Four characters are fewer than the 10 the form requires.
        desc.setText("头疼三天");
        form.findViewById(R.id.submit_tv).performClick();
        assertEquals("病情描述不能少于10字", ShadowToast.getTextOfLatestToast());
        // Long enough, so the next check, the missing hospital, is reached.
        desc.setText("头疼三天, 夜里加重, 吃药无效");
        form.findViewById(R.id.submit_tv).performClick();
        assertEquals("请选择要预约的医院", ShadowToast.getTextOfLatestToast());

        // 开始日期只能在今天之后
        TextView start = form.findViewById(R.id.date_tv1);
        // The form starts with the earliest start it accepts; picking today must leave that text
        // unchanged.
        String tomorrow = start.getText().toString();
        pickDate(form, LocalDate.now());
        assertEquals(tomorrow, start.getText().toString());
        pickDate(form, LocalDate.now().plusDays(3));
        // An accepted date is shown in the yyyy-MM-dd form of LocalDate.toString.
        assertEquals(LocalDate.now().plusDays(3).toString(), start.getText().toString());
        app.run(300);
        // No hospital was chosen, so none of the submits sent a request.
        assertTrue(sent == server.last("register/referral_data"));
    }
}
