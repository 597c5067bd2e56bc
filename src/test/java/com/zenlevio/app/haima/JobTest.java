package com.zenlevio.app.haima;

import android.app.Activity;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import standin.BackendServer;
import unnamed.StaticState;

/**
 * What the job tests share: the stand-in server started once for the class, the static state
 * reset before and after each test, and the driver that runs the app's screens.
 */
public abstract class JobTest {

    protected static BackendServer server;
    protected final AppDriver app = new AppDriver();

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
    }

    /** Every text the screen shows, in view order. */
    protected static List<String> texts(Activity screen) {
        return AppDriver.texts(screen.getWindow().getDecorView());
    }

    /** The screen's texts joined by "|" (a row shows the brand and package names in one text). */
    protected static String shown(Activity screen) {
        return String.join("|", texts(screen));
    }

    /** The screen's texts once they hold the given text (or after five seconds). */
    protected String shownWith(Activity screen, String text) throws Exception {
        for (int i = 0; i < 50 && !shown(screen).contains(text); i++) {
            app.run(100);
        }
        return shown(screen);
    }
}
