/*
 * Gives each screen test a fresh backend: the server starts before the test and its address goes
 * into the "server.url" property that AppConfig.getServerUrl reads, and after the test the app's
 * threads are let finish before the server stops. The static helpers poll the main looper through
 * waitFor, and the others build on it to assert started screens and dialog messages.
 */
package com.norribex.parentalcontrol.secureteen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the tests that run the app's screens: starts the backend replacement on this machine and
 * points the app's server setting at it; helpers to let the app's worker threads and main looper
 * run until something has happened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * A new instance for every test, set in startServer.
     */
    protected BackendServer server;

    @Before
    public void startServer() {
        server = BackendServer.start();
        // Set before any screen is built; AppConfig reads this property on every getServerUrl
        // call.
        System.setProperty("server.url", server.getBaseUrl());
    }

    /** Lets requests still running end first, so no reply reaches the next test. */
    @After
    public void stopServer() {
        settle();
        server.stop();
        // The property is cleared last, so the next test cannot reach this stopped server by its
        // address.
        System.clearProperty("server.url");
    }

    /** Runs the main looper (and lets worker threads run) until the condition holds; false after 10 s. */
    protected static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling the looper runs every message already posted, such as replies that worker
            // threads hand to the main thread, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The 20 ms pause gives worker threads time to run; about 500 checks fit in the 10
                // s limit.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early with false.
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper until the app's own threads (screens' requests) have ended and their replies run. */
    protected static void settle() {
        String app = AppTest.class.getPackage().getName();
        // A thread counts as the app's when its class, not its name, lies in this package, such as
        // a Thread subclass a screen defines; plain Thread objects are not waited for, and after
        // 10 s settle returns anyway.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(app))
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The next activity the app asked to start, waiting for it; null if none came. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals; the intent is taken off the queue.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Asserts the next start is a page, waiting for it: the latest comes first, earlier ones (a licence check's) lie below. */
    protected static Intent assertStarted(Class<?> page) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Peeks without consuming, so entries ahead of the page stay until it reaches the front;
        // after 10 s the assertion below fails and names whatever is next.
        waitFor(() -> page.getName().equals(className(app.peekNextStartedActivity())));
        Intent next = app.getNextStartedActivity();
        assertEquals(page.getName(), className(next));
        return next;
    }

    protected static String nextStartedClass() {
        return className(nextStarted());
    }

    static String className(Intent intent) {
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** Opens the screen the app starts next, which must be a page (waiting for it). */
    protected static <T extends Activity> T openNext(Class<T> page) {
        // setup() takes the activity through creation to a resumed, visible state with the started
        // intent, so the screen sees the extras the app put in it.
        return Robolectric.buildActivity(page, assertStarted(page)).setup().get();
    }

    protected static <T extends Activity> boolean startedFrom(T activity, Class<?> expected) {
        // Checks without waiting, and consumes, only the next start recorded on that activity.
        return expected.getName().equals(className(shadowOf(activity).getNextStartedActivity()));
    }

    /** The latest dialog's message, or null. */
    protected static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Asserts a showing dialog says expected, waiting for it (a progress dialog may show first). */
    protected static void assertMessage(String expected) {
        // Waits until the latest dialog both has the text and is showing, because a progress
        // dialog shown earlier can be the latest one; if 10 s pass, the assertion reports the
        // actual message.
        waitFor(() -> expected.equals(message()) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(expected, message());
    }
}
