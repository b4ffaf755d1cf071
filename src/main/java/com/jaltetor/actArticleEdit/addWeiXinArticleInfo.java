/*
 * Lets the user paste or type an article address, fetch that article's title, description, cover
 * picture and HTML from the server, edit them in a rich editor, pick categories on a separate
 * screen and then post the result. onZhuanZai sends request 1, and its reply fills the fields and
 * swaps the address panel for the editor panel. The post button runs chooseCategory, which stores
 * the edited text in articleParams and opens the category picker. The picker's result (request
 * 100) fills categoryTypes and recommended and calls saveArticle, which sends request 2. When
 * started with isEdit set to 1, the stored article is loaded from the local database instead of
 * being fetched.
 */
package com.jaltetor.actArticleEdit;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetor.actExpert.Category2;
import com.jaltetor.actMe.SelectPicActivity;
import com.jaltetor.actReprint.reprintSelTypeAct;
import com.richeditor.RichEditor;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import app.user.AppPrefs;
import app.user.Tips;
import app.user.UserStore;

import dao.Article;
import dao.ArticleDao;

import data.DbHelper;

import net.dalveria.wbzy.R;

import java.util.ArrayList;
import java.util.List;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basAct.BaseActivity;
import net.dalveria.svrBxmm.SvrMain;

/**
 * Acts as its own click listener for three buttons and its own response listener for all server
 * requests, which it tells apart by task id: 1 for fetch, 2 for save and 200 for image upload.
 */
public class addWeiXinArticleInfo extends BaseActivity implements View.OnClickListener, ResponseListener {

    EditText titleInput;
    EditText descInput;
    EditText urlInput;
    TextView postButton;
    private RichEditor editor;
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_add_weixin_article_act);
        // Kept so both picture buttons can hide the soft keyboard before opening the picker.
        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The address panel is shown and the editor panel hidden until an article is fetched or
        // loaded for editing.
        findViewById(R.id.ll_ZhuanZai).setVisibility(View.VISIBLE);
        findViewById(R.id.Rl_ShowZhuanZai1).setVisibility(View.GONE);
        urlInput = (EditText) findViewById(R.id.box_url);
        descInput = (EditText) findViewById(R.id.box_Desc);

        editor = (RichEditor) findViewById(R.id.editor);
        editor.setPadding(5, 5, 5, 5);
        editor.setPlaceholder("无内容");

        findViewById(R.id.btn_ZhuanZai).setOnClickListener(this);
        postButton = (TextView) findViewById(R.id.post_send);
        postButton.setOnClickListener(this);

        findViewById(R.id.btnPaste).setOnClickListener(this);
        titleInput = (EditText) findViewById(R.id.box_title);
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Newlines are stripped so the title stays on one line, and pressing Enter moves
                // focus to the description instead: "Abc\n" becomes "Abc". setText fires this
                // watcher again, but that second pass finds no newline and does nothing.
                String t = titleInput.getText().toString();
                String t2 = t.replace("\n", "");
                if (!t.equals(t2)) {
                    titleInput.setText(t2);
                    descInput.requestFocus();
                }

            }
        });
        descInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The description follows the same rule, with Enter moving focus to the editor.
                String t = descInput.getText().toString();
                String t2 = t.replace("\n", "");
                if (!t.equals(t2)) {
                    descInput.setText(t2);
                    editor.requestFocus();
                }

            }
        });

        // isEdit 1 means the caller passed a local article ID to edit. If no article is stored
        // under that ID, the screen falls back to the new-article flow.
        isEdit = getIntent().getIntExtra("isEdit", 0);
        if (isEdit == 1) {
            articleId = getIntent().getLongExtra("ID", 0);
            DbHelper dbHelper = new DbHelper(this);
            dbHelper.open();
            Article art = ArticleDao.get(dbHelper, articleId);
            dbHelper.close();
            if (art == null) {
                isEdit = 0;
            } else {
                postButton.setText("保存");
                // The stored categories and recommend flag are kept so the category picker opens
                // with them preselected.
                categoryTypes = Category2.toIdArray(art);
                recommendFlag = art.isRecommend;
                findViewById(R.id.ll_ZhuanZai).setVisibility(View.GONE);
                findViewById(R.id.Rl_ShowZhuanZai1).setVisibility(View.VISIBLE);
                editor.setHtml(art.html);
                postButton.setVisibility(View.VISIBLE);
                String title = "" + art.title;
                headPicUrl = "" + art.imagePath;
                // An edited article has no fetch reply, so keyId is set to empty and sourceUrl
                // stays null.
                keyId = "";
                titleInput.setText(title);
                descInput.setText(art.description);
                refreshView();
            }
        }

    }

    void refreshView() {

    }

    public void reset() {

    }

    void onStatusChanged(int status) {

    }

    public void onBtnUndo(View v) {
        editor.b();
    }

    public void onBtnRedo(View v) {
        editor.c();
    }

    public void onEditBolb(View v) {
        editor.b("<div class='divInfoSubTitle'>修改为标题</div>");
    }

    /**
     * Both picture buttons open the same picker under request code 200 and differ only in openSel
     * (2 here, 1 in onTackPhoto). The chosen file is uploaded in onActivityResult.
     */
    public void onAddPic(View v) {
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        Intent intent = new Intent(this, SelectPicActivity.class);
        intent.putExtra("crop", false);
        intent.putExtra("openSel", 2);
        startActivityForResult(intent, 200);
    }

    public void onTackPhoto(View v) {
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        Intent intent = new Intent(this, SelectPicActivity.class);
        intent.putExtra("crop", false);
        intent.putExtra("openSel", 1);
        startActivityForResult(intent, 200);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_ZhuanZai) {
            onZhuanZai();
        } else if (viewId == R.id.post_send) {
            chooseCategory();
        } else if (viewId == R.id.btnPaste) {
            // Only the text of the first clipboard item is read, so an empty or non-text clip
            // leaves strPaste empty.
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            String strPaste = "";
            if (clipboardManager.hasPrimaryClip()) {
                ClipData clipD = clipboardManager.getPrimaryClip();
                if (clipD != null && clipD.getItemCount() > 0) {
                    CharSequence cs = clipD.getItemAt(0).getText();
                    if (cs != null) {
                        strPaste = "" + cs.toString();
                    }
                }
            }
            if (strPaste.length() < 1) {
                // On non-release builds an empty clipboard falls back to a fixed sample address
                // and fetches it. The empty-clipboard toast is still shown in that case.
                if (!AppPrefs.isRelease()) {
                    urlInput.setText("http://mp.weixin.qq.com/s/xFnXANx0PYgBITJRQfcPXw");
                    onZhuanZai();
                }
                Toast.makeText(this, "剪贴板没有内容！", Toast.LENGTH_LONG).show();
            } else {
                urlInput.setText(strPaste);
                onZhuanZai();
            }
        }
    }

    /**
     * Holds the address last accepted by onZhuanZai, which saveArticle sends as sourceUrl.
     */
    String sourceUrl;

    void onZhuanZai() {
        String url = urlInput.getText().toString().trim();
        // The address must start with http (checked case-insensitively, so https passes) and
        // contain the article host. Otherwise a toast is shown and nothing is sent.
        if (!url.toLowerCase().startsWith("http") || url.toLowerCase().indexOf("mp.weixin.qq.com") == -1) {
            Toast.makeText(this, "您填写的地址不是微信公众号文章地址！", Toast.LENGTH_LONG).show();
            return;
        }
        sourceUrl = url;
        SafeJsonObject obj = new SafeJsonObject();
        obj.putString("url", url);
        obj.putString("getHtml", "1");
        // Task id 1 routes the reply to the fetch branch of onReceiveData.
        HttpRequest.post(this, this, HttpRequest.TYPE_TOKEN, 1, "getWeiXinArticle", obj, "正在收藏！");
    }

    /**
     * Holds up to five category ids, taken either from the picker or from the article being
     * edited. It is null until one of those sets it.
     */
    int[] categoryTypes = null;
    int recommendFlag = 0;

    void chooseCategory() {
        String title = titleInput.getText().toString();
        // An empty title stops the post with a toast before any parameters are built.
        if (title == null || title.length() < 1) {
            Toast.makeText(this, "请填写标题", Toast.LENGTH_LONG).show();
            return;
        }
        articleParams = new SafeJsonObject();
        articleParams.putString("title", title);
        String msgDesc = descInput.getText().toString();
        articleParams.putString("msgDesc", msgDesc);
        articleParams.putString("isHtml", "1");
        String html = editor.getHtml();
        articleParams.putString("html", html);
        // The post button stays disabled while the picker is open and the save is pending. The
        // cancel, no-category and failed-save paths each enable it again.
        postButton.setEnabled(false);
        Intent i = new Intent(this, reprintSelTypeAct.class);
        i.putExtra("type", "getCategory");
        i.putExtra("defType", categoryTypes);
        i.putExtra("isRecommend", recommendFlag);
        startActivityForResult(i, 100);

    }

    String headPicUrl;
    String keyId;
    SafeJsonObject articleParams;
    int isEdit;

    /**
     * Called only after the picker returns at least one category. ID is added only when editing,
     * and the fetched source fields are added alongside the text stored by chooseCategory.
     */
    void saveArticle() {
        if (isEdit == 1) {
            articleParams.putLong("ID", articleId);
        }
        articleParams.putString("sourceUrl", sourceUrl);
        articleParams.putString("headPic", headPicUrl);
        articleParams.putString("keyID", keyId);
        // Each category is sent under its position: {3,0,0,0,0} gives type0=3 and type1 through
        // type4=0.
        for (int i = 0; i < categoryTypes.length; i++) {
            articleParams.putInt("type" + i, categoryTypes[i]);
        }

        articleParams.putInt("isRecommend", recommended ? 1 : 0);
        articleParams.putInt("isDraft", 0);
        HttpRequest.post(this, this, HttpRequest.TYPE_TOKEN, 2, "saveWeiXinArticle", articleParams, "正在发布！");
    }

    long articleId;
    boolean recommended;

    @Override
    public void onReceiveData(int taskId, SafeJsonObject obj, int status, String msg, String debug) {
        // For an upload reply, the first path in the returned list is inserted into the editor as
        // an image tag.
        if (taskId == 200) {//上传图片
            if (status == 1) {
                String path = obj.getContentArray("list").getStringAt(0);
                editor.b("<img src='" + path + "' class='divInfoImg' />");
            } else {
                Toast.makeText(this, "上传失败！", Toast.LENGTH_LONG).show();
            }
            return;
        }
        switch (taskId) {
            case 1:
                if (status == 1) {
                    findViewById(R.id.ll_ZhuanZai).setVisibility(View.GONE);
                    findViewById(R.id.Rl_ShowZhuanZai1).setVisibility(View.VISIBLE);
                    String html = "" + obj.getStringOrEmpty("html");
                    editor.setHtml(html);
                    postButton.setVisibility(View.VISIBLE);
                    String title = "" + obj.getStringOrEmpty("title");
                    headPicUrl = "" + obj.getStringOrEmpty("headPic");
                    keyId = "" + obj.getStringOrEmpty("keyID");
                    String msgDesc = "" + obj.getStringOrEmpty("msgDesc");
                    descInput.setText(msgDesc);
                    titleInput.setText(title);
                    refreshView();
                } else {
                    Toast.makeText(this, "加载失败！", Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                if (status == 1) {
                    String strId = obj.getStringOrEmpty("ID");
                    // On success the posted article's page is opened with the current user id and
                    // the returned ID. This screen then closes, and the article is queued for
                    // reload by that ID.
                    ActivityHelper.openUrl(this, HttpRequest.getBaseUrl() + "P/InfoShow.aspx?u=" + UserStore.getCurrentId() + "&id=" + strId, false, true);
                    finish();
                    Tips.show("发布成功！", this);
                    SvrMain.requestLoadById(this, "ArticleOne", Long.parseLong(strId));
                } else {
                    postButton.setEnabled(true);
                    Toast.makeText(this, "发布失败！", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED is ignored for both requests, except that backing out of the category
        // picker enables the post button again.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == 100)
                postButton.setEnabled(true);
            return;
        }
        if (requestCode == 100) {
            // The picker returns type0 to type4, and any value above 0 counts as selected. If all
            // five are 0, nothing is posted and the button is enabled again.
            categoryTypes = new int[5];
            boolean anySelected = false;
            for (int i = 0; i < 5; i++) {
                categoryTypes[i] = data.getIntExtra("type" + i, 0);
                if (categoryTypes[i] > 0) {
                    anySelected = true;
                }
            }
            recommended = data.getBooleanExtra("tuiJian", false);
            if (anySelected) {
                saveArticle();
            } else {
                postButton.setEnabled(true);
            }
        } else if (requestCode == 200) {
            // The picked file path is uploaded with task id 200, and that reply inserts the image.
            String photoPath = data.getStringExtra("photo_path");
            List<String> filePath = new ArrayList<>();
            filePath.add(photoPath);
            HttpRequest.postFiles(this, this, HttpRequest.TYPE_FILE, 200, "addWebImg", filePath, "正在上传");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
