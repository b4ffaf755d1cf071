package com.jaltetor.actMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.jaltetor.BaiDuPush.SYPushMessageReceiver;
import com.jaltetor.actHLYCus.HLYCusAct;

import net.dalveria.basWebView.basBasWebViewAct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Date;

import app.http.HttpRequest;
import app.user.AppPrefs;
import net.dalveria.wbzy.R;

public class MeTabTest extends MeSupport {
    @Test
    public void showsNameAndVipDaysLeft() throws Exception {
        me.periodOfUse = new Date(System.currentTimeMillis() + 10 * DAY + 3600 * 1000L);
        login(me);
        View v = meTab();
        assertEquals("Agent Zhou", text(v, R.id.me_myname));
        assertEquals("11", text(v, R.id.txt_useTime2));
        assertEquals(View.VISIBLE, v.findViewById(R.id.txt_useTime2).getVisibility());
    }

    @Test
    public void vipNeverBoughtOrExpired() throws Exception {
        login(me); // a new account, which has never paid
        View v = meTab();
        assertEquals("您尚未购买VIP会员！", text(v, R.id.txt_useTime1));
        assertEquals(View.INVISIBLE, v.findViewById(R.id.txt_useTime2).getVisibility());

        me.periodOfUse = new Date(System.currentTimeMillis() - 3 * DAY);
        login(me);
        v = meTab();
        assertEquals("您的VIP会员已过期！", text(v, R.id.txt_useTime1));
        assertEquals(View.INVISIBLE, v.findViewById(R.id.txt_useTime2).getVisibility());
    }

    @Test
    public void unreadCountShowsOnMessageRowAndClearsTabBadge() throws Exception {
        SYPushMessageReceiver push = new SYPushMessageReceiver();
        push.onNotificationArrived(RuntimeEnvironment.getApplication(), "t", "new reader", "");
        push.onNotificationArrived(RuntimeEnvironment.getApplication(), "t", "new reader", "");
        View v = meTab();
        View row = v.findViewById(R.id.txtMsgCount);
        assertEquals("2", text(v, R.id.txtMsgCount));
        assertEquals(View.VISIBLE, row.getVisibility());
        idleFor(10);
        View tabBadge = org.robolectric.util.ReflectionHelpers.getField(tabs, "msgCountView");
        assertEquals(View.GONE, tabBadge.getVisibility());
        assertEquals(0, SYPushMessageReceiver.getNotifyCount());

        v.findViewById(R.id.RL_msgCount).performClick();
        assertEquals(View.GONE, row.getVisibility());
        Intent web = nextStarted();
        assertEquals(basBasWebViewAct.class.getName(), web.getComponent().getClassName());
        assertEquals(HttpRequest.getBaseUrl() + "wx/UserPushMsg.aspx", web.getStringExtra("url"));
    }

    @Test
    public void linksOpenScreensAndServerPages() throws Exception {
        View v = meTab();
        int[] rows = {R.id.rl_sys_set, R.id.btnEditMyInfo, R.id.btn_me_Pay, R.id.Rl_PayForOther, R.id.rl_UserHLYCus,
                R.id.rl_app_service, R.id.rl_show_tuijian, R.id.rl_AgencyFee};
        Class<?>[] screens = {meSysSetAct.class, userEditInfoAct.class, payWebViewAct.class, payForOther2Act.class,
                HLYCusAct.class, basBasWebViewAct.class, basBasWebViewAct.class, basBasWebViewAct.class};
        String[] pages = {"APP/APPService.aspx", "U/GetRecommend.aspx", "wx/PayFeeList.aspx"};
        for (int i = 0; i < rows.length; i++) {
            v.findViewById(rows[i]).performClick();
            Intent started = nextStarted();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i >= 5) {
                assertEquals(HttpRequest.getBaseUrl() + pages[i - 5], started.getStringExtra("url"));
            }
        }
    }

    @Test
    public void updateCheckDownloadsNewVersionAndOpensInstaller() throws Exception {
        View v = meTab();
        v.findViewById(R.id.me_rl_update).performClick();
        assertEquals("您的软件是最新版本，不用更新", toast());

        store.apkVer = 301;
        store.apkUrl = "upFile/apk/wbzy_301.apk";
        store.putFile(store.apkUrl, "APK-301".getBytes("UTF-8"));
        idleFor(1100);
        runServices();
        waitUntil(() -> AppPrefs.getInt("apkVer") == 301);
        tabsCtl.pause().resume();
        assertTrue(text(v, R.id.me_txt_update_status).startsWith("有新版本:301"));

        v.findViewById(R.id.me_rl_update).performClick();
        waitUntil(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(7, new File(install.getData().getPath()).length());
    }

    @Test
    public void inviteLinkIsShared() throws Exception {
        View v = meTab();
        v.findViewById(R.id.rl_tuijian_app).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(board).clickOnItem(0);
        Intent chooser = nextStarted();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        String link = HttpRequest.getBaseUrl() + "U/Register.aspx?u=" + me.uid;
        assertTrue(text, text.endsWith(link));
    }
}
