package net.dalveria.uiUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import testutil.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    volatile Thread worker;
    Boolean result;
    Thread resultThread;

    private BackgroundTask task(final boolean fail) {
        return new BackgroundTask() {
            @Override
            public void doInBackground() {
                worker = Thread.currentThread();
                if (fail) {
                    throw new IllegalStateException("no");
                }
                message = "已完成";
            }

            @Override
            public void onResult(boolean failed) {
                result = failed;
                resultThread = Thread.currentThread();
            }
        };
    }

    private void waitForResult() throws Exception {
        ServerTest.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result != null;
            }
        });
    }

    @Test
    public void workRunsOffTheUiThreadBehindADialogAndReportsOnIt() throws Exception {
        task(false).execute(activity, "标题", "请稍候");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitForResult();
        assertNotSame(Looper.getMainLooper().getThread(), worker);
        assertSame(Looper.getMainLooper().getThread(), resultThread);
        assertFalse(result);
        assertFalse(dialog.isShowing());
        assertEquals("已完成", ShadowToast.getTextOfLatestToast());

        // a failing job is reported as failed, without a toast
        ShadowToast.reset();
        result = null;
        task(true).execute(activity, "标题", "请稍候");
        waitForResult();
        assertTrue(result);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
