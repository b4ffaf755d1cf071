package com.jaltetor.BaiDuPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.jaltetor.actMain.MainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import app.user.AppPrefs;
import app.user.UserStore;
import net.dalveria.basAct.SYFragmentTabHost;
import net.dalveria.basWebView.basBasWebViewAct;
import net.dalveria.svrBxmm.SvrMain;
import net.dalveria.wbzy.R;
import stubserver.Store;
import testutil.ServerTest;

public class PushReceiverTest extends ServerTest {
    static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";
    final Application app = RuntimeEnvironment.getApplication();

    ActivityController<MainTabActivity> startMain() throws Exception {
        ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
        idleFor(100);
        shadowOf(app).clearNextStartedActivities();
        return c;
    }

    /** what the push service delivers: a notification arriving or clicked, with optional custom content */
    void push(String action, String custom) {
        Intent i = new Intent(action).setPackage(app.getPackageName()).putExtra("title", "t")
                .putExtra("description", "d");
        if (custom != null) i.putExtra("custom_content", custom);
        app.sendBroadcast(i);
        idleFor(50);
    }

    HashSet<String> deviceTags() {
        return new HashSet<String>(app.getSharedPreferences("baidu_push_standin", 0).getStringSet("tags", new HashSet<String>()));
    }

    @Test
    public void startBindsAndReportsTheChannelOnce() throws Exception {
        Store.Account a = loginAs("13900000001", "Agent Zhao");
        startMain();
        waitUntil(() -> a.pushKey.length() > 0);
        String channel = app.getSharedPreferences("baidu_push_standin", 0).getString("channel_id", "");
        assertEquals(channel, a.pushKey);
        waitUntil(() -> channel.equals(AppPrefs.getString("pushChannelId")));

        a.pushKey = "reported-elsewhere"; // the same channel is not reported again
        startMain();
        Thread.sleep(300);
        idleFor(100);
        assertEquals("reported-elsewhere", a.pushKey);
    }

    @Test
    public void startDropsDeviceTagsNoLongerTheUsers() throws Exception {
        Store.Account a = loginAs("13900000002", "Agent Qian");
        a.profile.put("PushTags", "agent,city_5");
        saveProfile(a);
        startMain();
        assertEquals(new HashSet<String>(Arrays.asList("agent", "city_5")), deviceTags());

        a.profile.put("PushTags", "agent");
        saveProfile(a);
        startMain();
        assertEquals(new HashSet<String>(Arrays.asList("agent")), deviceTags());

        a.profile.put("PushTags", "");
        saveProfile(a);
        startMain();
        assertTrue(deviceTags().isEmpty());
    }

    void saveProfile(Store.Account a) throws Exception {
        UserStore.saveAll(new app.http.SafeJsonObject(store.profile(a, store.newToken(a)).toString()));
    }

    @Test
    public void twoNotificationsRaiseTheBadgeAndTheMeTabClearsIt() throws Exception {
        loginAs("13900000003", "Agent Sun");
        MainTabActivity tabs = startMain().get();
        SYFragmentTabHost host = (SYFragmentTabHost) tabs.findViewById(R.id.myTabHost);
        // the Me tab's indicator (Robolectric's TabHost keeps the indicators itself)
        TextView badge = (TextView) shadowOf(shadowOf(host).getSpecByTag("3")).getIndicatorAsView()
                .findViewById(R.id.txtMsgCount);
        SYPushMessageReceiver.resetNotifyCount();
        launcherTakesBadges();

        push(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, null);
        push(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, "{\"type\":\"article\",\"url\":\"p/x.aspx\"}");
        assertEquals(2, SYPushMessageReceiver.getNotifyCount());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        assertEquals(2, launcherBadge());

        host.setCurrentTab(3);
        idleFor(100);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, SYPushMessageReceiver.getNotifyCount());
        assertEquals(0, launcherBadge());
    }

    /** a home screen that shows badges sent by broadcast */
    void launcherTakesBadges() {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        home.activityInfo.name = "com.example.home.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE), home);
    }

    int launcherBadge() {
        int n = -1;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (BADGE.equals(i.getAction())) n = i.getIntExtra("badge_count", -1);
        }
        return n;
    }

    @Test
    public void buyNotificationReloadsTheProfile() throws Exception {
        Store.Account a = loginAs("13900000004", "Agent Li");
        store.newLoginKey(a);
        saveProfile(a);
        startMain();
        assertFalse(UserStore.isPeriodValid());
        a.periodOfUse = new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000); // bought at the server
        shadowOf(app).clearStartedServices();

        push(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, "{\"type\":\"Buy\"}");
        Intent load = shadowOf(app).getNextStartedService();
        assertEquals("load_userInfo", load.getStringExtra("dataType"));
        Robolectric.buildService(SvrMain.class, load).create().startCommand(0, 1);
        waitUntil(() -> UserStore.isPeriodValid());
    }

    @Test
    public void clickOpensTheNotificationPageAndTheMeTab() throws Exception {
        loginAs("13900000005", "Agent Zhou");
        ActivityController<MainTabActivity> main = startMain();
        push(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, null); // nothing to open
        assertNull(shadowOf(app).getNextStartedActivity());

        push(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, "{\"type\":\"article\",\"url\":\"wx/UserPushMsg.aspx?id=3\"}");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(basBasWebViewAct.class.getName(), page.getComponent().getClassName());
        String url = server.getBaseUrl() + "wx/UserPushMsg.aspx?id=3";
        basBasWebViewAct web = Robolectric.buildActivity(basBasWebViewAct.class, page).setup().get();
        assertEquals(url, ((ShadowWebView) shadowOf(web.getWebView())).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, web.findViewById(R.id.btn_share).getVisibility());

        main.pause().resume();
        assertEquals(3, ((SYFragmentTabHost) main.get().findViewById(R.id.myTabHost)).getCurrentTab());
    }
}
