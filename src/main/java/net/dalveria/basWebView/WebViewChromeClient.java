/*
 * Passes WebView load progress to an optional callback. When a page finishes loading, it either
 * replaces a browser error page with a bundled asset or reports the page title. JavaScript alerts
 * are shown as short toasts instead of dialogs.
 */
package net.dalveria.basWebView;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

public class WebViewChromeClient extends WebChromeClient {

    public Activity m_act;
    WebViewCallback callback;

    public WebViewChromeClient(Activity a,WebViewCallback wc) {
        this.m_act = a;
        this.callback=wc;
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        if(this.callback!=null)
            this.callback.onLoadProgress(webView,progress);
        // At 100 the title is read. A title that matches one of two known error-page texts loads
        // neterr.html, and the callback gets no title for that load.
        if (progress == 100) {
            String title = webView.getTitle();
            if (title != null && (title.equals("找不到网页")||title.equals("Webpage not available"))) {
                webView.loadUrl("file:///android_asset/neterr.html");
            } else {
                // A null title is reported as an empty string, so the callback never receives
                // null.
                if (title == null)
                    title = "";
                if(this.callback!=null)
                   this.callback.onTitleChanged(title);
            }
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Cancelling the JsResult and returning true closes the page's alert without a dialog, so
        // the message appears only as a toast.
        result.cancel();
        Toast.makeText(this.m_act, message, Toast.LENGTH_SHORT).show();
        return true;
    }
}
