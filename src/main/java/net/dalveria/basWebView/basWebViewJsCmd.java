/*
 * Bridge object exposed to page JavaScript. Its onJSCmd passes a command and four string
 * parameters, unchanged, to the callback if one is set.
 */
package net.dalveria.basWebView;

import android.webkit.JavascriptInterface;

public class basWebViewJsCmd {

    public WebViewCallback callback;

    basWebViewJsCmd(WebViewCallback c)
    {
        this.callback=c;
    }

    @JavascriptInterface
    public void onJSCmd(String command, String para1, String para2, String para3, String para4) {
        if(this.callback!=null)
            this.callback.onJsCommand(command,para1,para2,para3,para4);
    }
}
