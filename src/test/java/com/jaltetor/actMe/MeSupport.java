package com.jaltetor.actMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jaltetor.actMain.MainTabActivity;

import net.dalveria.basAct.SYFragmentTabHost;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import net.dalveria.wbzy.R;
import stubserver.Store;

/** Common steps of the Me-area tests: the logged-in main screen, its Me tab, started screens, picked pictures. */
public abstract class MeSupport extends PaySupport {
    protected Store.Account me;
    protected MainTabActivity tabs;
    protected ActivityController<MainTabActivity> tabsCtl;

    @Before
    public void loggedIn() throws Exception {
        ShadowToast.reset();
        me = store.createAccount("13800000077", "secret", "Agent Zhou");
        login(me);
    }

    /** The main screen (past the splash) switched to the Me tab; its root view. */
    protected View meTab() {
        homeTab();
        ((SYFragmentTabHost) tabs.findViewById(R.id.myTabHost)).setCurrentTab(3);
        tabs.getSupportFragmentManager().executePendingTransactions();
        idleFor(10);
        return meFragment().getView();
    }

    /** The main screen (past the splash) on its first tab; that tab's root view. */
    protected View homeTab() {
        ReflectionHelpers.setStaticField(MainTabActivity.class, "instance", null);
        tabsCtl = Robolectric.buildActivity(MainTabActivity.class).setup();
        tabs = tabsCtl.get();
        drainStarted();
        return tabs.getSupportFragmentManager().findFragmentByTag("0").getView();
    }

    protected Fragment meFragment() {
        return tabs.getSupportFragmentManager().findFragmentByTag("3");
    }

    protected static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** Clicks v, which starts the picture picker; answers it with a small picture as SelectPicActivity does. */
    protected static Intent pickPicture(Activity host, View v) throws Exception {
        v.performClick();
        ShadowToast.reset();
        return answerPicture(host);
    }

    /** Answers the picture picker host started as SelectPicActivity does: RESULT_OK with photo_path of a small picture. */
    protected static Intent answerPicture(Activity host) throws Exception {
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".jpg");
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", f.getPath()));
        return pick;
    }

    /** Waits for a toast and gives its text. */
    protected static String toast() throws Exception {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String t = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return t;
    }

    /** Clicks the confirm (true) or cancel button of the app's open question dialog. */
    protected static void answer(boolean confirm) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", d);
        d.findViewById(confirm ? R.id.alert_add : R.id.alert_clear).performClick();
    }
}
