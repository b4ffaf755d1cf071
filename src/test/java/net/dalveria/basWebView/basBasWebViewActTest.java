package net.dalveria.basWebView;

import static app.user.ShareHelperTest.choose;
import static app.user.ShareHelperTest.makeVip;
import static app.user.ShareHelperTest.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jaltetor.actArticleEdit.addArticleAct;
import com.jaltetor.actMe.userEditCardAct;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import net.dalveria.basAct.BaseActivity;
import net.dalveria.wbzy.R;
import stubserver.Store;
import testutil.ServerTest;

public class basBasWebViewActTest extends ServerTest {
    final Application app = RuntimeEnvironment.getApplication();

    static ShadowWebView web(basBasWebViewAct act) {
        return (ShadowWebView) shadowOf(act.getWebView());
    }

    long article(Store.Account owner, String title) throws Exception {
        return store.addArticle(owner, new JSONObject().put("title", title)).getLong("id");
    }

    @Test
    public void setshareCommandGivesTheSharedCard() throws Exception {
        makeVip(store, loginAs("13600000001", "Agent Chen"));
        basBasWebViewAct act = openPage("p/UserMain2.aspx?u=9");
        ((basWebViewJsCmd) web(act).getJavascriptInterface("syJsCmd")).onJSCmd("setShare", "My page", "Plans for you",
                "/upFile/a.jpg", "");
        act.findViewById(R.id.btn_share).performClick();
        choose("weixin");
        Intent sheet = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        String text = ((Intent) sheet.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("My page\nPlans for you\n" + server.getBaseUrl() + "p/UserMain2.aspx?u=9", text);
        assertEquals(" 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reprintCollectsTheArticleAndCloses() throws Exception {
        long id = article(store.createAccount("13600000009", "secret", "Author"), "Health plan");
        Store.Account me = loginAs("13600000002", "Agent Lin");
        basBasWebViewAct act = openPage("p/InfoShow.aspx?u=1&id=" + id);
        act.findViewById(R.id.btn_reprint).performClick();
        waitUntil(() -> act.isFinishing());
        assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("Health plan", store.array(me, Store.ARTICLES).getJSONObject(0).getString("title"));
    }

    @Test
    public void deleteRemovesTheArticleAndCloses() throws Exception {
        Store.Account me = loginAs("13600000003", "Agent Guo");
        long id = article(me, "Old note");
        basBasWebViewAct act = openPage("p/InfoShow.aspx?u=1&id=" + id);
        act.findViewById(R.id.btn_del).performClick();
        waitUntil(() -> act.isFinishing());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, store.array(me, Store.ARTICLES).length());
    }

    @Test
    public void editAndCardHintsShowAndOpenTheirEditors() throws Exception {
        loginAs("13600000004", "Agent He");
        View noId = openPage("p/InfoShow.aspx?u=1&id=0").findViewById(R.id.rl_hint_edit_art);
        assertEquals(View.GONE, noId.getVisibility());

        basBasWebViewAct act = openPage("p/InfoShow.aspx?u=1&id=12");
        assertEquals(View.VISIBLE, act.findViewById(R.id.rl_hint_edit_art).getVisibility());
        ((ViewGroup) act.findViewById(R.id.rl_hint_edit_art)).getChildAt(0).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(addArticleAct.class.getName(), edit.getComponent().getClassName());
        assertEquals(12L, edit.getLongExtra("ID", 0));
        assertTrue(act.isFinishing());

        View card = openPage("p/UserMain2.aspx?u=1").findViewById(R.id.rl_hint_edit_uinfo);
        assertEquals(View.VISIBLE, card.getVisibility());
        ((ViewGroup) card).getChildAt(0).performClick();
        assertEquals(userEditCardAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void profileChangesReloadThePage() throws Exception {
        loginAs("13600000005", "Agent Luo");
        basBasWebViewAct act = openPage("p/UserMain2.aspx?u=1");
        for (String evt : new String[] {"onChg_head", "onChg_uInfo", "WXQRCode", "MyVideo", "onChg_Article"}) {
            BaseActivity.notifyChange(app, evt, "", 0);
        }
        idleFor(100);
        assertEquals(4, web(act).getReloadInvocations());
    }

    @Test
    public void securePagesRunNoPlainHttpScripts() throws Exception {
        loginAs("13600000006", "Agent Tang");
        basBasWebViewAct act = openPage("p/UserMain2.aspx?u=1");
        WebView loaded = new WebView(act);
        WebViewLoader.setupWebView(loaded, act, act, server.getBaseUrl() + "wx/ShowHelp.aspx");
        for (WebView v : new WebView[] {act.getWebView(), loaded}) {
            assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, v.getSettings().getMixedContentMode());
        }
    }
}
