package net.dalveria.basWebView;

import android.webkit.JavascriptInterface;

public class basWebViewJsCmd {

    public WebViewCallback m_Interface;

    basWebViewJsCmd(WebViewCallback c)
    {
        this.m_Interface=c;
    }

    @JavascriptInterface
    public void onJSCmd(String command, String para1, String para2, String para3, String para4) {
        if(this.m_Interface!=null)
            this.m_Interface.onJsCommand(command,para1,para2,para3,para4);
    }
}
