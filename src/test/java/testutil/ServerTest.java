package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import app.http.SafeJsonObject;
import app.user.UserStore;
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

    /** Lets time pass on the main looper (posted delays run). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
