package com.jaltetor.app;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.http.HttpRequest;
import app.user.AppPrefs;

/**
 * Downloads a new version of the app (the apk named by the server's apkUrl) on a thread into the
 * app's files dir. The screens poll downloadProgress and, at 100, install the file stored in pref
 * "apk_path_<ver>".
 */
public class DownloadAPKService {
    /** 0..100 while and after downloading, -1 when the download failed. */
    public static volatile int downloadProgress = 0;
    static boolean downloading = false;

    /** Starts downloading url (relative to the base URL unless it starts with http) as version ver. */
    public static void startDownload(Context context, final int ver, String url) {
        synchronized (DownloadAPKService.class) {
            if (downloading) return;
            downloading = true;
        }
        downloadProgress = 0;
        final String fullUrl = absoluteUrl(url);
        final File dir = context.getApplicationContext() != null ? context.getApplicationContext().getFilesDir()
                : context.getFilesDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = download(fullUrl, new File(dir, "app_" + ver + ".apk"));
                    AppPrefs.putString("apk_path_" + ver, path);
                    downloadProgress = 100;
                } catch (Exception e) {
                    downloadProgress = -1;
                } finally {
                    synchronized (DownloadAPKService.class) {
                        downloading = false;
                    }
                }
            }
        }).start();
    }

    static String absoluteUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) return url;
        String base = HttpRequest.getBaseUrl();
        if (base.endsWith("/") && url.startsWith("/")) url = url.substring(1);
        return base + url;
    }

    /** Writes the body to a temporary file, renamed to target when complete; gives target's path. */
    static String download(String url, File target) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        File tmp = new File(target.getPath() + ".tmp");
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // 100 is given only once the file is in place.
                    if (total > 0) downloadProgress = (int) Math.min(99, done * 100 / total);
                }
            } finally {
                out.close();
                in.close();
            }
            if (target.exists()) target.delete();
            if (!tmp.renameTo(target)) throw new Exception("cannot rename " + tmp);
            return target.getPath();
        } finally {
            conn.disconnect();
            tmp.delete();
        }
    }
}
