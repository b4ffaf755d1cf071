/*
 * Runs the article editor screen, where the body is a vertical list of text, subtitle and picture
 * sections held in contentContainer, each tagged with its layout id. New sections go right after
 * insertPosition, which follows focus changes, clicks and each insertion. The same container walk
 * feeds saveDraft (local draft JSON, saved every 10 seconds and on pause), submitArticle (server
 * post) and hasContent (back-key prompt), while restoreFromJson rebuilds sections from that JSON.
 * Publishing runs in order: submitArticle, then the category picker (request 100), then
 * uploadPicsThenSend, an optional image upload, sendArticle, and finally onReceiveData.
 */
package com.jaltetor.actArticleEdit;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetor.actExpert.Category2;
import com.jaltetor.actMe.SelectPicActivity;
import com.jaltetor.actReprint.reprintSelTypeAct;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonArray;
import app.http.SafeJsonObject;

import dao.Article;
import dao.ArticleDao;
import dao.ArticleDraft;
import dao.ArticleDraftDao;

import data.DbHelper;

import net.dalveria.wbzy.R;

import app.user.AppPrefs;
import app.user.ImageLoader2;
import util.NetworkUtil;
import app.user.Tips;
import app.user.UserStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basAct.BaseActivity;
import net.dalveria.svrBxmm.SvrMain;
import net.dalveria.uiUtil.TagInputDialog;

import org.json.JSONArray;

/**
 * 编写文章界面
 */
public class addWebInfoAct extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, ResponseListener {

    LinearLayout videoLayout;
    private EditText videoUrlEdit;
    /**
     * Index in contentContainer after which the next section is inserted; -1 means text and
     * subtitle sections are appended, while addPicSection puts a picture at index 0.
     */
    int insertPosition = -1;
    /**
     * Set by any text edit, picture add or delete, or paste, and reset at the end of onCreate, so
     * content restored on open does not count as a change for hasContent.
     */
    boolean contentChanged = false;
    /**
     * Video mode: the screen has a video address box and player, no subtitle button, and picture
     * captions are hidden.
     */
    boolean isVideo = false;

    LinearLayout contentContainer;
    /**
     * Shared by every section's EditText, so any typing in the body marks the article as changed.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            contentChanged = true;
        }
    };
    private InputMethodManager inputMethodManager;
    /**
     * Server id of the article being edited; 0 for a new article. It is sent as "ID" with each
     * post and stored in drafts.
     */
    long articleId;
    private Button backButton;
    private TextView postSendView;
    private View loadDraftButton;
    private EditText titleEdit;
    Button addPicButton, addFirstPicButton, addTitleButton;
    ScrollView scrollView;
    /**
     * bindViews and initPlayer look up the same view id, so both fields refer to the one player
     * WebView.
     */
    WebView playerWebView, videoWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_add_info);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        bindViews();

        scrollView = (ScrollView) findViewById(R.id.scrollView3);
        contentContainer = (LinearLayout) findViewById(R.id.ll_container);
        TextView txtTitleBarTitle = (TextView) findViewById(R.id.txt_titleBarTitle);

        settype = "资讯文章";
        long draftId = getIntent().getLongExtra("DraftID", 0);
        // A positive "DraftID" extra reopens a saved draft, and loadDraft then sets video mode,
        // categories, edit mode and article id from the draft JSON. Otherwise the "isEdit" and
        // "ID" extras decide between editing a stored article and writing a new one.
        if (draftId > 0) {
            editMode = 0;
            articleId = 0;
            loadDraft(draftId);
        } else {
            editMode = getIntent().getIntExtra("isEdit", 0);
            articleId = getIntent().getLongExtra("ID", 0);

            Article info = null;
            String articleContent = null;
            if (articleId > 0) {
                info = ArticleDao.get(this, articleId);
                if (info != null)
                    articleContent = info.content;
            }

            findViewById(R.id.btnPaste).setOnClickListener(this);
            // Edit mode needs both the "isEdit" flag and a stored article; if the id finds no
            // article, the screen falls back to a new article.
            if (editMode == 1 && info != null) {
                postSendView.setText("保存");

                if (info.videoUrl.length() > 0) {
                    // Wraps the stored address in the same single-quoted iframe form that
                    // resolveVideoUrl parses, so playVideo can extract it again. Because the field
                    // is then disabled, the address of an existing video cannot be changed.
                    videoUrlEdit.setText("<iframe src='" + info.videoUrl + "' ></iframe>");
                    videoUrlEdit.setEnabled(false);
                    playVideo();
                    findViewById(R.id.btnPaste).setVisibility(View.GONE);
                    isVideo = true;
                }

                txtTitleBarTitle.setText("编辑文章");
                // Keeps the article's current categories and recommend flag so the category picker
                // opens with them preselected.
                this.type = Category2.toIdArray(info);
                this.recommendFlag = info.isRecommend;
            } else {
                editMode = 0;
                txtTitleBarTitle.setText("添加文章");
                isVideo = getIntent().getBooleanExtra("isVideo", false);
            }
            // A video entry has one description text section and, when editing, its stored cover
            // image. A new one gets an empty description box about 100 density-scaled pixels tall.
            if (isVideo) {//收藏视频
                txtTitleBarTitle.setText("收藏视频");
                addTitleButton.setVisibility(View.GONE);
                if (info != null) {
                    addTextSection(info.description, null);
                    titleEdit.setText(info.title);
                    addPicSection(null, null, info.imagePath, null);
                } else {
                    addTextSection("", "视频简介").setMinHeight((int) (AppPrefs.getDensity() * 100));
                }
            } else {
                videoLayout.setVisibility(View.GONE);
                videoUrlEdit.setVisibility(View.GONE);
                videoWebView.setVisibility(View.GONE);
                // Content of 10 characters or fewer is treated as empty, and a single blank text
                // section is shown instead.
                if (articleContent != null && articleContent.length() > 10) {
                    // From 0, as in loadDraft, the restored sections keep their order.
                    insertPosition = 0;
                    restoreFromJson(articleContent);
                } else {
                    addTextSection("", null);
                }
            }
        }
        // Restoring sections fires the text watchers and picture adds, so the flag is cleared
        // last.
        contentChanged = false;
    }

    /**
     * Focuses the first text section after index start. Subtitle and picture sections are skipped,
     * and start -1 searches from the top.
     */
    void focusTextAt(int start) {
        int count = contentContainer.getChildCount();
        for (int i = start + 1; i < count; ++i) {
            View view = contentContainer.getChildAt(i);
            int tag = 0;
            Object t = view.getTag(R.id.tag_Type);
            if (t != null)
                tag = (int) t;

            if (tag == R.layout.web_add_info_txt) {
                EditText editText = (EditText) view;
                editText.requestFocus();
                break;
            }
        }
    }

    /**
     * canSubmit also gates saveDraft and the back-key handling, so disabling posting also stops
     * autosave while a send is in flight.
     */
    void setPostEnabled(boolean v) {
        postSendView.setEnabled(v);
        canSubmit = v;
    }

    /**
     * Category ids from the picker or a draft, five slots when set there; each is sent as "type0"
     * to "type4".
     */
    int[] type = null;
    /**
     * Recommend choice returned by the picker or read from a draft, and sent to the server.
     * recommendFlag below only preselects the picker.
     */
    boolean isRecommen = false;
    boolean isDraft = false;
    /**
     * 1 when an existing article is being edited, otherwise 0.
     */
    int editMode = 0;
    int recommendFlag = 0;
    /**
     * Server-relative paths of pictures already on the server (loaded through the base URL), kept
     * apart from local new pictures that must be uploaded first.
     */
    List<String> oldImagePaths;
    List<String> newImagePaths = new ArrayList<>();

    /**
     * 保存正在编辑的文章到草稿箱
     */
    public void saveDraft() {

        // Skipped while a post is running or after publishing or discarding, so onPause does not
        // write a draft that is about to be deleted.
        if (!canSubmit)
            return;
        SafeJsonObject jsonObject = new SafeJsonObject();
        // Both lists are rebuilt on each save, in the order the pictures appear, because
        // restoreFromJson pairs the n-th new or old "pic" entry with the n-th element of imgArr or
        // imgArrOld.
        newImagePaths = new ArrayList<>();
        oldImagePaths = new ArrayList<>();
        int hasContentFlag = 0;

        if (isVideo) {
            String videoUrl = videoUrlEdit.getText().toString();
            jsonObject.putInt("isVideo", 1);
            jsonObject.putString("strVideo", videoUrl);
        }
        String title = titleEdit.getText().toString();
        jsonObject.putString("title", title);
        if (title.length() > 2)
            hasContentFlag = 1;

        SafeJsonArray jsBuArr = new SafeJsonArray();
        int count = contentContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = contentContainer.getChildAt(i);
            int tag = 0;
            Object t = view.getTag(R.id.tag_Type);
            if (t != null)
                tag = (int) t;

            // Unlike submitArticle, empty subtitles and texts are still stored, so the draft keeps
            // its layout. Only pictures with a path of 5 characters or fewer are dropped.
            if (tag == R.layout.web_add_info_pic) {//图片
                String path = "" + view.getTag(R.id.tag_Path);    //图片地址
                if (path.length() <= 5) //无效路径
                    continue;

                String pTxt = ((EditText) view.findViewById(R.id.txt_section_title)).getText().toString();
                SafeJsonObject jsO = new SafeJsonObject();
                t = view.getTag(R.id.tag_picType);
                if (t != null && (int) t == 1) {//旧图片
                    jsO.putInt("isOld", 1);
                    oldImagePaths.add(path);
                } else {
                    jsO.putInt("isOld", 0);
                    newImagePaths.add(path);
                }
                jsO.putString("type", "pic");
                jsO.putString("txt", pTxt);
                jsBuArr.put(jsO);
                hasContentFlag = 1;

            } else if (tag == R.layout.web_add_info_title) {//标题
                String _smallTitle = ((EditText) view).getText().toString();
                SafeJsonObject jsO = new SafeJsonObject();
                jsO.putString("type", "title");
                jsO.putString("title", _smallTitle);
                jsBuArr.put(jsO);
                if (_smallTitle.length() > 1)
                    hasContentFlag = 1;

            } else if (tag == R.layout.web_add_info_txt) {//文字
                String _txt = ((EditText) view).getText().toString();
                SafeJsonObject jsO = new SafeJsonObject();
                jsO.putString("type", "txt");
                jsO.putString("txt", _txt);
                jsBuArr.put(jsO);
                if (_txt.length() > 1)
                    hasContentFlag = 1;
            }

        }
        // Nothing is saved unless there is a title over 2 characters, a picture, or a subtitle or
        // text over 1 character. An untouched new article therefore creates no draft.
        if (hasContentFlag == 0)
            return;
        JSONArray imgArr = new JSONArray();
        for (int i = 0; i < newImagePaths.size(); ++i) {
            // New pictures are stored in the draft as encoded strings, limited to 800 by the
            // encoder, rather than as file paths, and restoreFromJson decodes them back with
            // Tips.decodeBitmap.
            imgArr.put(ImageLoader2.encodeImage(newImagePaths.get(i), 800));
        }
        JSONArray imgArrOld = new JSONArray();
        for (int i = 0; i < oldImagePaths.size(); ++i) {
            imgArrOld.put(oldImagePaths.get(i));
        }
        jsonObject.putArray("imgArr", imgArr);
        jsonObject.putArray("imgArrOld", imgArrOld);
        jsonObject.putArray("content", jsBuArr);
        if (type != null) {
            for (int i = 0; i < type.length; i++) {
                jsonObject.putInt("type" + i, type[i]);
            }
        }
        jsonObject.putInt("isRecommend", isRecommen ? 1 : 0);
        jsonObject.putInt("isEdit", editMode);
        jsonObject.putLong("ID", articleId);

        // The first save inserts a row and remembers its id in draftId, and later saves update
        // that row. If the row was deleted meanwhile, findDraft returns null and a new row is
        // inserted.
        DbHelper dbHelper = new DbHelper(this);
        dbHelper.open();
        ArticleDraft draft = null;
        if (draftId > 0) {
            draft = ArticleDraftDao.findDraft(dbHelper, draftId);
        }
        if (draft == null) {
            draft = new ArticleDraft();
            draftId = 0;
        }
        draft.title = title;
        draft.updateTime = new Date();
        draft.content = jsonObject.toString();

        if (draftId > 0) {
            draft.id = draftId;
            ArticleDraftDao.updateDraft(dbHelper, draft);
        } else {
            draftId = ArticleDraftDao.insertDraft(dbHelper, draft, false);
        }
        dbHelper.close();
    }

    /**
     * Returns false at once when nothing changed since opening. Otherwise it uses the same
     * thresholds as saveDraft, so the back key prompts only for content a draft would keep.
     */
    public boolean hasContent() {
        if (!contentChanged)
            return false;
        boolean hasContent = false;
        String title = titleEdit.getText().toString();
        if (title.length() > 2)
            hasContent = true;

        int count = contentContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = contentContainer.getChildAt(i);
            int tag = 0;
            Object t = view.getTag(R.id.tag_Type);
            if (t != null)
                tag = (int) t;

            if (tag == R.layout.web_add_info_pic) {//图片
                String path = "" + view.getTag(R.id.tag_Path);    //图片地址
                if (path.length() > 5) { //有效路径
                    hasContent = true;
                }
            } else if (tag == R.layout.web_add_info_title) {//标题
                String _smallTitle = ((EditText) view).getText().toString();
                if (_smallTitle.length() > 1)
                    hasContent = true;
            } else if (tag == R.layout.web_add_info_txt) {//文字
                String _txt = ((EditText) view).getText().toString();
                if (_txt.length() > 1)
                    hasContent = true;
            }
        }
        return hasContent;
    }

    /**
     * 从数据库加载草稿
     */
    void loadDraft(long draftId) {
        // A missing draft or unparsable JSON leaves the screen as it is.
        DbHelper dbHelper = new DbHelper(this);
        dbHelper.open();
        ArticleDraft draft = ArticleDraftDao.findDraft(dbHelper, draftId);
        dbHelper.close();
        if (draft == null)
            return;
        SafeJsonObject contentJson;
        try {
            contentJson = new SafeJsonObject(draft.content);
        } catch (Exception e) {
            return;
        }
        // The paste listener is attached here only for video drafts, because onCreate attaches it
        // only on its non-draft path.
        isVideo = contentJson.getIntOr("isVideo", 0) == 1;
        if (isVideo) {
            findViewById(R.id.btnPaste).setOnClickListener(this);
            videoUrlEdit.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.VISIBLE);
            videoUrlEdit.setText(contentJson.getStringOrEmpty("strVideo"));
        } else {
            videoLayout.setVisibility(View.GONE);
            videoUrlEdit.setVisibility(View.GONE);
            videoWebView.setVisibility(View.GONE);
        }

        // Always fills five slots, using 0 where the draft has no value.
        type = new int[5];
        for (int i = 0; i < 5; i++) {
            type[i] = contentJson.getIntOr("type" + i, 0);
        }
        isRecommen = contentJson.getIntOr("isRecommend", 0) == 1;
        editMode = contentJson.getIntOr("isEdit", 0);
        // Keeps the current article id when the draft has none.
        articleId = contentJson.getLongOr("ID", articleId);
        insertPosition = 0;
        // Clears the current sections, and with insertPosition 0 the restored sections are
        // appended in stored order, the same as when opening an article.
        contentContainer.removeAllViews();
        restoreFromJson(draft.content);
        this.draftId = draftId;
    }


    /**
     * True while the editor may save or post. False during a send, after publishing, or after the
     * user discards the draft.
     */
    boolean canSubmit = true;

    long draftId = 0;
    /**
     * Autosave timer, created in onResume and cancelled in onPause and onDestroy.
     */
    Timer autoSaveTimer = null;
    /**
     * Runs timer ticks on the main thread, since saveDraft reads views.
     */
    Handler mainHandler = new Handler();

    String settype;

    /**
     * 提交文章
     */
    public void submitArticle(View view, boolean isDraft) {
        if (view != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // True sends the post straight away with the isDraft flag set; false first requires
        // content and a picture, then opens the category picker.
        this.isDraft = isDraft;
        String title = titleEdit.getText().toString();//文章标题
        if (title == null || title.length() < 1) {
            Toast.makeText(this, "请填写标题", Toast.LENGTH_LONG).show();
            return;
        }
        // In video mode a usable address is required; resolveVideoUrl has already shown the reason
        // when it leaves videoUrl empty.
        if (isVideo) {
            resolveVideoUrl(isDraft);
            if (videoUrl.length() < 1)
                return;
        }
        setPostEnabled(false);

        oldImagePaths = new ArrayList<>();
        newImagePaths = new ArrayList<>();
        postParams = new SafeJsonObject();
        postParams.putString("title", title);

        SafeJsonArray jsBuArr = new SafeJsonArray();
        int count = contentContainer.getChildCount();
        int hasContentFlag = 0;
        int hasPicFlag = 0;
        for (int i = 0; i < count; i++) {
            View child = contentContainer.getChildAt(i);
            int tag = 0;
            Object t = child.getTag(R.id.tag_Type);
            if (t != null)
                tag = (int) t;

            if (tag == R.layout.web_add_info_pic) {//图片
                String path = "" + child.getTag(R.id.tag_Path);    //图片地址
                if (path.length() <= 5) //无效路径
                    continue;
                hasPicFlag = 1;
                String pTxt = ((EditText) child.findViewById(R.id.txt_section_title)).getText().toString();
                SafeJsonObject jsO = new SafeJsonObject();
                t = child.getTag(R.id.tag_picType);
                if (t != null && (int) t == 1) {//旧图片
                    jsO.putInt("isOld", 1);
                    oldImagePaths.add(path);
                } else {
                    jsO.putInt("isOld", 0);
                    newImagePaths.add(path);
                }
                jsO.putString("type", "pic");
                jsO.putString("txt", pTxt);
                jsBuArr.put(jsO);
                hasContentFlag = 1;
            } else if (tag == R.layout.web_add_info_title) {//标题
                String _smallTitle = ((EditText) child).getText().toString();
                if (_smallTitle.length() <= 1)
                    continue;
                SafeJsonObject jsO = new SafeJsonObject();
                jsO.putString("type", "title");
                jsO.putString("title", _smallTitle);
                jsBuArr.put(jsO);
                hasContentFlag = 1;

            } else if (tag == R.layout.web_add_info_txt) {//文字
                String _txt = ((EditText) child).getText().toString();
                if (_txt.length() <= 1)
                    continue;
                SafeJsonObject jsO = new SafeJsonObject();
                jsO.putString("type", "txt");
                jsO.putString("txt", _txt);
                jsBuArr.put(jsO);
                hasContentFlag = 1;
            }

        }
        postParams.putArray("content", jsBuArr);
        // Publishing needs at least one section kept and at least one picture to act as the cover.
        // Posting is re-enabled before each early return.
        if (!isDraft) {
            if (hasContentFlag == 0) {
                setPostEnabled(true);
                Toast.makeText(this, isVideo ? "请先填写文章内容！" : "请先填写文章内容！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (hasPicFlag == 0) {
                setPostEnabled(true);
                Toast.makeText(this, "您至少要添加一张图片作为封面！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (isDraft) {
            uploadPicsThenSend();
        } else {
            // The picker returns through onActivityResult with request 100, which stores the
            // categories and then continues to uploadPicsThenSend.
            Intent intent = new Intent(this, reprintSelTypeAct.class);
            intent.putExtra("type", "getCategory");
            intent.putExtra("defType", type);
            intent.putExtra("isRecommend", recommendFlag);
            startActivityForResult(intent, 100);
        }
    }

    String videoUrl;

    /**
     * 处理视频网址，知否合法
     */
    void resolveVideoUrl(boolean isDraft) {
        // Clears videoUrl first, so any failed branch leaves it empty; callers treat an empty
        // value as failure.
        videoUrl = "";
        String tmp = videoUrlEdit.getText().toString();
        // An empty box is an error only when publishing. For a draft post, videoUrl just stays
        // empty.
        if (tmp.length() < 1 && !isDraft) {
            setPostEnabled(true);
            Toast.makeText(this, "请填写视频网址或视频通用地址！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The lowercased copy is only used for matching. The address itself is always taken from
        // the original text, so its case is kept.
        if (tmp.length() > 1) {//尝试解码
            tmp = tmp.trim().toLowerCase();
            if (tmp.startsWith("http")) {
                // URLs are sent to a parser by host. Other hosts get a toast and leave videoUrl
                // empty.
                Uri uri = Uri.parse(videoUrlEdit.getText().toString());
                String host = "" + uri.getHost();
                if (host.indexOf("v.qq.com") != -1) {
                    parseQqUrl(uri);
                } else if (host.indexOf("v.youku.com") != -1) {
                    parseYoukuUrl(uri);
                } else {
                    Toast.makeText(this, "目前只支持视频通用地址、优酷网址、腾讯网址的视频！", Toast.LENGTH_SHORT).show();
                }
            } else if (tmp.indexOf("<iframe") != -1 && tmp.indexOf("src=") != -1) {
                // Example: "<iframe src='abc'>" has "src=" at index 8, so idx becomes 13, the
                // first character after the quote. The closing quote is found at 16, giving "abc".
                // A double quote is searched first, then a single quote.
                int idx = tmp.indexOf("src=");
                // Requires at least a few characters after "src=" so the skip past the quote stays
                // inside the string.
                if (tmp.length() < idx + 7) {
                    setPostEnabled(true);
                    Toast.makeText(this, "您填写的视频通用地址不正确！", Toast.LENGTH_SHORT).show();
                    return;
                }
                idx += 5;
                int idx1 = tmp.indexOf("\"", idx);
                if (idx1 == -1)
                    idx1 = tmp.indexOf("'", idx);
                if (idx1 == -1) {
                    setPostEnabled(true);
                    Toast.makeText(this, "您填写的视频通用地址不正确！", Toast.LENGTH_SHORT).show();
                    return;
                }
                tmp = videoUrlEdit.getText().toString();
                videoUrl = tmp.substring(idx, idx1);
            } else {
                setPostEnabled(true);
                Toast.makeText(this, "您填写的视频通用地址不正确！", Toast.LENGTH_SHORT).show();
                return;
            }
        }


    }

    /**
     * Accepts two path shapes. "/v_show/id_X.html" splits into "", "v_show", "id_X.html" and
     * yields X; "/embed/X" yields X. Any other shape shows a toast and leaves videoUrl empty.
     */
    void parseYoukuUrl(Uri uri) {
        String url = "" + uri.getPath();
        // 路径以"/"开头，拆分后第一个元素为空串
        String[] paths = url.split("/");
        String path = "";
        if (paths.length == 3 && paths[1].equals("v_show") && paths[2].endsWith(".html")) {
            path = paths[2].replace("id_", "").replace(".html", "");
        } else if (paths.length == 3 && paths[1].equals("embed")) {
            path = paths[2];
        } else {
            Toast.makeText(this, "请复制单个视频的地址！", Toast.LENGTH_SHORT).show();
            return;
        }
        videoUrl = "http://player.youku.com/embed/" + path;
    }

    /**
     * Takes the video id from the "vid" query parameter. A missing parameter becomes the
     * 4-character string "null", so the path is parsed instead.
     */
    void parseQqUrl(Uri uri) {
        String path = "" + uri.getQueryParameter("vid");
        if (path.length() < 5) {
            String url = "" + uri.getPath();
            String path1 = "";
            String[] paths = url.split("/");
            // Path shapes by segment count after split: 4 with "page" third, 5 with "cover" third,
            // or 6 with "cover" then "x". The last segment is the file name, for example
            // "/x/page/abcdefghijk.html" gives "abcdefghijk.html".
            if (paths.length == 4 && paths[2].equals("page"))
                path1 = paths[3];
            else if (paths.length == 5 && paths[2].equals("cover"))
                path1 = paths[4];
            else if (paths.length == 6 && paths[2].equals("cover") && paths[3].equals("x"))
                path1 = paths[5];


            // Four segments with "cover" is a collection page rather than one video, so it is
            // refused.
            if (paths.length == 4 && paths[2].equals("cover")) {
                Toast.makeText(this, "您复制的是专辑地址，请复制单个地址吧！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only file names of 11 to 19 characters ending in ".html" are used, with the
            // 5-character suffix removed.
            if (path1.length() > 10 && path1.length() < 20 && path1.endsWith(".html")) {
                path = path1.substring(0, path1.length() - 5);
            }
        }
        if (path.length() < 5) {
            Toast.makeText(this, "您复制的网址不正确！", Toast.LENGTH_SHORT).show();
            return;
        }
        videoUrl = "https://v.qq.com/iframe/player.html?vid=" + path + "&tiny=0&auto=0";

    }

    /**
     * Adds the categories, recommend and draft flags. With new local pictures it uploads them
     * first, and onReceiveData then sends the article with the returned list. Without them it
     * sends at once.
     */
    void uploadPicsThenSend() {
        for (int j = 0; j < type.length; j++) {
            postParams.putInt("type" + j, type[j]);
        }
        postParams.putInt("isRecommend", isRecommen ? 1 : 0);
        postParams.putInt("isDraft", isDraft ? 1 : 0);
        if (newImagePaths.size() > 0) {
            List<String> baseData = new ArrayList<>();
            for (int i = 0; i < newImagePaths.size(); ++i) {
                baseData.add(ImageLoader2.encodeImage(newImagePaths.get(i), 800));
            }
            // The post_send view id serves as the request tag that onReceiveData checks to
            // identify this upload's reply.
            HttpRequest.postFiles(this, this, HttpRequest.TYPE_FILE, R.id.post_send, "addWebImg", baseData, "正在发布！");
        } else
            sendArticle(null);
    }

    /**
     * imgArr is the server's list for the uploaded pictures, in the same order as the new "pic"
     * entries, or null when none were uploaded.
     */
    void sendArticle(SafeJsonArray imgArr) {
        if (imgArr != null)
            postParams.putArray("imgArr", imgArr);
        //旧图
        SafeJsonArray imgArrOld = new SafeJsonArray();
        for (int i = 0; i < oldImagePaths.size(); ++i) {
            imgArrOld.put(oldImagePaths.get(i));
        }
        postParams.putArray("imgArrOld", imgArrOld);

        // The edit mode and article id are written last with their current values before posting.
        postParams.remove("isEdit");
        postParams.remove("ID");
        postParams.putInt("isEdit", editMode);
        postParams.putLong("ID", articleId);
        if (isVideo)
            postParams.putString("videoUrl", videoUrl);
        // Tag 2 marks the article post in onReceiveData.
        HttpRequest.post(this, this, HttpRequest.TYPE_TOKEN, 2, "addInfoArticle", postParams, "正在发布动态！");
    }

    SafeJsonObject postParams;

    /**
     * Rebuilds sections from draft or article JSON using addTextSection, addPicSection and
     * addTitleSection, so their positions follow insertPosition. Invalid JSON leaves the container
     * unchanged.
     */
    void restoreFromJson(String content) {
        SafeJsonObject contentJson;
        try {
            contentJson = new SafeJsonObject(content);
        } catch (Exception e) {
            return;
        }
        String title = contentJson.getStringOrEmpty("title");
        titleEdit.setText(title);
        SafeJsonArray tmpBuArr = contentJson.getContentArray("content");
        SafeJsonArray piArr = contentJson.getContentArray("imgArr");
        SafeJsonArray piArrOld = contentJson.getContentArray("imgArrOld");
        // Separate cursors into imgArr and imgArrOld, advanced once per new or old "pic" entry in
        // content order.
        int imgIndx = 0;
        int imgIndxOld = 0;
        for (int i = 0; i < tmpBuArr.length(); i++) {
            SafeJsonObject tmpJsO = tmpBuArr.getObject(i);
            String type = tmpJsO.getStringOrEmpty("type");
            String txt;
            switch (type) {
                case "txt":
                    txt = tmpJsO.getStringOrEmpty("txt");
                    addTextSection(txt, null);
                    break;
                case "pic":
                    txt = tmpJsO.getStringOrEmpty("txt");
                    // Old pictures load from the server by path. New ones are decoded from the
                    // stored string, which also becomes their path tag.
                    if (tmpJsO.getIntOr("isOld", 0) == 1) {
                        String s = piArrOld.getStringAt(imgIndxOld);
                        imgIndxOld++;
                        addPicSection(null, null, s, txt);
                    } else {
                        String s = piArr.getStringAt(imgIndx);
                        Bitmap bmp = Tips.decodeBitmap(s);
                        addPicSection(bmp, s, null, txt);
                        imgIndx++;
                    }
                    break;
                case "title":
                    txt = tmpJsO.getStringOrEmpty("title");
                    addTitleSection(txt);
                    break;
            }
        }
    }

    /*   插入文字框  */
    public void onAddSection(View view) {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        addTextSection("", null);
    }

    /**
     * Returns null without adding anything when a TextView, such as a text or subtitle section,
     * directly follows the insertion point, so the same spot never gets a second box.
     */
    public EditText addTextSection(String text, String hint) {
        if (insertPosition != -1 && insertPosition < contentContainer.getChildCount() - 1) {//插入的不是最后一个，则检查后面是否是TextView
            if (contentContainer.getChildAt(insertPosition + 1) instanceof TextView) {
                return null;
            }
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View _html = inflater.inflate(R.layout.web_add_info_txt, null);
        _html.setOnFocusChangeListener(this);
        _html.setTag(R.id.tag_Type, R.layout.web_add_info_txt);
        EditText edTxt = (EditText) _html;
        edTxt.setText(text);
        if (hint != null && hint.length() > 1)
            edTxt.setHint(hint);
        edTxt.addTextChangedListener(textWatcher);
        // Inserts after the current point and moves the point onto the new box, so consecutive
        // additions stay in order.
        if (insertPosition != -1 && insertPosition < contentContainer.getChildCount()) {
            contentContainer.addView(_html, insertPosition + 1);
            insertPosition = insertPosition + 1;
        } else {
            contentContainer.addView(_html);
        }
        return edTxt;
    }

    /*
    插入图片
    */
    public void onAddPic(View view) {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        Intent intent = new Intent(this, SelectPicActivity.class);
        intent.putExtra("crop", false);
        intent.putExtra("openSel", 2);
        startActivityForResult(intent, 200);
    }

    /*
           拍照
             */
    public void onTackPhoto(View view) {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        Intent intent = new Intent(this, SelectPicActivity.class);
        intent.putExtra("crop", false);
        intent.putExtra("openSel", 1);
        startActivityForResult(intent, 200);
    }

    /**
     * Request 201 makes onActivityResult insert the picture at the top of the article.
     */
    public void onAddFirstPic(View view) {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        Intent intent = new Intent(this, SelectPicActivity.class);
        intent.putExtra("crop", false);
        startActivityForResult(intent, 201);
    }

    /**
     * A Bitmap marks a new local picture whose path tag is the given path. Otherwise oldImage is a
     * server path, loaded from the base URL and tagged with picType 1 so saves and posts list it
     * under imgArrOld.
     */
    View addPicSection(Bitmap bitmap, final String path, String oldImage, String pTxt) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.web_add_info_pic, null);
        view.setOnClickListener(this);
        view.setTag(R.id.tag_Type, R.layout.web_add_info_pic);

        ImageView imageView = (ImageView) view.findViewById(R.id.WebInfoImg);
        EditText title = (EditText) view.findViewById(R.id.txt_section_title);
        title.setOnFocusChangeListener(this);
        title.addTextChangedListener(textWatcher);
        ImageView delView = (ImageView) view.findViewById(R.id.bas_btn_del1);
        delView.setOnClickListener(this);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            contentChanged = true;
            view.setTag(R.id.tag_Path, path);
        } else {
            ImageLoader2.load(imageView, HttpRequest.getBaseUrl() + oldImage, 0);
            view.setTag(R.id.tag_picType, 1);
            view.setTag(R.id.tag_Path, oldImage);
        }
        if (pTxt != null && pTxt.length() > 0)
            title.setText(pTxt);

        // Unlike the text and title inserts, there is no -1 check here. With insertPosition -1 the
        // picture goes to index 0 and the point becomes 0.
        if (insertPosition < contentContainer.getChildCount()) {
            contentContainer.addView(view, insertPosition + 1);
            insertPosition = insertPosition + 1;
        } else {
            contentContainer.addView(view);
        }
        if (isVideo)
            title.setVisibility(View.GONE);
        return view;
    }

    /**
     * Adds a subtitle followed by an empty text box. The scroll is delayed 100 ms so that the new
     * view has a position after layout.
     */
    public void onAddTitle(View view) {
        final View titleView = addTitleSection("");
        addTextSection("", null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int top = titleView.getTop();
                scrollView.smoothScrollTo(0, top);
            }
        }, 100);
        titleView.requestFocus();
    }

    /**
     * Inserts a subtitle section after the current point, or appends it when the point is -1.
     */
    public View addTitleSection(String s) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.web_add_info_title, null);
        view.setOnFocusChangeListener(this);
        EditText edit = (EditText) view;
        edit.setText(s);
        edit.addTextChangedListener(textWatcher);
        view.setTag(R.id.tag_Type, R.layout.web_add_info_title);

        if (insertPosition != -1 && insertPosition < contentContainer.getChildCount()) {
            contentContainer.addView(view, insertPosition + 1);
            insertPosition = insertPosition + 1;
        } else {
            contentContainer.addView(view);
        }
        return view;
    }

    /**
     * Focusing any section, or a field inside a picture section, makes it the insertion point.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            insertPosition = indexOfChild(v);
        }
    }

    /**
     * Returns the index of the top-level section that is v, or its parent, or its grandparent, so
     * controls inside a picture section map to that section; -1 when none match.
     */
    int indexOfChild(View v) {
        int count = contentContainer.getChildCount();
        int idx = -1;
        for (int i = 0; i < count; i++) {
            View view = contentContainer.getChildAt(i);
            if (view == v || v.getParent().getParent() == view || v.getParent() == view) {
                idx = i;
                break;
            }
        }
        return idx;
    }


    private void bindViews() {
        backButton = (Button) findViewById(R.id.backbtn);
        postSendView = (TextView) findViewById(R.id.post_send);
        loadDraftButton = findViewById(R.id.btnLoadDraft);
        titleEdit = (EditText) findViewById(R.id.box_title);
        // A newline typed in the title is removed and focus moves to the first text section. The
        // setText re-enters this watcher, and that second pass, now without a newline, marks the
        // article as changed.
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String txt = titleEdit.getText().toString();
                String sa = txt.replace("\n", "");
                if (!txt.equals(sa)) {
                    titleEdit.setText(sa);
                    focusTextAt(-1);
                } else {
                    contentChanged = true;
                }
            }
        });
        videoWebView = (WebView) findViewById(R.id.webViewPlayVideo);
        videoUrlEdit = (EditText) findViewById(R.id.box_Video);
        videoLayout = (LinearLayout) findViewById(R.id.rl_video);
        addPicButton = (Button) findViewById(R.id.btn_Add_pic);
        addFirstPicButton = (Button) findViewById(R.id.btn_add_firstPic);
        addTitleButton = (Button) findViewById(R.id.btn_Add_Title);

        backButton.setOnClickListener(this);
        postSendView.setOnClickListener(this);
        loadDraftButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backbtn) {
            onBackClick();
        } else if (id == R.id.post_send) {
            submitArticle(v, false);
        } else if (id == R.id.btnLoadDraft) {
            Intent intent = new Intent(this, articleDraftAct.class);
            startActivityForResult(intent, 300);
        } else if (id == View.NO_ID) {//文本框的焦点
            int idx = indexOfChild(v);
            v.requestFocus();
            insertPosition = idx;
        } else if (id == R.id.bas_btn_del1) {
            int idx = indexOfChild(v);
            if (idx != -1) {
                contentContainer.removeViewAt(idx);
                contentChanged = true;
            }
        } else if (id == R.id.btnPaste) {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            String tmp = "";
            if (clipboardManager.hasPrimaryClip()) {
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    CharSequence sequence = clipData.getItemAt(0).getText();
                    if (sequence != null) {
                        tmp = "" + sequence.toString();
                    }
                }
            }
            if (tmp.length() < 1) {
                Toast.makeText(this, "剪贴板没有内容！", Toast.LENGTH_LONG).show();
            } else {
                videoUrlEdit.setText(tmp);
                contentChanged = true;
                playVideo();
            }
        }
    }

    /**
     * Sets up the player WebView once: black background, page scaled to fit, JavaScript and file
     * access on, and on API 21 and later mixed content allowed.
     */
    void initPlayer() {
        if (playerWebView == null) {
            playerWebView = (WebView) findViewById(R.id.webViewPlayVideo);
            playerWebView.setBackgroundColor(Color.parseColor("#000000"));
            playerWebView.getSettings().setUseWideViewPort(true);
            playerWebView.getSettings().setLoadWithOverviewMode(true);
            playerWebView.getSettings().setJavaScriptEnabled(true);
            playerWebView.getSettings().setAllowFileAccess(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                playerWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        }
    }

    /**
     * Shows the player and resolves the address as a publish would, so an empty box shows the same
     * error. Off Wi-Fi it asks before loading.
     */
    void playVideo() {
        initPlayer();
        playerWebView.setVisibility(View.VISIBLE);

        videoUrl = "";
        resolveVideoUrl(false);
        if (videoUrl.length() > 0) {
            if (NetworkUtil.isWifi(this)) {
                playerWebView.loadUrl(videoUrl);
            } else
                new AlertDialog.Builder(this).setTitle("提示").setMessage("当前没有Wify是否使用流量播放视频！")
                        .setPositiveButton("播放", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                playerWebView.loadUrl(videoUrl);
                            }
                        }).setNegativeButton("不播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
        }
    }

    @Override
    public void onReceiveData(int implFlag, SafeJsonObject response, int result, String msg, String start) {
        // Reply to the picture upload. On success its "list" continues the send, and on failure
        // posting is re-enabled and the message is shown.
        if (implFlag == R.id.post_send) {
            if (result == 1) {
                sendArticle(response.getContentArray("list"));
            } else {
                setPostEnabled(true);
                Tips.show(msg, this);
            }
        } else if (implFlag == 2) {
            if (result == 1) {
                // Set before finish so that saveDraft in onPause does nothing.
                canSubmit = false;
                String idd = response.getStringOrEmpty("ID");
                String url = HttpRequest.getBaseUrl() + "P/InfoShow.aspx?u=" + UserStore.getCurrentId() + "&id=" + idd;

                ActivityHelper.openUrl(this, url, true, true);
                finish();
                Tips.show("发布成功！", this);
                if (draftId > 0) {
                    DbHelper dbHelper = new DbHelper(this);
                    dbHelper.open();
                    ArticleDraftDao.delete(dbHelper, draftId);
                    dbHelper.close();
                }
                SvrMain.requestLoadById(this, "ArticleOne", Long.parseLong(idd));
            } else {
                setPostEnabled(true);
                Toast.makeText(this, "发布失败！", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code reads data, so cancelled results are ignored first.
        if (resultCode == RESULT_CANCELED)
            return;

        String path;
        Bitmap bmp;
        switch (requestCode) {
            // Falls through into case 200 on purpose, with the point reset so the picture goes to
            // index 0.
            case 201://插入到最前面
                insertPosition = -1;
            case 200:
                path = data.getStringExtra("photo_path");
                bmp = Tips.decodeBitmap(path);
                final View view = addPicSection(bmp, path, null, null);
                // Outside video mode a text box follows each new picture. It can be null when a
                // text section already follows, and then focus is not moved.
                if (!isVideo) {
                    final EditText edit = addTextSection("", null);
                    if (edit != null)
                        edit.requestFocus();
                }
                // After 100 ms of layout, scrolls to the picture's top plus half its caption's
                // offset.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int captionTop = ((TextView) view.findViewById(R.id.txt_section_title)).getTop();
                        int top = view.getTop();
                        scrollView.smoothScrollTo(0, top + captionTop / 2);
                    }
                }, 100);
                break;
            // The picker returns five category ids and a recommend flag. The send continues only
            // if at least one category is positive; otherwise posting stays disabled until
            // onResume re-enables it.
            case 100:
                type = new int[5];
                boolean res = false;
                for (int i = 0; i < 5; i++) {
                    type[i] = data.getIntExtra("type" + i, 0);
                    if (type[i] > 0)
                        res = true;
                }
                isRecommen = data.getBooleanExtra("tuiJian", false);
                if (res)
                    uploadPicsThenSend();
                break;
            // Loads the draft chosen in the draft list, replacing every current section.
            case 300: {
                loadDraft(data.getLongExtra("ID", 0));
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only one timer at a time; the first save runs 10 seconds after resuming and then every
        // 10 seconds.
        if (autoSaveTimer == null) {
            autoSaveTimer = new Timer(true);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the timer's thread, so the save is posted to the main
                    // handler.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            saveDraft();
                        }
                    });
                }
            };
            autoSaveTimer.schedule(task, 10 * 1000, 10 * 1000);
        }
        // Re-enables posting on every resume, including the return from the category or picture
        // pickers.
        setPostEnabled(true);
    }

    @Override
    public void onPause() {
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
            autoSaveTimer = null;
        }
        // Saves whatever is on screen unless canSubmit is false.
        saveDraft();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
            autoSaveTimer = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While posting is disabled, the back key gets its default behaviour with no prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK && canSubmit) {
            onBackClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void onBackClick() {
        // With nothing worth keeping, any autosaved draft row is deleted before closing.
        if (!hasContent()) {
            if (draftId > 0) {
                ArticleDraftDao.delete(this, draftId);
            }
            finish();
            return;
        }
        String tip = editMode == 1 ? "文章已修改，是否保存并发布？" : "您是否保存此文章为草稿？";
        final TagInputDialog dialog = new TagInputDialog(this);
        dialog.showWithButtons(1, "不保存", "保存", "提示", tip, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When editing, this choice posts the changes right away through submitArticle.
                // For a new article it closes and leaves the autosaved draft in place, since
                // onPause saves once more.
                if (editMode == 1)//修改文章并发布
                    submitArticle(null, false);
                else {
                    finish();
                    dialog.dismiss();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Blocks the save in onPause so the draft deleted next is not written again.
                canSubmit = false;//不允许保存了
                if (draftId > 0) {
                    ArticleDraftDao.delete(addWebInfoAct.this, draftId);
                }
                finish();
            }
        });
    }

}
