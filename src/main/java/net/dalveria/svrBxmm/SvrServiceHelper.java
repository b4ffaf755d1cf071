package net.dalveria.svrBxmm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * The app's ServiceHelper (AppPrefs.getHelper()): the keep-alive broadcasts and the start of the
 * sync service SvrMain and its watchdog SvrWatch.
 */
public class SvrServiceHelper implements ServiceHelper {
    /** The broadcast actions are named in the app's package; the manifest's receivers use them. */
    static final String ACTION_PREFIX = "net.dalveria.wbzy.";

    /** "IMIExit" (SvrMain ends), "WatchMsg" (SvrWatch's periodic call), "WatchExit" (SvrWatch ends). */
    @Override
    public String lookupKey(String k) {
        switch (k) {
            case "IMIExit":
                return ACTION_PREFIX + "IMIExit";
            case "WatchMsg":
                return ACTION_PREFIX + "WatchMsg";
            case "WatchExit":
                return ACTION_PREFIX + "WatchExit";
            default:
                return ACTION_PREFIX + k;
        }
    }

    /** Whether the SvrMain service is running. */
    @Override
    public boolean isStarted(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) return false;
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && SvrMain.class.getName().equals(info.service.getClassName())
                    && context.getPackageName().equals(info.service.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts (or keeps) SvrMain and SvrWatch; from tells SvrMain who asked. False when the system
     * refused a start (e.g. a background start on newer Android).
     */
    @Override
    public boolean startComponent(Context context, String from) {
        try {
            Intent main = new Intent(context, SvrMain.class);
            main.putExtra("from", from);
            Intent watch = new Intent(context, SvrWatch.class);
            watch.putExtra("from", from);
            return context.startService(main) != null & context.startService(watch) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
