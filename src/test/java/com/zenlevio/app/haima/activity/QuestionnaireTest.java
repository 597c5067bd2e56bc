/*
 * Drives the questionnaire wizard under Robolectric and checks what it sends and shows. Each test
 * opens the wizard from the home banner, or launches QuestionActivity directly, then taps through
 * its pages with the shared answer helper. It then checks the request posted to the backend, the
 * page classes the wizard built, and the text on the recommendation screen. QuestionActivity's
 * static fields (fragments, the current page, answerMap, answerLists) are read directly, so every
 * step re-reads the current page before clicking. The app clock is advanced with app.run between
 * taps so that page changes, requests and dialogs settle before the next check.
 */
package com.zenlevio.app.haima.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.AppDriver;
import com.zenlevio.app.haima.JobTest;
import com.zenlevio.app.haima.widget.MySeekBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import unnamed.CommonDialog;
import unnamed.SpCache;

/**
 * The questionnaire from the home tab's banner: sex, age, height, weight, then the pages
 * question.db gives for those answers, to the result posted and the recommended packages shown.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest extends JobTest {

    /**
     * Runs both before and after each test, so the user row's customed flag is "0" on either side
     * of a run that completes the questionnaire; with the flag at "1" the banner opens the latest
     * result instead of the wizard, as the second test shows.
     */
    @Before
    @After
    public void freshData() throws Exception {
        server.find("users", "uid", "1").addProperty("customed", "0");
    }

    /** Answers every page (option 1 or 2 of each, yes or no) until the result dialog shows; returns the pages' classes. */
    private List<String> answer(boolean male, int age, int height, int weight, int option) throws Exception {
        List<String> pages = new ArrayList<>();
        // The loop stops once the latest dialog is a CommonDialog, which is the result dialog, or
        // after 40 steps; the cap keeps a page that never advances from looping forever, and in
        // that case the returned list repeats that page's class.
        for (int step = 0; step < 40 && !(ShadowDialog.getLatestDialog() instanceof CommonDialog); step++) {
            // The page index is read fresh on every step because a tap may or may not have moved
            // the wizard on.
            int page = QuestionActivity.getCurrentPage();
            Fragment fragment = QuestionActivity.fragments.get(page);
            View v = fragment.getView();
            pages.add(fragment.getClass().getSimpleName());
            // Page 0 holds the sex choice, and pages 1 to 3 hold the age, height and weight bars;
            // later pages are either yes/no pages or pages with several options.
            if (page == 0) {
                v.findViewById(male ? R.id.male_iv : R.id.female_iv).performClick();
            } else if (page <= 3) {
                MySeekBarView bar = v.findViewById(R.id.MySeekBarView);
                int value = page == 1 ? age : page == 2 ? height : weight;
                // Progress counts from the bar's minimum, so the minimum is subtracted to make the
                // bar show the wanted value; with a minimum of 100, a height of 175 becomes
                // progress 75.
                bar.setProgress(value - bar.getMin());
                v.findViewById(R.id.right_ib).performClick();
            } else if (v.findViewById(R.id.yes_siv) != null) {
                v.findViewById(option == 1 ? R.id.yes_siv : R.id.no_siv).performClick();
            } else {
                // Other pages take their first or second choice; some advance on the tap alone, so
                // right_ib is pressed only when the page index has not moved, which keeps a page
                // from being skipped.
                v.findViewById(option == 1 ? R.id.siv1 : R.id.siv2).performClick();
                if (QuestionActivity.getCurrentPage() == page) {
                    v.findViewById(R.id.right_ib).performClick();
                }
            }
            // 100 ms lets the page change or the result dialog happen before the loop condition is
            // checked again.
            app.run(100);
        }
        return pages;
    }

    /**
     * Gives the home screen 500 ms to load its banner before tapping it, then waits until
     * QuestionActivity is in front.
     */
    private MainActivity openQuestionnaire() throws Exception {
        MainActivity main = app.launch(MainActivity.class);
        app.run(500);
        main.findViewById(R.id.mNetworkImageView).performClick();
        app.runUntil(QuestionActivity.class);
        return main;
    }

    @Test
    public void aManAnswersTwoGroupsAndSeesTheRecommendedPackages() throws Exception {
        openQuestionnaire();
        // A male of 50, 175 cm and 70 kg who takes the first choice on every page.
        List<String> pages = answer(true, 50, 175, 70, 1);
        System.out.println("[pages] " + pages);
        Dialog done = ShadowDialog.getLatestDialog();
        AppDriver.print(done);
        // Confirming the result dialog opens RecommendActivity, which posts the answers.
        done.findViewById(R.id.common_dialog_certain_button).performClick();
        RecommendActivity recommend = app.runUntil(RecommendActivity.class);
        app.run(1000);
        AppDriver.print(recommend);

        // c_result holds the final group id and, under group_ids, each group's answers; group "0"
        // holds the basic answers, with sex "1" for the male choice.
        BackendServer.Request posted = server.last("customization/get_customization_result");
        JsonObject c = JsonParser.parseString(posted.get("c_result")).getAsJsonObject();
        assertEquals("3", c.get("final_groupId").getAsString());
        JsonObject basic = c.getAsJsonObject("group_ids").getAsJsonObject("0");
        assertEquals("1", basic.get("sex").getAsString());
        assertEquals("50", basic.get("age").getAsString());
        assertEquals("175", basic.get("height").getAsString());
        assertEquals("70", basic.get("weight").getAsString());
        // 年龄 ≥ 40: 八选页 (6) 在生活习惯块中
        assertTrue(pages.toString(), pages.contains("EightSelectFragment"));
        // The lifestyle answers go in e_result, keyed by page, separately from c_result.
        assertTrue(posted.get("e_result"), JsonParser.parseString(posted.get("e_result")).getAsJsonObject().has("6"));
        List<String> texts = AppDriver.texts(recommend.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.toString().contains("生活规律"));

        // 未登录: 问是否登录保存; 登录回来后把结果记到这个用户名下
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_certain_button).performClick();
        // Confirming the save prompt opens LoginActivity; the loop below waits up to 200 × 50 ms
        // for the login screen to finish.
        LoginActivity login = app.runUntil(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone_et)).setText("13800000000");
        ((EditText) login.findViewById(R.id.password_et)).setText("123456");
        login.findViewById(R.id.login_bt).performClick();
        for (int i = 0; i < 200 && !login.isFinishing(); i++) {
            app.run(50);
        }
        // Robolectric does not bring the result screen back by itself, so onStart is called by
        // hand; after the login this leads to update_customization_result being sent, which the
        // next lines check.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(recommend);
        app.run(1000);
        BackendServer.Request saved = server.last("customization/update_customization_result");
        // The stored result row is found by the result_id the update sent; it must now belong to
        // uid 1, and the local cache must mark the user as customised.
        JsonObject result = server.find("customization_results", "result_id", saved.get("result_id"));
        assertEquals("1", result.get("uid").getAsString());
        assertEquals("1", SpCache.getString(recommend, "customed", "0"));
    }

    @Test
    public void aWomanWhoseLifestylePagesEndTheListStillReachesTheResultAndSeesItAgainFromHome() throws Exception {
        AccountJobsTest.logIn(app);
        openQuestionnaire();
        // A female of 30, 160 cm and 80 kg; for her the lifestyle pages come last, ending with
        // ExtraQuestionFragment, and the result dialog must still appear after them.
        List<String> pages = answer(false, 30, 160, 80, 1);
        System.out.println("[pages] " + pages);
        assertTrue(pages.toString(), pages.contains("FourSelectFragment"));
        assertEquals("ExtraQuestionFragment", pages.get(pages.size() - 1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_certain_button).performClick();
        app.runUntil(RecommendActivity.class);
        app.run(1000);
        JsonObject c = JsonParser.parseString(server.last("customization/get_customization_result").get("c_result")).getAsJsonObject();
        assertEquals("3", c.get("final_groupId").getAsString());
        // Group "5" must be among the answered groups, and both the local cache and the server's
        // user row must be flagged "1".
        assertTrue(c.getAsJsonObject("group_ids").has("5"));
        assertEquals("1", SpCache.getString(RuntimeEnvironment.getApplication(), "customed", "0"));
        assertEquals("1", server.find("users", "uid", "1").get("customed").getAsString());

        // 已定制过: 首页的问卷入口打开最近一次结果
        MainActivity main = app.launch(MainActivity.class);
        app.run(500);
        main.findViewById(R.id.mNetworkImageView).performClick();
        TestResultActivity latest = app.runUntil(TestResultActivity.class);
        app.run(800);
        assertEquals(R.drawable.nv2, shadowOf(((ImageView) latest.findViewById(R.id.sex_iv)).getDrawable()).getCreatedFromResId());
        latest.findViewById(R.id.result_tv).performClick();
        RecommendActivity again = app.runUntil(RecommendActivity.class);
        app.run(1000);
        // Opened from the result page, RecommendActivity gets the "from" extra 2 and shows the
        // same lifestyle text as before.
        assertEquals(2, again.getIntent().getIntExtra("from", 0));
        assertTrue(AppDriver.texts(again.getWindow().getDecorView()).toString().contains("生活规律"));
    }

    @Test
    public void aPhoneThatWritesDecimalsWithACommaGetsPastTheWeightPage() throws Exception {
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma; the test passes when the wizard still
        // gets beyond the four basic pages and reaches the result dialog. The finally block
        // restores the old default so later tests keep their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            openQuestionnaire();
            List<String> pages = answer(true, 50, 175, 70, 1);
            assertTrue(pages.toString(), pages.size() > 4);
            assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void theOptionsTappedAreTheOnesPostedAndLeadToTheirResult() throws Exception {
        openQuestionnaire();
        // Option 2 answers no on yes/no pages and takes the second choice elsewhere.
        answer(true, 50, 175, 70, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_certain_button).performClick();
        assertTrue(shownWith(app.runUntil(RecommendActivity.class), "有慢性病风险").contains("有慢性病风险"));
        BackendServer.Request posted = server.last("customization/get_customization_result");
        JsonObject c = JsonParser.parseString(posted.get("c_result")).getAsJsonObject();
        // 组 2 的第 7 题答"否": 组 4
        assertEquals("4", c.get("final_groupId").getAsString());
        // The ids posted for group "1" page "8" and for e_result page "6" must be the second
        // choices that were tapped.
        assertEquals("[\"802\"]", c.getAsJsonObject("group_ids").getAsJsonObject("1").get("8").toString());
        assertEquals("[\"e602\"]", JsonParser.parseString(posted.get("e_result")).getAsJsonObject().get("6").toString());
    }

    @Test
    public void goingBackToTheStartAndAnsweringAgainBuildsTheNewAnswersPages() throws Exception {
        openQuestionnaire();
        List<String> pages = new ArrayList<>();
        // Four steps: pick male, then pass the age, height and weight pages with the bars left at
        // their defaults.
        for (int step = 0; step < 4; step++) {
            int page = QuestionActivity.getCurrentPage();
            View v = QuestionActivity.fragments.get(page).getView();
            if (page == 0) {
                v.findViewById(R.id.male_iv).performClick();
            } else {
                v.findViewById(R.id.right_ib).performClick();
            }
            app.run(100);
        }
        // 没答的题不能下一步
        QuestionActivity.fragments.get(4).getView().findViewById(R.id.right_ib).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_question_prompt), ShadowToast.getTextOfLatestToast());
        assertEquals(4, QuestionActivity.getCurrentPage());
        // 从第一道题一路退回性别页 (每次退一页), 改选女性
        for (int page = 4; page > 0; page--) {
            QuestionActivity.fragments.get(page).getView().findViewById(R.id.left_ib).performClick();
            app.run(100);
            assertEquals(page - 1, QuestionActivity.getCurrentPage());
        }
        assertEquals(0, QuestionActivity.getCurrentPage());
        // The wizard is answered again from page 0 as a woman; the posted sex "2" and the presence
        // of group "5" show that the pages were rebuilt for the new answers and not kept from the
        // male run.
        answer(false, 30, 160, 80, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_certain_button).performClick();
        app.runUntil(RecommendActivity.class);
        app.run(1000);
        JsonObject c = JsonParser.parseString(server.last("customization/get_customization_result").get("c_result")).getAsJsonObject();
        assertEquals("2", c.getAsJsonObject("group_ids").getAsJsonObject("0").get("sex").getAsString());
        assertTrue(c.getAsJsonObject("group_ids").has("5"));
        assertTrue(JsonParser.parseString(server.last("customization/get_customization_result").get("e_result"))
                .getAsJsonObject().has("1"));
    }

    @Test
    public void theFirstGroupFollowsSexAgeAndBmiAndEachPageFollowsItsOptionCount() throws Exception {
        String[] bmi = {"71", "72"}; // 160 cm: BMI 27.7 (24-27.9) / 28.1 (> 27.9)
        String[] group = {"1", "5"};
        for (int i = 0; i < 2; i++) {
            // Launched directly, twice; both runs answer female, 50 and 160 cm and differ only in
            // weight.
            QuestionActivity wizard = app.launch(QuestionActivity.class);
            QuestionActivity.fragments.get(0).getView().findViewById(R.id.female_iv).performClick();
            app.run(100);
            for (int page = 1; page <= 3; page++) {
                View v = QuestionActivity.fragments.get(page).getView();
                MySeekBarView bar = v.findViewById(R.id.MySeekBarView);
                bar.setProgress(Integer.parseInt(page == 1 ? "50" : page == 2 ? "160" : bmi[i]) - bar.getMin());
                v.findViewById(R.id.right_ib).performClick();
                app.run(100);
            }
            // After the basic pages, answerLists must hold exactly one key, the first group: "1"
            // for 71 kg and "5" for 72 kg.
            assertEquals(QuestionActivity.answerMap.toString(), Collections.singleton(group[i]), QuestionActivity.answerLists.keySet());
            // The second run's fragments stay in the static list after finish, and the assertion
            // below reads them.
            wizard.finish();
        }
        // 组 5 (50 岁女性): 是否题 5、6 两页, 6 之后的生活习惯块 (八选 6, 因为年龄 ≥ 40)
        List<String> pages = new ArrayList<>();
        // Skips the four basic pages and collects the classes of the pages that group 5 built.
        for (Fragment f : QuestionActivity.fragments.subList(4, QuestionActivity.fragments.size())) {
            pages.add(f.getClass().getSimpleName());
        }
        assertEquals(Arrays.asList("YesNoQuestionFragment", "YesNoQuestionFragment", "ThreeSelectFragment",
                "ThreeSelectFragment", "EightSelectFragment", "ExtraQuestionFragment", "ExtraQuestionFragment"), pages);
    }
}
