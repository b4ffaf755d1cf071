package com.jaltetor.actArticleShow;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;


import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

/** Steps the reading tests share: what the user does and what the WebView fetches. */
public class ShowSteps {

    /** Clicks the views under root that show this text. */
    public static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) root.performClick();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            clickText(((ViewGroup) root).getChildAt(i), text);
    }

    /** A finger pulling the view down by 600 px and letting go. */
    public static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 610, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 610, 0));
    }

    /** The page the WebView was told to load, fetched as the WebView would (with the app's cookies). */
    public static String page(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        URLConnection c = new URL(url).openConnection();
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        String html = s.next();
        s.close();
        return html;
    }
}
