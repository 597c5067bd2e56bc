package com.zenlevio.app.haima;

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
}
