package com.jaltetor.actMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.jaltetor.actMain.MainTabActivity;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basAct.SYFragmentTabHost;
import net.dalveria.basWebView.basBasWebViewAct;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

import app.user.UserStore;
import net.dalveria.wbzy.R;
import stubserver.Store;

public class PayWebTest extends PaySupport {

    @After
    public void noTabsLeft() {
        ReflectionHelpers.setStaticField(MainTabActivity.class, "instance", null);
    }

    @Test
    public void expiredShareLeadsToBuyPageUnpaidRefusedPaidExtendsAndMeTabShowsDays() throws Exception {
        Store.Account a = login(expired("13800000011", "Agent Li"));
        Date before = a.periodOfUse;
        ReflectionHelpers.setStaticField(MainTabActivity.class, "instance", null);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idleFor(1100);
        runServices();
        ((SYFragmentTabHost) tabs.findViewById(R.id.myTabHost)).setCurrentTab(3);
        tabs.getSupportFragmentManager().executePendingTransactions();
        View me = tabs.getSupportFragmentManager().findFragmentByTag("3").getView();
        assertEquals("您的VIP会员已过期！", text(me, R.id.txt_useTime1));

        // sharing an article page while expired leads to the pay page with the notice
        while (org.robolectric.Shadows.shadowOf(tabs.getApplication()).getNextStartedActivity() != null) {
            // the splash screen of a first start
        }
        ActivityHelper.openUrl(tabs, "p/InfoShow.aspx?id=5", true, false);
        basBasWebViewAct art = open(basBasWebViewAct.class);
        art.findViewById(R.id.btn_share).performClick();
        final payWebViewAct pay = open(payWebViewAct.class);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("您的VIP会员已经过期，请付费后才能使用此功能！", text(notice.getWindow().getDecorView(), R.id.alert_message));
        String url = lastUrl(pay);
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/wx/BuyHLY.aspx?t="));

        // the page's pay command: cancelled (the stand-in's answer) and failed leave the period as it was
        final String order = payOrder(page(url, "prdID=3"));
        assertEquals("支付取消!", toastAfter(() -> pay.onJsCommand("pay", order, "", "", "")));
        PayTask.setNextResultForTest("4000");
        assertEquals("支付失败!", toastAfter(() -> pay.onJsCommand("pay", order, "", "", "")));
        runServices();
        assertEquals(before, a.periodOfUse);
        assertFalse(UserStore.isPeriodValid());
        art.findViewById(R.id.btn_share).performClick();
        open(payWebViewAct.class);

        // paid: the provider tells the server, which extends the period; the app reloads the profile
        PayTask.setNextResultForTest("9000");
        assertEquals("支付成功", toastAfter(() -> pay.onJsCommand("pay", order, "", "", "")));
        assertTrue(a.periodOfUse.getTime() > System.currentTimeMillis() + 365 * DAY);
        runServices();
        waitUntil(() -> UserStore.isPeriodValid() && "366".equals(text(me, R.id.txt_useTime2)));
        assertEquals("VIP会员剩余", text(me, R.id.txt_useTime1));
        assertEquals(View.VISIBLE, me.findViewById(R.id.txt_useTime2).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.txt_useTime3).getVisibility());
        assertTrue(lastUrl(pay).contains("/wx/BuyHLY.aspx?t="));
    }
}
