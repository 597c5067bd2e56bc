/*
 * Drives the account screens under Robolectric against the BackendServer and checks both what the
 * screens show and what the server received and stored. Each test launches a screen, types into
 * fields and clicks. It then uses until, sent, shows or opens to run the app's looper until a
 * reply has been handled, and finally asserts on toasts, SpCache values and the server's tables.
 * freshData runs before and after every test, so the seeded user has the known password, counts as
 * having a password, and the request log starts empty. ReceiverOnActivity is installed for the
 * whole class and reads the driver through its static running field, which freshData sets.
 */
package com.zenlevio.app.haima.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.AppDriver;
import com.zenlevio.app.haima.JobTest;
import com.zenlevio.app.haima.widget.NoScrollViewPager;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.BackendServer;
import unnamed.RegisterCodeFragment;
import unnamed.RegisterPasswordFragment;
import unnamed.RegisterPhoneFragment;
import unnamed.SpCache;

/**
 * The account jobs, each from the screen the app opens: register in three pages,
 * log in with a password or an SMS code, find, set and change the password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountJobsTest.ReceiverOnActivity.class)
public class AccountJobsTest extends JobTest {

    /**
     * A device hands a receiver the context it was registered on; Robolectric hands it the
     * sender's ContextImpl. The register pages send and receive on the same activity (and check
     * it), so passing the sending activity gives what a device gives.
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ReceiverOnActivity extends ShadowContextImpl {
        /**
         * Set by freshData before each test. sendBroadcast walks this driver's opened list, so the
         * field must be set before any screen sends a broadcast.
         */
        static AppDriver running;

        /**
         * The ContextImpl this shadow stands over. It is compared with each opened activity's base
         * context to find which activity is sending.
         */
        @RealObject
        private Context real;

        /**
         * Replaces ContextImpl.sendBroadcast. It picks the opened activity whose base context is
         * this ContextImpl and hands the broadcast on with that activity as the sender.
         */
        @Implementation
        protected void sendBroadcast(Intent intent) {
            Context sender = real;
            // No break, so the last match in opened order wins. With no match, sender stays the
            // ContextImpl itself, which is what Robolectric would have used.
            for (Activity screen : running.opened) {
                sender = screen.getBaseContext() == real ? screen : sender;
            }
            // Reaches the instrumentation shadow's sendBroadcastWithPermission by reflection, with
            // a null user handle and a null permission, so only the sender context differs from a
            // plain send.
            ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                    "sendBroadcastWithPermission", ClassParameter.from(Intent.class, intent),
                    ClassParameter.from(UserHandle.class, null), ClassParameter.from(String.class, null),
                    ClassParameter.from(Context.class, sender));
        }
    }

    /**
     * The seeded user's mobile. Every lookup of that user in the users table goes through it.
     */
    static final String MOBILE = "13800000000";
    /**
     * freshData writes this onto the seeded user, so logging in with it succeeds in every test,
     * even after a test changed the password.
     */
    static final String PASSWORD = "123456";

    /**
     * Runs on both sides of each test. Clearing received makes server.last see only this test's
     * requests. Resetting password and no_password on the object server.find returns undoes the
     * tests that change them.
     */
    @Before
    @After
    public void freshData() throws Exception {
        ReceiverOnActivity.running = app;
        server.received.clear();
        JsonObject user = server.find("users", "mobile", MOBILE);
        user.addProperty("password", PASSWORD);
        user.addProperty("no_password", "0");
    }

    /**
     * Fails with a ClassCastException if the id is not an EditText.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Needs the fragment's view to exist; getView is null before the page is created.
     */
    static void type(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    /**
     * Returns the first fragment of the given type among those the support fragment manager holds.
     * It throws an AssertionError naming the type when there is none.
     */
    static <T extends Fragment> T page(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Runs the app until the condition holds (a reply has come and been handled), or fails. */
    static void until(AppDriver app, BooleanSupplier condition) throws Exception {
        // A wall-clock cap of twenty seconds, stepping the app 50 ms at a time. If the condition
        // already holds on entry, the loop is skipped, the assert passes, and only the trailing
        // 100 ms run happens.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            app.run(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
        // The extra 100 ms lets work queued by the reply's handler run before the caller asserts,
        // such as a finish or a toast.
        app.run(100);
    }

    /** Runs the app until the stand-in has received a request to c/m. */
    static BackendServer.Request sent(AppDriver app, String cm) throws Exception {
        // Because freshData clears the log, a request from an earlier test cannot satisfy this. An
        // earlier request to the same path in the same test can.
        until(app, () -> AppDriver.server.last(cm) != null);
        return AppDriver.server.last(cm);
    }

    /** Runs the app until the screen's loading dialog is gone (its request has been answered). */
    static void loaded(AppDriver app, BaseActivity screen) throws Exception {
        // A screen that never made a loading dialog counts as loaded at once.
        until(app, () -> screen.loadingDialog == null || !screen.loadingDialog.isShowing());
    }

    /**
     * The index of the register pager's page. In these tests, 1 is the code page reached after the
     * phone page's reply.
     */
    static int step(RegisterActivity register) {
        return ((NoScrollViewPager) register.findViewById(R.id.vp_register)).getCurrentItem();
    }

    /** Clicks the text view (a sheet row, a dialog button) showing just the text. */
    static void tap(View root, String text) {
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case.
        // The removeIf keeps only exact matches, so a row showing "ab" is not clicked for "a".
        // Each match is cast to TextView.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !text.equals(((TextView) v).getText().toString()));
        assertFalse(text + " not shown", found.isEmpty());
        found.get(0).performClick();
    }

    /** Runs the app until a screen of the type is on top, after a reply that opens it. */
    static <T extends Activity> T shows(AppDriver app, Class<T> screen) throws Exception {
        // Unlike opens, this also accepts a screen of the type that was already on top before the
        // call.
        until(app, () -> screen.isInstance(app.current()));
        return screen.cast(app.current());
    }

    /** Does the action and runs the app until it has opened a new screen of the type. */
    static <T extends Activity> T opens(AppDriver app, Class<T> screen, Runnable action) throws Exception {
        // Counting the opened screens first means an earlier screen of the same type cannot
        // satisfy the wait; only one opened by the action can.
        int before = app.opened.size();
        action.run();
        until(app, () -> app.opened.size() > before && screen.isInstance(app.current()));
        return screen.cast(app.current());
    }

    /**
     * Reads the code the server stored in its sms table for that mobile. It throws a
     * NullPointerException if no code was sent to it.
     */
    static String sentCode(String mobile) {
        return AppDriver.server.find("sms", "mobile", mobile).get("code").getAsString();
    }

    /** Logs the seeded user in through the login screen, as the Personal tab opens it. */
    public static void logIn(AppDriver app) throws Exception {
        // The login screen finishing is the sign that the login reply was handled and the user
        // stored.
        Activity login = app.launch(LoginActivity.class);
        type(login, R.id.phone_et, MOBILE);
        type(login, R.id.password_et, PASSWORD);
        login.findViewById(R.id.login_bt).performClick();
        until(app, login::isFinishing);
    }

    /**
     * Walks the register flow from the login screen's register link through the phone, code and
     * password pages.
     */
    @Test
    public void registersInThreePagesAndIsLoggedInWithTheNewAccount() throws Exception {
        String mobile = "13912345678";
        Activity login = app.launch(LoginActivity.class);
        login.findViewById(R.id.register_tv).performClick();
        RegisterActivity register = app.runUntil(RegisterActivity.class);

        type(page(register, RegisterPhoneFragment.class), R.id.phone_et, mobile);
        page(register, RegisterPhoneFragment.class).getView().findViewById(R.id.next_bt).performClick();
        // The pager moves to the code page only after the get_code reply. The request's type must
        // be "1" for registering.
        until(app, () -> step(register) == 1);
        assertEquals("1", server.last("user/get_code").get("type"));
        RegisterCodeFragment codePage = page(register, RegisterCodeFragment.class);
        type(codePage, R.id.code_et, sentCode(mobile));
        codePage.getView().findViewById(R.id.next_bt).performClick();
        // A fixed run rather than until, so the pager can show the password page before it is
        // looked up.
        app.run(300);

        RegisterPasswordFragment passwordPage = page(register, RegisterPasswordFragment.class);
        type(passwordPage, R.id.password_et1, "abc_123");
        type(passwordPage, R.id.password_et2, "abc_123");
        passwordPage.getView().findViewById(R.id.confirm_bt).performClick();
        // After the password is set, the app opens a login screen by itself. That screen logs in
        // with the new account and finishes.
        Activity autoLogin = shows(app, LoginActivity.class);
        until(app, autoLogin::isFinishing);

        // The server now holds the new password, and SpCache holds the new account's mobile and
        // the uid the server gave it.
        assertEquals("abc_123", server.find("users", "mobile", mobile).get("password").getAsString());
        assertTrue(register.isFinishing());
        assertTrue(autoLogin.isFinishing());
        assertEquals(mobile, SpCache.getString(autoLogin, "mobile", ""));
        assertEquals(server.find("users", "mobile", mobile).get("uid").getAsString(), SpCache.getString(autoLogin, "uid", ""));
    }

    /**
     * Password login stores the session and user details locally and connects the chat with a
     * token fetched for user 1.
     */
    @Test
    public void logsInWithThePasswordStoresTheUserAndConnectsTheChat() throws Exception {
        logIn(app);
        Activity context = app.current();
        // The token comes from chat/get_token after the login reply, so the test waits for it
        // rather than for the login screen alone.
        until(app, () -> !SpCache.getString(context, "token", "").isEmpty());
        String authcode = SpCache.getString(context, "authcode", "");
        // The authcode kept locally maps on the server to user "1", the seeded user.
        assertEquals("1", server.authcodes.get(authcode));
        assertEquals("张三", SpCache.getString(context, "user_name", ""));
        assertEquals("110101198901010011", SpCache.getString(context, "id_card", ""));
        assertEquals("normal", server.last("user/login").get("type"));
        assertEquals("1", server.last("chat/get_token").get("user_id"));
        // The chat client's current user id equals the stored token, as the test expects it.
        assertEquals(SpCache.getString(context, "token", ""), RongIM.getInstance().getRongIMClient().getCurrentUserId());
    }

    @Test
    public void logsInWithAnSmsCodeAndOpensTheScreenItWasAskedFor() throws Exception {
        // The loginCode extra of 2 names the screen to open after login; here that is
        // FamilyManageActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("loginCode", 2);
        Activity login = app.launch(LoginActivity.class, intent);
        login.findViewById(R.id.phone_login_tv).performClick();
        // Tapping the phone-login link shows the SMS form synchronously, without a request.
        assertEquals(View.VISIBLE, login.findViewById(R.id.mobile_login_ll).getVisibility());
        type(login, R.id.mobile_et, MOBILE);
        login.findViewById(R.id.send_code_tv).performClick();
        // An SMS-login code is requested with type "7". Registering uses "1" and finding the
        // password uses "2".
        assertEquals("7", sent(app, "user/get_code").get("type"));
        type(login, R.id.code_et, sentCode(MOBILE));
        login.findViewById(R.id.mobile_login_bt).performClick();
        shows(app, FamilyManageActivity.class);

        assertEquals("mobile", server.last("user/login").get("type"));
        assertTrue(login.isFinishing());
        assertFalse(SpCache.getString(login, "authcode", "").isEmpty());
    }

    /**
     * A wrong password is refused by the server. The toast shows the server's message, the screen
     * stays open, and no authcode is stored.
     */
    @Test
    public void aWrongPasswordShowsTheServersMessageAndStaysLoggedOut() throws Exception {
        Activity login = app.launch(LoginActivity.class);
        type(login, R.id.phone_et, MOBILE);
        type(login, R.id.password_et, "wrong1");
        login.findViewById(R.id.login_bt).performClick();
        until(app, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", SpCache.getString(login, "authcode", ""));
    }

    @Test
    public void theLoginFormsCheckTheirFieldsBeforeSending() throws Exception {
        Activity login = app.launch(LoginActivity.class);
        // The size of the request log before the cases. It must be unchanged at the end, proving
        // no case sent anything.
        int sent = server.received.size();
        String[][] cases = {
                {"", "123456", "请输入手机号"},
                {MOBILE, "", "请输入密码"},
                {MOBILE, "12345", "请输入6-12有数字和字母组成的密码"},
                {"12345678901", "123456", "请输入正确格式的手机号"}};
        // Each click is expected to toast at once from a local check, because no app time runs
        // between the click and the assert.
        for (String[] c : cases) {
            type(login, R.id.phone_et, c[0]);
            type(login, R.id.password_et, c[1]);
            login.findViewById(R.id.login_bt).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The SMS form with a mobile but no code is refused the same way.
        login.findViewById(R.id.phone_login_tv).performClick();
        type(login, R.id.mobile_et, MOBILE);
        login.findViewById(R.id.mobile_login_bt).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // 200 ms of app time give any request a click might have queued the chance to reach the
        // server before the count is compared.
        app.run(200);
        assertEquals(sent, server.received.size());
    }

    /**
     * Registering is refused for a taken mobile, for a wrong code and for mismatched passwords,
     * and no user is created.
     */
    @Test
    public void registerRefusesAWrongCodeAndMismatchedPasswords() throws Exception {
        RegisterActivity register = app.launch(RegisterActivity.class);
        RegisterPhoneFragment phonePage = page(register, RegisterPhoneFragment.class);
        type(phonePage, R.id.phone_et, MOBILE);
        phonePage.getView().findViewById(R.id.next_bt).performClick();
        // MOBILE is the seeded user, so the server refuses it and the pager stays on the phone
        // page.
        until(app, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

        type(phonePage, R.id.phone_et, "13912340000");
        phonePage.getView().findViewById(R.id.next_bt).performClick();
        until(app, () -> step(register) == 1);
        RegisterCodeFragment codePage = page(register, RegisterCodeFragment.class);
        // Types a code that cannot be the one sent: "111111" if the sent code is "000000",
        // otherwise "000000". The toast is asserted right after the click, so the code is compared
        // on the client.
        type(codePage, R.id.code_et, "000000".equals(sentCode("13912340000")) ? "111111" : "000000");
        codePage.getView().findViewById(R.id.next_bt).performClick();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        type(codePage, R.id.code_et, sentCode("13912340000"));
        codePage.getView().findViewById(R.id.next_bt).performClick();
        app.run(300);

        RegisterPasswordFragment passwordPage = page(register, RegisterPasswordFragment.class);
        type(passwordPage, R.id.password_et1, "abc_123");
        type(passwordPage, R.id.password_et2, "abc_124");
        passwordPage.getView().findViewById(R.id.confirm_bt).performClick();
        // The mismatch is caught locally as well. Its toast is checked before any app time runs.
        assertEquals("两次输入密码 不一致", ShadowToast.getTextOfLatestToast());
        app.run(300);
        // After all three refusals the new mobile still has no user row.
        assertNull(server.find("users", "mobile", "13912340000"));
    }

    /**
     * Follows the forgotten-password flow from the login screen, then checks the stored password
     * and the return to login.
     */
    @Test
    public void findsThePasswordWithAnSmsCodeThenLogsInWithTheNewOne() throws Exception {
        Activity login = app.launch(LoginActivity.class);
        login.findViewById(R.id.forget_password_tv).performClick();
        FindPasswordActivity find = app.runUntil(FindPasswordActivity.class);
        type(find, R.id.phone_et, MOBILE);
        find.findViewById(R.id.send_code_tv).performClick();
        // The code field takes focus once the get_code reply is handled, so focus is the condition
        // to wait on.
        until(app, () -> find.findViewById(R.id.code_et).isFocused());
        assertEquals("2", server.last("user/get_code").get("type"));
        type(find, R.id.code_et, sentCode(MOBILE));
        find.findViewById(R.id.next_bt).performClick();
        // The first next with a code only reveals the password fields. The second next sends the
        // new password.
        assertEquals(View.VISIBLE, find.findViewById(R.id.password_ll).getVisibility());
        type(find, R.id.password_et1, "new_pass1");
        type(find, R.id.password_et2, "new_pass1");
        find.findViewById(R.id.next_bt).performClick();
        shows(app, LoginActivity.class);

        assertEquals("成功找回密码,请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(find.isFinishing());
        assertEquals("new_pass1", server.find("users", "mobile", MOBILE).get("password").getAsString());
    }

    /**
     * An account flagged no_password "1" sees a set-password row in settings. That row leads to
     * the find-password screen, and after setting a password the row reads as a change row.
     */
    @Test
    public void anAccountWithoutPasswordSetsOneFromTheSettings() throws Exception {
        server.find("users", "mobile", MOBILE).addProperty("no_password", "1");
        logIn(app);
        SettingActivity setting = app.launch(SettingActivity.class);
        ListView rows = setting.findViewById(R.id.setting_lv);
        assertTrue(AppDriver.texts(rows).contains("设置登录密码"));
        // Position 1 is the password row here. The same position opens ChangePasswordActivity when
        // the account has a password.
        rows.performItemClick(null, 1, 1);
        FindPasswordActivity find = app.runUntil(FindPasswordActivity.class);
        type(find, R.id.phone_et, MOBILE);
        find.findViewById(R.id.send_code_tv).performClick();
        until(app, () -> find.findViewById(R.id.code_et).isFocused());
        type(find, R.id.code_et, sentCode(MOBILE));
        find.findViewById(R.id.next_bt).performClick();
        type(find, R.id.password_et1, "set_pass1");
        type(find, R.id.password_et2, "set_pass1");
        find.findViewById(R.id.next_bt).performClick();
        until(app, find::isFinishing);

        assertTrue(find.isFinishing());
        assertEquals("set_pass1", server.find("users", "mobile", MOBILE).get("password").getAsString());
        // A fresh SettingActivity is launched so its rows are built from the new state.
        assertTrue(AppDriver.texts(app.launch(SettingActivity.class).findViewById(R.id.setting_lv)).contains("修改登录密码"));
    }

    /**
     * Changing the password logs the user out on both sides. The local authcode is cleared, the
     * server forgets the old one, and the settings and change screens finish under a new login
     * screen.
     */
    @Test
    public void changesThePasswordThenIsLoggedOutAndSentToLogin() throws Exception {
        logIn(app);
        // Kept so the server's authcodes table can be checked for it after the change.
        String authcode = SpCache.getString(app.current(), "authcode", "");
        SettingActivity setting = app.launch(SettingActivity.class);
        ((ListView) setting.findViewById(R.id.setting_lv)).performItemClick(null, 1, 1);
        ChangePasswordActivity change = app.runUntil(ChangePasswordActivity.class);
        type(change, R.id.old_password, PASSWORD);
        type(change, R.id.new_password1, "changed_1");
        type(change, R.id.new_password2, "changed_1");
        change.findViewById(R.id.confirm_bt).performClick();
        Activity login = shows(app, LoginActivity.class);

        assertEquals("修改密码成功,请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        assertTrue(setting.isFinishing());
        assertFalse(login.isFinishing());
        assertEquals("", SpCache.getString(login, "authcode", ""));
        assertNull(server.authcodes.get(authcode));
        assertEquals("changed_1", server.find("users", "mobile", MOBILE).get("password").getAsString());
    }

    /**
     * Each local check in the table toasts without a request. Then a wrong old password goes to
     * the server, and the user stays logged in with the password unchanged.
     */
    @Test
    public void changePasswordChecksItsFieldsAndTheOldPassword() throws Exception {
        logIn(app);
        ChangePasswordActivity change = app.launch(ChangePasswordActivity.class);
        String[][] cases = {
                {"", "changed_1", "changed_1", "请输入原密码"},
                {PASSWORD, "", "changed_1", "请输入新密码"},
                {PASSWORD, "changed_1", "", "请再次输入新密码"},
                {PASSWORD, "ab", "ab", "请输入6-12位由数字、字母或下划线组成的密码"},
                {PASSWORD, "changed_1", "changed_2", "两次输入密码 不一致"}};
        // The toast is read straight after each click, so these checks must run on the click
        // itself.
        for (String[] c : cases) {
            type(change, R.id.old_password, c[0]);
            type(change, R.id.new_password1, c[1]);
            type(change, R.id.new_password2, c[2]);
            change.findViewById(R.id.confirm_bt).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        type(change, R.id.old_password, "wrong_1");
        type(change, R.id.new_password1, "changed_1");
        type(change, R.id.new_password2, "changed_1");
        change.findViewById(R.id.confirm_bt).performClick();
        // There is no screen change to wait on for a refusal, so the loading dialog closing marks
        // the reply as handled.
        loaded(app, change);
        assertFalse(change.isFinishing());
        assertFalse(SpCache.getString(change, "authcode", "").isEmpty());
        assertEquals(PASSWORD, server.find("users", "mobile", MOBILE).get("password").getAsString());
    }
}
