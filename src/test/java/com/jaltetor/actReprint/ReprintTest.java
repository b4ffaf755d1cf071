package com.jaltetor.actReprint;

import static org.junit.Assert.*;
import static com.jaltetor.actArticleShow.ShowSteps.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dao.Article;
import dao.ArticleDao;
import data.ArticleQuery;
import net.dalveria.wbzy.R;
import stubserver.Store;
import testutil.ServerTest;

public class ReprintTest extends ServerTest {

    static View row(LinearLayout list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (((TextView) v.findViewById(R.id.txtTitle1)).getText().toString().equals(title)) return v;
        }
        throw new AssertionError("no row " + title);
    }

    static Article[] copiesOf(long id) {
        return ArticleDao.query(RuntimeEnvironment.getApplication(), new ArticleQuery("rsID=" + id, true), null);
    }

    @Test
    public void sharedArticlesOfACategoryAreCollectedAsOwnCopies() throws Exception {
        Store.Account me = loginAs("13800000051", "Me");
        Store.Account other = store.createAccount("13800000052", "secret", "Other");
        store.addArticle(me, new JSONObject().put("title", "Mine").put("treasureCategory", 1));
        long theirs = store.addArticle(other, new JSONObject().put("title", "Theirs").put("treasureCategory", 1)).getLong("id");
        long gone = store.addArticle(other, new JSONObject().put("title", "Gone").put("treasureCategory", 1)).getLong("id");
        store.addArticle(other, new JSONObject().put("title", "School").put("treasureCategory", 2));

        Activity sel = Robolectric.buildActivity(reprintSelTypeAct.class, new Intent().putExtra("type", "reprint")).setup().get();
        sel.findViewById(R.id.rlType21).performClick(); // 健康 = TreasureCategory 1
        Intent open = nextStarted();
        infoArticleListAct act = Robolectric.buildActivity(infoArticleListAct.class, open).setup().get();
        LinearLayout list = act.findViewById(R.id.videoList);
        waitUntil(() -> list.getChildCount() == 3);
        row(list, "Mine");

        row(list, "Theirs").findViewById(R.id.btn_reprint).performClick();
        waitUntil(() -> copiesOf(theirs).length == 1);
        Article copy = copiesOf(theirs)[0];
        assertEquals(me.uid, copy.userId);
        assertNotNull(store.find(me, Store.ARTICLES, copy.id));
        assertEquals(copy.id, nextStarted().getLongExtra("ID", 0)); // the editor
        assertEquals("已收藏", ((Button) row(list, "Theirs").findViewById(R.id.btn_reprint)).getText().toString());

        // refused: deleted at the server meanwhile
        store.remove(other, Store.ARTICLES, gone);
        int mine = me.list(Store.ARTICLES).size();
        row(list, "Gone").findViewById(R.id.btn_reprint).performClick();
        waitUntil(() -> ShadowToast.showedToast("收藏失败:文章不存在或已被删除"));
        assertEquals(0, copiesOf(gone).length);
        assertEquals(mine, me.list(Store.ARTICLES).size());
        assertNull(nextStarted());

        // already collected at the server (local copy lost): marked, nothing stored
        ArticleDao.delete(act, copy.id);
        LinearLayout list2 = Robolectric.buildActivity(infoArticleListAct.class, open).setup().get().findViewById(R.id.videoList);
        waitUntil(() -> list2.getChildCount() == 2);
        Button b = row(list2, "Theirs").findViewById(R.id.btn_reprint);
        b.performClick();
        waitUntil(() -> "已收藏".equals(b.getText().toString()));
        assertEquals(0, copiesOf(theirs).length);
        assertEquals(mine, me.list(Store.ARTICLES).size());
    }

    @Test
    public void localArticlesOfACategoryOpenTheirPage() throws Exception {
        Store.Account me = loginAs("13800000053", "Me");
        Article a = new Article();
        a.id = 777;
        a.userId = me.uid;
        a.title = "Local";
        a.treasureCategory = 3;
        ArticleDao.save(RuntimeEnvironment.getApplication(), a, true);

        Activity sel = Robolectric.buildActivity(reprintSelTypeAct.class, new Intent().putExtra("type", "getArticle")).setup().get();
        sel.findViewById(R.id.rlType23).performClick(); // 养老 = TreasureCategory 3
        assertTrue(sel.isFinishing());
        LinearLayout list = Robolectric.buildActivity(infoArticleListActMy.class, nextStarted()).setup().get().findViewById(R.id.videoList);
        assertEquals(1, list.getChildCount());
        row(list, "Local").performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "打开");
        String url = nextStarted().getStringExtra("url");
        assertTrue(url, url.endsWith("p/InfoShow.aspx?u=" + me.uid + "&id=777"));
    }

    @Test
    public void categoryChoiceReturnsTheChosenItems() {
        reprintSelTypeAct sel = Robolectric.buildActivity(reprintSelTypeAct.class, new Intent()
                .putExtra("type", "getCategory").putExtra("defType", new int[]{0, 0, 2, 0, 0})).setup().get();
        sel.findViewById(R.id.rlType31).performClick(); // 健身 = CrowdCategory 1
        sel.findViewById(R.id.rlType41).performClick();
        sel.findViewById(R.id.rlType51).performClick(); // a fourth section is refused
        assertEquals("最多能选三个分类", ShadowToast.getTextOfLatestToast());
        sel.findViewById(R.id.post_send).performClick();
        Intent r = shadowOf(sel).getResultIntent();
        assertEquals(100, shadowOf(sel).getResultCode());
        assertEquals("0 2 1 1 0", r.getIntExtra("type1", 9) + " " + r.getIntExtra("type2", 9) + " "
                + r.getIntExtra("type3", 9) + " " + r.getIntExtra("type4", 9) + " " + r.getIntExtra("type0", 9));
    }
}
