package com.jaltetor.actMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import testutil.ServerTest;

/** Picture picking through the gallery and the camera, with and without crop. */
@RunWith(RobolectricTestRunner.class)
public class SelectPicActivityTest {

    public static File jpeg(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    static BufferedImage picked(SelectPicActivity act) throws Exception {
        ServerTest.waitUntil(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        String path = shadowOf(act).getResultIntent().getStringExtra("photo_path");
        assertTrue(path.startsWith(new File(act.getFilesDir(), "pic").getPath()));
        return ImageIO.read(new File(path));
    }

    @Test
    public void galleryPickIsCroppedToTheAskedSize() throws Exception {
        SelectPicActivity act = Robolectric.buildActivity(SelectPicActivity.class, new Intent()
                .putExtra("openSel", 2).putExtra("width", 64).putExtra("height", 48)).setup().get();
        Intent gallery = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File src = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "g.jpg"), 400, 200);
        shadowOf(act).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        BufferedImage img = picked(act);
        assertEquals(64, img.getWidth());
        assertEquals(48, img.getHeight());
    }

    @Test
    public void cameraPhotoIsScaledDownWithoutCrop() throws Exception {
        SelectPicActivity act = Robolectric.buildActivity(SelectPicActivity.class, new Intent()
                .putExtra("openSel", 1).putExtra("crop", false)).setup().get();
        Intent camera = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        jpeg(new File(act.cameraPath), 2560, 1280);
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(1280, picked(act).getWidth());
        assertTrue(!new File(act.cameraPath).exists());
    }
}
