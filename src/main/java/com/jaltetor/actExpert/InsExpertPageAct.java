/*
 * Shows the user's own page in a WebView and lets them edit it. Commands sent from the page arrive
 * through onJsCommand and go through uiHandler to dispatchAction. That method opens an edit
 * dialog, starts the picture picker or opens the article list. Each edit ends in an HTTP post
 * whose request type is echoed back to onReceiveData, and handleResult uses it to pick the branch
 * that updates UserStore and pushes the change into the page through JavaScript. pendingValue,
 * currentNum, pageKey and imageId hold the data of the request being waited on, so a second edit
 * started before the reply arrives overwrites them.
 */
package com.jaltetor.actExpert;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;
import app.user.UserStore;

import com.jaltetor.actMe.SelectPicActivity;

import net.dalveria.basAct.BaseActivity;
import net.dalveria.basWebView.WebViewCallback;
import net.dalveria.uiUtil.TagInputDialog;

import net.dalveria.wbzy.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class InsExpertPageAct extends BaseActivity implements ResponseListener, WebViewCallback {
    Button saveBtn;
    WebView webView;
    TextView titleView;

    String pageUrl;
    String pageName;
    String pageId;

    /**
     * Both handlers are created in the constructor without a Looper, so they post to the thread
     * that builds the activity.
     */
    Handler responseHandler;
    Handler uiHandler;
    boolean isManager;

    public InsExpertPageAct(){
        responseHandler = new Handler();
        uiHandler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ins_expert_page_act);

        saveBtn = findViewById(R.id.savebtn);
        // The button stays hidden here, and onSave disables it before asking the page to save.
        saveBtn.setVisibility(View.INVISIBLE);

        webView = findViewById(R.id.webView_for_bas);
        // Defaults to false when the extra is absent; it is passed on to the article list opened
        // from menuClick.
        isManager = getIntent().getBooleanExtra("isMgr", false);

        UserStore.showUserMain(webView, this, this, isManager);
    }

    public void backClick(View view) {
        finish();
    }
    public void closeClick(View view) {
        finish();
    }
    public void onSave(View view) {
        saveBtn.setEnabled(false);
        runJs("javascript:onBtnSave();");
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onLoadProgress(WebView page, int progress) {

    }

    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    public void onUrlChanged(String url) {
        // Loads each new URL into the same WebView, so navigation stays inside this screen.
        webView.loadUrl(url);
    }


    @Override
    public void onJsCommand(final String action, final String data, String e1, String e2, String e3) {
        // Runs the command on uiHandler's thread, where dialogs and Toasts can be created. e1 to
        // e3 are ignored.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchAction(action, data);
            }
        });
    }

    String currentId;
    /** the key of the pending page save and of the pending image upload, read by their replies */
    String pageKey, imageId;

    /**
     * params is a JSON object; a missing id becomes the empty string. The three action checks are
     * separate ifs, but an action string can match at most one of them.
     */
    public void dispatchAction(String action, String params){
        SafeJsonObject json = SafeJsonObject.parse(params);
        String id = json.getStringOr("id", "");
        // currentId is overwritten by every command, including menuClick; only the image upload
        // reads it later, and that keeps its own copy in imageId for its reply.
        currentId = id;
        if(action.equals("onEditTxt")) {
            // The prd ids only show a Toast, and an id not listed here does nothing.
            switch (id) {
                case "prd1":
                    Toast.makeText(this, "Prd1", Toast.LENGTH_LONG).show();
                    break;
                case "prd2":
                    Toast.makeText(this, "Prd2", Toast.LENGTH_LONG).show();
                    break;
                case "prd3":
                    Toast.makeText(this, "Prd3", Toast.LENGTH_LONG).show();
                    break;
                case "prd4":
                    Toast.makeText(this, "Prd4", Toast.LENGTH_LONG).show();
                    break;
                case "p1str": {
                    showEditDialog( 1, "p1str", "编辑首页感言", UserStore.getPageValue(1, "p1str"), "请输入首页感言！");
                }break;
                case "desc":
                    // 编辑个人介绍简介
                    TagInputDialog dialog;
                    dialog = new TagInputDialog(this);
                    // The dialog is shown first and then prefilled through setInputText with the
                    // current description.
                    dialog.showWithButtons(2, "取消", "确认", "修改个人介绍", "修改个人介绍", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String s = dialog.getInput();
                            SafeJsonObject so = new SafeJsonObject();
                            so.putString("desc", s);
                            pendingValue = s;
                            // typeDesc is echoed back as the request type, which routes the reply
                            // to the desc branch of handleResult.
                            HttpRequest.post(InsExpertPageAct.this, InsExpertPageAct.this, HttpRequest.TYPE_TOKEN, typeDesc, "setUserDesc", so, "正在保存");
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setInputText(UserStore.getBasicUserInfo().desc, "请输入个人简介");
                    break;
            }
        }
        if(action.equals("onEditImg")) {
            // The head picture uses request code 1 and sends no size. Any other image id uses
            // request code 2 with the page's w and h, each 256 when missing.
            if (currentId.equals("head")) {
                Intent intent = new Intent(InsExpertPageAct.this, SelectPicActivity.class);
                startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent(InsExpertPageAct.this, SelectPicActivity.class);
                int width = json.getIntOr("w", 256);
                int height = json.getIntOr("h", 256);
                intent.putExtra("width", width);
                intent.putExtra("height", height);
                startActivityForResult(intent, 2);

            }
        }

        if(action.equals("menuClick")) {
            String sm = json.getStringOr("ind","");
            int m = 0;
            try{
                // ind is 1-based, so "3" gives index 2. A non-numeric value or one outside 1 to 4
                // falls back to 0, the first category, which means the category list needs at
                // least four entries.
                m = Integer.parseInt(sm) - 1;
            }catch(Exception e){}

            if(m<0 || m>3)m=0;
            // 这里会收到点击
            List<Category2> categories = Category2.getArticleCategories();
            Category2 cat = categories.get(m);

            Intent intent;
            intent= new Intent(this, insExperInfoListAct.class);
            intent.putExtra("isMgr", isManager);
            intent.putExtra("type", cat.itemId);
            intent.putExtra("category", cat.type);
            startActivity(intent);
        }
    }

    int currentNum;
    /**
     * Request types that come back unchanged in onReceiveData and choose the handleResult branch.
     * The head upload uses R.id.headImg as its type instead.
     */
    final int typeDesc = 3;
    final int typePage = 4;
    final int typeImage = 5;
    /**
     * Records the page number and key before the dialog opens, because the success branch for
     * typePage reads them from the fields, not from the reply.
     */
    void showEditDialog( final int type, final String key, String title, String value, String hint) {
        currentNum = type;
        pageKey = key;
        final TagInputDialog dialog = new TagInputDialog(this);
        dialog.showWithButtons(2, "取消", "确认", title, "---", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = dialog.getInput();
                SafeJsonObject so = new SafeJsonObject();
                so.putInt("num", type);
                so.putString("data", s);
                so.putString("key", key);

                pendingValue = s;
                // On success handleResult stores pendingValue under currentNum and pageKey.
                HttpRequest.post(InsExpertPageAct.this, InsExpertPageAct.this, HttpRequest.TYPE_TOKEN, typePage, "setPageData", so, "正在保存");

                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setInputText(value, hint);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored. The picker returns the chosen file's path in the photo_path
        // extra.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    String file = data.getStringExtra("photo_path");
                    List<String> files = new ArrayList<>();
                    files.add(file);
                    HttpRequest.postFiles(this, this, HttpRequest.TYPE_FILE, R.id.headImg, "setHeadImg", files, "正在上传头像");
                }break;
                case 2: {
                    // currentId still holds the id from the onEditImg command that started the
                    // picker, unless another command arrived since. The copy in imageId is what
                    // the reply uses.
                    imageId = currentId;
                    // The id is appended to the request name as an extra parameter, e.g.
                    // "addPageImg&id=p3a".
                    String url = "addPageImg&id="+imageId;
                    String file = data.getStringExtra("photo_path");
                    List<String> files = new ArrayList<>();
                    files.add(file);
                    HttpRequest.postFiles(this, this, HttpRequest.TYPE_FILE, typeImage, url, files, "正在上传图像");
                }break;
            }
        }
    }

    String pendingValue;
    @Override
    public void onReceiveData(final int requestType, final SafeJsonObject result, final int status,final String message,final String ext1) {
        // Replies go through responseHandler, so handleResult runs on the thread that created the
        // activity.
        responseHandler.post(new Runnable() {
            @Override
            public void run() {
                handleResult(requestType, result, status, message, ext1);
            }
        });
    }

    public void handleResult(final int requestType, final SafeJsonObject result, final int status,final String message,final String ext1) {

        if (requestType == R.id.headImg) { // 上传图像，有返回消息
            // A status of 1 means success in every branch, and any other value shows the same
            // failure Toast.
            if (status == 1) {
                int headImg = result.getIntOr("headImg",0);
                UserStore.setHeadImg(headImg);

                // 更新界面 头像
                pushContentChange("img", "head", UserStore.getHeadUrl());
                // 回调接口
                notifyChange("onChg_head", "", 0);
            } else {
                Toast.makeText(this, "修改失败", Toast.LENGTH_LONG).show();
            }
        }
        else if (requestType == typePage) { // 保存页面数据
            if (status == 1) {
                // 更新内存中数据
                UserStore.setPageValue(currentNum, pageKey, pendingValue);
                // 更新界面 描述
                pushContentChange("html", pageKey, pendingValue);
            } else {
                Toast.makeText(this, "修改失败", Toast.LENGTH_LONG).show();
            }
        }
        else if (requestType == typeImage) { // 上传图像，有返回消息
            if (status == 1) {
                String imgUrl = result.getStringOrEmpty("url");
                // 更新内存中数据
                UserStore.setPageValue(Integer.parseInt(imageId.substring(1,2)), imageId, imgUrl);
                // 更新界面 图像
                String url = HttpRequest.getBaseUrl() + imgUrl;
                pushContentChange("img", imageId, url);
            } else {
                Toast.makeText(this, "修改失败", Toast.LENGTH_LONG).show();
            }
        }
        else if (requestType == typeDesc) { // 保存个人介绍
            if (status == 1) {
                // 更新内存中数据
                UserStore.setDesc(pendingValue);
                // 更新界面 描述
                pushContentChange("html", "desc", pendingValue);
            } else {
                Toast.makeText(this, "修改失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    void pushContentChange(String type, String id, String data) {
        String encoded = "";
        try {
            // URL-encoding keeps quotes and line breaks in the value from breaking the JavaScript
            // string literal. If encoding throws, for example on null data, an empty string is
            // sent.
            encoded = URLEncoder.encode(data, "UTF-8");
        } catch (Exception ee) {
        }
        // html values are passed in single quotes and img values in double quotes. Any other type
        // sends nothing.
        switch(type) {
            case "html":
                runJs("javascript:onCntHtmlChg('"+id+"','"+encoded+"');");
                break;
            case "img":
                runJs("javascript:onCntImgChg('"+id+"',\""+encoded+"\");");
                break;
        }
    }

    private void runJs(String js) {
        // From KitKat on, the script is evaluated with no result callback. On older versions the
        // javascript: URL is loaded instead, which is why every caller includes that prefix.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl(js);
        }
    }


    // 处理返回事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity at once, and every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Activity getActivity() {
        // Gives WebViewCallback users this activity as their host.
        return this;
    }
}
