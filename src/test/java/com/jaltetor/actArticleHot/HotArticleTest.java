package com.jaltetor.actArticleHot;

import static com.jaltetor.actArticleShow.ShowSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dao.Article;
import dao.ArticleDao;
import net.dalveria.wbzy.R;
import stubserver.Store;
import testutil.ServerTest;

public class HotArticleTest extends ServerTest {

    /** The webart: links of the list page, tapped in turn: each opens the viewer. */
    static List<Intent> tapLinks(WebView web) throws Exception {
        List<Intent> l = new ArrayList<Intent>();
        Matcher m = Pattern.compile("href=\"(webart:[^\"]+)\"").matcher(page(web));
        while (m.find()) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1));
            l.add(nextStarted());
        }
        return l;
    }

    static hotArticleListAct openList() {
        return Robolectric.buildActivity(hotArticleListAct.class, new Intent().putExtra("share", false)).setup().get();
    }

    static Intent collect(Intent open) throws Exception {
        ShadowToast.reset();
        hotArticleAct act = Robolectric.buildActivity(hotArticleAct.class, open).setup().get();
        act.findViewById(R.id.btnCopy).performClick();
        waitUntil(() -> act.isFinishing() || ShadowToast.getLatestToast() != null);
        return nextStarted();
    }

    @Test
    public void topicTabListsHotArticlesAndCollectOpensThem() throws Exception {
        Store.Account me = loginAs("13800000061", "Me");
        Store.Account other = store.createAccount("13800000062", "secret", "Other");
        store.addArticle(me, new JSONObject().put("title", "My fund").put("hotType", 6).put("html", "<p>body</p>"));
        long theirs = store.addArticle(other, new JSONObject().put("title", "Their bond").put("hotType", 6)
                .put("source", "Daily News").put("url", "http://news.example/a?x=1&y=2")).getLong("id");
        store.addArticle(other, new JSONObject().put("title", "Politics").put("hotType", 1));

        hotArticleListAct list = openList();
        WebView web = list.findViewById(R.id.webView_for_bas);
        ViewGroup tabs = list.findViewById(R.id.llArtTypeH);
        assertEquals(16, tabs.getChildCount());
        tabs.getChildAt(1).performClick(); // 财经 = topic 6
        List<Intent> hot = tapLinks(web);
        assertEquals(2, hot.size());
        Intent open = hot.get(0);
        assertEquals(theirs, open.getLongExtra("artID", 0));
        assertEquals("http://news.example/a?x=1&y=2", open.getStringExtra("url"));
        assertEquals("Daily News", open.getStringExtra("source"));

        // without a body the editor opens on the own copy; with one its page
        Article copy = ArticleDao.get(RuntimeEnvironment.getApplication(), collect(open).getLongExtra("ID", 0));
        assertEquals(theirs, copy.originId);
        assertEquals(me.uid, store.find(me, Store.ARTICLES, copy.id).getLong("userId"));
        String url = collect(hot.get(1)).getStringExtra("url");
        assertTrue(url, url.contains("p/InfoShow.aspx?u=" + me.uid + "&id="));
        assertEquals(2, ArticleDao.query(list, null, null).length);
    }

    @Test
    public void refusedCollectShowsTheServersMessageAndStoresNothing() throws Exception {
        Store.Account me = loginAs("13800000063", "Me");
        Store.Account other = store.createAccount("13800000064", "secret", "Other");
        long id = store.addArticle(other, new JSONObject().put("title", "Old").put("hotType", 1)).getLong("id");
        long kept = store.addArticle(other, new JSONObject().put("title", "Kept").put("html", "<p>k</p>")).getLong("id");
        hotArticleListAct list = openList();
        WebView web = list.findViewById(R.id.webView_for_bas);
        Intent open = tapLinks(web).get(0);
        store.remove(other, Store.ARTICLES, id);

        assertNull(collect(open));
        assertEquals("文章不存在或已被删除，无法收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ArticleDao.query(list, null, null).length);
        assertEquals(0, me.list(Store.ARTICLES).size());

        // other pages do not load in the list; a copied text that is no link is refused, a link is collected
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/x");
        assertFalse(shadowOf(web).getLastLoadedUrl().contains("elsewhere"));
        ClipboardManager clip = (ClipboardManager) list.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText("t", "words"));
        list.findViewById(R.id.btn_ZhuanZai).performClick();
        assertEquals("您复制的链接不正确！", ShadowToast.getTextOfLatestToast());
        clip.setPrimaryClip(ClipData.newPlainText("t", server.getBaseUrl() + "p/InfoShow.aspx?u=" + other.uid + "&id=" + kept));
        list.findViewById(R.id.btn_ZhuanZai).performClick();
        waitUntil(() -> ArticleDao.query(list, null, null).length == 1);
        assertEquals("Kept", ArticleDao.get(list, nextStarted().getLongExtra("ID", 0)).title);
    }
}
