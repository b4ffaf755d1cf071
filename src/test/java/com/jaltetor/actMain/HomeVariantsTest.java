package com.jaltetor.actMain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.jaltetor.actArtMaterial.actArticleADList;

import app.user.UserStore;
import dao.Article;
import dao.ArticleDao;
import net.dalveria.wbzy.R;
import stubserver.Store;
import testutil.ServerTest;

/** The home variants (no screen hosts them yet) in a host: their tiles and the local articles of category 106. */
public class HomeVariantsTest extends ServerTest {

    static void local(long id, long uid, String title, int category) {
        Article a = new Article();
        a.id = id;
        a.userId = uid;
        a.title = title;
        a.articleCategory = category;
        ArticleDao.save(RuntimeEnvironment.getApplication(), a, true);
    }

    void check(Fragment f) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        LinearLayout list = f.getView().findViewById(R.id.articleList);
        assertEquals(2, list.getChildCount());
        assertEquals("Collected", ((TextView) list.getChildAt(1).findViewById(R.id.txtTitle1)).getText().toString());
        f.getView().findViewById(R.id.rl_art_ad).performClick();
        Intent ad = shadowOf(host).getNextStartedActivity();
        assertEquals(actArticleADList.class.getName(), ad.getComponent().getClassName());
    }

    @Test
    public void tilesAndLocalArticles() throws Exception {
        Store.Account me = loginAs("13800000111", "Me");
        Store.Account other = store.createAccount("13800000112", "secret", "Other");
        local(1, me.uid, "Mine", 106);
        local(2, me.uid, "Plain", 1);
        local(3, other.uid, "Collected", 106);
        check(new AppArtCreateFragment());
        check(new CustomMadeFragment());
    }

    @Test
    public void customTilesShowTheStoredSettings() throws Exception {
        loginAs("13800000113", "Me");
        UserStore.setOpenReadMe(1);
        CustomMadeFragment f = new CustomMadeFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        assertEquals(View.GONE, f.getView().findViewById(R.id.imgChkHome).getVisibility());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.imgReadArt).getVisibility());
    }
}
