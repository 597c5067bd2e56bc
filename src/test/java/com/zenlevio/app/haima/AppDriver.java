package com.zenlevio.app.haima;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.BackendServer;

/**
 * Runs the app as its host would under Robolectric: the stand-in server on a loopback port, the
 * main looper driven forward in small steps while requests are in flight, and every activity
 * the app starts opened in turn. Each screen opened is printed with the texts it shows.
 */
public class AppDriver {

    public static BackendServer server;
    public final List<Activity> opened = new ArrayList<>();

    /** Starts the stand-in and points the app's server settings at it (before App is created). */
    public static BackendServer startServer() throws Exception {
        server = new BackendServer(0);
        System.setProperty("api.url", server.apiUrl());
        System.setProperty("open.api.url", server.openApiUrl());
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    public <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    public <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller.get());
        print(controller.get());
        return controller.get();
    }

    /**
     * Lets the app run for about the given time: the main looper's clock moves on in 50 ms steps
     * while the network thread answers, and each activity the app starts is opened.
     */
    public Activity run(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            openStarted();
        }
        return current();
    }

    /** Runs until a screen of the given type is open, or fails after ten seconds. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T runUntil(Class<T> screen) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (screen.isInstance(current())) {
                return (T) current();
            }
            run(50);
        }
        throw new AssertionError(screen.getSimpleName() + " did not open; on " + current());
    }

    public Activity current() {
        return opened.isEmpty() ? null : opened.get(opened.size() - 1);
    }

    private void openStarted() throws ClassNotFoundException {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("[intent] " + next);
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            launch(screen, next);
        }
    }

    /** Every text on the screen, in view order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            // Every row of a list, including those below the screen's edge.
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, (ViewGroup) view), texts);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static void print(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[screen] " + activity.getClass().getSimpleName() + ": "
                + texts(activity.getWindow().getDecorView()));
    }

    public static void print(Dialog dialog) {
        System.out.println("[dialog] " + dialog.getClass().getSimpleName() + ": "
                + texts(dialog.getWindow().getDecorView()));
    }
}
