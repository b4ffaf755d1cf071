/*
 * Intercepts every link the WebView tries to follow and turns certain URL prefixes into app
 * actions: dialling, copying text, opening the head image, returning to the first main tab,
 * sharing a registration link, or reloading the remembered page. Any other URL goes to the
 * WebViewCallback's onUrlChanged when a callback is present; otherwise it is loaded in the same
 * view. currentUrl starts as the path given to the constructor and is replaced by each followed
 * link that contains "aspx", so "refresh" reloads the last such page. Both onReceivedError
 * overloads swap in a bundled error page when the failing URL is an .aspx address.
 */
package net.dalveria.basWebView;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jaltetor.actMain.MainTabActivity;

import net.dalveria.basAct.ActivityHelper;

import app.http.HttpRequest;
import app.user.AppPrefs;
import app.user.ShareHelper;
import app.user.UserStore;

/**
 * 处理回调
 */
public class LinkWebViewClient extends WebViewClient {


    /**
     * Used to start the dial intent, reach the clipboard, show toasts, and be finished by the
     * "chart" action.
     */
    Activity activity;
    /**
     * May be null; ordinary links are then loaded directly in this WebView.
     */
    WebViewCallback callback;
    /**
     * Target of the "refresh" action: the constructor's path until an "aspx" link replaces it.
     */
    String currentUrl;

    public LinkWebViewClient(Activity activity, WebViewCallback webViewCallback, String absolutePath) {
        this.activity = activity;

        this.callback = webViewCallback;
        this.currentUrl = absolutePath;
    }

    //处理链接：打电话，另页面打开，否则在本页面中打开网页
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Prefixes are tested in this order and the first match wins; "head", "chart", "downapp"
        // and "refresh" have no colon, so a link such as "chart?x=1" also takes the chart branch.
        if (url.startsWith("tel:")) {//拨打电话
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            activity.startActivity(intent);
            return true;

        } else if (url.startsWith("copy:")) {//复制
            //copy:复制的文本
            String text = url.replace("copy:", "");
            //设置剪贴板内容
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is the app id turned into a string by concatenating it with an empty
            // string.
            ClipData clipData = ClipData.newPlainText(AppPrefs.getAppId() + "", text);
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(activity, "已复制", Toast.LENGTH_LONG).show();
        } else if (url.startsWith("head")) {//头像
            ActivityHelper.openHeadImage(activity, false);
        } else if (url.startsWith("chart")) {//统计

            // The first tab is selected before this activity finishes, so the tab screen is
            // showing when control returns to it.
            MainTabActivity.selectFirstTab();
            activity.finish();

        } else if (url.startsWith("downapp")) {//下载应用,即分享应用
            // A "recommend" anywhere in the URL only adds a toast; the share below runs either
            // way.
            if (url.indexOf("recommend") != -1) {
                Toast.makeText(activity, "通过分享推荐他人使用！", Toast.LENGTH_LONG).show();
            }

            // The registration link carries the current user's uid, so whoever opens it is tied to
            // the sharer.
            String downappurl = HttpRequest.getBaseUrl() + "U/Register.aspx?u=" + UserStore.getUid();

            ShareHelper.share(activity, "我已经在用了，“强烈”推荐大家也看看！", "它是一款关于科学规划：看病、教育、养老、财富传承的APP，是智慧的选择。"
                    , downappurl, UserStore.getHeadUrl());


        } else if (url.startsWith("refresh")) {//刷新
            // Reloads currentUrl rather than view.getUrl(), returning to the last "aspx" page or
            // the starting path.
            view.loadUrl(this.currentUrl);

        } else {
            // The match ignores case: "p/Show.ASPX?id=3" becomes currentUrl, but "a.html" leaves
            // it unchanged.
            if (url.toLowerCase().indexOf("aspx") != -1) {
                this.currentUrl = url;
            }

            if (callback != null) {
                callback.onUrlChanged(url);
            } else {
                view.loadUrl(url);
            }
        }

        // Every branch ends here with true, so the WebView never loads a special URL such as
        // "copy:..." itself.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // This test is case-sensitive, unlike the one in shouldOverrideUrlLoading, so ".ASPX"
        // failures keep the default error handling.
        if (failingUrl.indexOf(".aspx") != -1) {
            view.loadUrl("file:///android_asset/neterr.html");
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        // WebResourceRequest.getUrl exists only from Lollipop, so older devices rely on the other
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (request.getUrl().toString().indexOf(".aspx") != -1) {
                view.loadUrl("file:///android_asset/neterr.html");
            }
        }
    }
}
