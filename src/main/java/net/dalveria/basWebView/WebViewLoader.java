/*
 * Loads pages from the app's assets into a WebView, either directly by file URL or, when JSON is
 * supplied, by reading the asset as a template. Template text has its token, JSON and base-URL
 * placeholders replaced and is loaded with the asset path as base URL. Every load first goes
 * through configureWebView, which applies the settings, registers the JS bridge as "syJsCmd",
 * installs LinkWebViewClient and WebViewChromeClient, and sets the login cookie. setupWebView runs
 * that configuration alone for callers that load content themselves.
 */
package net.dalveria.basWebView;

import android.app.Activity;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.http.HttpRequest;
import app.user.AppPrefs;
import app.user.LoginHelper;
import app.user.UserStore;

import java.io.InputStream;

/**
 * WebView读取
 */

public class WebViewLoader {

    /**
     * Holds the view most recently passed to configureWebView.
     */
    WebView webView = null;

    /**
     * Returns the filled template, or a short error text when any step throws; loadHtml then shows
     * that text as the page.
     */
    public StringBuilder readTemplate(Activity act, String assetsUrl, String jsonStr) {
        try {
            InputStream data = act.getAssets().open(assetsUrl);
            // The buffer size comes from available(), and the content is filled by a single read
            // call.
            byte[] buffer = new byte[data.available()];

            data.read(buffer);
            data.close();

            // The bytes are decoded with the platform default charset.
            StringBuilder sb = new StringBuilder(new String(buffer));
            // The placeholder is matched with its double quotes and becomes a single-quoted token,
            // so a token abc turns "[_g_token_]" into 'abc' in the script.
            sb = replaceToken(sb, "\"[_g_token_]\"", "'" + UserStore.getToken() + "'");
            sb = replaceToken(sb, "<%=m_json%>", jsonStr);
            // Outside debug mode the fixed host string is pointed at the configured base URL.
            if (!AppPrefs.isDebugMode()) {
                sb = replaceToken(sb, "\"http://www.vendor.example/\"", "\"" + HttpRequest.getBaseUrl() + "\"");
            }

            return sb;

        } catch (Exception ex)

        {
            return new StringBuilder("加载文件失败！");
        }
    }

    /**
     * Configures the view before loading, so the clients and JS bridge are in place when the page
     * starts; the asset path as base URL lets relative links resolve inside the assets.
     */
    public void loadHtml(WebView webView, Activity activity, WebViewCallback callback, String assetsUrl, StringBuilder sb) {

        String absolutePath = "file:///android_asset/" + assetsUrl;
        configureWebView(webView, activity, callback, absolutePath);

        webView.loadDataWithBaseURL(absolutePath, sb.toString(), "text/html", "utf-8", null);
    }

    public void loadUrl(WebView webView, Activity activity, WebViewCallback callback, String assetsUrl,
                        String jsonString) {

        // With no JSON the asset is loaded unchanged by file URL, and no placeholders are
        // replaced.
        if (jsonString == null) {
            String absolutePath = "file:///android_asset/" + assetsUrl;
            configureWebView(webView, activity, callback, absolutePath);

            webView.loadUrl(absolutePath);
            return;
        }

        loadHtml(webView, activity, callback, assetsUrl, readTemplate(activity, assetsUrl, jsonString));
    }

    /**
     * Replaces only the first occurrence: with X→Y, "a X b X" becomes "a Y b X". A missing token
     * leaves the text unchanged. The same builder is changed and returned.
     */
    public StringBuilder replaceToken(StringBuilder sb, String oldToken, String newToken) {
        int idx = sb.indexOf(oldToken);
        if (idx != -1) {
            sb = sb.replace(idx, idx + oldToken.length(), newToken);
        }
        return sb;
    }


    /**
     * Uses a throwaway loader, so its webView field is not kept.
     */
    public static void setupWebView(WebView webView, Activity activity, WebViewCallback callback, String absolutePath) {
        WebViewLoader loader = new WebViewLoader();
        loader.configureWebView(webView, activity, callback, absolutePath);

    }

    /**
     * 设置WebView
     */
    public void configureWebView(WebView webView, Activity activity, WebViewCallback callback, String absolutePath) {

        this.webView = webView;

        WebSettings webSettings = webView.getSettings();
        // The marker is appended on every call, so configuring the same view twice appends it
        // twice.
        String userAgent = webSettings.getUserAgentString() + ";VendorApp";
        webSettings.setUserAgentString(userAgent);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该设置是webView不可用
        webSettings.setSupportZoom(true);//设置可以支持缩放
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        webSettings.setUseWideViewPort(true);//扩大比例的缩放
        webSettings.setLoadWithOverviewMode(true);//自适应屏幕
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowFileAccess(true);

        //混合内容只放行图片、音视频，不放行脚本和框架
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some insecure subresources load on HTTPS pages, as the
            // comment above states.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        }
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        //JS接口
        webView.addJavascriptInterface(new basWebViewJsCmd(callback), "syJsCmd");

        // absolutePath becomes the client's refresh target.
        webView.setWebViewClient(new LinkWebViewClient(activity, callback, absolutePath));
        webView.setWebChromeClient(new WebViewChromeClient(activity, callback));

        // Sets the cookie for the base URL with the current token, so server pages open in the
        // logged-in session.
        LoginHelper.setWebCookie(activity, HttpRequest.getBaseUrl(), UserStore.getToken());
    }


}
