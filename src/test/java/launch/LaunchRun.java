package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/**
 * The app's host for a start by hand (see README): starts the server stand-in, points the app at it,
 * starts the manifest's launcher activity and then each activity that the screens start, as Android
 * would, printing each screen reached. Run: mvn -q test -Dtest=LaunchRun
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRun {
    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("wbzy.port", 0));
        System.setProperty("wbzy.server", server.getBaseUrl());
        System.out.println("server stand-in: " + server.getBaseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            Intent next = main.setClassName(app, found.get(0).activityInfo.name);
            for (int screens = 0; next != null && screens < 20; screens++) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                Activity act = Robolectric.buildActivity(cls, next).setup().get();
                next = null;
                for (int waited = 0; next == null && waited < 50; waited++) {
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                    next = shadowOf(app).getNextStartedActivity();
                }
                System.out.println("screen reached: " + cls.getName() + (act.isFinishing() ? " (finished)" : ""));
            }
        } finally {
            server.stop();
        }
    }
}
