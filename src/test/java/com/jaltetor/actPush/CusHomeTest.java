package com.jaltetor.actPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.jaltetor.actArticleEdit.addArticleAct;

import dao.ArticleDao;
import model.UserCusDao;
import net.dalveria.basWebView.basBasWebViewAct;
import net.dalveria.wbzy.R;
import stubserver.Store;

public class CusHomeTest extends CusTest {
    Store.Account a;
    long[] arts = new long[3];

    private ListView startWithArticles() throws Exception {
        a = loginAs("13800000001", "Agent Li");
        customer(a, "张三", "13900000001", 1);
        customer(a, "李四", "13900000002", 1);
        String[] titles = {"重疾险怎么买", "医疗险答疑", "意外险须知"};
        for (int i = 0; i < 3; i++) {
            arts[i] = store.addArticle(a, new JSONObject().put("title", titles[i]).put("articleCategory", 1)
                    .put("sort01", 3 - i)).getLong("id");
        }
        View tab = tab(startApp(), 2);
        ListView lv = (ListView) tab.findViewById(R.id.listVideo);
        await(() -> rows(lv).contains("李四") && ArticleDao.query(lv.getContext(), null, null).length == 3);
        return lv;
    }

    private static void check(ListView articles, int pos) {
        articles.getAdapter().getView(pos, null, articles).performClick();
    }

    @Test
    public void homePageOfferedThenPickedCustomerGetsChosenArticles() throws Exception {
        ListView lv = startWithArticles();
        row(lv, rows(lv).indexOf("张三")).findViewById(R.id.btnCusHome).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.getWindow().findViewById(R.id.alert_add).performClick();
        actSelectArticle sel = open(actSelectArticle.class);
        TextView cus = (TextView) sel.findViewById(R.id.txt_cus);
        assertEquals("客户：张三", cus.getText().toString());

        // another customer, through the picker
        sel.findViewById(R.id.view_cus_sel).performClick();
        Intent pickIntent = shadowOf(sel).getNextStartedActivityForResult().intent;
        FirendPickCat pick = Robolectric.buildActivity(FirendPickCat.class, pickIntent).setup().get();
        ListView pl = (ListView) pick.findViewById(R.id.listVideo);
        assertEquals(View.GONE, pick.findViewById(R.id.btnAddCus).getVisibility());
        clickRow(pl, "李四");
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        shadowOf(sel).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("客户：李四", cus.getText().toString());
        long liSi = shadowOf(pick).getResultIntent().getLongExtra("cusID", 0);

        ListView articles = (ListView) sel.findViewById(R.id.listArticle);
        check(articles, 0);
        sel.saveClick(null);
        assertEquals("您至少要选择2篇文章！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        check(articles, 1);
        store.remove(a, Store.ARTICLES, arts[1]);
        sel.saveClick(null);
        await(() -> ShadowToast.showedToast("定制失败：文章不存在：" + arts[1]));
        assertFalse(sel.isFinishing());

        check(articles, 1);
        check(articles, 2);
        sel.saveClick(null);
        await(() -> sel.isFinishing());
        Intent web = nextStarted();
        assertEquals(basBasWebViewAct.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        assertEquals(server.getBaseUrl() + "P/UserMain2.aspx?u=" + a.uid + "&c=" + liSi, url);
        String ids = UserCusDao.find(sel, liSi).articleIds;
        assertTrue(ids.equals(arts[0] + "," + arts[2]) || ids.equals(arts[2] + "," + arts[0]));
        String page = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
        assertTrue(page.contains("重疾险怎么买") && page.contains("意外险须知") && page.contains("Agent Li"));
        assertFalse(page.contains("医疗险答疑"));
    }

    @Test
    public void recommendAndInsertAdModes() throws Exception {
        startWithArticles();
        Intent re = new Intent().putExtra("ForWhat", "forSelReArt").putExtra("artIDS", arts[2] + ",x");
        actSelectArticle sel = Robolectric.buildActivity(actSelectArticle.class, re).setup().get();
        check((ListView) sel.findViewById(R.id.listArticle), 0);
        sel.saveClick(null);
        long[] picked = shadowOf(sel).getResultIntent().getLongArrayExtra("artArr");
        assertEquals(2, picked.length);
        assertEquals(arts[0] + arts[2], picked[0] + picked[1]);

        Intent ad = new Intent().putExtra("ForWhat", "forInsertAD").putExtra("ArtADID", 77L);
        actSelectArticle ins = Robolectric.buildActivity(actSelectArticle.class, ad).setup().get();
        check((ListView) ins.findViewById(R.id.listArticle), 1);
        Intent edit = nextStarted();
        assertEquals(addArticleAct.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("isInsertAD", 0));
        assertEquals(arts[1], edit.getLongExtra("artID", 0));
        assertEquals(77L, edit.getLongExtra("adID", 0));
        assertTrue(ins.isFinishing());
    }

    @Test
    public void selectScreenWithoutModeAsksForACustomerAndThePlaceholderIsNone() throws Exception {
        loginAs("13800000001", "Agent Li");
        actSelectArticle sel = Robolectric.buildActivity(actSelectArticle.class).setup().get();
        sel.findViewById(R.id.savebtn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择客户", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(10);
        Intent pickIntent = shadowOf(sel).getNextStartedActivityForResult().intent;
        FirendPickCat pick = Robolectric.buildActivity(FirendPickCat.class, pickIntent).setup().get();
        ListView pl = (ListView) pick.findViewById(R.id.listVideo);
        assertEquals(1, pl.getAdapter().getCount());
        pl.performItemClick(row(pl, 0), 0, 0);
        assertFalse(pick.isFinishing());
    }

    @Test
    public void recreatedPickerAndListShowOneList() throws Exception {
        loginAs("13800000001", "Agent Li");
        Intent pickIntent = new Intent(RuntimeEnvironment.getApplication(), FirendPickCat.class).putExtra("pickForWhat", "getCus");
        FirendPickCat pick = Robolectric.buildActivity(FirendPickCat.class, pickIntent).setup().recreate().get();
        idleFor(10);
        assertEquals(1, pick.getSupportFragmentManager().getFragments().size());
        assertEquals(View.GONE, pick.findViewById(R.id.btnAddCus).getVisibility());
        FirendListAct list = Robolectric.buildActivity(FirendListAct.class).setup().recreate().get();
        idleFor(10);
        assertEquals(1, list.getSupportFragmentManager().getFragments().size());
    }
}
