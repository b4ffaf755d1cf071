package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.Callable;

import app.http.SafeJsonObject;
import app.user.UserStore;
import net.dalveria.svrBxmm.SvrMain;
import stubserver.Store;
import stubserver.StubServer;

/** Base of the app's tests: a fresh server stand-in per test, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected StubServer server;
    protected Store store;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        store = server.getStore();
        System.setProperty("wbzy.server", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** An account made at the stand-in and logged in on the app, as the login screen leaves it. */
    protected Store.Account loginAs(String tel, String name) throws Exception {
        Store.Account a = store.createAccount(tel, "secret", name);
        UserStore.saveAll(new SafeJsonObject(store.profile(a, store.newToken(a)).toString()));
        return a;
    }

    /** Runs the main looper (and lets the app's worker threads answer) until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Runs the loads the app asked its SvrMain service for, one at a time, each to its end (no load outlives the test). */
    public static void runServices() throws Exception {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (SvrMain.class.getName().equals(i.getComponent().getClassName())) {
                Set<Thread> before = Thread.getAllStackTraces().keySet();
                Robolectric.buildService(SvrMain.class, i).create().startCommand(0, 1);
                for (Thread t : Thread.getAllStackTraces().keySet()) { // the load's own thread (SvrMain's)
                    if (!before.contains(t) && t.getClass().getName().startsWith(SvrMain.class.getName())) t.join(20000);
                }
            }
        }
    }

    /** The next screen the app started (null: none). */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen the app just started, with the intent it sent. */
    public static <T extends android.app.Activity> T open(Class<T> cls) {
        Intent i = nextStarted();
        if (i == null || !cls.getName().equals(i.getComponent().getClassName())) {
            throw new AssertionError("started: " + i);
        }
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Lets time pass on the main looper (posted delays run). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
