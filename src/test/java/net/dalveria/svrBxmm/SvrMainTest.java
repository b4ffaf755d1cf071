package net.dalveria.svrBxmm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.jaltetor.actMain.MainTabActivity;

import java.util.Date;

import app.http.SafeJsonObject;
import app.user.AppPrefs;
import app.user.DateFormatter;
import app.user.UserStore;
import dao.ArtTemplateDao;
import dao.ArtTemplateEntity;
import dao.Article;
import dao.ArticleDao;
import model.CusDao;
import model.CusEntity;
import model.UserCusDao;
import model.UserCusEntity;
import stubserver.Store;
import testutil.ServerTest;

/** The sync service: each dataType a caller asks for, run as the system runs the started service. */
public class SvrMainTest extends ServerTest {
    Context ctx;
    Store.Account a;

    @Before
    public void account() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        AppPrefs.session.clear().commit(); // AppPrefs keeps one prefs object for the whole JVM
        // as the login fun leaves it: a login key and a token
        a = store.createAccount("13900000001", "secret", "Agent Zhao");
        store.newLoginKey(a);
        UserStore.saveAll(new SafeJsonObject(store.profile(a, store.newToken(a)).toString()));
        store.addArticle(a, new JSONObject().put("title", "Health plan").put("description", "for families"));
        store.addArticle(a, new JSONObject().put("title", "Car cover").put("videoUrl", "v/1.mp4").put("sort01", 5));
        store.addTemplate(a, new JSONObject().put("title", "Spring").put("sort01", 2));
        store.addTemplate(a, new JSONObject().put("title", "Autumn").put("sort01", 1));
        store.addHlyCustomer(a, new JSONObject().put("name", "Ms Qian").put("tel", "13700000001"));
        store.addHlyCustomer(a, new JSONObject().put("name", "Mr Sun").put("tel", "13700000002"));
        store.addCustomer(a, new JSONObject().put("name", "Li Lei").put("tel", "13600000001"));
        store.addCustomer(a, new JSONObject().put("name", "Han Mei").put("tel", "13600000002"));
    }

    /** The last start request for dataType (earlier ones are dropped), run by a created SvrMain. */
    static void runStarted(String dataType) {
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (dataType.equals(i.getStringExtra("dataType"))) found = i;
        }
        assertNotNull("no start of SvrMain for " + dataType, found);
        assertEquals(SvrMain.class.getName(), found.getComponent().getClassName());
        Robolectric.buildService(SvrMain.class, found).create().startCommand(0, 1);
    }

    String[] titles() {
        Article[] list = ArticleDao.query(ctx, null, "ID0");
        String[] t = new String[list.length];
        for (int i = 0; i < t.length; i++) t[i] = list[i].title;
        return t;
    }

    void assertTablesHoldStore() throws Exception {
        Article[] arts = ArticleDao.query(ctx, null, "ID0");
        assertEquals(2, arts.length);
        JSONObject first = store.array(a, Store.ARTICLES).getJSONObject(0);
        assertEquals(first.getLong("id"), arts[0].id);
        assertEquals("for families", arts[0].description);
        assertEquals(a.uid, arts[0].userId);
        assertEquals("v/1.mp4", arts[1].videoUrl);
        ArtTemplateEntity[] tpl = ArtTemplateDao.query(ctx, null, "sort01");
        assertEquals(2, tpl.length);
        assertEquals("Autumn", tpl[0].title);
        assertEquals(store.array(a, Store.TEMPLATES).getJSONObject(1).getLong("id"), tpl[0].templateId);
        CusEntity[] cus = CusDao.query(ctx, null, "ID0");
        assertEquals(2, cus.length);
        assertEquals("Mr Sun", cus[1].name);
        assertEquals("13700000002", cus[1].tel);
    }

    @Test
    public void mainScreenLoadsAllIntoTables() throws Exception {
        store.apkVer = 301;
        store.apkUrl = "upFile/apk/wbzy_301.apk";
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(ctx, MainTabActivity.class);
        // (back from the splash, if it was shown)
        Robolectric.buildActivity(MainTabActivity.class, launch).setup().pause().resume();
        idleFor(1000);
        runStarted("load_all");
        waitUntil(() -> AppPrefs.getInt("isLoadArticle") == 1 && CusDao.query(ctx, null, null).length == 2);
        assertTablesHoldStore();
        assertEquals(301, AppPrefs.getInt("apkVer"));
        assertEquals("upFile/apk/wbzy_301.apk", AppPrefs.getString("apkUrl"));
        assertFalse(AppPrefs.getLongOr("reLoadDataTM", 0) == 0);
        java.util.List<String> events = new java.util.ArrayList<String>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.jaltetor.ui".equals(i.getAction())) events.add(i.getStringExtra("module"));
        }
        assertTrue(events.toString(), events.containsAll(java.util.Arrays.asList("onChg_Article", "onChg_ArtTemplate",
                "onChg_HLYCus", "onChg_uInfo")));
    }

    @Test
    public void serverFailureKeepsTables() throws Exception {
        SvrMain.requestLoad(ctx, "load_all");
        runStarted("load_all");
        waitUntil(() -> CusDao.query(ctx, null, null).length == 2);
        store.addArticle(a, new JSONObject().put("title", "Later"));
        store.dropTokens(a);
        SvrMain.requestLoad(ctx, "load_all");
        runStarted("load_all");
        waitUntil(() -> !UserStore.isLoggedIn());
        idleFor(200);
        assertTablesHoldStore();
    }

    @Test
    public void importantLoadsOnlyReleaseAndProfile() throws Exception {
        store.apkVer = 302;
        store.apkUrl = "upFile/apk/wbzy_302.apk";
        a.profile.put("uName", "Zhao Min");
        SvrMain.requestLoadById(ctx, "load_important", 1L);
        runStarted("load_important");
        waitUntil(() -> "Zhao Min".equals(UserStore.getUName()));
        assertEquals(302, AppPrefs.getInt("apkVer"));
        assertEquals(0, ArticleDao.query(ctx, null, null).length);
        assertEquals(0, ArtTemplateDao.query(ctx, null, null).length);
    }

    @Test
    public void infoArticleReplacesArticles() throws Exception {
        Article stale = new Article();
        stale.id = 5;
        stale.title = "Deleted at the server";
        ArticleDao.save(ctx, stale, true);
        SvrMain.requestLoad(ctx, "load_InfoArticle");
        runStarted("load_InfoArticle");
        waitUntil(() -> titles().length == 2);
        assertArrayEquals(new String[]{"Health plan", "Car cover"}, titles());
    }

    @Test
    public void articleOneAfterPublishingStoresThatArticle() throws Exception {
        SvrMain.requestLoad(ctx, "load_InfoArticle");
        runStarted("load_InfoArticle");
        waitUntil(() -> titles().length == 2);
        long id = store.addArticle(a, new JSONObject().put("title", "Just published")).getLong("id");
        long firstId = store.array(a, Store.ARTICLES).getJSONObject(0).getLong("id");
        store.find(a, Store.ARTICLES, firstId).put("title", "Renamed at the server");
        SvrMain.requestLoadById(ctx, "ArticleOne", id);
        runStarted("ArticleOne");
        waitUntil(() -> titles().length == 3);
        assertArrayEquals(new String[]{"Health plan", "Car cover", "Just published"}, titles());
        assertEquals(id, ArticleDao.get(ctx, id).id);
    }

    @Test
    public void userInfoRefreshesTokenAndProfile() throws Exception {
        String oldToken = UserStore.getToken();
        a.profile.put("uName", "Zhao Min");
        SvrMain.requestLoad(ctx, "load_userInfo");
        runStarted("load_userInfo");
        waitUntil(() -> "Zhao Min".equals(UserStore.getUName()));
        assertFalse(oldToken.equals(UserStore.getToken()));
        assertEquals(a, store.byToken(UserStore.getToken()));
    }

    @Test
    public void userCusFillsTableAndStampsTheDay() throws Exception {
        int dayBefore = new DateFormatter(new Date()).getDayIndex();
        SvrMain.requestLoad(ctx, "load_user_cus");
        runStarted("load_user_cus");
        waitUntil(() -> UserCusDao.query(ctx, null, null).length == 2);
        UserCusEntity[] list = UserCusDao.query(ctx, null, "ID0");
        assertEquals("Han Mei", list[1].name);
        assertEquals("13600000001", list[0].tel);
        waitUntil(() -> AppPrefs.getIntOr("lastLoadUserCusDay", -1) >= dayBefore); // either side of midnight
        assertTrue(AppPrefs.getIntOr("lastLoadUserCusDay", -1) <= new DateFormatter(new Date()).getDayIndex());
    }
}
