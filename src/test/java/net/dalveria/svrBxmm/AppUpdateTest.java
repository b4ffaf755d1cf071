package net.dalveria.svrBxmm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.jaltetor.actMain.MainTabActivity;
import com.jaltetor.app.DownloadAPKService;

import java.io.File;
import java.nio.file.Files;

import app.user.AppPrefs;
import net.dalveria.wbzy.R;
import testutil.ServerTest;

/** A release the stand-in offers (above the app's versionCode 300) is found by load_all and downloaded. */
public class AppUpdateTest extends ServerTest {

    @Test
    public void offeredReleaseDownloadsToHundred() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs.session.clear().commit(); // AppPrefs keeps one prefs object for the whole JVM
        loginAs("13900000002", "Agent Wu");
        byte[] apk = new byte[200000];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31);
        store.putFile("upFile/apk/wbzy_301.apk", apk);
        store.apkVer = 301;
        store.apkUrl = "upFile/apk/wbzy_301.apk";
        DownloadAPKService.downloadProgress = 0;

        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(app, MainTabActivity.class)).setup().pause().resume(); // (back from the splash, if shown)
        idleFor(1000);
        SvrMainTest.runStarted("load_all");
        waitUntil(() -> AppPrefs.getInt("apkVer") == 301);
        main.pause().resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_add).performClick();

        waitUntil(() -> DownloadAPKService.downloadProgress == 100);
        String path = AppPrefs.getString("apk_path_301");
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
        Intent[] install = new Intent[1];
        waitUntil(() -> {
            idleFor(5); // the progress poll posts with a 1 ms delay
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
            return install[0] != null;
        });
        assertEquals(path, install[0].getData().getPath());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }
}
