package app.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

import net.dalveria.svrBxmm.ServiceHelper;
import net.dalveria.svrBxmm.SvrServiceHelper;

/**
 * The app's settings and session values (one SharedPreferences file). Each put is written at once.
 * The application hands it its context at start (config.App).
 */
public class AppPrefs {
    public static final String PREFS_NAME = "wbzy";
    /** the editor of the one preferences file; clear() on it empties the session at the next write */
    public static SharedPreferences.Editor session;
    public static boolean pushEnabled = true;
    public static boolean loggedIn;
    private static Context context;
    private static SharedPreferences prefs;
    private static ServiceHelper helper;

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        prefs = null;
        initPrefs();
    }

    public static void initPrefs() {
        if (prefs == null && context != null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            session = prefs.edit();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static String getString(String key) {
        return prefs.getString(key, "");
    }

    public static void putString(String key, String value) {
        session.putString(key, value);
        commit();
    }

    public static int getInt(String key) {
        return getIntOr(key, 0);
    }

    public static int getIntOr(String key, int def) {
        return prefs.getInt(key, def);
    }

    public static void putInt(String key, int value) {
        session.putInt(key, value);
        commit();
    }

    public static long getLongOr(String key, long def) {
        return prefs.getLong(key, def);
    }

    public static void setLong(String key, long value) {
        session.putLong(key, value);
        commit();
    }

    /** writes each value under its key by its type (String, Integer, Long, Boolean) */
    public static void putAll(List<String> keys, List<Object> values) {
        for (int i = 0; i < keys.size(); i++) {
            Object v = values.get(i);
            String k = keys.get(i);
            if (v instanceof Integer) session.putInt(k, (Integer) v);
            else if (v instanceof Long) session.putLong(k, (Long) v);
            else if (v instanceof Boolean) session.putBoolean(k, (Boolean) v);
            else session.putString(k, v == null ? "" : v.toString());
        }
        commit();
    }

    public static void commit() {
        session.commit();
    }

    public static boolean isVip() {
        return UserStore.isPeriodValid();
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getVersionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppName() {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    public static String getAppId() {
        return context.getPackageName();
    }

    public static String getSystemType() {
        return "android";
    }

    public static boolean isDebugMode() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isRelease() {
        return !isDebugMode();
    }

    /** the test host (server.example) instead of the production one */
    public static boolean isTestServer() {
        return false;
    }

    /** the push API key, from the manifest's meta-data "api_key" */
    public static String getPushApiKey() {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return ai.metaData == null ? "" : ai.metaData.getString("api_key", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static ServiceHelper getHelper() {
        if (helper == null) helper = new SvrServiceHelper();
        return helper;
    }
}
