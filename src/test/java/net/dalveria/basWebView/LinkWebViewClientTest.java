package net.dalveria.basWebView;

import static app.user.ShareHelperTest.board;
import static app.user.ShareHelperTest.choose;
import static app.user.ShareHelperTest.clipboard;
import static app.user.ShareHelperTest.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltetor.actMain.MainTabActivity;
import com.jaltetor.actMe.userEditInfoAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import net.dalveria.basAct.SYFragmentTabHost;
import net.dalveria.wbzy.R;
import stubserver.Store;
import testutil.ServerTest;

public class LinkWebViewClientTest extends ServerTest {
    final Application app = RuntimeEnvironment.getApplication();
    Store.Account a;
    basBasWebViewAct act;

    @Before
    public void onAPage() throws Exception {
        a = loginAs("13500000001", "Agent Ma");
        act = openPage("p/UserMain2.aspx?u=1");
    }

    /** a tap on a link of the page */
    boolean tap(String url) {
        WebView v = act.getWebView();
        boolean handled = ((ShadowWebView) shadowOf(v)).getWebViewClient().shouldOverrideUrlLoading(v, url);
        idleFor(50);
        return handled;
    }

    String loaded() {
        return ((ShadowWebView) shadowOf(act.getWebView())).getLastLoadedUrl();
    }

    @Test
    public void telOpensTheDialer() throws Exception {
        assertTrue(tap("tel:13912345678"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        tap("copy:wx_agent_hu");
        assertEquals("wx_agent_hu", clipboard());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void headOpensTheHeadPictureScreen() throws Exception {
        tap("head://edit");
        assertEquals(userEditInfoAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chartClosesThePageOnTheFirstTab() throws Exception {
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        SYFragmentTabHost tabs = (SYFragmentTabHost) main.get().findViewById(R.id.myTabHost);
        tabs.setCurrentTab(2);
        act = openPage("p/Chart.aspx");
        tap("chart://");
        assertTrue(act.isFinishing());
        main.pause().resume();
        assertEquals(0, tabs.getCurrentTab());
    }

    @Test
    public void downappSharesTheInviteLink() throws Exception {
        tap("downapp://recommend");
        assertEquals("通过分享推荐他人使用！", ShadowToast.getTextOfLatestToast());
        assertEquals(8, board().size());
        choose("umeng_copy_link");
        assertEquals(server.getBaseUrl() + "U/Register.aspx?u=" + a.uid, clipboard());
    }

    @Test
    public void refreshReloadsTheLastPageAndOtherLinksOpenInPlace() throws Exception {
        String base = server.getBaseUrl();
        tap("refresh://");
        assertEquals(base + "p/UserMain2.aspx?u=1", loaded());

        tap(base + "p/InfoList.aspx?u=1");
        assertEquals(base + "p/InfoList.aspx?u=1", loaded());
        assertEquals(View.VISIBLE, act.findViewById(R.id.btn_close).getVisibility());
        tap(base + "upFile/a.jpg");
        tap("refresh://");
        assertEquals(base + "p/InfoList.aspx?u=1", loaded());
    }

    @Test
    public void aFailedServerPageShowsTheOfflinePage() throws Exception {
        WebView v = act.getWebView();
        WebViewClient client = ((ShadowWebView) shadowOf(v)).getWebViewClient();
        client.onReceivedError(v, -2, "net down", server.getBaseUrl() + "upFile/a.jpg");
        assertEquals(server.getBaseUrl() + "p/UserMain2.aspx?u=1", loaded());
        client.onReceivedError(v, -2, "net down", server.getBaseUrl() + "p/UserMain2.aspx?u=1");
        assertEquals("file:///android_asset/neterr.html", loaded());
    }
}
