/*
 * Callback that WebViewChromeClient and basWebViewJsCmd use to pass load progress, page titles and
 * JavaScript commands to the host.
 */
package net.dalveria.basWebView;

import android.app.Activity;
import android.webkit.WebView;

public interface WebViewCallback {
    void onUrlChanged(String url);
    void onLoadProgress(WebView wv,int progress);
    void onTitleChanged(String title);
    void onJsCommand(String cmd,String p1,String p2,String p3,String p4);
    WebView getWebView();
    Activity getActivity();
}
