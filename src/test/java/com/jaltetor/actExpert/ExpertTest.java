package com.jaltetor.actExpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jaltetor.actMe.MeSupport;

import net.dalveria.basWebView.basWebViewJsCmd;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import app.user.AppPrefs;
import app.user.UserStore;
import dao.ArticleDao;
import net.dalveria.svrBxmm.SvrMain;
import net.dalveria.wbzy.R;

public class ExpertTest extends MeSupport {

    static Intent expert(boolean mgr) {
        return new Intent(RuntimeEnvironment.getApplication(), InsExpertAct.class).putExtra("isMgr", mgr);
    }

    static void typeInDialog(String s) {
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_tagName)).setText(s);
        answer(true);
    }

    @Test
    public void expertPageChangesHeadAndDescription() throws Exception {
        InsExpertAct act = Robolectric.buildActivity(InsExpertAct.class, expert(true)).setup().get();
        View root = act.fragment.getView();
        pickPicture(act, root.findViewById(R.id.my_headImg));
        waitUntil(() -> AppPrefs.getInt("headImg") == 1);
        assertEquals(1, me.profile.getInt("headImg"));

        root.findViewById(R.id.txt_desc).performClick();
        typeInDialog("Family cover since 2015");
        waitUntil(() -> text(root, R.id.txt_desc).equals("Family cover since 2015"));
        assertEquals("Family cover since 2015", me.profile.getString("desc"));
        assertEquals("Family cover since 2015", UserStore.getDesc());

        InsExpertAct visitor = Robolectric.buildActivity(InsExpertAct.class).setup().get();
        View v = visitor.fragment.getView();
        assertEquals("个人主页", text(v, R.id.txt_titleBarTitle));
        v.findViewById(R.id.my_headImg).performClick();
        assertNull(shadowOf(visitor).peekNextStartedActivityForResult());
    }

    @Test
    public void recreatedExpertScreenShowsOnePageWithItsTitleBar() throws Exception {
        ActivityController<InsExpertAct> c = Robolectric.buildActivity(InsExpertAct.class, expert(true)).setup();
        InsExpertAct act = c.recreate().get();
        idleFor(10);
        assertEquals(1, act.getSupportFragmentManager().getFragments().size());
        assertEquals(View.VISIBLE, act.fragment.getView().findViewById(R.id.rlTitle).getVisibility());
    }

    @Test
    public void categoryListShowsArticlesAndManagerDeletes() throws Exception {
        store.addArticle(me, new JSONObject().put("title", "Why term life").put("articleCategory", 1));
        store.addArticle(me, new JSONObject().put("title", "Car cover FAQ").put("articleCategory", 2));
        SvrMain.requestLoad(RuntimeEnvironment.getApplication(), "load_all");
        runServices();
        waitUntil(() -> ArticleDao.query(RuntimeEnvironment.getApplication(), null, null).length == 2);

        InsExpertAct act = Robolectric.buildActivity(InsExpertAct.class, expert(true)).setup().get();
        act.fragment.getView().findViewById(R.id.btn_cus).performClick();
        insExperInfoListAct list = open(insExperInfoListAct.class);
        assertEquals("分类1", text(list, R.id.txt_titleBarTitle));
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.videoList);
        assertEquals(1, rows.getChildCount());
        assertEquals("Why term life", text(rows.getChildAt(0), R.id.txtTitle1));

        rows.getChildAt(0).findViewById(R.id.btn_del_item).performClick();
        answer(true);
        waitUntil(() -> rows.getChildCount() == 0);
        assertEquals("此分类下无内容！", text(list, R.id.txtMsgNoDown));
        assertEquals(1, store.array(me, stubserver.Store.ARTICLES).length());
    }

    @Test
    public void homePageEditorSavesTextAndPicture() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InsExpertPageAct.class).putExtra("isMgr", true);
        InsExpertPageAct act = Robolectric.buildActivity(InsExpertPageAct.class, i).setup().get();
        ShadowWebView web = shadowOf((WebView) act.findViewById(R.id.webView_for_bas));
        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("var m_json = {\"isEdit\":\"1\"};"));
        assertTrue(html.contains(UserStore.getHeadUrl()));
        basWebViewJsCmd page = (basWebViewJsCmd) web.getJavascriptInterface("syJsCmd");

        page.onJSCmd("onEditTxt", "{\"id\":\"p1str\"}", "", "", "");
        idleFor(10);
        typeInDialog("Welcome to my page");
        waitUntil(() -> UserStore.getPageValue(1, "p1str").equals("Welcome to my page"));
        assertEquals("javascript:onCntHtmlChg('p1str','Welcome+to+my+page');", web.getLastEvaluatedJavascript());
        assertTrue(me.profile.getString("pageStr1").contains("Welcome to my page"));

        page.onJSCmd("onEditImg", "{\"id\":\"p1img\",\"w\":640,\"h\":320}", "", "", "");
        idleFor(10);
        Intent pick = answerPicture(act);
        assertEquals(640, pick.getIntExtra("width", 0));
        waitUntil(() -> UserStore.getPageValue(1, "p1img").length() > 0);
        String img = UserStore.getPageValue(1, "p1img");
        assertTrue(store.getFile(img) != null);
        assertTrue(web.getLastEvaluatedJavascript().startsWith("javascript:onCntImgChg('p1img',"));

        page.onJSCmd("menuClick", "{\"ind\":\"3\"}", "", "", "");
        idleFor(10);
        Intent cat = nextStarted();
        assertEquals(insExperInfoListAct.class.getName(), cat.getComponent().getClassName());
        assertEquals(3, cat.getIntExtra("type", 0));

        InsExpertPageAct again = Robolectric.buildActivity(InsExpertPageAct.class, i).setup().get();
        html = shadowOf((WebView) again.findViewById(R.id.webView_for_bas)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("\"p1str\":\"Welcome to my page\""));
    }

    @Test
    public void pictureUploadKeepsItsPlaceWhileThePageIsUsed() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InsExpertPageAct.class).putExtra("isMgr", true);
        InsExpertPageAct act = Robolectric.buildActivity(InsExpertPageAct.class, i).setup().get();
        basWebViewJsCmd page = (basWebViewJsCmd) shadowOf((WebView) act.findViewById(R.id.webView_for_bas))
                .getJavascriptInterface("syJsCmd");
        page.onJSCmd("onEditImg", "{\"id\":\"p2img\"}", "", "", "");
        idleFor(10);
        answerPicture(act);
        page.onJSCmd("menuClick", "{\"ind\":\"2\"}", "", "", "");
        waitUntil(() -> UserStore.getPageValue(2, "p2img").length() > 0);
        assertTrue(store.getFile(UserStore.getPageValue(2, "p2img")) != null);
    }
}
