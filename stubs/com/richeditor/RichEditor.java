// Stand-in for the vendor's rich-text editor view com.richeditor.RichEditor (a WebView holding an editable
// HTML body), reduced to the members the app calls: setHtml, getHtml, setPlaceholder, b() (undo), c() (redo)
// and b(String) (insert HTML at the cursor). Own code, written from the app's call sites.
package com.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class RichEditor extends WebView {

    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset='utf-8'>"
            + "<meta name='viewport' content='width=device-width,initial-scale=1,user-scalable=no'>"
            + "<style>body{margin:0;font-size:16px;color:#333;word-wrap:break-word}"
            + "#ed{min-height:200px;outline:none}#ed img{max-width:100%}"
            + "#ed:empty:before{content:attr(placeholder);color:#aaa}</style></head>"
            + "<body><div id='ed' contenteditable='true'></div><script>"
            + "var ed=document.getElementById('ed');"
            + "function chg(){reHost.onChange(ed.innerHTML);}"
            + "ed.addEventListener('input',chg);"
            + "function reSet(h){ed.innerHTML=h;chg();}"
            + "function rePh(t){ed.setAttribute('placeholder',t);}"
            + "function reCmd(c){ed.focus();document.execCommand(c,false,null);chg();}"
            + "function reIns(h){ed.focus();var s=window.getSelection();"
            + "if(!s.rangeCount||!ed.contains(s.anchorNode)){var r=document.createRange();"
            + "r.selectNodeContents(ed);r.collapse(false);s.removeAllRanges();s.addRange(r);}"
            + "document.execCommand('insertHTML',false,h);chg();}"
            + "</script></body></html>";

    private volatile String html = "";
    private String placeholder = "";
    private boolean loaded = false;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Host(), "reHost");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loaded = true;
                run("rePh('" + js(placeholder) + "');reSet('" + js(html) + "');");
            }
        });
        loadDataWithBaseURL(null, PAGE, "text/html", "utf-8", null);
    }

    /** Replaces the whole content. */
    public void setHtml(String contents) {
        html = contents == null ? "" : contents;
        if (loaded) run("reSet('" + js(html) + "');");
    }

    /** The content as last reported by the page (or as set). */
    public String getHtml() {
        return html;
    }

    /** Grey text shown while the content is empty. */
    public void setPlaceholder(String text) {
        placeholder = text == null ? "" : text;
        if (loaded) run("rePh('" + js(placeholder) + "');");
    }

    /** Undo. */
    public void b() {
        run("reCmd('undo');");
    }

    /** Redo. */
    public void c() {
        run("reCmd('redo');");
    }

    /** Inserts HTML at the cursor (at the end when the editor has no cursor). */
    public void b(String insertHtml) {
        run("reIns('" + js(insertHtml) + "');");
    }

    private void run(final String script) {
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    private static String js(String s) {
        String v = String.valueOf(s);
        StringBuilder sb = new StringBuilder(v.length() + 16);
        for (int i = 0; i < v.length(); i++) {
            char ch = v.charAt(i);
            if (ch < 0x20 || ch == '\\' || ch == '\'' || ch == '"' || ch == '<' || ch == '>'
                    || ch == '\u2028' || ch == '\u2029') {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    class Host {
        @JavascriptInterface
        public void onChange(String contents) {
            html = contents == null ? "" : contents;
        }
    }
}
