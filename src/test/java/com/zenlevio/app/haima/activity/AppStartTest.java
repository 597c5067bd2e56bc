/*
 * Starts the app as a whole under Robolectric: the application class from the manifest, the splash
 * into MainActivity, the version check, an unreachable server, and the three tabs. freshData sets
 * the server's ver_code to 1 before and after every test, so only the test that raises it sees an
 * update dialog. The test that points requests at a dead address restores api.url and
 * reinitialises RequestManager in a finally block, so later tests reach the live server.
 */
package com.zenlevio.app.haima.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.zenlevio.app.R;
import com.zenlevio.app.haima.AppDriver;
import com.zenlevio.app.haima.JobTest;
import com.zenlevio.app.haima.net.App;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;
import unnamed.AdDialog;
import unnamed.RequestManager;
import unnamed.VersionUpdateDialog;

/**
 * The start, as the program joins it: App from the manifest, the splash, the version check and
 * the main screen filled from the stand-in server. This is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends JobTest {

    @Before
    @After
    public void freshData() throws Exception {
        // With ver_code 1 the app is not offered an update. The first test asserts no
        // VersionUpdateDialog appears.
        server.store.getAsJsonObject("version").addProperty("ver_code", 1);
    }

    @Test
    public void startsFromTheSplashIntoTheHomeTabFilledFromTheServer() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        app.launch(SplashActivity.class);
        MainActivity main = app.runUntil(MainActivity.class);
        // One second of app time lets the home tab's requests be answered before its texts are
        // read.
        app.run(1000);
        AppDriver.print(main);

        // Every dialog shown during the start is checked, not just the last one.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof VersionUpdateDialog);
        }
        // A first start shows the server's newest activities over the home tab.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdDialog);
        AppDriver.print(ShadowDialog.getLatestDialog());
        List<String> texts = AppDriver.texts(main.getWindow().getDecorView());
        // The first article's title and the first doctor's name in the server's tables must appear
        // on the home tab.
        String article = server.table("articles").get(0).getAsJsonObject().get("title").getAsString();
        String doctor = server.table("doctors").get(0).getAsJsonObject().get("name").getAsString();
        assertTrue(texts.toString(), texts.contains(article));
        assertTrue(texts.toString(), texts.contains(doctor));
        assertTrue(texts.toString(), texts.contains("北京市"));
        assertNotNull(server.last("version"));
    }

    @Test
    public void aNewerVersionAsksFirstAndCancelStillOpensTheMainScreen() throws Exception {
        // A ver_code of 2 makes the server report a newer version, so the update dialog shows
        // while the splash is still on top.
        server.store.getAsJsonObject("version").addProperty("ver_code", 2);
        Activity splash = app.launch(SplashActivity.class);
        app.run(1500);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VersionUpdateDialog);
        assertTrue(dialog.isShowing());
        AppDriver.print(dialog);
        assertTrue(splash == app.current());

        // Cancelling the update must not strand the user on the splash; MainActivity still opens.
        dialog.findViewById(R.id.cancel_btn).performClick();
        app.runUntil(MainActivity.class);
    }

    @Test
    public void withTheServerDownTheAppStillOpensTheMainScreen() throws Exception {
        // A server started and stopped at once gives an api url with nothing listening behind it.
        BackendServer down = new BackendServer(0);
        down.stop();
        System.setProperty("api.url", down.apiUrl());
        // RequestManager is initialised again after api.url changes, and again in the finally
        // block after it is restored.
        RequestManager.init(RuntimeEnvironment.getApplication());
        try {
            app.launch(SplashActivity.class);
            app.runUntil(MainActivity.class);
        } finally {
            System.setProperty("api.url", server.apiUrl());
            RequestManager.init(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void theTabsSwitchBetweenHomeReportAndPersonal() throws Exception {
        // MainActivity is launched directly, with no splash, to check the tab switching alone.
        MainActivity main = app.launch(MainActivity.class);
        app.run(500);

        ((RadioButton) main.findViewById(R.id.rb_tab_report)).performClick();
        app.run(300);
        // The fragments are indexed as the manager holds them: 0 home, 1 report, 2 personal.
        assertTrue(main.getSupportFragmentManager().getFragments().get(1).isVisible());
        assertFalse(main.getSupportFragmentManager().getFragments().get(0).isVisible());
        AppDriver.print(main);

        ((RadioButton) main.findViewById(R.id.rb_tab_personal)).performClick();
        app.run(300);
        assertTrue(main.getSupportFragmentManager().getFragments().get(2).isVisible());
        assertFalse(main.getSupportFragmentManager().getFragments().get(1).isVisible());
        AppDriver.print(main);
        // Switching tabs reuses the three fragments; it adds no new ones.
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
    }
}
