package net.dalveria.basCtrl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.http.HttpRequest;

/**
 * WebView that hosts the server's article / ad editor page. The page posts its commands through
 * the JavaScript object "syJsCmd" (syJsCmd.onJSCmd(cmd, p1, p2, p3, p4)); they reach the listener
 * on the UI thread. The host answers with script calls (execJs) into the page.
 * <p>
 * Page functions called from here besides the host's own scripts: REInsertHtml(html),
 * RESetArticle(html, headPic, title, desc) and RESetHeadImg(url).
 */
public class SYRichEditor extends WebView {

    public interface RichEditorListener {
        /** ready is false when a page starts loading and true once it has finished. */
        void onPageLoaded(Uri url, boolean ready);

        void onEditorEvent(String cmd, String v, String v2, String v3, String v4);
    }

    RichEditorListener listener;

    public SYRichEditor(Context context) {
        super(context);
        init();
    }

    public SYRichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SYRichEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    void init() {
        WebSettings s = getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setUserAgentString(s.getUserAgentString() + ";VendorApp");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        addJavascriptInterface(new JsCmd(), "syJsCmd");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (listener != null) listener.onPageLoaded(Uri.parse(url), false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) listener.onPageLoaded(Uri.parse(url), true);
            }
        });
    }

    public void setOnRichEditorEventListener(RichEditorListener l) {
        listener = l;
    }

    /** Loads an editor page given relative to the server (e.g. "/APP/Editor/Editor.aspx?u=1"). */
    public void loadEditor(String relUrl) {
        if (relUrl.startsWith("http://") || relUrl.startsWith("https://")) {
            loadUrl(relUrl);
            return;
        }
        String base = HttpRequest.getBaseUrl();
        if (base.endsWith("/") && relUrl.startsWith("/")) relUrl = relUrl.substring(1);
        loadUrl(base + relUrl);
    }

    /** Runs a script in the page; a leading "javascript:" is allowed. */
    public void execJs(String js) {
        if (js.startsWith("javascript:")) js = js.substring("javascript:".length());
        final String script = js;
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    /** Inserts HTML at the page's cursor. */
    public void insertHtml(String html) {
        execJs("if(window.REInsertHtml)REInsertHtml('" + jsString(html) + "');"
                + "else document.execCommand('insertHTML',false,'" + jsString(html) + "');");
    }

    /** Fills the page with an article: body, cover picture, title and summary. */
    public void setArticle(String html, String headPic, String title, String desc) {
        execJs("if(window.RESetArticle)RESetArticle('" + jsString(html) + "','" + jsString(headPic) + "','"
                + jsString(title) + "','" + jsString(desc) + "');");
    }

    /** Shows a new cover picture (URL as returned by the upload) in the page. */
    public void setHeadImg(String url) {
        execJs("if(window.RESetHeadImg)RESetHeadImg('" + jsString(url) + "');");
    }

    /** The text as the body of a single-quoted JavaScript string. */
    static String jsString(String s) {
        String v = String.valueOf(s);
        StringBuilder sb = new StringBuilder(v.length() + 16);
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    class JsCmd {
        @JavascriptInterface
        public void onJSCmd(final String cmd, final String p1, final String p2, final String p3, final String p4) {
            // Called on the WebView's JavaBridge thread; the host works with views.
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onEditorEvent(cmd == null ? "" : cmd, p1 == null ? "" : p1,
                                p2 == null ? "" : p2, p3 == null ? "" : p3, p4 == null ? "" : p4);
                }
            });
        }
    }
}
