package com.jaltetor.actArticleShow;

import static com.jaltetor.actArticleShow.ShowSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import dao.ArticleDao;
import net.dalveria.wbzy.R;
import stubserver.Store;
import testutil.ServerTest;

public class ArticleShowTest extends ServerTest {

    /** Own articles of categories 106/107 and 1, and (106) one collected from another account. */
    Store.Account accountWithArticles() throws Exception {
        Store.Account me = loginAs("13800000071", "Me");
        Store.Account other = store.createAccount("13800000072", "secret", "Other");
        long theirs = store.addArticle(other, new JSONObject().put("title", "Their video").put("articleCategory", 106))
                .getLong("id");
        store.addArticle(me, new JSONObject().put("title", "My video fund").put("articleCategory", 106).put("sort01", 5));
        store.addArticle(me, new JSONObject().put("title", "My case").put("articleCategory", 107).put("sort01", 9));
        store.addArticle(me, new JSONObject().put("title", "Plain").put("articleCategory", 1));
        store.addArticle(me, new JSONObject().put("title", "Their video").put("articleCategory", 106)
                .put("originId", theirs).put("sort01", 1));
        return me;
    }

    @Test
    public void homeFeedPullsTheAccountsArticles() throws Exception {
        accountWithArticles();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArticleShowFragment f = new ArticleShowFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        assertEquals(3, f.adapter.getCount()); // banner, user card, "no data"

        pull(f.getView().findViewById(R.id.listArticle));
        waitUntil(() -> f.adapter.getCount() == 5);
        assertEquals("My case", f.adapter.getArticle(2).title);
        assertEquals("My video fund", f.adapter.getArticle(3).title);
        assertEquals("Their video", f.adapter.getArticle(4).title);
    }

    @Test
    public void videoHomeRefreshSearchDeleteAndCategories() throws Exception {
        Store.Account me = accountWithArticles();
        InsVideoMainActNew act = Robolectric.buildActivity(InsVideoMainActNew.class,
                new Intent().putExtra("isMgr", true)).setup().get();
        View root = act.fragVideo.getView();
        LinearLayout videos = root.findViewById(R.id.videoList);
        pull(root.findViewById(R.id.PullToRefreshScrollView1));
        waitUntil(() -> videos.getChildCount() == 2);
        assertEquals("My video fund", ((TextView) videos.getChildAt(0).findViewById(R.id.txtTitle1)).getText().toString());

        root.findViewById(R.id.txtSearch).performClick();
        Intent search = nextStarted();
        assertTrue(search.getBooleanExtra("isMgr", false));
        insVideoSearchAct s = Robolectric.buildActivity(insVideoSearchAct.class, search).setup().get();
        ((EditText) s.findViewById(R.id.boxSearch)).setText("video fund");
        ((EditText) s.findViewById(R.id.boxSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);   // the keyboard's search key
        assertEquals(1, ((LinearLayout) s.findViewById(R.id.videoList)).getChildCount());
        clickText(s.getWindow().getDecorView(), "搜索");
        LinearLayout found = s.findViewById(R.id.videoList);
        assertEquals(1, found.getChildCount());
        long id = ((dao.Article) found.getChildAt(0).getTag()).id;

        found.getChildAt(0).findViewById(R.id.btn_edit_item).performClick();
        assertEquals(id, nextStarted().getLongExtra("ID", 0));
        found.getChildAt(0).findViewById(R.id.btn_del_item).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        waitUntil(() -> ArticleDao.get(RuntimeEnvironment.getApplication(), id) == null);
        assertNull(store.find(me, Store.ARTICLES, id));
        waitUntil(() -> videos.getChildCount() == 1);

        root.findViewById(R.id.btnShowSelType).performClick();
        ArticleTypeMainAct types = Robolectric.buildActivity(ArticleTypeMainAct.class, nextStarted()).setup().get();
        ListView list = types.findViewById(R.id.listType);
        shadowOf(list).populateItems();
        View health = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.txtItem);
            if ("健康".equals(t.getText().toString())) health = list.getChildAt(i);
        }
        shadowOf(list).performItemClick(list.indexOfChild(health));
        Intent open = nextStarted();
        assertEquals(1, open.getIntExtra("type", 0));
        assertEquals("TreasureCategory", open.getStringExtra("category"));
        assertTrue(open.getBooleanExtra("isMgr", false));
        assertTrue(types.isFinishing());
    }

    @Test
    public void videoHomeKeepsOneFragmentWhenRecreated() throws Exception {
        loginAs("13800000073", "Me");
        ActivityController<InsVideoMainActNew> c = Robolectric.buildActivity(InsVideoMainActNew.class,
                new Intent().putExtra("isMgr", true)).setup();
        c.recreate();   // e.g. after a rotation
        InsVideoMainActNew act = c.get();
        assertEquals(1, act.getSupportFragmentManager().getFragments().size());
        assertSame(act.fragVideo, act.getSupportFragmentManager().findFragmentById(R.id.container));
    }
}
