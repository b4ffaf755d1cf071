package com.jaltetor.actWeiWeb;

import static com.jaltetor.actArticleShow.ShowSteps.clickText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import com.jaltetor.actWeiWeb.ui.ActLocalAlbum;

import net.dalveria.wbzy.R;
import stubserver.Store;
import testutil.ServerTest;

public class WeiWebTest extends ServerTest {

    /** The device's photo store: three pictures (real JPEG files). */
    public static class Photos extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            File dir = getContext().getCacheDir();
            if (uri.getPathSegments().size() > 3) { // one picture: its file
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
                c.addRow(new Object[]{new File(dir, "photo" + uri.getLastPathSegment() + ".jpg").getPath()});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            for (int i = 1; i <= 3; i++) c.addRow(new Object[]{i});
            return c;
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void photos() throws Exception {
        bm.Prefs.getInstance().setSelectedCount(0);
        for (int i = 1; i <= 3; i++) {
            BufferedImage img = new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB);
            ImageIO.write(img, "jpg", new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".jpg"));
        }
        Robolectric.setupContentProvider(Photos.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** Taps "+", picks album pictures (by position) and comes back. */
    static void addPictures(addWeiWebInfoAct act, int... positions) {
        act.findViewById(R.id.post_add_pic).performClick();
        Intent open = shadowOf(act).getNextStartedActivityForResult().intent;
        Activity album = Robolectric.buildActivity(ActLocalAlbum.class, open).setup().get();
        GridView grid = album.findViewById(R.id.album_grid);
        shadowOf(grid).populateItems();
        for (int p : positions) shadowOf(grid).performItemClick(p);
        clickText(album.getWindow().getDecorView(), "完成");
        assertTrue(album.isFinishing());
        shadowOf(act).receiveResult(open, Activity.RESULT_OK, null);
    }

    addWeiWebInfoAct compose(String title) {
        addWeiWebInfoAct act = Robolectric.buildActivity(addWeiWebInfoAct.class,
                new Intent().putExtra("type", 21)).setup().get();
        ((EditText) act.findViewById(R.id.box_title)).setText(title);
        return act;
    }

    @Test
    public void postOfTwoSectionsUploadsPicturesAndOpensThePost() throws Exception {
        Store.Account me = loginAs("13800000101", "Me");
        addWeiWebInfoAct act = compose("Claim paid");
        ((EditText) act.findViewById(R.id.post_content)).setText("first");
        addPictures(act, 0, 2);
        LinearLayout pics = act.findViewById(R.id.post_pic_container);
        assertEquals(3, pics.getChildCount()); // two thumbnails and "+"
        assertEquals("2/9", ((TextView) act.findViewById(R.id.post_pic_remain)).getText().toString());

        // the preview deletes a picture
        pics.getChildAt(1).performClick();
        act.findViewById(R.id.header_bar_photo_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertEquals(2, pics.getChildCount());

        clickText(act.getWindow().getDecorView(), "添加段落");
        ((EditText) act.findViewById(R.id.post_content)).setText("second");
        addPictures(act, 1);
        ListView secs = act.findViewById(R.id.listSection);
        assertEquals(2, secs.getAdapter().getCount());

        act.findViewById(R.id.post_send).performClick();
        waitUntil(() -> act.isFinishing());
        JSONObject post = me.list(Store.ARTICLES).get(0);
        assertEquals("Claim paid", post.getString("title"));
        assertEquals(21, post.getInt("type"));
        JSONArray list = new JSONArray(post.getString("content"));
        assertEquals("first", list.getJSONObject(0).getString("desc"));
        assertEquals(1, list.getJSONObject(0).getJSONArray("imgs").length());
        String img = list.getJSONObject(1).getJSONArray("imgs").getString(0);
        assertTrue(img, store.getFile(img.substring(server.getBaseUrl().length())) != null);
        String url = shadowOf(act).getNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.endsWith("InfoShow.aspx?u=" + me.uid + "&id=" + post.getLong("id") + "&type=21"));
    }

    @Test
    public void postsWithoutPicturesOrTitleAreRefused() throws Exception {
        Store.Account me = loginAs("13800000102", "Me");
        addWeiWebInfoAct act = compose("");
        ((EditText) act.findViewById(R.id.post_content)).setText("only text");
        act.findViewById(R.id.post_send).performClick();
        assertEquals("您至少需要添加一张图片！", ShadowToast.getTextOfLatestToast());
        ListView secs = act.findViewById(R.id.listSection);
        shadowOf(secs).populateItems();
        secs.getChildAt(0).findViewById(R.id.btnDel).performClick();
        assertEquals("不能删除最后一个段落！", ShadowToast.getTextOfLatestToast());

        addPictures(act, 0);
        act.findViewById(R.id.post_send).performClick();
        waitUntil(() -> ShadowToast.showedToast("发布失败！"));
        assertEquals(0, me.list(Store.ARTICLES).size());
        assertFalse(act.isFinishing());
        assertTrue(act.findViewById(R.id.post_send).isEnabled());
    }

    @Test
    public void aNewSectionAfterNinePicturesTakesPicturesAgain() throws Exception {
        loginAs("13800000103", "Me");
        addWeiWebInfoAct act = compose("Nine");
        for (int i = 0; i < 3; i++) addPictures(act, 0, 1, 2);
        assertEquals(View.GONE, act.findViewById(R.id.post_add_pic).getVisibility());
        ((EditText) act.findViewById(R.id.post_content)).setText("first");
        clickText(act.getWindow().getDecorView(), "添加段落");
        assertEquals(View.VISIBLE, act.findViewById(R.id.post_add_pic).getVisibility());
        addPictures(act, 1);
        assertEquals("1/9", ((TextView) act.findViewById(R.id.post_pic_remain)).getText().toString());
    }
}
