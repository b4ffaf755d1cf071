package net.dalveria.svrBxmm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.user.AppPrefs;
import testutil.ServerTest;

/** The keep-alive helper: the manifest's receivers and the watchdog start SvrMain and SvrWatch. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** "Class:from" of each service started since the last call. */
    List<String> started() throws Exception {
        ServerTest.waitUntil(() -> true);
        List<String> l = new ArrayList<String>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            l.add(i.getComponent().getShortClassName().replaceAll(".*\\.", "") + ":" + i.getStringExtra("from"));
        }
        return l;
    }

    @Test
    public void bootStartsSyncAndWatchdog() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("[SvrMain:SyBootStartRcv, SvrWatch:SyBootStartRcv]", started().toString());
    }

    @Test
    public void watchdogBroadcastsReachTheirReceivers() throws Exception {
        app.sendBroadcast(new Intent(AppPrefs.getHelper().lookupKey("WatchMsg")));
        assertEquals("[SvrMain:BroadSyWatchSvr, SvrWatch:BroadSyWatchSvr]", started().toString());
        // the watchdog ends: it restarts at once and its WatchExit broadcast restarts again
        Robolectric.buildService(SvrWatch.class).create().destroy();
        assertEquals("[SvrMain:SvrWatch_Destroy, SvrWatch:SvrWatch_Destroy, SvrMain:BoardRcvStartSvr, "
                + "SvrWatch:BoardRcvStartSvr]", started().toString());
    }
}
