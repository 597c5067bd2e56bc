package com.zenlevio.app.haima.activity.guahao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.AppDriver;
import com.zenlevio.app.haima.activity.MainActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;
import unnamed.LoginChecker;
import unnamed.OrderEnums;
import unnamed.SpCache;
import unnamed.StaticState;

/**
 * Hospital registration from the home tab against the stand-in: the patient chooser, hospital and
 * department pickers, the referral form, my referrals with the detail and cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class GuahaoJobsTest {

    private static BackendServer server;
    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    @Before
    @After
    public void freshState() throws Exception {
        StaticState.reset();
        while (server.table("referrals").size() > 0) {
            server.table("referrals").remove(0);
        }
    }

    /** Logs the seeded user in through user/login and stores the reply as the login screen does. */
    public static void logIn(BackendServer server) throws Exception {
        String reply = new String(new URL(server.apiUrl() + "?d=api&c=user&m=login&mobile=13800000000&password=123456")
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        Context context = RuntimeEnvironment.getApplication();
        SpCache.putString2(context, OrderEnums.userInfo, new JSONObject(reply).getJSONObject("data").toString());
        LoginChecker.saveUserInfo(context);
    }

    public static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void choosesHospitalAndDepartmentAndSubmitsAReferralShownInMyList() throws Exception {
        logIn(server);
        MainActivity main = app.launch(MainActivity.class);
        app.run(500);
        main.findViewById(R.id.homepage_ll_kanzhuanjia).performClick();
        AccurateGuahaoActivity guahao = app.runUntil(AccurateGuahaoActivity.class);
        app.run(500);
        // 有剩余次数时立即挂号打开就诊人抽屉
        guahao.findViewById(R.id.button).performClick();
        app.run(500);
        AppDriver.print(guahao);
        List<String> texts = AppDriver.texts(guahao.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("您已经使用0次 还有3次服务"));
        assertEquals(View.INVISIBLE, guahao.findViewById(R.id.vip_alert).getVisibility());
        // 抽屉里的就诊人: 本人在前, 然后是家人
        texts = AppDriver.texts(guahao.findViewById(R.id.listView));
        assertTrue(texts.toString(), texts.indexOf("李四") > 0);

        tapRow((AdapterView<?>) guahao.findViewById(R.id.listView), 1);
        AccurateAppointActivity form = app.runUntil(AccurateAppointActivity.class);
        form.findViewById(R.id.hospital_tv).performClick();
        GuahaoSelectHospitalActivity hospitals = app.runUntil(GuahaoSelectHospitalActivity.class);
        app.run(500);
        AppDriver.print(hospitals);
        texts = AppDriver.texts(hospitals.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("全北京市(2)") && texts.contains("北京协和医院"));

        tapRow(hospitals.hospitalLv, 1);
        DepartmentActivity departments = app.runUntil(DepartmentActivity.class);
        app.run(500);
        AppDriver.print(departments);
        tapRow(departments.pinnedSectionListView, 1);
        app.run(300);
        assertTrue(departments.isFinishing() && hospitals.isFinishing());
        AppDriver.print(form);

        ((EditText) form.findViewById(R.id.accurate_guahao_desc_et)).setText("胸口闷痛两周, 活动后加重");
        form.findViewById(R.id.submit_tv).performClick();
        MyAccurateAppointListActivity mine = app.runUntil(MyAccurateAppointListActivity.class);
        app.run(500);
        AppDriver.print(mine);
        JsonObject referral = server.table("referrals").get(0).getAsJsonObject();
        assertEquals("李四", referral.get("patient_name").getAsString());
        assertEquals("11", referral.get("dept_id").getAsString());
        texts = AppDriver.texts(mine.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("北京协和医院(三级甲等)"));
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
        search.inputRecordEt.setText("大学");
        search.btnSearch.performClick();
        app.run(500);
        AppDriver.print(search);
        assertEquals("大学", server.last("register/get_hospital").get("hospital_name"));
        List<String> texts = AppDriver.texts(search.listView);
        assertTrue(texts.toString(), texts.contains("北京大学第一医院") && !texts.contains("北京协和医院"));
        assertEquals("大学", ((TextView) search.hotSearchRg.getChildAt(0)).getText().toString());

        tapRow(search.listView, 1);
        app.run(300);
        assertTrue(search.isFinishing() && hospitals.isFinishing());
        assertEquals("北京大学第一医院", ((TextView) form.findViewById(R.id.hospital_alternative_tv)).getText().toString());

        // 历史记录留在 guahao_search.db, 再次打开仍在, 确认后清空
        SearchGuahuaActivity again = app.launch(SearchGuahuaActivity.class);
        assertEquals(1, again.hotSearchRg.getChildCount());
        again.clearBt.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_certain_button).performClick();
        assertEquals(0, again.hotSearchRg.getChildCount());
        assertEquals(0, app.launch(SearchGuahuaActivity.class).hotSearchRg.getChildCount());
    }

    @Test
    public void myReferralOpensItsDetailAndCancelsOnlyOnConfirm() throws Exception {
        logIn(server);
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
        app.run(500);
        // 行里的 "详情" 打开详情 (列表头占第 0 行)
        mine.hospitalLv.getAdapter().getView(1, null, mine.hospitalLv).findViewById(R.id.detail_tv).performClick();
        AccurateAppointDetailActivity detail = app.runUntil(AccurateAppointDetailActivity.class);
        app.run(500);
        List<String> texts = AppDriver.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("预约中") && texts.contains("张三") && texts.contains("心内科"));

        detail.findViewById(R.id.cancel_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_cancel_button).performClick();
        app.run(300);
        assertEquals("1", referral.get("status").getAsString());
        detail.findViewById(R.id.cancel_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_certain_button).performClick();
        app.run(500);
        assertEquals("5", referral.get("status").getAsString());
        assertTrue(detail.isFinishing());
        // 列表收到 "update_guhao_appoint" 后重新加载, 已取消的不再有取消按钮
        AppDriver.print(mine);
        texts = AppDriver.texts(mine.hospitalLv);
        assertTrue(texts.toString(), texts.contains("取消预约成功") && !texts.contains("预约中"));
    }
}
