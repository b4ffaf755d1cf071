package net.dalveria.basWebView;

import static com.jaltetor.actArticleEdit.AddArticleActTest.answer;
import static com.jaltetor.actArticleEdit.AddArticleActTest.js;
import static com.jaltetor.actArticleEdit.AddArticleActTest.pic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.GridView;

import com.jaltetor.actMe.SelectPicActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.dalveria.basAct.ActGridSelectDlg;
import net.dalveria.basCtrl.SYRichEditor;
import net.dalveria.wbzy.R;
import stubserver.ArticleShowFuns;
import stubserver.Store;
import testutil.ServerTest;

/** The ad editor: picture, category, save prompt, end of editing. */
public class basSYEditorActTest extends ServerTest {

    @Test
    public void editAnAdThroughThePageCommands() throws Exception {
        Store.Account me = loginAs("13900000421", "Agent Zheng");
        long adId = store.add(me, ArticleShowFuns.ART_ADS, new JSONObject().put("title", "车险优惠").put("type", 1)).getLong("id");
        basSYEditorAct act = Robolectric.buildActivity(basSYEditorAct.class, new Intent().putExtra("editADID", adId)).setup().get();
        SYRichEditor ed = (SYRichEditor) act.findViewById(R.id.editor);
        assertTrue(shadowOf(ed).getLastLoadedUrl().endsWith("APP/Editor/EditorAD.aspx?b=1&id=" + adId));

        act.onEditorEvent("getimg", "adImg", "300", "200", "");
        Intent pick = answer(act, SelectPicActivity.class, pic("ad.jpg", true));
        assertEquals(300, pick.getIntExtra("width", 0));
        assertTrue(pick.getBooleanExtra("crop", false));
        waitUntil(() -> js(ed).contains("setPickImg('adImg'"));

        act.onEditorEvent("getimg", "adImg", "300", "200", "");
        answer(act, SelectPicActivity.class, pic("ad.txt", false));
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传失败！不是图片文件"));

        act.onEditorEvent("getartadtype", "1", "", "", "");
        Intent dlgIntent = shadowOf(act).peekNextStartedActivityForResult().intent;
        ActGridSelectDlg dlg = Robolectric.buildActivity(ActGridSelectDlg.class, dlgIntent).setup().get();
        ((GridView) dlg.findViewById(R.id.gridItems)).performItemClick(null, 1, 1);
        answer(act, ActGridSelectDlg.class, shadowOf(dlg).getResultIntent());
        waitUntil(() -> js(ed)
                .contains("setADType(" + dlgIntent.getIntArrayExtra("values")[1] + ")"));

        act.onPageLoaded(Uri.parse(server.getBaseUrl() + "APP/Editor/EditorAD.aspx?b=1&id=" + adId), true);
        act.onEditorEvent("titlechg", "", "", "", "");
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_add).performClick();
        waitUntil(() -> js(ed).contains("saveClick()"));
        assertTrue(!act.isFinishing());

        act.onEditorEvent("editartadok", "2", "", "", "");
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals(2, shadowOf(act).getResultIntent().getIntExtra("type", 0));
    }
}
