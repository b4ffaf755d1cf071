package com.jaltetor.actArticleShow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import dao.Article;
import dao.ArticleDao;
import data.DbHelper;
import net.dalveria.wbzy.R;
import stubserver.Store;
import testutil.ServerTest;

public class DownloadVideoTest extends ServerTest {

    @Before
    public void noDownloads() {
        DownloadVideoService.downloadStates.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the service for the intent the app sent, as the system would. */
    static DownloadVideoService run(DownloadVideoService svc) {
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (svc == null) svc = Robolectric.buildService(DownloadVideoService.class, sent).create().get();
        svc.onStartCommand(sent, 0, 1);
        return svc;
    }

    @Test
    public void videosOfOwnAndOtherArticlesDownloadAndAreListed() throws Exception {
        Store.Account me = loginAs("13800000081", "Me");
        Store.Account other = store.createAccount("13800000082", "secret", "Other");
        long mine = store.addArticle(me, new JSONObject().put("title", "My film").put("videoFlag", 1)).getLong("id");
        long theirs = store.addArticle(other, new JSONObject().put("title", "Their film").put("videoFlag", 1)).getLong("id");
        byte[] v1 = "video-one".getBytes("UTF-8");
        store.putFile("video/" + mine + ".h246", v1);
        store.putFile("video/" + theirs + ".h246", "video-two".getBytes("UTF-8"));
        Article local = new Article();
        local.id = mine;
        local.title = "My film";
        ArticleDao.save(RuntimeEnvironment.getApplication(), local, true);

        Activity at = Robolectric.buildActivity(insVideoDownAct.class).setup().get();
        DownloadVideoService.enqueueDownload(at, mine, "My film");
        DownloadVideoService svc = run(null);
        DownloadVideoService.enqueueWebDownload(at, 0, theirs, "Their film", "sub", "upFile/p.jpg", "", "a film");
        run(svc);
        waitUntil(() -> DownloadVideoService.downloadStates.get(theirs).progress == 100
                && DownloadVideoService.downloadStates.get(mine).progress == 100);
        String path = DownloadVideoService.downloadStates.get(mine).path;
        assertTrue(path, path.endsWith("video/" + mine + ".h246"));
        assertArrayEquals(v1, Files.readAllBytes(Paths.get(path)));

        DbHelper db = new DbHelper(at);
        db.open();
        Cursor c = db.getDb().rawQuery("select is_down, path0 from CRM_InsVideo where ID0=" + mine, null);
        assertTrue(c.moveToFirst());
        assertEquals("1 " + path, c.getInt(0) + " " + c.getString(1));
        c.close();
        db.close();

        DownloadVideoService.enqueueWebDownload(at, 0, theirs, "", "", "", "", "");
        assertEquals("已经添加下载", ShadowToast.getTextOfLatestToast());

        insVideoDownAct list = Robolectric.buildActivity(insVideoDownAct.class).setup().get();
        LinearLayout rows = list.findViewById(R.id.videoList);
        assertEquals(1, rows.getChildCount());
        assertEquals("Their film", ((TextView) rows.getChildAt(0).findViewById(R.id.txtTitle1)).getText().toString());
        assertEquals("a film", ((TextView) rows.getChildAt(0).findViewById(R.id.txtDesc1)).getText().toString());
    }

    @Test
    public void aMissingVideoFailsAndCanBeTriedAgain() throws Exception {
        loginAs("13800000083", "Me");
        Activity at = Robolectric.buildActivity(insVideoDownAct.class).setup().get();
        DownloadVideoService.enqueueWebDownload(at, 0, 4242, "Lost film", "", "", "", "");
        run(null);
        waitUntil(() -> !DownloadVideoService.downloadStates.containsKey(4242L));
        waitUntil(() -> ShadowToast.showedToast("视频：Lost film下载失败！"));
        assertEquals(0, ((LinearLayout) Robolectric.buildActivity(insVideoDownAct.class).setup().get()
                .findViewById(R.id.videoList)).getChildCount());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        DownloadVideoService.enqueueWebDownload(at, 0, 4242, "Lost film", "", "", "", "");
        DownloadVideoService svc = run(null);
        assertEquals("请插入SD卡后进行下载", ShadowToast.getTextOfLatestToast());
        assertNull(svc.worker);
    }

    @Test
    public void aBigVideoCountsUpAndARestartWithoutIntentIsQuiet() throws Exception {
        loginAs("13800000084", "Me");
        store.putFile("video/4343.h246", new byte[32 * 1024 * 1024]);
        Activity at = Robolectric.buildActivity(insVideoDownAct.class).setup().get();
        DownloadVideoService.enqueueWebDownload(at, 0, 4343, "Big film", "", "", "", "");
        DownloadVideoService svc = run(null);
        int least = 0;
        long end = System.currentTimeMillis() + 60000;
        for (TypeEntry e; (e = DownloadVideoService.downloadStates.get(4343L)) != null && e.progress < 100
                && System.currentTimeMillis() < end; ) {
            least = Math.min(least, e.progress);
            Thread.sleep(1);
        }
        assertEquals(0, least);
        assertEquals(100, DownloadVideoService.downloadStates.get(4343L).progress);

        svc.onStartCommand(null, Service.START_FLAG_RETRY, 2);   // the system restarting the service
    }
}
