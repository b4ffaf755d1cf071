package net.dalveria.basAct;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.user.AppPrefs;

/**
 * Base of the app's screens: the app's event bus (a broadcast with action "com.jaltetor.ui" and
 * extras module, MsgType, Data), the list of live screens and the back button.
 */
public class BaseActivity extends Activity {
    public static final String ACTION_UI = "com.jaltetor.ui";
    /** the manifest's signature permission a sender of ACTION_UI must hold, so other apps can't send it */
    public static final String PERMISSION_UI = "net.dalveria.wbzy.permission.UI";
    static final List<Activity> liveActivities = new ArrayList<Activity>();

    /** set before super.onCreate: false keeps the window's own status bar colour */
    protected boolean useBaseStatusBar = true;
    /** set before super.onCreate: false leaves the event receiver to the screen */
    protected boolean autoInit = true;
    private BroadcastReceiver msgReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveActivities.add(this);
        if (useBaseStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#3c3d41"));
        }
        if (autoInit) {
            registerMsgReceiver();
        }
    }

    @Override
    protected void onDestroy() {
        liveActivities.remove(this);
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    /** layout onClick of the back button */
    public void back(View v) {
        finish();
    }

    /** receives the app's events once registerMsgReceiver has run */
    public void onEvent(String evtId, String arg, int n) {
    }

    public void registerMsgReceiver() {
        if (msgReceiver != null) return;
        msgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onEvent(intent.getStringExtra("module"), intent.getStringExtra("MsgType"),
                        intent.getIntExtra("Data", 0));
            }
        };
        registerReceiver(msgReceiver, new IntentFilter(ACTION_UI), PERMISSION_UI, null);
    }

    public static void notifyChange(Context ctx, String evtId, String arg, int n) {
        ctx.sendBroadcast(new Intent(ACTION_UI).putExtra("module", evtId).putExtra("MsgType", arg)
                .putExtra("Data", n));
    }

    public void notifyChange(String evtId, String arg, int n) {
        notifyChange(this, evtId, arg, n);
    }

    /** sends the event after delayMs, from the application's context */
    public static void postEvent(final String evtId, final String arg, final int n, int delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyChange(AppPrefs.getContext(), evtId, arg, n);
            }
        }, delayMs);
    }
}
