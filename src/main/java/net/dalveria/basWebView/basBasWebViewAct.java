/*
 * Activity that shows one web page with a title, progress bar, and share, reprint, delete and
 * close actions. onCreate reads the URL and flags from the intent, sets the login cookie, and
 * builds the WebView in initWebView, whose first load goes through onUrlChanged. The activity is
 * its own WebViewCallback, so LinkWebViewClient, WebViewChromeClient and the JS bridge report link
 * changes, titles, progress and JS commands back here. Article and user ids are read from the
 * query of the page's current URL. Server replies to reprint and delete return through
 * onReceiveData keyed by op. Back actions step through history only while on base-URL pages.
 */
package net.dalveria.basWebView;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetor.actArticleEdit.ArticleListHelper;
import com.jaltetor.actMe.userEditCardAct;
import com.jaltetor.actReprint.infoArticleListAct;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import app.user.LoginHelper;
import app.user.ShareHelper;
import app.user.UserStore;

import net.dalveria.wbzy.R;

import net.dalveria.basAct.BaseActivity;

public class basBasWebViewAct extends BaseActivity implements ResponseListener, WebViewCallback {
    WebView webView;
    ProgressBar progressBar;
    TextView titleView;

    /**
     * Kept as a field after initWebView installs it on the view.
     */
    WebViewChromeClient chromeClient = null;

    /**
     * Set only at the end of onCreate; until then goBackIfPossible always returns false.
     */
    boolean pageLoaded = false;

    /**
     * The first onUrlChanged call, from initWebView, keeps the close button hidden; every later
     * call shows it.
     */
    protected boolean firstLoad = true;

    /**
     * Filled from intent extras when "showShare" is set, or by the page through the "setshare" JS
     * command; shareClick reads them.
     */
    String shareTitle;
    String shareContent;
    String shareImgUrl;

    /**
     * Subclasses may supply another layout, but it needs the ids looked up below; rl_hint_edit_art
     * is used without a null check.
     */
    public int getLayoutId() {
        return R.layout.bas_web_view_act;
    }

    public void markLoaded() {
        pageLoaded = true;
    }

    /**
     * Subclasses may override this, but the result must not be null: onCreate calls toLowerCase on
     * it.
     */
    public String getUrlFromIntent()
    {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // Defaults to true, so the share button stays visible unless the caller passes false.
        boolean showShareBtn = getIntent().getBooleanExtra("share", true);

        String url = getUrlFromIntent();

        // Set before initWebView so the first page request already carries the login cookie.
        LoginHelper.setWebCookie(this, HttpRequest.getBaseUrl(), UserStore.getToken());

        if (!showShareBtn) {
            View shareBtn = findViewById(R.id.btn_share);
            if (shareBtn != null) {
                shareBtn.setVisibility(View.INVISIBLE);
            }
        }

        initWebView(url);

        long hintInfoID = getInfoId();
        // The hint appears only on the article page when the current URL has a positive id, such
        // as "p/infoshow.aspx?id=42".
        if (url.toLowerCase().indexOf("p/InfoShow.aspx".toLowerCase()) != -1) {


            if (hintInfoID > 0) {
                findViewById(R.id.rl_hint_edit_art).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.rl_hint_edit_art).setVisibility(View.GONE);
            }
        }

        boolean showSharePanel = getIntent().getBooleanExtra("showShare", false);
        if (showSharePanel) {
            shareContent = getIntent().getStringExtra("content");
            shareTitle = getIntent().getStringExtra("title");
            shareImgUrl = getIntent().getStringExtra("imgUrl");

            // After 1000 ms the share panel opens for the intent URL, not for wherever the page
            // has since navigated.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShareHelper.share(getActivity(), shareTitle, shareContent, url, shareImgUrl);
                }
            }, 1000);
        }

        // Marks the page loaded at the end, so back navigation is not tried while onCreate is
        // still running.
        markLoaded();
    }

    /**
     * Same as the back key: step back in base-URL history if possible, otherwise close.
     */
    public void backClick(View view) {
        if (goBackIfPossible()) {
            return;
        }

        finish();
    }

    /**
     * Opens the editor for the article id in the current URL, then closes this page.
     */
    public void onHintEditClick(View v) {
        long hintInfoID = getInfoId();
        ArticleListHelper.openEditor(getActivity(), hintInfoID);
        finish();
    }

    @Override
    public void onEvent(String evtId, String arg, int tag) {//接收系统事件
        // These events reload the page so it shows the changed data; other event ids are ignored.
        switch (evtId) {//arg为传来的数据
            case "onChg_head":
            case "onChg_uInfo":
            case "WXQRCode":
            case "MyVideo":
                webView.reload();
                break;
        }
    }

    public void closeClick(View v) {
        finish();
    }

    public void reprintClick(View view) {
        SafeJsonObject js = new SafeJsonObject();
        js.putLong("ID", getInfoId());
        // R.id.btn_reprint serves as the op, which onReceiveData uses to tell this reply from a
        // delete.
        HttpRequest.post(this, this, HttpRequest.TYPE_TOKEN, R.id.btn_reprint, "reprint", js, "正在收藏！");
    }


    public void shareClick(View view) {

        String shareUrl = webView.getUrl();

        String title = shareTitle;
        // A null or empty share title falls back to the page's own title.
        if (title == null || title.length() < 1) {
            title = webView.getTitle();
        }

        ShareHelper.share(this, title, shareContent + "", shareUrl, shareImgUrl);

    }

    long getInfoId() {
        // Concatenating with an empty string keeps a null URL from throwing, and lowercasing lets
        // "ID" match "id": "InfoShow.aspx?ID=42" gives 42. A missing or non-numeric value gives 0.
        String link = ("" + webView.getUrl()).toLowerCase();
        final Uri uri = Uri.parse(link);

        String ids = uri.getQueryParameter("id");
        long id = 0;
        try {
            id = Long.parseLong(ids);
        } catch (Exception ex) {

        }
        return id;
    }

    /**
     * Reads the "u" parameter the same way, as a long; a missing or non-numeric value gives 0.
     */
    long getUrlUserId() {// getUserId() would clash with the hidden Context.getUserId() of the platform classes
        String link = webView.getUrl().toLowerCase();
        final Uri uri = Uri.parse(link);

        String ids = uri.getQueryParameter("u");
        long id = 0;
        try {
            id = Long.parseLong(ids);
        } catch (Exception ex) {

        }
        return id;
    }

    //删除文章
    public void delClick(View v) {
        long id = getInfoId();
        // 0 means the URL has no usable id, so no delete request is sent.
        if (id == 0) {
            Toast.makeText(this, "无法删除该信息", Toast.LENGTH_LONG).show();
            return;
        }

        SafeJsonObject js = new SafeJsonObject();
        js.putString("ID", id + "");
        // Op 2 marks a delete; onReceiveData treats every op other than reprint as a delete reply.
        HttpRequest.post(this, this, HttpRequest.TYPE_TOKEN, 2, "delInfoArticle", js, "正在删除！");
    }


    @Override
    public void onReceiveData(int op, SafeJsonObject data, int state, String msg, String extra) {
        if (op == R.id.btn_reprint) {
            if (state == 1) {
                // newID falls back to 0 when the reply lacks it.
                long id = data.getLongOr("newID", 0);
                infoArticleListAct.collectArticle(this, id, "web");

                Toast.makeText(this, "收藏成功！", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(this, "收藏失败:" + msg, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            // After a delete, close if history cannot go back; otherwise hide the delete button
            // and reload after 1000 ms and again 200 ms later.
            if (state == 1) {//删除成功后
                if (!goBackIfPossible()) {
                    finish();
                } else {
                    findViewById(R.id.btn_del).setVisibility(View.INVISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.reload();

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    webView.reload();
                                }
                            }, 200);
                        }
                    }, 1000);
                }
            }
        }

    }


    /**
     * Sets up the view much like WebViewLoader.configureWebView, but the JS bridge and clients
     * report to this activity. The first load starts in onUrlChanged before the WebViewClient is
     * set.
     */
    void initWebView(String url) {
        webView = (WebView) findViewById(R.id.webView_for_bas);

        String userAgent = webView.getSettings().getUserAgentString() + ";VendorApp";
        webView.getSettings().setUserAgentString(userAgent);

        WebSettings webSettings = webView.getSettings();

        //设置缩放，保证大部分电脑网页显示完整
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该设置是webView不可用
        webSettings.setSupportZoom(true);//设置可以支持缩放

        webView.addJavascriptInterface(new basWebViewJsCmd(this), "syJsCmd");

        webView.getSettings().setUseWideViewPort(true);//扩大比例的缩放
        webView.getSettings().setLoadWithOverviewMode(true);//自适应屏幕
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setAllowFileAccess(true);

        //混合内容只放行图片、音视频，不放行脚本和框架
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        progressBar = (ProgressBar) findViewById(R.id.wevViewProgressBar);
        if (progressBar != null) {
            progressBar.setMax(100);
        }
        titleView = (TextView) findViewById(R.id.txt_WebTitle);

        // firstLoad is still true here, so this call leaves the close button hidden.
        onUrlChanged(url);

        // The starting URL is the client's refresh target until an "aspx" link replaces it.
        webView.setWebViewClient(new LinkWebViewClient(this, this, url));

        chromeClient = new WebViewChromeClient(getActivity(), this);
        webView.setWebChromeClient(chromeClient);
    }

    public void onHintEditUInfoClic(View view) {
        Intent intent = new Intent(this, userEditCardAct.class);
        startActivity(intent);
        // The hint is hidden once the user has gone to edit their card.
        findViewById(R.id.rl_hint_edit_uinfo).setVisibility(View.GONE);
    }

    /**
     * Called by LinkWebViewClient for every ordinary link, as well as once from initWebView.
     */
    @Override
    public void onUrlChanged(String url) {

        if (!firstLoad) {
            View closeBtn = findViewById(R.id.btn_close);
            if (closeBtn != null) {
                closeBtn.setVisibility(View.VISIBLE);
            }
        }
        firstLoad = false;
        //加载URL
        loadUrl(url);
        if (titleView != null) {
            // Placeholder text shown until onTitleChanged delivers the page title.
            titleView.setText("正在加载");
        }

        // Same hint rule as in onCreate, reapplied for each page.
        if (url.toLowerCase().indexOf("p/InfoShow.aspx".toLowerCase())!=-1) {
            if(getInfoId()>0) {
                findViewById(R.id.rl_hint_edit_art).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.rl_hint_edit_art).setVisibility(View.GONE);
            }
        }
    }

    //加载URL到web视图（子类可拦截）
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void onJsCommand(String cmd, String arg1, String arg2, String arg3, String arg4) {
        // Lowercasing lets "setShare" match; unknown commands stay at -1 and do nothing, and arg4
        // is not used.
        cmd = cmd.toLowerCase();

        int cmdId = -1;

        if (cmd.equals("setshare")) {
            cmdId = 0;
        }

        switch (cmdId) {
            case 0://设置分享的标题，内容，图片

                shareTitle = arg1;//标题
                shareContent = arg2;//文章内容
                shareImgUrl = arg3;//图片

                break;

        }
    }

    @Override
    public void onTitleChanged(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    //返回web视图
    @Override
    public WebView getWebView() {
        return webView;
    }

    //处理进度
    @Override
    public void onLoadProgress(WebView view, int newProgress) {
        // Progress runs 0–100, matching the max set in initWebView.
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView pause call is made only from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions are caught and ignored so a failing destroy does not stop the activity
            // from closing.
            webView.destroy();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The null check skips resuming the view when it has not been created.
            if (webView != null) {
                webView.onResume();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here: it either steps back in history or finishes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (goBackIfPossible()) {
                return true;
            }

            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    //返回true表示已返回到上一页
    public boolean goBackIfPossible() {
        // History is used only when the current URL, lowercased, contains the base URL: a base-URL
        // page with history goes back, while an outside page returns false and the caller
        // finishes.
        if (!pageLoaded) {
            return false;
        }

        if (webView.canGoBack()) {
            if (webView.getUrl().toLowerCase().contains(HttpRequest.getBaseUrl())) {
                webView.goBack();
                return true;
            }

        }

        return false;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
