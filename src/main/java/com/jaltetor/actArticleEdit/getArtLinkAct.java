/*
 * Dialog-style screen, opened for a result through start(), that asks for a URL and returns it
 * under "url". In link mode it accepts only http or https addresses and returns the text
 * unchanged. In video mode it posts the text to the server action "getWebArticle" and returns the
 * videoUrl from the reply. The new-URL box is prefilled from the clipboard, and the two buttons
 * either close the screen or run this check.
 */
package com.jaltetor.actArticleEdit;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import app.user.AppPrefs;

import net.dalveria.basAct.BaseActivity;
import net.dalveria.uiUtil.ToastUtil;

import net.dalveria.wbzy.R;

public class getArtLinkAct extends BaseActivity implements OnClickListener {
    EditText oldUrlBox, newUrlBox;
    Button confirmButton;
    Handler handler;

    /**
     * The caller receives requestCode back in onActivityResult, along with an Intent holding "url"
     * when the result is OK.
     */
    public static void start(Activity activity, String url, boolean isGetVideo, int requestCode) {
        Intent intent = new Intent(activity, getArtLinkAct.class);
        intent.putExtra("oldLink", url);
        intent.putExtra("isGetVideo", isGetVideo);
        activity.startActivityForResult(intent, requestCode);
    }

    private InputMethodManager inputMethodManager;
    String oldLink;
    boolean isGetVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        useBaseStatusBar = false;
        super.onCreate(savedInstanceState);
        // The translucent status bar flag is applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.web_get_art_link_act);
        handler = new Handler();

        inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        oldUrlBox = (EditText) findViewById(R.id.boxOldUrl);
        newUrlBox = (EditText) findViewById(R.id.boxNewUrl);
        confirmButton = (Button) findViewById(R.id.btnOK);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);

        oldLink = getIntent().getStringExtra("oldLink");
        // Video mode is the default when the extra is missing.
        isGetVideo = getIntent().getBooleanExtra("isGetVideo", true);

        LinearLayout llShowOldLink = findViewById(R.id.llShowOldLink);
        TextView txtTitle = findViewById(R.id.txtTitle);
        if (isGetVideo) {
            newUrlBox.setHint("粘贴腾讯视频、优酷视频网址，或其他视频网站通用代码。");
            txtTitle.setText("插入视频到文档");
            llShowOldLink.setVisibility(View.GONE);
            confirmButton.setText("确定");
        } else {
            txtTitle.setText("更换链接");
            newUrlBox.setHint("请粘贴或输入网址。");
            // A link of five characters or fewer, such as "http:", counts as no old link, so the
            // old-link row stays hidden.
            if (oldLink.length() > 5) {
                llShowOldLink.setVisibility(View.VISIBLE);
                oldUrlBox.setText(oldLink);
                confirmButton.setText("更换链接");
            } else {
                llShowOldLink.setVisibility(View.GONE);
                confirmButton.setText("确定");
            }
        }
        // Only the first clip item's text is used; with nothing on the clipboard the box is set to
        // an empty string.
        String clipText = "";
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clip.hasPrimaryClip()) {
            ClipData primaryClip = clip.getPrimaryClip();
            if (primaryClip != null && primaryClip.getItemCount() > 0) {
                CharSequence text = primaryClip.getItemAt(0).getText();
                if (text != null) {
                    clipText += text.toString();
                }
            }
        }
        newUrlBox.setText(clipText);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnClose) {
            finish();
        } else if (id == R.id.btnOK) {
            final String txtNewUrl = newUrlBox.getText().toString();
            if (!isGetVideo) {
                Uri url = Uri.parse(txtNewUrl);
                String scheme = url.getScheme();
                if (scheme == null || !(scheme.equals("http") || scheme.equals("https"))) {
                    ToastUtil.showNearView(getArtLinkAct.this, v, "您输入的链接地址不正确！");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("url", txtNewUrl);
                    setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
                return;
            }
            // 获取视频地址
            AppPrefs.putString("article_url", txtNewUrl);
            SafeJsonObject jsobj = new SafeJsonObject();
            jsobj.putString("url", txtNewUrl);
            jsobj.putString("getVideo", "1");
            HttpRequest.post(this, new ResponseListener() {
                @Override
                public void onReceiveData(int reqId, SafeJsonObject jo, int code, String desc, String result) {
                    // Only code 1 counts as success; a reply without videoUrl returns an empty
                    // string, and any other code shows the server's desc next to the button.
                    if (code == 1) {
                        String videoUrl = jo.getStringOrEmpty("videoUrl");
                        Intent intent = new Intent();
                        intent.putExtra("url", videoUrl);
                        setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        ToastUtil.showNearView(getActivity(), v, desc);
                    }
                }
            }, HttpRequest.TYPE_TOKEN, 0, "getWebArticle", jsobj, "正在收藏！");
        }
    }
}
