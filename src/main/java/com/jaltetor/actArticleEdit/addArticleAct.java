/*
 * Hosts the article composer: a web editor page in the app drives publishing, and a fallback
 * reprint form fetches an article from a pasted web address. In onCreate, intent extras decide
 * which editor address loads, if any. The page then reports back through onEditorEvent commands,
 * which fill the shared fields html, title, msgDesc, headPic and the ad flags. Pickers are
 * launched with request codes 200, 201, 205, 222 and 223, and each image result is uploaded with
 * its request code reused as the request type, so onReceiveData can route it to its target.
 * Request type 1 is the article fetch and type 2 the final save; a successful save replaces the
 * local copy and opens the published page.
 */
package com.jaltetor.actArticleEdit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetor.actExpert.Category2;
import com.jaltetor.actMe.SelectPicActivity;
import com.jaltetor.actPush.actSelectArticle;

import common.GuideOverlay;
import model.NameValue;

import dao.Article;
import dao.ArticleDao;

import net.dalveria.wbzy.R;

import app.user.AppPrefs;
import app.user.LoginHelper;
import app.user.Tips;
import app.user.UserStore;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import java.util.ArrayList;
import java.util.List;

import net.dalveria.basAct.ActGridSelectDlg;
import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basAct.BaseActivity;
import net.dalveria.basCtrl.SYRichEditor;
import net.dalveria.basWebView.WebViewLoader;
import net.dalveria.basWebView.basSYEditorAct;
import net.dalveria.uiUtil.TagInputDialog;
import net.dalveria.uiUtil.ToastUtil;

public class addArticleAct extends BaseActivity implements View.OnClickListener, ResponseListener, SYRichEditor.RichEditorListener {

    /**
     * Category matched in the type picker and looked up when publishing; when empty, the picker
     * falls back to its default name and publishing to the default category.
     */
    String categoryName = "";
    /**
     * Copied from the stored article when editing, and sent unchanged as isRecommend.
     */
    int recommend = 0;
    Handler handler;
    /**
     * Article data can arrive before the editor page reports ready; pendingRender records that
     * setArticle must run once oneditorok sets editorReady.
     */
    boolean pendingRender = false;
    boolean editorReady = false;

    TextView titleText;
    View zhuanZaiView, editorLayout, titleBar;
    EditText urlBox;
    WebView helpWebView;
    private SYRichEditor richEditor;
    private InputMethodManager inputMethodManager;

    /**
     * Key taken from a fetch or pending response and sent back with the save as keyID.
     */
    String keyId;
    /**
     * Positive when editing an existing article: it adds ID to the save, selects the edit guide
     * key, and names the local row removed after saving.
     */
    long artId;

    String sourceUrl;
    String html;
    String title;
    String msgDesc;
    String headPic;
    String pendingElementId;
    /**
     * Ad settings kept as the strings the page reports and sent as AD_ID, AD_Video, AD_Card and
     * AD_Order; they stay empty unless the page sends rdo or ddl commands.
     */
    public String adId = "";
    public String adVideo = "";
    public String adCard = "";
    public String adOrder = "";

    /**
     * Counts edits and uploads since the screen opened; any positive value makes back ask before
     * leaving.
     */
    public int changeCount = 0;
    /**
     * Related article ids; null until the page or the article picker supplies them.
     */
    long[] relatedArtIds = null;

    /**
     * Order matters: titleText, zhuanZaiView and the editor must be looked up before
     * buildEditorUrl, which sets the title and may switch views or apply fetched data. The login
     * cookie for the base address is set before any page loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_add_article_act);

        handler = new Handler();
        LoginHelper.setWebCookie(this, HttpRequest.getBaseUrl(), UserStore.getToken());

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        zhuanZaiView = findViewById(R.id.ll_ZhuanZai);
        editorLayout = findViewById(R.id.Rl_Editor);
        urlBox = (EditText) findViewById(R.id.box_url);
        richEditor = (SYRichEditor) findViewById(R.id.editor);
        titleText = (TextView) findViewById(R.id.txt_titleBarTitle);
        richEditor.setOnRichEditorEventListener(this);
        titleBar = findViewById(R.id.ll_titleBar);

        findViewById(R.id.btn_ZhuanZai).setOnClickListener(this);
        findViewById(R.id.btn_SendMsg).setOnClickListener(this);

        String editorUrl = buildEditorUrl();
        // An empty address means reprint mode, in which no editor page is loaded.
        if (editorUrl.length() > 0) {
            richEditor.loadEditor(editorUrl);
        }

        // Only the editor address shows the editor layout and hides the title bar; anything else
        // shows the reprint form with its title bar.
        if (editorUrl.contains("APP/Editor/Editor.aspx")) {
            zhuanZaiView.setVisibility(View.GONE);
            editorLayout.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.GONE);
        } else {
            zhuanZaiView.setVisibility(View.VISIBLE);
            editorLayout.setVisibility(View.GONE);
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    String guideKey;
    GuideOverlay guideTour;
    /**
     * Shows a three-step overlay guide, with separate seen-flags for editing and for creating. The
     * flag is written only after the last tap, so leaving the guide midway shows it again the next
     * time the editor becomes ready.
     */
    void showGuide() {
        if (artId > 0)
            guideKey = "addArtGuideE";
        else
            guideKey = "addArtGuide";
        if (AppPrefs.getIntOr(guideKey, 0) == 1) return;

        guideTour = new GuideOverlay();

        // Each tap advances to the next guide step; after the last one the guide is marked as seen
        guideTour.init(this, new View.OnClickListener() {
            // step counts taps: the first two taps redraw the overlay around the toolbar and then
            // the title area, and the third tap stores the flag and closes the guide.
            int step = 0;
            @Override
            public void onClick(View v) {
                step++;
                switch (step) {
                    case 1: {
                        guideTour.clear();
                        guideTour.addHighlight(0, 0, guideTour.screenWidth, guideTour.dp(78));
                        int topY = guideTour.addArrowUp(-1, guideTour.dp(50));
                        guideTour.addText(topY + guideTour.dp(50), 2, "这些按钮用于向文章\r\n插入图片、视频、您的广告！");
                        break;
                    }
                    case 2: {
                        guideTour.clear();
                        guideTour.addHighlight(0, guideTour.dp(80), guideTour.screenWidth, guideTour.dp(95));
                        int topY = guideTour.addArrowUp(-1, guideTour.dp(170));
                        guideTour.addText(topY + guideTour.dp(170), 2, "修改文章标题、摘要和摘要图片。\r\n这些信息分享到微信时会显示！");
                        break;
                    }
                    default: {
                        AppPrefs.putInt(guideKey, 1);
                        guideTour.dismiss();
                        break;
                    }
                }
            }
        });

        // The first step highlights everything from 174 dp down to the bottom of the screen and
        // places its text above the down arrow.
        int topY = guideTour.dp(174);
        int h = guideTour.screenHeight - topY;
        guideTour.addHighlight(0, topY, guideTour.screenWidth, h);

        int arrowHeight = guideTour.addArrowDown(-1, topY);
        guideTour.addText(topY - arrowHeight - guideTour.dp(52), 2, "在这里可以删除不需要的章节。\r\n添加自己的内容！");

        guideTour.show();

    }

    /**
     * Chooses the editor address from intent extras, checked in a fixed order where the first
     * match wins: template, reprint allowed, new original, ad inserted into an article, article ad
     * without a link fetch, then edit. Some branches also set the bar title, and the edit branches
     * load headPic, the category and recommend from the stored article. With no match it shows the
     * reprint form and its help page, then returns an empty string.
     */
    String buildEditorUrl() {
        long uID = UserStore.getUid();
        long tid = getIntent().getLongExtra("Template", 0);

        if (tid > 0) {
            titleText.setText("发布原创");
            return "/APP/Editor/Editor.aspx?u=" + uID + "&tid=" + tid;
        }

        if (getIntent().getIntExtra("isReprintOK", 0) == 1) {
            // A pending request from ClipboardArticleImporter is applied once and then cleared.
            // Because the editor has not loaded yet, applyArticleData only sets pendingRender
            // here.
            if (ClipboardArticleImporter.pendingRequest != null) {
                applyArticleData(ClipboardArticleImporter.pendingRequest);
                ClipboardArticleImporter.pendingRequest = null;
            }

            return "/APP/Editor/Editor.aspx?u=" + uID + "";
        }

        if (getIntent().getIntExtra("isAddMyAr", 0) == 1) {
            titleText.setText("发布原创");
            return "/APP/Editor/Editor.aspx?u=" + uID + "";
        }

        if (getIntent().getIntExtra("isInsertAD", 0) == 1) {
            artId = getIntent().getLongExtra("artID", 0);
            long adID = getIntent().getLongExtra("adID", 0);
            // Both ids must be positive; otherwise the checks below continue, so this case can
            // still end in the edit or reprint branch.
            if (artId > 0 && adID > 0) {
                Article article = ArticleDao.get(getActivity(), artId);
                if (article != null) {
                    this.headPic = "" + article.imagePath;
                    this.categoryName = Category2.getNameFromIds(article);
                    this.recommend = article.isRecommend;
                }

                titleText.setText("修改文章");
                return "/APP/Editor/Editor.aspx?u=" + uID + "&id=" + artId + "&adID=" + adID;
            }
        }

        long adID = getIntent().getLongExtra("ArtADID", 0);
        boolean needGetLink = getIntent().getBooleanExtra("needGetLink", false);

        // When needGetLink is set, this id is not used here; onZhuanZai sends it with the fetched
        // address instead.
        if (adID > 0 && !needGetLink) {
            titleText.setText("创建文章");
            return "/APP/Editor/Editor.aspx?u=" + uID + "&ArtADID=" + adID;
        }

        int isEdit = getIntent().getIntExtra("isEdit", 0);
        // artId is reassigned from the ID extra, replacing any value read from artID above.
        artId = getIntent().getLongExtra("ID", 0);

        if (isEdit == 1 && artId > 0) {
            Article article = ArticleDao.get(getActivity(), artId);
            if (article != null) {
                this.headPic = "" + article.imagePath;
                this.categoryName = Category2.getNameFromIds(article);
                this.recommend = article.isRecommend;
            }

            titleText.setText("修改文章");
            return "/APP/Editor/Editor.aspx?u=" + uID + "&id=" + artId + "";
        }


        zhuanZaiView.setVisibility(View.VISIBLE);

        helpWebView = (WebView)findViewById(R.id.webViewFowHelp);
        String helpUrl = HttpRequest.getBaseUrl() + "wx/ShowHelp.aspx?type=getArticle";

        WebViewLoader.setupWebView(helpWebView, this, null, helpUrl);
        helpWebView.loadUrl(helpUrl);

        // Prefills the address box from the clipboard.
        pasteClipboardUrl();
        return "";
    }

    /**
     * When the page reports it is not ready, the title bar is shown again; handleEditorOk hides it
     * once the editor is ready.
     */
    @Override
    public void onPageLoaded(Uri url, boolean isReady) {
        if (isReady == false)
            titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * True while the page shows an overlay panel; back then closes the panel instead of leaving.
     */
    boolean divShown;
    /**
     * Dispatches commands sent by the editor page. The command name is matched case-insensitively,
     * while value arguments are compared exactly as sent. Each picker launch uses a request code
     * that onActivityResult and onReceiveData later route back to the matching insert.
     */
    @Override
    public void onEditorEvent(String command, String value, String value2, String value3, String value4) {
        switch (command.toLowerCase()) {
            case "oneditorok":
                handleEditorOk();
                break;
            case "onshowdiv":
                divShown = true;
                break;
            case "onhidediv":
                divShown = false;
                break;
            case "insertimage":
                // Code 200 results are uploaded, and the returned image is inserted as a new block
                // in the editor body.
                Intent intent = new Intent(this, SelectPicActivity.class);
                intent.putExtra("crop", false);
                intent.putExtra("gif", true);
                startActivityForResult(intent, 200);
                break;
            case "titlechg":
            case "htmlchg":
            case "descchg":
                changeCount++;
                break;
            case "pic":
                intent = new Intent(this, SelectPicActivity.class);
                intent.putExtra("crop", false);
                intent.putExtra("openSel", 2);
                intent.putExtra("gif", true);
                startActivityForResult(intent, 200);
                break;
            case "photo":
                intent = new Intent(this, SelectPicActivity.class);
                intent.putExtra("crop", false);
                intent.putExtra("openSel", 1);
                startActivityForResult(intent, 200);
                break;
            case "video":
            case "insertvideo":
                getArtLinkAct.start(this, "", true, 222);
                break;
            // Code 201 is for the cover image, requested at 128 by 128.
            case "headimg": {
                intent = new Intent(this, SelectPicActivity.class);
                intent.putExtra("width", 128);
                intent.putExtra("height", 128);
                startActivityForResult(intent, 201);
                break;
            }
            case "rdo":
                // Works in two steps: the radio id maps to an index, then the index to a flag, and
                // the 0 suffix stores "1". For example, rdoShowCard0 gives index 4, which sets
                // adCard to "1". Unknown ids leave i at -1 and change nothing.
                int i = -1;
                switch (value) {
                    case "rdoShowVideo0": i = 0; break;
                    case "rdoShowVideo1": i = 1; break;
                    case "rdoShowCard0": i = 4; break;
                    case "rdoShowCard1": i = 5; break;
                    case "rdoShowOrder0": i = 2; break;
                    case "rdoShowOrder1": i = 3; break;
                }
                switch (i) {
                    case 0: adVideo = "1"; break;
                    case 1: adVideo = "0"; break;

                    case 2: adOrder = "1"; break;
                    case 3: adOrder = "0"; break;

                    case 4: adCard = "1"; break;
                    case 5: adCard = "0"; break;
                }
                break;
            case "ddl":
                switch (value) {
                    case "ADID": adId = value2; break;
                    case "ShowCard": adCard = value2; break;
                    case "ShowOrder": adOrder = value2; break;
                }
                break;
            case "save": {
                // A cover value containing gethead.png, compared case-insensitively, keeps the
                // previous headPic.
                if (value2.toLowerCase().indexOf("gethead.png") == -1)
                    headPic = value2;
                html = value;
                title = value3;
                msgDesc = value4;
                validateAndSave();
                break;
            }
            case "getreart": {
                intent = new Intent(getActivity(), actSelectArticle.class);
                intent.putExtra("ForWhat", "forSelReArt");
                intent.putExtra("artIDS", value);
                startActivityForResult(intent, 123);
                break;
            }
            case "setreartid": {
                // Entries that fail to parse stay 0, so "12,x,5" gives [12, 0, 5], and an empty
                // value gives an empty array.
                String val = "" + value;
                if (val != null && val.length() > 0) {
                    String[] ids = val.split(",");
                    relatedArtIds = new long[ids.length];
                    for (int i1 = 0; i1 < ids.length; i1++) {
                        try {
                            relatedArtIds[i1] = Long.parseLong(ids[i1]);
                        }
                        catch (Exception ex) {
                        }
                    }
                } else {
                    relatedArtIds = new long[0];
                }
                break;
            }
            case "getarttype": {
                // selIndex stays -1 when the current name is not in the user's list. The chosen
                // entry returns under code 211 with its name.
                int selIndex = -1;
                List<Category2> list = new ArrayList<Category2>();
                Category2.loadUserSelection(list, null);
                if (this.categoryName == null || this.categoryName.length() < 1)
                    categoryName = "原创";

                ArrayList<NameValue> arr = new ArrayList<>();
                for (int i2 = 0; i2 < list.size(); i2++) {
                    Category2 cat = list.get(i2);
                    arr.add(new NameValue(cat.name, i2));
                    if (cat.name.equals(categoryName))
                        selIndex = i2;
                }

                ActGridSelectDlg.show(getActivity(), arr, selIndex, "选择文章分类", 211);
                break;
            }
            case "getimg": {
                this.pendingElementId = value;
                // Sizes that are missing or not numeric leave 0, which opens the picker uncropped
                // at 800 by 1280; otherwise it crops to the given size. The code 205 result goes
                // into the element saved in pendingElementId.
                int width = 0, height = 0;

                try {
                    width = Integer.parseInt(value2);
                    height = Integer.parseInt(value3);
                } catch (Exception ex) {}

                intent = new Intent(this, SelectPicActivity.class);
                if (width == 0 || height == 0) {
                    intent.putExtra("crop", false);
                    intent.putExtra("width", 800);
                    intent.putExtra("height", 1280);
                } else {
                    intent.putExtra("crop", true);
                    intent.putExtra("width", width);
                    intent.putExtra("height", height);
                }

                startActivityForResult(intent, 205);
                break;
            }
            case "editartad": {
                // The section id is the value without its RESecE prefix, so RESecE42 gives 42.
                // When that screen returns, code 209 reloads the page's sections.
                long sectID = Long.parseLong(value.replace("RESecE", ""));
                intent = new Intent(this, basSYEditorAct.class);
                intent.putExtra("editADID", sectID);
                startActivityForResult(intent, 209);
                break;
            }
            case "getlink":
                // getimg and getlink share pendingElementId, so the element named by the latest
                // request receives the result.
                this.pendingElementId = value;
                getArtLinkAct.start(getActivity(), value2, false, 223);
                break;
            case "openurl":
                boolean isAd = "1".equals(value2);
                ActivityHelper.openUrl(getActivity(), value, true, isAd);
                break;
            case "back": {
                // With unsaved changes, the dialog either saves the content carried by this event
                // or closes without saving.
                if (changeCount > 0) {
                    final TagInputDialog dialog = new TagInputDialog(this);
                    dialog.showWithButtons(1, "取消", "保存", "提示", "信息已经修改，是否保存？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            if (value2.toLowerCase().indexOf("gethead.png") == -1)
                                headPic = value2;
                            html = value;
                            title = value3;
                            msgDesc = value4;
                            validateAndSave();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });
                } else {
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Runs when the page reports oneditorok; any article data that arrived earlier is rendered
     * now.
     */
    void handleEditorOk() {
        editorReady = true;
        showGuide();

        titleBar.setVisibility(View.GONE);
        if (pendingRender)
            richEditor.setArticle(html, headPic, title, msgDesc);
    }

    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
                    || c == '%' || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Wraps a video address in the editor's iframe block, inserting the address as given.
     */
    public static String buildVideoHtml(String url) {
        return "<div class='Eleditor-iframe-area'><iframe src='" + url + "' frameborder='0'  class='ifrmVideo' ></iframe></div>";
    }

    public void onEditBolb(View view) {
        // Inserts a subtitle block with placeholder text.
        richEditor.insertHtml("<div class='divInfoSubTitle'>修改为标题</div>");
    }

    public void onBtnUndo(View view) {
    }

    public void onBtnRedo(View view) {

    }

    public void onBtnDelTop(View view) {

    }

    public void onAddPic(View view) {
        // Hides the soft keyboard, then opens the picker with openSel 2 under code 200, as the pic
        // command does.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        Intent intent = new Intent(this, SelectPicActivity.class);
        intent.putExtra("crop", false);
        intent.putExtra("openSel", 2);
        startActivityForResult(intent, 200);
    }

    public void onTackPhoto(View view) {
        // Same as onAddPic but with openSel 1, matching the photo command.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        Intent intent = new Intent(this, SelectPicActivity.class);
        intent.putExtra("crop", false);
        intent.putExtra("openSel", 1);
        startActivityForResult(intent, 200);
    }

    // ── Zhuan Zai mode ──────────────────────────────────────────────────────

    void pasteClipboardUrl() {
        // Only the first clip item's text is used; with no clip or no text, the box is set to
        // empty.
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        String clipText = "";
        if (cm.hasPrimaryClip()) {
            ClipData cd = cm.getPrimaryClip();
            if (cd != null && cd.getItemCount() > 0) {
                CharSequence cs = cd.getItemAt(0).getText();
                if (cs != null) clipText = "" + cs.toString();
            }
        }
        urlBox.setText(clipText);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ZhuanZai:
                onZhuanZai(view);
                break;
            case R.id.btn_SendMsg: {
                // Sends the feedback box text as UserFeedback. Empty text stops with a hint, and
                // errorCode 1 means the submission succeeded.
                String msg = ((EditText) findViewById(R.id.boxMsg)).getText().toString();
                if (msg.length() < 1) {
                    ToastUtil.showNearView(getActivity(), view, "请先填写反馈信息！");
                    break;
                }
                SafeJsonObject pars = new SafeJsonObject();
                pars.putString("msg", msg);
                HttpRequest.post(getActivity(), new ResponseListener() {
                    @Override
                    public void onReceiveData(int requestType, SafeJsonObject json, int errorCode, String errorMsg, String errorSupplement) {
                        if (errorCode == 1)
                            ToastUtil.showNearView(getActivity(), view, "提交成功！");
                        else
                            ToastUtil.showNearView(getActivity(), view, "提交失败！");
                    }
                }, HttpRequest.TYPE_TOKEN, 0, "UserFeedback", pars, "正在提交反馈！");
                break;
            }
        }
    }

    void onZhuanZai(View toastView) {
        // The raw text is stored in preferences and the trimmed text is sent, so a box holding
        // only spaces passes the length check and sends an empty address.
        final String url = urlBox.getText().toString();
        if (url.length() < 1) {
            ToastUtil.showNearView(getActivity(), toastView, "请先输入网址！");
            return;
        }

        findViewById(R.id.txtViewMsg).setVisibility(View.GONE);
        AppPrefs.putString("article_url", url);
        sourceUrl = url.trim();
        SafeJsonObject params = new SafeJsonObject();
        params.putString("url", sourceUrl);
        boolean needGetLink = getIntent().getBooleanExtra("needGetLink", false);
        // With needGetLink set, the article ad id goes along with the fetch; buildEditorUrl
        // skipped its own branch for this case.
        if (needGetLink) {
            long artAdId = getIntent().getLongExtra("ArtADID", 0);
            params.putLong("ArtADID", artAdId);
        }

        // Request type 1; onReceiveData handles the response.
        HttpRequest.post(this, this, HttpRequest.TYPE_TOKEN, 1, "getWebArtAndSave", params, "正在收藏！");
    }

    // ── Save / publish ───────────────────────────────────────────────────────

    SafeJsonObject saveParams;
    /**
     * Requires a title and a cover image; if either is missing, it shows a hint, scrolls the page
     * to the top and sends nothing. saveParams is rebuilt on every call, and publishArticle adds
     * the remaining fields before posting.
     */
    void validateAndSave() {
        if (title == null || title.length() < 1) {
            ToastUtil.showAtOffset(this, 56, "　　请填写标题　　");
            richEditor.execJs("javascript:REGoTop();");
            return;}

        if (headPic == null || headPic.length() < 1) {
            ToastUtil.showAtOffset(this, 56, "　请选择封面图片　");
            richEditor.execJs("javascript:REGoTop();");
            return;
        }

        saveParams = new SafeJsonObject();
        saveParams.putString("title", title);
        saveParams.putString("msgDesc", msgDesc);
        saveParams.putString("isHtml", "1");
        saveParams.putString("AD_ID", adId);
        saveParams.putString("AD_Video", adVideo);
        saveParams.putString("AD_Card", adCard);
        saveParams.putString("AD_Order", adOrder);
        publishArticle();
    }

    void publishArticle() {
        // ID is sent only when editing, so a zero artId creates a new article.
        if (artId > 0)
            saveParams.putLong("ID", artId);

        saveParams.putLongArray("reArtArr", relatedArtIds);
        saveParams.putString("sourceUrl", sourceUrl);
        saveParams.putString("headPic", headPic);

        saveParams.putString("keyID", keyId);
        String typeCat = null;
        int typeValue = 0;
        // A category name that is not among the user's selections falls back to InsTypeCategory
        // with value 2, the same as an empty name.
        if (categoryName != null && categoryName.length() > 0) {
            Category2 category2 = Category2.findSelectedByName(categoryName);
            if (category2 != null) {
                typeCat = category2.type;
                typeValue = category2.itemId;
            }
        }
        if (typeCat == null) {
            typeCat = "InsTypeCategory";
            typeValue = 2;
        }
        saveParams.putString("typeCat", typeCat);
        saveParams.putInt("typeValue", typeValue);
        saveParams.putInt("isRecommend", recommend);
        // Always published rather than saved as a draft, under request type 2.
        saveParams.putInt("isDraft", 0);
        saveParams.putString("html", html);

        HttpRequest.post(this, this, HttpRequest.TYPE_TOKEN, 2, "saveArticle", saveParams, "正在发布！");
    }

    /**
     * Switches to the editor layout and reads the article fields from json, with missing fields
     * becoming empty strings. If the editor is not ready yet, rendering waits for handleEditorOk
     * through pendingRender.
     */
    void applyArticleData(SafeJsonObject json) {
        zhuanZaiView.setVisibility(View.GONE);
        editorLayout.setVisibility(View.VISIBLE);

        html = "" + json.getStringOrEmpty("html");
        title = "" + json.getStringOrEmpty("title");
        headPic = "" + json.getStringOrEmpty("headPic");
        keyId = "" + json.getStringOrEmpty("keyID");
        msgDesc = "" + json.getStringOrEmpty("msgDesc");

        if (editorReady) {
            titleBar.setVisibility(View.GONE);
            richEditor.setArticle(html, headPic, title, msgDesc);
        }
        else
            pendingRender = true;
    }

    /**
     * Routes responses by request type: 200, 205 and 201 are image uploads named after the picker
     * request that caused them, 1 is the fetched article and 2 is the publish.
     */
    @Override
    public void onReceiveData(int requestType, SafeJsonObject json, int errorCode, String errorMsg, String errorSupplement) {
        switch (requestType) {
            case 200:
            case 205: {
                // A failed upload for 200 or 205 falls through into the 201 branch, whose failure
                // toast reports it.
                if (errorCode == 1) {
                    changeCount++;
                    String url = json.getContentArray("list").getStringAt(0);
                    String sz = "<div><img src='" + url + "' class='divInfoImg' /></div>";
                    // Code 205 replaces the image of the element in pendingElementId through
                    // setPickImg, while code 200 inserts a new image block.
                    if (requestType == 205) {
                        sz = "javascript:setPickImg('"+escapeJsString(pendingElementId)+"','"+escapeJsString(url)+"');";
                        richEditor.execJs(sz);
                    }else
                    {
                        richEditor.insertHtml(sz);
                    }
                    break;
                }
            }
            case 201: {
                if (errorCode == 1) {
                    String url = json.getContentArray("list").getStringAt(0);
                    headPic = url;
                    changeCount++;
                    richEditor.setHeadImg(url);
                    break;

                }
                Toast.makeText(this, "上传失败！" + errorMsg, Toast.LENGTH_LONG).show();
                break;
            }

            case 1: {

                if (errorCode == 1) {
                    // The fetched article is stored locally first. If haveZY is 1, it opens the
                    // published page and closes; otherwise it reloads the editor on the new id and
                    // keeps that id in artId, so the next save updates it.
                    int haveZy = json.getIntOr("haveZY", 0);
                    Article entity = new Article();
                    json.fillEntity("art", entity);
                    ArticleDao.save(getActivity(), entity, true);
                    postEvent("onChg_Article","",0 ,500);
                    if (haveZy == 1) {
                        String url = HttpRequest.getBaseUrl() + "p/InfoShow.aspx?u=" + entity.userId + "&id=" + entity.id;
                        ActivityHelper.openUrl(getActivity(), url, true, true);
                        getActivity().finish();
                        return;
                    }

                    String message = json.getStringOrEmpty("message");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                    zhuanZaiView.setVisibility(View.GONE);
                    editorLayout.setVisibility(View.VISIBLE);
                    artId = entity.id;
                    richEditor.loadEditor("/APP/Editor/Editor.aspx?id="+entity.id);
                    titleBar.setVisibility(View.GONE);
                } else {
                    TextView textMsg = (TextView) findViewById(R.id.txtViewMsg);
                    textMsg.setVisibility(View.VISIBLE);
                    textMsg.setText(errorMsg);
                }
                break;
            }
            case 2: {
                // On failure only a toast is shown, and the editor stays open with its content.
                if (errorCode != 1) {
                    Toast.makeText(this, "发布失败！", Toast.LENGTH_LONG).show();
                    return;
                }

                String strID = json.getStringOrEmpty("ID");
                // Both the row under the old id and any row under the returned id are removed
                // before the returned article is saved, so one local copy remains even when the
                // ids differ.
                if (artId > 0) {
                    ArticleDao.delete(this, artId);
                }

                Article article = new Article();
                json.fillEntity("art", article);

                if (article.id != artId)
                    ArticleDao.delete(this, article.id);

                ArticleDao.save(this, article, true);
                // Opens the published page using the id string from the response, then closes this
                // screen.
                ActivityHelper.openUrl(this, HttpRequest.getBaseUrl() + "P/InfoShow.aspx?u=" + UserStore.getCurrentId() + "&id=" + strID, true, true);
                finish();
                Tips.show("发布成功！",this);
                postEvent("onChg_Article","",0 ,1500);
                break;
            }
        }
    }

    // ── Activity results ─────────────────────────────────────────────────────

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_CANCELED continues, and data is read without further
        // checks.
        if (resultCode == RESULT_CANCELED) return;

        switch (requestCode) {
            case 200:
            case 205:
            case 201: {
                // The picked file is uploaded under the same request code, which onReceiveData
                // uses to decide where the image goes.
                ArrayList<String> picList = new ArrayList<>();
                picList.add(data.getStringExtra("photo_path"));
                HttpRequest.postFiles(this, this, HttpRequest.TYPE_FILE, requestCode, "addWebImg", picList, "正在上传");
                break;
            }
            case 123: {
                // Joins the ids with commas for the page, so [3, 7] becomes setTuiJian('3,7'); a
                // null array sends an empty list.
                relatedArtIds = data.getLongArrayExtra("artArr");
                String sIDS = "";
                if (relatedArtIds != null) {
                    for (int i = 0; i < relatedArtIds.length; i++) {
                        if (sIDS.length() > 0)
                            sIDS += ",";
                        sIDS += relatedArtIds[i];
                    }
                }
                sIDS = "javascript:setTuiJian('" + sIDS + "');";
                richEditor.execJs(sIDS);
                break;
            }
            case 211: {
                // Only the name is kept; publishArticle maps it back to a category.
                categoryName = data.getStringExtra("name");
                break;
            }
            case 209:
                richEditor.execJs("javascript:reloadArtSection();");
                break;
            case 222:
                String video = buildVideoHtml(data.getStringExtra("url"));
                richEditor.insertHtml(video);
                break;
            case 223:
                String url = data.getStringExtra("url");
                // The link goes to the element stored in pendingElementId by the last getlink
                // command.
                url = "javascript:setLink('" + escapeJsString(this.pendingElementId) + "','" + escapeJsString(url) + "');";
                richEditor.execJs(url);
                ToastUtil.showAtOffset(this, 200, "链接已更换！");
                break;
        }
    }

    /**
     * Pauses both web views when leaving the foreground; onResume resumes them, swallowing any
     * exception.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            if (this.richEditor != null)
                this.richEditor.onPause();
            if (this.helpWebView != null)
                this.helpWebView.onPause();
        } catch (Exception ex) {
            this.richEditor.loadUrl("about:blank");
        }
    }

    /**
     * Destroys both web views, swallowing any exception.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            this.richEditor.destroy();
            if (this.helpWebView != null)
                this.helpWebView.destroy();
        }
        catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (this.richEditor != null)
                this.richEditor.onResume();
            if (this.helpWebView != null)
                this.helpWebView.onResume();
        } catch (Exception ex) {
        }
    }

    /**
     * Back first closes an open panel through the page, then asks about unsaved changes, and
     * otherwise finishes; the key is always consumed. The save choice runs the page's save button
     * script instead of saving here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (divShown) {
                divShown = false;
                richEditor.execJs("javascript:REsendCmd('hideDiv');");
                return true;
            }
            if (changeCount > 0) {
                final TagInputDialog dialog = new TagInputDialog(this);
                dialog.showWithButtons(1, "取消", "保存", "提示", "信息已经修改，是否保存？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        richEditor.execJs("javascript:BtnClick('save');");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
