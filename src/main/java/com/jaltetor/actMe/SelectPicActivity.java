package com.jaltetor.actMe;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.dalveria.basAct.BaseActivity;
import net.dalveria.wbzy.R;

/**
 * Picks a picture from the gallery or the camera (Android's own GET_CONTENT and IMAGE_CAPTURE
 * screens) and hands back the path of a prepared copy as extra "photo_path" with RESULT_OK.
 * <p>
 * Extras: openSel 1 = camera, 2 = gallery, otherwise the user chooses; crop (default true) cuts
 * the picture to width x height, or to a square when no size is given; without crop the picture
 * is only scaled down to fit width x height (1280 x 1280 when no size is given); gif = true
 * returns a GIF file unchanged.
 */
public class SelectPicActivity extends BaseActivity {
    static final int REQ_CAMERA = 1;
    static final int REQ_GALLERY = 2;
    static final int MAX_SIDE = 1280;
    static final int HEAD_SIDE = 640;

    boolean crop;
    boolean gif;
    int width, height;
    /** the file the camera writes into */
    String cameraPath;
    boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        autoInit = false;
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        crop = in.getBooleanExtra("crop", true);
        gif = in.getBooleanExtra("gif", false);
        width = in.getIntExtra("width", 0);
        height = in.getIntExtra("height", 0);
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
            started = savedInstanceState.getBoolean("started", false);
        }
        if (started) return;
        switch (in.getIntExtra("openSel", 0)) {
            case 1:
                onTakePhoto(null);
                break;
            case 2:
                onPickPhoto(null);
                break;
            default:
                setContentView(R.layout.select_pic_act);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
        outState.putBoolean("started", started);
    }

    File picDir() {
        File dir = new File(getFilesDir(), "pic");
        dir.mkdirs();
        return dir;
    }

    /** layout onClick: take a photo */
    public void onTakePhoto(View v) {
        File file = new File(picDir(), "cam_" + System.currentTimeMillis() + ".jpg");
        cameraPath = file.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setClipData(ClipData.newRawUri("", uri));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo ri : apps) {
                grantUriPermission(ri.activityInfo.packageName, uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        start(intent, REQ_CAMERA, "没有可用的相机！");
    }

    /** layout onClick: choose from the gallery */
    public void onPickPhoto(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        start(intent, REQ_GALLERY, "没有可用的相册！");
    }

    void start(Intent intent, int request, String failMsg) {
        try {
            started = true;
            startActivityForResult(intent, request);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, failMsg, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        final Uri source;
        final File cameraFile;
        if (requestCode == REQ_CAMERA) {
            cameraFile = new File(cameraPath);
            source = Uri.fromFile(cameraFile);
        } else {
            cameraFile = null;
            source = data == null ? null : data.getData();
        }
        if (source == null) {
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    path = prepare(source, cameraFile);
                } catch (Exception e) {
                    path = null;
                }
                if (cameraFile != null) cameraFile.delete();
                final String result = path;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            Toast.makeText(SelectPicActivity.this, "图片读取失败！", Toast.LENGTH_LONG).show();
                        } else {
                            Intent out = new Intent();
                            out.putExtra("photo_path", result);
                            setResult(RESULT_OK, out);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    InputStream open(Uri uri) throws IOException {
        return getContentResolver().openInputStream(uri);
    }

    /** Writes the prepared copy and returns its path. */
    String prepare(Uri source, File cameraFile) throws IOException {
        long stamp = System.currentTimeMillis();
        if (gif && isGif(source)) {
            File out = new File(picDir(), "pic_" + stamp + ".gif");
            InputStream in = open(source);
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            } finally {
                in.close();
                os.close();
            }
            return out.getAbsolutePath();
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(source);
        BitmapFactory.decodeStream(in, null, bounds);
        in.close();
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;

        int needW = width > 0 ? width : MAX_SIDE;
        int needH = height > 0 ? height : MAX_SIDE;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (bounds.outWidth / (opts.inSampleSize * 2) >= needW && bounds.outHeight / (opts.inSampleSize * 2) >= needH)
            opts.inSampleSize *= 2;
        in = open(source);
        Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
        in.close();
        if (bmp == null) return null;

        int rotation = cameraFile != null ? rotationOf(new ExifInterface(cameraFile.getAbsolutePath())) : rotationOf(source);
        if (rotation != 0) {
            Matrix m = new Matrix();
            m.postRotate(rotation);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        }

        Bitmap result;
        if (crop) {
            int w = width, h = height;
            if (w <= 0 || h <= 0) {
                w = Math.min(Math.min(bmp.getWidth(), bmp.getHeight()), HEAD_SIDE);
                h = w;
            }
            // cut the middle part with the wanted proportions, then scale it to w x h
            float scale = Math.max((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
            int cw = Math.min(bmp.getWidth(), Math.round(w / scale));
            int ch = Math.min(bmp.getHeight(), Math.round(h / scale));
            Bitmap part = Bitmap.createBitmap(bmp, (bmp.getWidth() - cw) / 2, (bmp.getHeight() - ch) / 2, cw, ch);
            result = Bitmap.createScaledBitmap(part, w, h, true);
        } else {
            float scale = Math.min(1f, Math.min((float) needW / bmp.getWidth(), (float) needH / bmp.getHeight()));
            if (scale < 1f)
                result = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                        Math.max(1, Math.round(bmp.getHeight() * scale)), true);
            else
                result = bmp;
        }

        File out = new File(picDir(), "pic_" + stamp + ".jpg");
        OutputStream os = new FileOutputStream(out);
        try {
            result.compress(Bitmap.CompressFormat.JPEG, 85, os);
        } finally {
            os.close();
        }
        return out.getAbsolutePath();
    }

    boolean isGif(Uri source) throws IOException {
        String type = getContentResolver().getType(source);
        if (type != null) return type.equalsIgnoreCase("image/gif");
        InputStream in = open(source);
        try {
            byte[] head = new byte[4];
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } finally {
            in.close();
        }
    }

    int rotationOf(Uri source) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return 0;
        try {
            InputStream in = open(source);
            try {
                return rotationOf(new ExifInterface(in));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    static int rotationOf(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
