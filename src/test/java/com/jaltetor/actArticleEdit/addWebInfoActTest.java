package com.jaltetor.actArticleEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jaltetor.actMe.SelectPicActivity;
import com.jaltetor.actMe.SelectPicActivityTest;
import com.jaltetor.actReprint.reprintSelTypeAct;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.Scanner;

import dao.Article;
import dao.ArticleDao;
import dao.ArticleDraft;
import dao.ArticleDraftDao;
import data.DbHelper;
import net.dalveria.wbzy.R;
import stubserver.Store;
import testutil.ServerTest;

/** The section editor: publish through the category picker and the upload, drafts and the draft list. */
public class addWebInfoActTest extends ServerTest {

    static Intent fromExpertList() {
        return new Intent().putExtra("category", "InsTypeCategory").putExtra("type", 3);
    }

    static ArticleDraft[] drafts() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        db.open();
        ArticleDraft[] d = ArticleDraftDao.queryAll(db, null, "ID0 desc");
        db.close();
        return d == null ? new ArticleDraft[0] : d;
    }

    @Test
    public void publishWithPictureThroughCategoryPicker() throws Exception {
        Store.Account me = loginAs("13900000431", "Agent Chen");
        addWebInfoAct act = Robolectric.buildActivity(addWebInfoAct.class, fromExpertList()).setup().get();
        act.findViewById(R.id.post_send).performClick();
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());

        ((EditText) act.findViewById(R.id.box_title)).setText("三月理赔案例");
        LinearLayout secs = (LinearLayout) act.findViewById(R.id.ll_container);
        ((EditText) secs.getChildAt(0)).setText("客户住院，理赔三天到账。");
        act.findViewById(R.id.post_send).performClick();
        assertEquals("您至少要添加一张图片作为封面！", ShadowToast.getTextOfLatestToast());

        act.onAddPic(act.findViewById(R.id.btn_Add_pic));
        AddArticleActTest.answer(act, SelectPicActivity.class, new Intent().putExtra("photo_path", SelectPicActivityTest.jpeg(new File(act.getFilesDir(), "s1.jpg"), 40, 30).getPath()));
        act.findViewById(R.id.post_send).performClick();
        AddArticleActTest.answer(act, reprintSelTypeAct.class, new Intent().putExtra("type4", 2).putExtra("tuiJian", true));
        waitUntil(act::isFinishing);

        JSONObject a = me.list(Store.ARTICLES).get(0);
        assertEquals("三月理赔案例", a.getString("title"));
        assertEquals(2, a.getInt("insTypeCategory"));
        assertEquals(1, a.getInt("isRecommend"));
        assertTrue(a.getString("imagePath").startsWith("upFile/artImg/"));
        assertTrue(shadowOf(act).getNextStartedActivity().getStringExtra("url").endsWith("id=" + a.getLong("id")));
        String page = new Scanner(new URL(server.getBaseUrl() + "p/InfoShow.aspx?u=" + me.uid + "&id=" + a.getLong("id"))
                .openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("客户住院，理赔三天到账。") && page.contains(a.getString("imagePath")));
    }

    @Test
    public void draftsAreSavedListedLoadedAndDeleted() throws Exception {
        loginAs("13900000432", "Agent Lin");
        ActivityController<addWebInfoAct> c = Robolectric.buildActivity(addWebInfoAct.class, fromExpertList()).setup();
        ((EditText) c.get().findViewById(R.id.box_title)).setText("草稿：重疾险对比");
        c.pause();
        assertEquals("草稿：重疾险对比", drafts()[0].title);

        // a video draft keeps its video through the next save
        ArticleDraft v = new ArticleDraft();
        v.title = "视频草稿";
        v.updateTime = new java.util.Date();
        v.content = new JSONObject().put("title", "视频草稿").put("isVideo", 1)
                .put("strVideo", "<iframe src='https://v.qq.com/iframe/player.html?vid=k0012abcd9x'></iframe>")
                .put("content", new org.json.JSONArray()).toString();
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        db.open();
        ArticleDraftDao.insertDraft(db, v, false);
        db.close();

        addWebInfoAct act = Robolectric.buildActivity(addWebInfoAct.class, fromExpertList()).setup().get();
        act.findViewById(R.id.btnLoadDraft).performClick();
        Intent list = shadowOf(act).getNextStartedActivityForResult().intent;
        articleDraftAct da = Robolectric.buildActivity(articleDraftAct.class, list).setup().get();
        LinearLayout rows = (LinearLayout) da.findViewById(R.id.videoList);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).performClick();
        shadowOf(act).receiveResult(list, shadowOf(da).getResultCode(), shadowOf(da).getResultIntent());
        assertEquals("视频草稿", ((EditText) act.findViewById(R.id.box_title)).getText().toString());
        act.saveDraft();
        JSONObject saved = new JSONObject(drafts()[0].content);
        assertEquals(1, saved.getInt("isVideo"));
        assertTrue(saved.getString("strVideo").contains("vid=k0012abcd9x"));

        da = Robolectric.buildActivity(articleDraftAct.class, list).setup().get();
        LinearLayout rows2 = (LinearLayout) da.findViewById(R.id.videoList);
        rows2.getChildAt(1).findViewById(R.id.btnDel).performClick();
        assertEquals(1, rows2.getChildCount());
        assertEquals(1, drafts().length);
    }

    @Test
    public void editingAnArticleKeepsItsSectionsInOrder() throws Exception {
        loginAs("13900000433", "Agent Wu");
        Article a = new Article();
        a.id = 9001;
        a.title = "旧文章";
        a.content = new JSONObject().put("title", "旧文章").put("imgArrOld", new org.json.JSONArray().put("upFile/artImg/a.jpg"))
                .put("content", new org.json.JSONArray().put(new JSONObject().put("type", "txt").put("txt", "第一段"))
                        .put(new JSONObject().put("type", "pic").put("txt", "图一").put("isOld", 1))
                        .put(new JSONObject().put("type", "txt").put("txt", "第二段"))).toString();
        ArticleDao.save(RuntimeEnvironment.getApplication(), a, true);
        addWebInfoAct act = Robolectric.buildActivity(addWebInfoAct.class,
                new Intent().putExtra("isEdit", 1).putExtra("ID", a.id)).setup().get();
        LinearLayout secs = (LinearLayout) act.findViewById(R.id.ll_container);
        assertEquals(3, secs.getChildCount());
        assertEquals("第一段", ((EditText) secs.getChildAt(0)).getText().toString());
        assertEquals("upFile/artImg/a.jpg", secs.getChildAt(1).getTag(R.id.tag_Path));
        assertEquals("第二段", ((EditText) secs.getChildAt(2)).getText().toString());
    }
}
