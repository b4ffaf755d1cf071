package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.jaltetor.actMe.payWebViewAct;
import com.jaltetor.actPush.CusGetByTagAct;
import com.jaltetor.actPush.FirendPickCat;
import com.umeng.socialize.shareboard.SnsPlatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basWebView.basBasWebViewAct;
import net.dalveria.wbzy.R;
import stubserver.Store;
import testutil.ServerTest;

public class ShareHelperTest extends ServerTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** a logged-in user whose paid period runs for another month */
    public static void makeVip(Store store, Store.Account a) throws Exception {
        a.periodOfUse = new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        UserStore.saveAll(new app.http.SafeJsonObject(store.profile(a, store.newToken(a)).toString()));
    }

    /** the web screen on a server page, opened as the app opens it */
    public static basBasWebViewAct openPage(String path) {
        ActivityHelper.openUrl(app(), path, true, false);
        Intent i = shadowOf(app()).getNextStartedActivity();
        return Robolectric.buildActivity(basBasWebViewAct.class, i).setup().get();
    }

    /** the share board's entries by keyword */
    public static List<String> board() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        List<String> keys = new ArrayList<String>();
        for (int k = 0; d != null && k < d.getListView().getAdapter().getCount(); k++) {
            keys.add(((SnsPlatform) d.getListView().getAdapter().getItem(k)).mKeyword);
        }
        return keys;
    }

    public static void choose(String keyword) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(board().indexOf(keyword));
    }

    public static String clipboard() {
        return ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0)
                .getText().toString();
    }

    @Test
    public void boardOffersPlatformsAndCopyLinkPutsTheLinkOnTheClipboard() throws Exception {
        makeVip(store, loginAs("13700000001", "Agent Wu"));
        basBasWebViewAct web = openPage("p/InfoShow.aspx?u=1&id=7");
        web.findViewById(R.id.btn_share).performClick();
        assertEquals(Arrays.asList("weixin", "weixin_circle", "qq", "qzone", "sina", "umeng_copy_link",
                "umeng_share_url_to_cus", "umeng_share_url_to_cus_by_tag"), board());

        choose("umeng_copy_link");
        String url = server.getBaseUrl() + "p/InfoShow.aspx?u=1&id=7";
        assertEquals(url, clipboard());
        assertEquals(url, ShareHelper.getShareUrl());
    }

    @Test
    public void expiredUserGetsThePayPageForPaidPagesOnly() throws Exception {
        loginAs("13700000002", "Agent Zheng");
        basBasWebViewAct web = openPage("p/UserMain2.aspx?u=5");
        web.findViewById(R.id.btn_share).performClick();
        Intent pay = shadowOf(app()).getNextStartedActivity();
        assertEquals(payWebViewAct.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("isNote", false));
        assertTrue(board().isEmpty());

        openPage("wx/UserPushMsg.aspx").findViewById(R.id.btn_share).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(8, board().size());
    }

    @Test
    public void toCustomerAndByTagButtonsOpenTheirScreens() throws Exception {
        makeVip(store, loginAs("13700000003", "Agent Feng"));
        basBasWebViewAct web = openPage("p/InfoList.aspx?u=3");
        String url = server.getBaseUrl() + "p/InfoList.aspx?u=3";
        web.findViewById(R.id.btn_share).performClick();
        choose("umeng_share_url_to_cus");
        Intent pick = shadowOf(app()).getNextStartedActivity();
        assertEquals(FirendPickCat.class.getName(), pick.getComponent().getClassName());
        assertEquals("share", pick.getStringExtra("pickForWhat"));
        assertEquals(url, pick.getStringExtra("url"));
        assertTrue(!Robolectric.buildActivity(FirendPickCat.class, pick).setup().get().isFinishing());

        web.findViewById(R.id.btn_share).performClick();
        choose("umeng_share_url_to_cus_by_tag");
        Intent byTag = shadowOf(app()).getNextStartedActivity();
        assertEquals(CusGetByTagAct.class.getName(), byTag.getComponent().getClassName());
        assertEquals(url, byTag.getStringExtra("url"));
        assertTrue(!Robolectric.buildActivity(CusGetByTagAct.class, byTag).setup().get().isFinishing());
    }
}
