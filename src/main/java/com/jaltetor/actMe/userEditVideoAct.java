/*
 * Sets the user's profile video from a pasted link. onPaste reads the clipboard and posts the link
 * to "getWebArticle"; the reply's videoUrl is previewed in playView and marks the screen as
 * edited. save posts that URL to "setMyVideo"; on success it is stored in AppPrefs under
 * "videoUrl" and "MyVideo" is broadcast so the profile screen updates. A second WebView shows a
 * help page. Both the back key and the back button go through confirmExit, which offers to save
 * pending changes.
 */
package com.jaltetor.actMe;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import app.user.AppPrefs;

import net.dalveria.basAct.BaseActivity;
import net.dalveria.basWebView.WebViewCallback;
import net.dalveria.basWebView.WebViewLoader;
import net.dalveria.uiUtil.TagInputDialog;

import net.dalveria.wbzy.R;

public class userEditVideoAct extends BaseActivity implements ResponseListener, WebViewCallback {
    EditText urlEdit;
    WebView playView, helpView;
    /**
     * Set only by a successful paste lookup. A video already stored is previewed but not copied
     * here, so save needs a fresh paste.
     */
    String videoUrl;
    /**
     * Becomes true after a successful paste lookup; confirmExit uses it to decide whether to ask
     * before leaving.
     */
    boolean edited=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_edit_video_act);
        urlEdit = (EditText) findViewById(R.id.box_url);
        String oldUrl = AppPrefs.getString("videoUrl");
        findViewById(R.id.webViewPlayVideo).setBackgroundColor(Color.parseColor("#000000"));
        
        if (oldUrl.length() > 0) {
            playVideo(oldUrl);
        }
        // The help page lives on the same server as the API, built from HttpRequest's base URL.
        String url = HttpRequest.getBaseUrl() + "wx/ShowHelp.aspx?type=editMyVideo";
        helpView = (WebView) findViewById(R.id.webViewHelp);
        WebViewLoader.setupWebView(helpView, this, this, url);
        helpView.loadUrl(url);
    }

    /**
     * Sets up playView on the first call and only reloads it after that. playView therefore stays
     * null until a stored or pasted video is played, which onPause checks and onResume and
     * onDestroy absorb through their catch blocks.
     */
    void playVideo(String videoUrl) {
        if (playView == null) {
            playView = (WebView) findViewById(R.id.webViewPlayVideo);
            WebViewLoader.setupWebView(playView, this, this, videoUrl);
        }
        playView.loadUrl(videoUrl);
    }

    public void save(View view) {
        if (videoUrl == null || videoUrl.length() < 1) {
            Toast.makeText(this, "请先复制，粘贴视频网址", Toast.LENGTH_LONG).show();
        } else {
            SafeJsonObject param = new SafeJsonObject();
            param.putString("videoUrl", videoUrl);

            // The view ids R.id.savebtn and R.id.btnPaste double as request codes to route the
            // replies.
            HttpRequest.post(this, this, HttpRequest.TYPE_TOKEN, R.id.savebtn,
                    "setMyVideo", param, "正在保存！");
        }
    }

    public void onPaste(View view) {
        // Only the text of the first clip item is used. Non-text content gives an empty string,
        // which leads to the empty-clipboard toast.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        String strComment = "";
        if (clipboard.hasPrimaryClip()) {
            ClipData clipData = clipboard.getPrimaryClip();               //获取剪贴板的数据
            if (clipData != null && clipData.getItemCount() > 0) {   //读取第一条内容
                ClipData.Item item = clipData.getItemAt(0);
                CharSequence charSequence = item.getText();
                if (charSequence != null) {
                    strComment = strComment + charSequence.toString();
                }
            }
        }
        if (strComment.length() < 1) {
            Toast.makeText(this, "剪贴板没有内容！", Toast.LENGTH_LONG).show();
        } else {
            urlEdit.setText(strComment);
            AppPrefs.putString("article_url", strComment);
            SafeJsonObject param = new SafeJsonObject();
            param.putString("url", strComment);
            param.putString("getVideo", "1");
            HttpRequest.post(this, this, HttpRequest.TYPE_TOKEN, R.id.btnPaste,
                    "getWebArticle", param, "正在收藏！");
        }

    }

    @Override
    public void onReceiveData(int reqCode, SafeJsonObject jsonObject, int ERROR_CODE, String ERROR_INFO, String response) {
        if (reqCode == R.id.btnPaste) {
            if (ERROR_CODE == 1) {

                // A reply without "videoUrl" gives an empty string, which save then rejects with
                // its toast.
                videoUrl = jsonObject.getStringOrEmpty("videoUrl");

                edited = true;
                playVideo(videoUrl);
            } else {
                Toast.makeText(this, ERROR_INFO, Toast.LENGTH_LONG).show();
            }
        } else if (reqCode == R.id.savebtn) {
            if (ERROR_CODE == 1) {
                Toast.makeText(this, "保存成功！", Toast.LENGTH_LONG).show();
                // The URL is written to AppPrefs before the broadcast because the profile screen's
                // onEvent reads "videoUrl" from AppPrefs when it gets "MyVideo".
                AppPrefs.putString("videoUrl", videoUrl);
                this.finish();
                BaseActivity.notifyChange(this, "MyVideo", "", 0);
            } else {
                Toast.makeText(this, ERROR_INFO, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public WebView getWebView() {
        // May be null until a video has been played.
        return playView;
    }

    @Override
    public void onLoadProgress(WebView view, int value) {
    }

    @Override
    public void onJsCommand(String action, String where, String json, String p4, String p5) {

    }

    @Override
    public void onTitleChanged(String title) {
    }

    @Override
    public void onUrlChanged(String url) {
        // Any URL change reported through this callback is loaded into the help view.
        helpView.loadUrl(url);
    }


    public void onClick(View v) {

    }



    @Override
    protected void onPause() {
        super.onPause();
        // WebView.onPause is available only from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            helpView.onPause();
            if (playView != null) {
                playView.onPause();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // helpView is destroyed first, so it is still released when playView was never created and
        // the second call throws.
        try {
            helpView.destroy();
            playView.destroy();
        } catch (Exception e) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            helpView.onResume();
            playView.onResume();
        } catch (Exception ex) {
        }
    }



    public void onBackClick(View v) {
        confirmExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back key, so the activity closes only through confirmExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Without a pending edit the screen just closes. With one, a dialog offers two actions: the
     * first listener calls save, which leaves the screen open until a successful save reply
     * finishes it; the second discards the edit and finishes.
     */
    public void confirmExit() {
        if (edited==true) {
            final TagInputDialog dialog = new TagInputDialog(getActivity());
            dialog.showWithButtons(1, "取消", "是", "提示", "信息已修改，是否保存？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    save(null);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                }
            });

        } else {
            finish();
        }
    }
}
