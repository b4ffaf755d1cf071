/*
 * Hosts an HTML ad editor page and acts on the commands it posts. onCreate sets the web cookie and
 * loads a page chosen from the intent extras. onEditorEvent starts pickers or dialogs under
 * request codes. onActivityResult either uploads the picked image through HttpRequest, with the
 * response arriving in onReceiveData, or writes the result back into the page with execJs.
 * jsTargetId is shared between the command that sets it and the later result that uses it.
 * changeCount, isEditAd and divShown decide how the back button behaves.
 */
package net.dalveria.basWebView;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetor.actArticleEdit.getArtLinkAct;
import com.jaltetor.actExpert.Category;
import com.jaltetor.actMe.SelectPicActivity;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;
import app.user.LoginHelper;
import app.user.UserStore;

import model.NameValue;

import net.dalveria.wbzy.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.dalveria.basAct.ActGridSelectDlg;
import net.dalveria.basAct.BaseActivity;
import net.dalveria.basCtrl.SYRichEditor;
import net.dalveria.uiUtil.TagInputDialog;
import net.dalveria.uiUtil.ToastUtil;

/**
 * Editor screen that hosts an HTML ad-template page in an SYRichEditor and exchanges commands with
 * it: the page posts commands to onEditorEvent, and results go back as javascript: calls through
 * execJs.
 */
public class basSYEditorAct extends BaseActivity implements View.OnClickListener, ResponseListener, SYRichEditor.RichEditorListener {

    private SYRichEditor editor;

    boolean editorOk = false;
    /**
     * Counts title, description and HTML change commands. It is reset when a page outside the ad
     * editor loads, and handleBack asks about saving only when it is above zero.
     */
    int changeCount = 0;
    TextView titleView;
    /**
     * Set by onPageLoaded: true while the loaded path contains editorad.aspx, matched
     * case-insensitively.
     */
    boolean isEditAd = false;
    private InputMethodManager inputMethodManager;//输入法管理器
    View titleBar;

    /**
     * Set by buildEditorUrl when an ad id or section id is given. The page's back command then
     * finishes at once instead of going through handleBack.
     */
    boolean isTemplateMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bas_sy_editor_act);
        this.handler = new Handler();
        // Runs before loadEditor, so the cookie for the base URL is in place when the editor page
        // is requested.
        LoginHelper.setWebCookie(this, HttpRequest.getBaseUrl(), UserStore.getToken());
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        editor = (SYRichEditor) this.findViewById(R.id.editor);

        titleView = (TextView) this.findViewById(R.id.txt_titleBarTitle);
        editor.setOnRichEditorEventListener(this);
        this.titleBar = findViewById(R.id.ll_titleBar);
        // buildEditorUrl also sets the title text and hides btnCreate, so titleView has to be
        // found before this call.
        String url = this.buildEditorUrl();
        this.editor.loadEditor(url);
    }

    /**
     * editADID above 1 takes priority over ArtSecID above 0. Examples: editADID 2 gives the page
     * with no id, still in template mode; editADID 57 gives &id=57; editADID 0 with ArtSecID 9
     * gives &SecID=9. With neither extra, the plain page loads and btnCreate stays visible.
     */
    String buildEditorUrl() {
        long eid = this.getIntent().getLongExtra("editADID", 0);

        if (eid > 1) {
            titleView.setText("编辑广告模板");
            isTemplateMode = true;
            this.findViewById(R.id.btnCreate).setVisibility(View.INVISIBLE);
            if (eid > 2)
                return "/APP/Editor/EditorAD.aspx?b=1&id=" + eid + "";
            else
                return "/APP/Editor/EditorAD.aspx?b=1";
        }

        long aid = this.getIntent().getLongExtra("ArtSecID", 0);
        if (aid > 0) {
            titleView.setText("编辑广告模板");
            isTemplateMode = true;
            this.findViewById(R.id.btnCreate).setVisibility(View.INVISIBLE);
            return "/APP/Editor/EditorAD.aspx?b=1&SecID=" + aid + "";
        }

        return "/APP/Editor/EditorAD.aspx?b=1";
    }

    /**
     * Opens another copy of this screen with editADID 2, which buildEditorUrl maps to the template
     * page with no id. Under request 209, any result other than cancel reloads the list page.
     */
    public void onCreate(View v) {
        Intent intent = new Intent(this, basSYEditorAct.class);
        intent.putExtra("editADID", (long) 2);
        this.startActivityForResult(intent, 209);
    }

    @Override
    public void onPageLoaded(Uri uri, boolean ready) {
        // When ready is false the native title bar is shown again, undoing onEditorOk.
        if (!ready) {
            this.titleBar.setVisibility(View.VISIBLE);
        } else {
            // Any page whose path lacks editorad.aspx clears the change count, so edits made on an
            // earlier editor page no longer trigger the save prompt.
            String url = uri.getPath();
            if (url.toLowerCase().indexOf("editorad.aspx") == -1) {
                this.changeCount = 0;
                titleBar.setVisibility(View.VISIBLE);
                isEditAd = false;
            } else {
                isEditAd = true;
            }
        }
    }

    /**
     * Element id from the most recent getimg or getlink command. It is read when the picked image
     * or link comes back, so a newer command replaces the target of one still pending.
     */
    String jsTargetId;

    /**
     * Matches commands without regard to case, so cmd must not be null. Commands not listed, and
     * save, do nothing.
     */
    @Override
    public void onEditorEvent(String cmd, String para1, String para2, String para3, String para4) {
        switch (cmd.toLowerCase()) {
            case "titlechg":
            case "descchg":
            case "htmlchg":
                this.changeCount++;
                break;
            case "getimg":
                this.jsTargetId = para1;
                // Falls back to 300 by 200 when a size is missing or not numeric. If only the
                // height fails, the parsed width is kept: para2 "640" with para3 "" gives 640 by
                // 200.
                int width = 300, height = 200;
                try {
                    width = Integer.parseInt(para2);
                    height = Integer.parseInt(para3);
                } catch (Exception ex) {

                }
                Intent intent = new Intent(this, SelectPicActivity.class);
                intent.putExtra("crop", true);
                intent.putExtra("width", width);
                intent.putExtra("height", height);
                // Under code 205 the uploaded URL is handed to setPickImg for jsTargetId, instead
                // of being inserted as a new image.
                startActivityForResult(intent, 205);
                break;
            case "headimg":
                Intent intentHead = new Intent(this, SelectPicActivity.class);
                intentHead.putExtra("width", 128);
                intentHead.putExtra("height", 128);
                startActivityForResult(intentHead, 201);
                break;
            case "insertimage":
                Intent intentInsert = new Intent(this, SelectPicActivity.class);
                intentInsert.putExtra("crop", false);
                intentInsert.putExtra("gif", true);
                // insertimage, pic and photo all use code 200 and differ only in the openSel
                // extra, so their uploads are handled the same way.
                startActivityForResult(intentInsert, 200);
                break;
            case "getlink":
                this.jsTargetId = para1;
                // The chosen link comes back under 223 and is applied to jsTargetId through
                // setLink.
                getArtLinkAct.start(this.getActivity(), para2, false, 223);
                break;
            case "pic":
                Intent intentPic = new Intent(this, SelectPicActivity.class);
                intentPic.putExtra("crop", false);
                intentPic.putExtra("openSel", 2);
                intentPic.putExtra("gif", true);
                startActivityForResult(intentPic, 200);
                break;
            case "photo":
                Intent intentPhoto = new Intent(this, SelectPicActivity.class);
                intentPhoto.putExtra("crop", false);
                intentPhoto.putExtra("openSel", 1);
                intentPhoto.putExtra("gif", true);
                startActivityForResult(intentPhoto, 200);
                break;
            case "editartad":
                // para1 must parse as a long; there is no fallback as there is for getimg and
                // editartadok.
                long eid = Long.parseLong(para1);
                Intent intent_editart = new Intent(this, basSYEditorAct.class);
                intent_editart.putExtra("editADID", eid);
                this.startActivityForResult(intent_editart, 209);
                break;
            case "back":
                if (isTemplateMode)
                    this.finish();
                else
                    this.handleBack();
                break;
            case "save":

                break;
            case "video":
            case "insertvideo":
                // The chosen URL comes back under 222 and is inserted as an iframe built by
                // buildVideoEmbed.
                getArtLinkAct.start(this, "", true, 222);
                break;
            case "oneditorok":
                this.onEditorOk();
                break;
            case "getartadtype":
                List<Category> tempList = new ArrayList<>();
                Category.loadCategories(tempList, null);
                int currentId = 0;
                // An empty para1 leaves the current selection at 0; a non-empty value that is not
                // numeric throws.
                if (para1.length() > 0)
                    currentId = Integer.parseInt(para1);
                ArrayList<NameValue> cats = new ArrayList<>();
                for (int i = 0; i < tempList.size(); i++) {
                    Category item = tempList.get(i);
                    cats.add(new NameValue(item.name, item.id));
                }
                // The chosen value comes back under 211 and is passed to the page's setADType.
                ActGridSelectDlg.show(this.getActivity(), cats, currentId, "选择广告的分类", 211);
                break;
            case "editartadok":
                Intent intent_data = new Intent();
                // type defaults to 1 when para1 is not an integer. The same value goes into the
                // result extras and into notifyChange before the screen closes.
                int type = 1;
                try {
                    type = Integer.parseInt(para1);
                } catch (Exception e) {

                }
                intent_data.putExtra("type", type);
                this.setResult(RESULT_OK, intent_data);
                ToastUtil.showAtOffset(this.getActivity(), 80, "保存成功！");
                this.notifyChange("onChg_ArtAD", "", type);
                this.finish();
                break;
            case "onshowdiv":
                // The page reports that an overlay div is open or closed; onKeyDown reads this
                // flag.
                this.divShown=true;
                break;
            case "onhidediv":
                this.divShown=false;
                break;
        }
    }

    /**
     * Asks about saving only on the ad editor page with at least one recorded change; otherwise it
     * finishes.
     */
    void handleBack() {
        if (isEditAd) {
            if (changeCount > 0) {
                final TagInputDialog d = new TagInputDialog(this.getActivity());
                View.OnClickListener ok = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        // The ok listener only runs the page's saveClick and leaves this screen
                        // open; the page decides what happens next.
                        editor.execJs("javascript:saveClick();");
                    }
                };
                View.OnClickListener cancel = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        // The cancel listener closes the screen and asks the page for nothing.
                        getActivity().finish();
                    }
                };
                d.showWithButtons(1, "取消", "保存", "提示", "信息已经修改，是否保存？", ok, cancel);
            } else
                this.finish();
        } else
            this.finish();
    }

    /**
     * Runs when the page reports it is ready. onPageLoaded shows the title bar again when ready is
     * false or a page outside the editor loads.
     */
    void onEditorOk() {
        editorOk = true;
        this.titleBar.setVisibility(View.GONE);
    }

    public static String buildVideoEmbed(String url) {
        // The URL is HTML-encoded, with null turned into the text "null", so a quote cannot end
        // the single-quoted src attribute. For example, a'b becomes a&#39;b.
        return "<div class='Eleditor-iframe-area'><iframe src='" + TextUtils.htmlEncode(String.valueOf(url)) + "' frameborder='0'  class='ifrmVideo' ></iframe></div>";
    }

    private static String jsLiteral(String s) {
        String v = String.valueOf(s);
        StringBuilder sb = new StringBuilder(v.length());
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int k = hex.length(); k < 4; k++)
                    sb.append('0');
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * The id is the request code given to postFiles, so 200 and 205 send the same upload result to
     * different places. A result of 1 means success; anything else shows msg in a toast.
     */
    @Override
    public void onReceiveData(int id, SafeJsonObject d, int result, String msg, String extData) {
        if (id == 200) {
            if (result == 1) {
                // Only the first URL in the response list is used.
                String url = d.getContentArray("list").getStringAt(0);
                this.editor.insertHtml("<div><img src='" + TextUtils.htmlEncode(String.valueOf(url)) + "' class='divInfoImg' /></div>");
            } else {
                Toast.makeText(this, "上传失败！" + msg, Toast.LENGTH_LONG).show();
            }
        } else if (id == 205) {
            if (result == 1) {
                String url = d.getContentArray("list").getStringAt(0);
                this.editor.execJs("javascript:setPickImg('" + jsLiteral(jsTargetId) + "','" + jsLiteral(url) + "');");
            } else {
                Toast.makeText(this, "上传失败！" + msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns before data is read when the user cancels; every other result code goes on and
        // reads extras from data.
        if (resultCode == RESULT_CANCELED)//取消操作了
            return;

        switch (requestCode) {
            case 200:
            case 205:
                String filePath = data.getStringExtra("photo_path");
                List<String> filePaths = new ArrayList<>();
                filePaths.add(filePath);
                // requestCode is passed as the request id, so onReceiveData can tell an insert
                // (200) from a field pick (205).
                HttpRequest.postFiles(this, this, HttpRequest.TYPE_FILE, requestCode, "addWebImg", filePaths, "正在上传");
                break;
            case 211:
                int value = data.getIntExtra("value", 0);
                // A missing value becomes 0.
                this.editor.execJs("javascript:setADType(" + value + ");");
                break;
            case 209:
                // The timestamp makes each reload URL unique, so the list page is requested again
                // after a child editor returns.
                String purl = HttpRequest.getBaseUrl() + "APP/UserArtAD1.aspx?t0=" + new Date().getTime();
                this.editor.loadUrl(purl);
                break;
            case 222:
                String videoUrl = data.getStringExtra("url");
                String html = this.buildVideoEmbed(videoUrl);
                this.editor.insertHtml(html);
                break;
            case 223:
                String linkUrl = data.getStringExtra("url");
                this.editor.execJs("javascript:setLink('" + jsLiteral(jsTargetId) + "','" + jsLiteral(linkUrl) + "');");
                ToastUtil.showAtOffset(this, 200, "链接已更换！");
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (this.editor != null)
                this.editor.onPause();
        } catch (Exception e) {
            // If pausing the editor throws, the editor falls back to loading a blank page.
            this.editor.loadUrl("about:blank");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any error while destroying the editor is ignored, because the activity is already
            // going away.
            this.editor.destroy();
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (this.editor != null)
                this.editor.onResume();
        } catch (Exception e) {

        }
    }

    /**
     * While true, the back key tells the page to hide its div through REsendCmd and does not leave
     * the screen.
     */
    boolean divShown=false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(this.divShown){
                this.divShown=false;
                editor.execJs("javascript:REsendCmd('hideDiv');");
                return true;
            }
            // Back is always consumed here, so leaving depends on handleBack.
            this.handleBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    Handler handler;
}
