package com.jaltetor.actArticleEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jaltetor.actMain.MainTabActivity;
import com.jaltetor.actMe.SelectPicActivity;
import com.jaltetor.actReprint.reprintSelTypeAct;
import com.richeditor.RichEditor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import dao.ArtTemplateDao;
import dao.ArtTemplateEntity;
import dao.ArticleDao;
import data.ArticleQuery;
import data.DbHelper;
import net.dalveria.basCtrl.SYRichEditor;
import net.dalveria.wbzy.R;
import stubserver.Store;
import testutil.ServerTest;

/** Import of a copied link or a public-account article, and the "create article" choosers. */
public class ArticleImportTest extends ServerTest {

    static Intent started(Activity act, Class<?> cls) {
        for (Intent i; (i = shadowOf(act).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        throw new AssertionError("not started: " + cls.getName());
    }

    @Test
    public void copiedLinkBecomesAnArticleOnce() throws Exception {
        Store.Account me = loginAs("13900000451", "Agent Guo");
        Store.Account other = store.createAccount("13900000452", "secret", "Agent Ma");
        long srcId = store.addArticle(other, new JSONObject().put("title", "年金险怎么选")).getLong("id");
        AddArticleActTest.clip(server.getBaseUrl() + "p/InfoShow.aspx?u=" + other.uid + "&id=" + srcId);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ClipboardArticleImporter.importFromClipboard(tabs);
        waitUntil(() -> me.list(Store.ARTICLES).size() == 1);
        long id = me.list(Store.ARTICLES).get(0).getLong("id");
        waitUntil(() -> ArticleDao.get(tabs, id) != null);
        assertEquals("年金险怎么选", ArticleDao.get(tabs, id).title);
        assertEquals(srcId, ArticleDao.get(tabs, id).originId);
        Intent ed = started(tabs, addArticleAct.class);
        assertEquals(id, ed.getLongExtra("ID", 0));

        ClipboardArticleImporter.importFromClipboard(tabs);   // the same text again: nothing sent
        idleFor(1500);
        assertEquals(1, me.list(Store.ARTICLES).size());
    }

    @Test
    public void choosersOpenTheEditor() throws Exception {
        Store.Account me = loginAs("13900000453", "Agent Luo");
        addArticleShowSecAct sec = Robolectric.buildActivity(addArticleShowSecAct.class).setup().get();
        sec.findViewById(R.id.btnCreate).performClick();
        assertEquals(1, started(sec, addArticleAct.class).getIntExtra("isAddMyAr", 0));

        JSONObject t = store.addTemplate(me, new JSONObject().put("title", "开门红模板"));
        ArtTemplateEntity e = new ArtTemplateEntity();
        e.fromJson(new JSONObject(t.toString()).put("templateId", t.getLong("id")));
        List<ArticleQuery> cmds = new ArrayList<>();
        ArtTemplateDao.addSaveCmds(null, e, cmds, true);
        DbHelper db = new DbHelper(sec);
        db.open();
        db.execute(cmds);
        db.close();
        addArticleShowTemAct tem = Robolectric.buildActivity(addArticleShowTemAct.class).setup().get();
        ListView list = (ListView) tem.findViewById(R.id.listArticle);
        list.getAdapter().getView(0, null, list).performClick();
        Intent ed = started(tem, addArticleAct.class);
        assertEquals(t.getLong("id"), ed.getLongExtra("Template", 0));
        addArticleAct act = Robolectric.buildActivity(addArticleAct.class, ed).setup().get();
        assertTrue(shadowOf((SYRichEditor) act.findViewById(R.id.editor)).getLastLoadedUrl()
                .endsWith("Editor.aspx?u=" + me.uid + "&tid=" + t.getLong("id")));
    }

    @Test
    public void importAndSaveAPublicAccountArticle() throws Exception {
        Store.Account me = loginAs("13900000441", "Agent He");
        Store.Account other = store.createAccount("13900000442", "secret", "保险公众号");
        long srcId = store.addArticle(other, new JSONObject().put("title", "社保与商业保险").put("description", "区别在哪")
                .put("html", "<p>社保保基本</p>").put("imagePath", "upFile/wx.jpg")).getLong("id");
        addWeiXinArticleInfo act = Robolectric.buildActivity(addWeiXinArticleInfo.class, new Intent()).setup().get();
        EditText url = (EditText) act.findViewById(R.id.box_url);
        url.setText(server.getBaseUrl() + "p/InfoShow.aspx?id=" + srcId);
        act.findViewById(R.id.btn_ZhuanZai).performClick();
        assertEquals("您填写的地址不是微信公众号文章地址！", ShadowToast.getTextOfLatestToast());

        url.setText(server.getBaseUrl() + "mp.weixin.qq.com/s?id=" + srcId);
        act.findViewById(R.id.btn_ZhuanZai).performClick();
        EditText title = (EditText) act.findViewById(R.id.box_title);
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("社保与商业保险", title.getText().toString());
        assertEquals("区别在哪", ((EditText) act.findViewById(R.id.box_Desc)).getText().toString());
        assertEquals("<p>社保保基本</p>", ((RichEditor) act.findViewById(R.id.editor)).getHtml());

        act.onAddPic(act.findViewById(R.id.editor));
        AddArticleActTest.answer(act, SelectPicActivity.class, AddArticleActTest.pic("w.txt", false));
        waitUntil(() -> ShadowToast.showedToast("上传失败！"));

        title.setText("社保与商业保险（转）");
        act.findViewById(R.id.post_send).performClick();   // backed out of the category picker
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(act.findViewById(R.id.post_send).isEnabled());
        act.findViewById(R.id.post_send).performClick();
        AddArticleActTest.answer(act, reprintSelTypeAct.class, new Intent().putExtra("type2", 3));
        waitUntil(act::isFinishing);
        JSONObject a = me.list(Store.ARTICLES).get(0);
        assertEquals("社保与商业保险（转）", a.getString("title"));
        assertEquals("<p>社保保基本</p>", a.getString("html"));
        assertEquals(3, a.getInt("treasureCategory"));
        assertEquals("wx" + srcId, a.getString("keyID"));
        assertTrue(shadowOf(act).getNextStartedActivity().getStringExtra("url").endsWith("&id=" + a.getLong("id")));
    }
}
