package com.jaltetor.actArtMaterial;

import static com.jaltetor.actArticleShow.ShowSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dalveria.basWebView.basSYEditorAct;
import net.dalveria.basWebView.basWebViewJsCmd;
import net.dalveria.svrBxmm.SvrMain;
import net.dalveria.wbzy.R;
import stubserver.ArticleShowFuns;
import stubserver.Store;
import testutil.ServerTest;

public class ArtMaterialTest extends ServerTest {

    /** The commands the page's buttons send to syJsCmd.onJSCmd: "name id". */
    static List<String> commands(WebView web) throws Exception {
        List<String> l = new ArrayList<String>();
        Matcher m = Pattern.compile("onJSCmd\\('(\\w+)','(\\d+)'").matcher(page(web));
        while (m.find()) l.add(m.group(1) + " " + m.group(2));
        return l;
    }

    /** A page button pressed: the command reaches the app through the WebView's syJsCmd bridge. */
    static void press(WebView web, String name, long id) {
        ((basWebViewJsCmd) shadowOf(web).getJavascriptInterface("syJsCmd")).onJSCmd(name, "" + id, "", "", "");
    }

    @Test
    public void templatesComeWithTheSyncAndOpenTheEditor() throws Exception {
        Store.Account me = loginAs("13800000091", "Me");
        store.addTemplate(me, new JSONObject().put("title", "Plan").put("sort01", 2));
        long caseId = store.addTemplate(me, new JSONObject().put("title", "Case").put("sort01", 5)).getLong("id");
        actArtTemplate act = Robolectric.buildActivity(actArtTemplate.class).setup().get();
        ListView list = act.findViewById(R.id.listArticle);
        assertEquals(1, list.getAdapter().getCount());

        SvrMain.requestLoad(act, "load_all");
        runServices();
        waitUntil(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).populateItems();
        list.getChildAt(1).performClick();
        assertEquals(caseId, nextStarted().getLongExtra("Template", 0));
        list.getChildAt(0).performClick();
        assertEquals(1, nextStarted().getIntExtra("isAddMyAr", 0));
    }

    @Test
    public void adsAreListedByTypeAndLeadToEditorAndArticles() throws Exception {
        Store.Account me = loginAs("13800000092", "Me");
        Store.Account staff = store.createAccount("13800000093", "secret", "Staff");
        long ad1 = store.add(me, ArticleShowFuns.ART_ADS, new JSONObject().put("title", "AD one").put("type", 1)).getLong("id");
        long ad2 = store.add(me, ArticleShowFuns.ART_ADS, new JSONObject().put("title", "AD two").put("type", 2)).getLong("id");
        long sec = store.add(staff, ArticleShowFuns.MATERIALS, new JSONObject().put("title", "Sec").put("type", 5)).getLong("id");
        store.add(staff, ArticleShowFuns.MATERIALS, new JSONObject().put("title", "Para").put("type", 2).put("html", "<p>para</p>"));

        actArticleADList act = Robolectric.buildActivity(actArticleADList.class).setup().get();
        WebView web = act.findViewById(R.id.webView_for_bas);
        assertEquals(4, commands(web).size()); // "最新": both ads, edit and insert
        ViewGroup tabs = act.findViewById(R.id.llArtTypeH);
        tabs.getChildAt(2).performClick(); // category 2
        assertEquals("[editArtAD " + ad2 + ", insertADToArt " + ad2 + "]", commands(web).toString());
        press(web, "editArtAD", ad2);
        assertEquals(ad2, nextStarted().getLongExtra("editADID", 0));
        press(web, "insertADToArt", ad2);
        Activity dlg = Robolectric.buildActivity(actInsertADToArtSelect.class, nextStarted()).setup().get();
        dlg.findViewById(R.id.btn_insert_to_link).performClick();
        Intent link = nextStarted();
        assertEquals(ad2, link.getLongExtra("ArtADID", 0));
        assertTrue(link.getBooleanExtra("needGetLink", false));

        // a new ad from a material section; a result brings back the newest
        act.findViewById(R.id.ll_addArtAD).performClick();
        actArticleADTempList temp = Robolectric.buildActivity(actArticleADTempList.class, nextStarted()).setup().get();
        WebView tw = temp.findViewById(R.id.webView_for_bas);
        assertEquals("[addArtADBySecID " + sec + ", editArtAD " + ad2 + ", editArtAD " + ad1 + "]", commands(tw).toString());
        press(tw, "addArtADBySecID", sec);
        assertEquals(sec, nextStarted().getLongExtra("ArtSecID", 0));
        assertTrue(temp.isFinishing());
        shadowOf(act).receiveResult(new Intent(act, basSYEditorAct.class), Activity.RESULT_OK, new Intent());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("type=0&t="));
        assertEquals(View.VISIBLE, act.findViewById(R.id.llTypeView).getVisibility());

        Activity show = Robolectric.buildActivity(actShowArtSec.class, new Intent()
                .putExtra("MaterialType", 2).putExtra("typeName", "段落")).setup().get();
        assertEquals("段落", ((TextView) show.findViewById(R.id.txt_titleBarTitle)).getText().toString());
        String html = page((WebView) show.findViewById(R.id.webView_for_bas));
        assertTrue(html.contains("<p>para</p>") && !html.contains("Sec"));
    }
}
