/*
 * Lets page JavaScript report an edit status: onEdit parses the string as an int and passes it to
 * the host, silently dropping unparseable input.
 */
package com.jaltetor.actArticleEdit;

import android.webkit.JavascriptInterface;

public class ArticleEditJsBridge {
    addWeiXinArticleInfo host;
    ArticleEditJsBridge(addWeiXinArticleInfo h) {
        host = h;
    }

    @JavascriptInterface
    public void onEdit(String result) {
        try {
            int state = Integer.parseInt(result);
            host.onStatusChanged(state);
        } catch (Exception e) {

        }
    }
}
