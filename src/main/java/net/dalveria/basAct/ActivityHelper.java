package net.dalveria.basAct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import app.http.HttpRequest;
import com.jaltetor.actLogin.LoginAct;
import com.jaltetor.actMe.AreaChooseAct;
import com.jaltetor.actMe.userEditInfoAct;
import net.dalveria.basWebView.basBasWebViewAct;

/** Starts the app's common screens. */
public class ActivityHelper {
    public static final int REQUEST_AREA = 2000;
    public static final int RESULT_AREA = 2001;

    /** Shows a server page (relative to the base URL or absolute) in the web screen. */
    public static void openUrl(Context ctx, String url, boolean share, boolean haveEdit) {
        if (!url.startsWith("http")) url = HttpRequest.getBaseUrl() + url;
        Intent i = new Intent(ctx, basBasWebViewAct.class);
        i.putExtra("url", url);
        i.putExtra("share", share);
        i.putExtra("haveEdit", haveEdit);
        if (!(ctx instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }

    public static void gotoLogin(Activity act) {
        act.startActivity(new Intent(act, LoginAct.class));
    }

    /** The province/city chooser; its answer comes back as RESULT_AREA with Province and City. */
    public static void chooseArea(Activity act, String province, String city) {
        Intent i = new Intent(act, AreaChooseAct.class);
        i.putExtra("chooseAddress", true);
        i.putExtra("Province", province);
        i.putExtra("City", city);
        act.startActivityForResult(i, REQUEST_AREA);
    }

    /** The screen where the head picture is changed. */
    public static void openHeadImage(Activity act, boolean finishCurrent) {
        act.startActivity(new Intent(act, userEditInfoAct.class));
        if (finishCurrent) act.finish();
    }

    /** Closes every open screen (logout). */
    public static void finishAll(Activity act) {
        for (Activity a : new ArrayList<Activity>(BaseActivity.liveActivities)) {
            a.finish();
        }
        act.finish();
    }
}
