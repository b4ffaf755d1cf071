package com.jaltetor.actArticleEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetor.actArticle.actArticleChannel;
import com.jaltetor.actMain.MainTabActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.user.AppPrefs;
import dao.Article;
import dao.ArticleDao;
import net.dalveria.basAct.SYFragmentTabHost;
import net.dalveria.wbzy.R;
import stubserver.Store;
import testutil.ServerTest;

/** The "My articles" tab: channels, search, the channel editor and the row actions. */
public class ArticleEditFragmentTest extends ServerTest {

    /** Two of the account's articles at the stand-in, copied into the app as the sync does. */
    static Article[] twoArticles(Store store, Store.Account a, android.content.Context ctx) throws Exception {
        Article[] r = new Article[2];
        String[][] data = {{"养老规划 第一篇", "insTypeCategory"}, {"健康保险 第二篇", "treasureCategory"}};
        for (int i = 0; i < 2; i++) {
            JSONObject o = store.addArticle(a, new JSONObject().put("title", data[i][0]).put("description", "摘要" + i)
                    .put(data[i][1], 1).put("sort01", i + 1));
            r[i] = new Article();
            r[i].fromJson(o);
            ArticleDao.save(ctx, r[i], true);
        }
        return r;
    }

    static ArticleEditFragment openTab() {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((SYFragmentTabHost) tabs.findViewById(R.id.myTabHost)).setCurrentTab(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (ArticleEditFragment) tabs.getSupportFragmentManager().findFragmentByTag("1");
    }

    static String titles(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            b.append(((Article) list.getAdapter().getItem(i)).title).append('|');
        }
        return b.toString();
    }

    static View tab(ArticleEditFragment f, String name) {
        LinearLayout row = (LinearLayout) f.rootView.findViewById(R.id.llArtTypeH);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (name.equals(((TextView) row.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString()))
                return row.getChildAt(i);
        }
        return null;
    }

    @Test
    public void channelsSearchAndChannelEditor() throws Exception {
        Store.Account a = loginAs("13900000401", "Agent Zhao");
        twoArticles(store, a, RuntimeEnvironment.getApplication());
        ArticleEditFragment f = openTab();
        ListView list = (ListView) f.rootView.findViewById(R.id.listArticle);
        assertEquals("健康保险 第二篇|养老规划 第一篇|", titles(list));

        tab(f, "推荐").performClick();
        assertEquals("养老规划 第一篇|", titles(list));
        tab(f, "健康").performClick();
        assertEquals("健康保险 第二篇|", titles(list));

        ((TextView) f.rootView.findViewById(R.id.boxSearch)).setText("养老 一");
        f.rootView.findViewById(R.id.btnSearch).performClick();
        assertEquals("养老规划 第一篇|", titles(list));
        ((TextView) f.rootView.findViewById(R.id.boxSearch)).setText("第二");
        ((TextView) f.rootView.findViewById(R.id.boxSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);   // the keyboard's search key
        assertEquals("健康保险 第二篇|", titles(list));

        f.rootView.findViewById(R.id.btnTypeAdd).performClick();
        Intent ch = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(actArticleChannel.class.getName(), ch.getComponent().getClassName());
        actArticleChannel chAct = Robolectric.buildActivity(actArticleChannel.class, ch).setup().get();
        LinearLayout mine = (LinearLayout) chAct.findViewById(R.id.llSelected);
        View cell = ((LinearLayout) mine.getChildAt(0)).getChildAt(0);
        assertEquals("计划书", ((TextView) cell).getText().toString());
        cell.performClick();
        String pref = AppPrefs.getString("userArtType");
        assertTrue(pref.indexOf("InsTypeCategory_3") > pref.indexOf("otherArr"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(tab(f, "计划书"));
        assertTrue(tab(f, "案例") != null);
    }

    @Test
    public void rowDeleteEditOpenShare() throws Exception {
        Store.Account a = loginAs("13900000402", "Agent Qian");
        Article[] arts = twoArticles(store, a, RuntimeEnvironment.getApplication());
        ArticleEditFragment f = openTab();
        ListView list = (ListView) f.rootView.findViewById(R.id.listArticle);
        View row = list.getAdapter().getView(1, null, list);

        row.findViewById(R.id.btn_edit_item).performClick();
        Intent edit = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(addArticleAct.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("isEdit", 0));
        assertEquals(arts[0].id, edit.getLongExtra("ID", 0));

        row.performClick();
        assertTrue(shadowOf(f.getActivity()).getNextStartedActivity().getStringExtra("url")
                .endsWith("p/InfoShow.aspx?u=" + a.uid + "&id=" + arts[0].id));

        row.findViewById(R.id.btn_share).performClick();   // unpaid: share leads to the pay page
        assertTrue(shadowOf(f.getActivity()).getNextStartedActivity().getComponent().getClassName().contains("payWebViewAct"));

        row.findViewById(R.id.btn_del_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_add).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("健康保险 第二篇|", titles(list));
        assertNull(store.find(a, Store.ARTICLES, arts[0].id));
        assertNull(ArticleDao.get(f.getActivity(), arts[0].id));
    }

    @Test
    public void relatedArticlesLeaveOutTheArticleItself() throws Exception {
        Store.Account a = loginAs("13900000403", "Agent Sun");
        Article[] arts = twoArticles(store, a, RuntimeEnvironment.getApplication());
        Article[] related = ArticleListHelper.findRelatedArticles(RuntimeEnvironment.getApplication(), arts[1], 5);
        assertEquals(1, related.length);   // too few category matches: filled up with the newest others
        assertNotEquals(arts[1].id, related[0].id);
    }
}
