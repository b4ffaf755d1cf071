package com.jaltetor.actArticleEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jaltetor.actMe.SelectPicActivity;
import com.jaltetor.actPush.actSelectArticle;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import dao.Article;
import dao.ArticleDao;
import net.dalveria.basAct.ActGridSelectDlg;
import net.dalveria.basCtrl.SYRichEditor;
import net.dalveria.wbzy.R;
import stubserver.Store;
import testutil.ServerTest;

/** The HTML article editor: import from a link, save, pictures, video, link, related articles, feedback. */
public class AddArticleActTest extends ServerTest {

    static void clip(String text) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
    }

    /** The picker's answer: a file with a JPEG head, or text that is no picture. */
    public static Intent pic(String name, boolean jpeg) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write(jpeg ? new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16} : "text".getBytes());
        }
        return new Intent().putExtra("photo_path", f.getAbsolutePath());
    }

    /** Answers the screen act started last (of class expected) with RESULT_OK and data. */
    public static Intent answer(Activity act, Class<?> expected, Intent data) {
        Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), started.getComponent().getClassName());
        shadowOf(act).receiveResult(started, Activity.RESULT_OK, data);
        return started;
    }

    public static String js(SYRichEditor ed) {
        return String.valueOf(shadowOf(ed).getLastEvaluatedJavascript());
    }

    @Test
    public void importFromLinkThenSaveWithCategory() throws Exception {
        Store.Account me = loginAs("13900000411", "Agent Sun");
        Store.Account other = store.createAccount("13900000412", "secret", "Agent Li");
        long srcId = store.addArticle(other, new JSONObject().put("title", "理财的三个误区").put("html", "<p>误区</p>")).getLong("id");
        String url = server.getBaseUrl() + "p/InfoShow.aspx?u=" + other.uid + "&id=" + srcId;
        clip(url);
        addArticleAct act = Robolectric.buildActivity(addArticleAct.class, new Intent()).setup().get();
        assertEquals(url, ((EditText) act.findViewById(R.id.box_url)).getText().toString());
        act.findViewById(R.id.btn_ZhuanZai).performClick();
        waitUntil(() -> act.artId > 0);
        assertEquals("理财的三个误区", ArticleDao.get(act, act.artId).title);
        SYRichEditor ed = (SYRichEditor) act.findViewById(R.id.editor);
        assertTrue(shadowOf(ed).getLastLoadedUrl().endsWith("APP/Editor/Editor.aspx?id=" + act.artId));

        act.onEditorEvent("oneditorok", "", "", "", "");
        String head = server.getBaseUrl() + "upFile/a.jpg";
        act.onEditorEvent("save", "<p>误区</p>", head, "", "摘要");
        assertEquals("　　请填写标题　　", ShadowToast.getTextOfLatestToast());

        act.onEditorEvent("getarttype", "", "", "", "");
        Intent dlgIntent = shadowOf(act).peekNextStartedActivityForResult().intent;
        ActGridSelectDlg dlg = Robolectric.buildActivity(ActGridSelectDlg.class, dlgIntent).setup().get();
        int pos = Arrays.asList(dlgIntent.getStringArrayExtra("names")).indexOf("健康");
        ((GridView) dlg.findViewById(R.id.gridItems)).performItemClick(null, pos, pos);
        answer(act, ActGridSelectDlg.class, shadowOf(dlg).getResultIntent());

        act.onEditorEvent("getreart", "", "", "", "");
        assertEquals("forSelReArt", answer(act, actSelectArticle.class, new Intent().putExtra("artArr", new long[]{srcId, 7}))
                .getStringExtra("ForWhat"));
        waitUntil(() -> js(ed).contains("setTuiJian('" + srcId + ",7')"));

        act.onEditorEvent("save", "<p>改过的正文</p>", head, "理财误区（修改）", "新摘要");
        waitUntil(act::isFinishing);
        JSONObject saved = store.find(me, Store.ARTICLES, act.artId);
        assertEquals("理财误区（修改）", saved.getString("title"));
        assertEquals(1, saved.getInt("treasureCategory"));
        assertEquals("upFile/a.jpg", saved.getString("imagePath"));
        assertEquals(url, saved.getString("sourceUrl"));
        assertEquals(7, saved.getJSONArray("reArtArr").getLong(1));
        assertEquals("<p>改过的正文</p>", ArticleDao.get(act, act.artId).html);
        assertTrue(shadowOf(act).getNextStartedActivity().getStringExtra("url")
                .endsWith("P/InfoShow.aspx?u=" + me.uid + "&id=" + act.artId));
    }

    @Test
    public void picturesVideoLinkAndFeedback() throws Exception {
        Store.Account me = loginAs("13900000413", "Agent Zhou");
        addArticleAct act = Robolectric.buildActivity(addArticleAct.class, new Intent().putExtra("isAddMyAr", 1)).setup().get();
        SYRichEditor ed = (SYRichEditor) act.findViewById(R.id.editor);
        assertTrue(shadowOf(ed).getLastLoadedUrl().endsWith("APP/Editor/Editor.aspx?u=" + me.uid));

        act.onEditorEvent("pic", "", "", "", "");
        assertEquals(2, answer(act, SelectPicActivity.class, pic("p1.jpg", true))
                .getIntExtra("openSel", 0));
        waitUntil(() -> js(ed).contains("upFile/artImg/" + me.uid));
        assertNotNull(store.getFile(js(ed).replaceAll("(?s).*(upFile/artImg/[0-9/]+\\.jpg).*", "$1")));

        act.onEditorEvent("headimg", "", "", "", "");
        answer(act, SelectPicActivity.class, pic("p2.jpg", true));
        waitUntil(() -> js(ed).contains("RESetHeadImg"));
        assertTrue(act.headPic.startsWith(server.getBaseUrl() + "upFile/artImg/"));

        act.onEditorEvent("photo", "", "", "", "");
        answer(act, SelectPicActivity.class, pic("p3.txt", false));
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传失败！不是图片文件"));

        clip("https://v.qq.com/x/page/k0012abcd9x.html");
        act.onEditorEvent("video", "", "", "", "");
        getArtLinkAct link = Robolectric.buildActivity(getArtLinkAct.class,
                shadowOf(act).peekNextStartedActivityForResult().intent).setup().get();
        link.findViewById(R.id.btnOK).performClick();
        waitUntil(link::isFinishing);
        answer(act, getArtLinkAct.class, shadowOf(link).getResultIntent());
        waitUntil(() -> js(ed).contains("iframe src=\\u0027https://v.qq.com/iframe/player.html?vid=k0012abcd9x"));

        act.onEditorEvent("getlink", "srcLink", "http://old.example/a", "", "");
        link = Robolectric.buildActivity(getArtLinkAct.class, shadowOf(act).peekNextStartedActivityForResult().intent).setup().get();
        EditText box = (EditText) link.findViewById(R.id.boxNewUrl);
        box.setText("ftp://x");
        link.findViewById(R.id.btnOK).performClick();
        assertEquals("您输入的链接地址不正确！", ShadowToast.getTextOfLatestToast());
        box.setText("https://new.example/b");
        link.findViewById(R.id.btnOK).performClick();
        answer(act, getArtLinkAct.class, shadowOf(link).getResultIntent());
        waitUntil(() -> js(ed).contains("setLink('srcLink','https://new.example/b')"));

        ((TextView) act.findViewById(R.id.boxMsg)).setText("编辑器很好用");
        act.findViewById(R.id.btn_SendMsg).performClick();
        waitUntil(() -> ShadowToast.showedToast("提交成功！"));
        assertEquals("编辑器很好用", me.list("feedback").get(0).getString("msg"));
    }

    @Test
    public void saveOfAnArticleGoneAtTheServerIsRefused() throws Exception {
        Store.Account me = loginAs("13900000414", "Agent Wu");
        Article[] arts = ArticleEditFragmentTest.twoArticles(store, me, RuntimeEnvironment.getApplication());
        store.remove(me, Store.ARTICLES, arts[1].id);
        addArticleAct act = Robolectric.buildActivity(addArticleAct.class,
                new Intent().putExtra("isEdit", 1).putExtra("ID", arts[1].id)).setup().get();
        act.onEditorEvent("save", "<p>x</p>", server.getBaseUrl() + "upFile/a.jpg", "健康保险", "");
        waitUntil(() -> ShadowToast.showedToast("发布失败！"));
        assertTrue(!act.isFinishing());
        assertEquals(1, me.list(Store.ARTICLES).size());
    }
}
