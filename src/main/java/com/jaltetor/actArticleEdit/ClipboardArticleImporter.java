/*
 * Reads the text of the first clipboard item and, when it looks like a web link or an iframe
 * snippet, sends it to the server's "getWebArtAndSave" action while a loading dialog is shown. The
 * response goes to onArticleSaved, which on status 1 stores the returned article locally, posts a
 * change event, switches the main tab and opens either a web page or the article editor. The
 * static progressDialog is created by the import and cleared by dismissProgress, one second after
 * any response or at once if posting throws. The last text sent is kept in AppPrefs under
 * "article_url", so the same clipboard content is never submitted twice in a row.
 */
package com.jaltetor.actArticleEdit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.jaltetor.actMain.MainTabActivity;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import app.user.AppPrefs;
import app.user.ShareHelper;
import app.user.UserStore;

import dao.Article;
import dao.ArticleDao;

import net.dalveria.basAct.ActivityHelper;
import net.dalveria.basAct.BaseActivity;
import net.dalveria.uiUtil.LoadingDialog;

public class ClipboardArticleImporter {

    public static LoadingDialog progressDialog;
    public static SafeJsonObject pendingRequest;

    /**
     * Nulls the field after dismissing, so a second call for the same request does nothing.
     */
    public static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void importFromClipboard(final Context context) {
        // Users whose uid is below 100 never trigger an import.
        if (UserStore.getUid() < 100L) {
            return;
        }

        final ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Starts empty, so a missing clip, an empty clip or a non-text item leaves "", which fails
        // the length check below and sends nothing.
        String clipText = "";
        if (clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                CharSequence itemText = clipData.getItemAt(0).getText();
                if (itemText != null) {
                    clipText = clipText + itemText.toString();
                }
            }
        }

        if (clipText.equals(ShareHelper.getShareUrl())) {
            return;
        }
        String trimmedText = clipText.trim().toLowerCase();
        // links to the app's own site or the local network are not collected
        if (trimmedText.contains("home-site.example") || clipText.contains("192.168.")) {
            return;
        }

        if (trimmedText.length() > 10 && (trimmedText.startsWith("http") || trimmedText.startsWith("<iframe"))) {
            // Prefixing "" turns a null preference into the string "null", so equals never throws.
            boolean alreadyParsed = ("" + AppPrefs.getString("article_url")).equals(clipText);
            if (alreadyParsed) {
                return;
            }
            // Stored before the request, so the same text is skipped next time even if the request
            // fails.
            AppPrefs.putString("article_url", clipText);
            final SafeJsonObject requestBody = new SafeJsonObject();
            requestBody.putString("url", clipText);
            // Created on the calling thread, which must have a Looper (normally the main thread);
            // the delayed dismiss runs there.
            final Handler handler = new Handler();
            progressDialog = LoadingDialog.create(context);
            progressDialog.setMessage("正在收藏您复制的链接！");
            progressDialog.show();

            try {
                HttpRequest.post(context, new ResponseListener() {
                    @Override
                    public void onReceiveData(int type, SafeJsonObject result, int statusCode, String message, String rawData) {
                        try {
                            onArticleSaved(context, result, statusCode, message, rawData);
                        } catch (Exception e) {
                        }
                        // Runs after every response, whether onArticleSaved finished or threw.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                            }
                        }, 1000L);
                    }
                }, HttpRequest.TYPE_TOKEN, 1, "getWebArtAndSave", requestBody, null);
            } catch (Exception e) {
                dismissProgress();
            }
        }
    }

    public static void onArticleSaved(Context context, SafeJsonObject result, int statusCode, String message, String rawData) {
        // Only status 1 is handled as success; any other status closes the dialog at once and
        // shows the server's message.
        if (statusCode == 1) {
            int hasCard = result.getIntOr("haveZY", 0);
            Article article = new Article();
            result.fillEntity("art", article);
            ArticleDao.save(context, article, true);
            BaseActivity.postEvent("onChg_Article", "", 0, 500);
            MainTabActivity.selectSecondTab();
            // When "haveZY" is 1 the InfoShow page is opened with the article's user id and id;
            // otherwise the editor opens and the server's "message" is shown as a toast.
            if (hasCard == 1) {
                ActivityHelper.openUrl(context, HttpRequest.getBaseUrl() + "p/InfoShow.aspx?u=" + article.userId + "&id=" + article.id, true, true);
            } else {
                String cardMessage = result.getStringOrEmpty("message");
                ArticleListHelper.openEditor(context, article.id);
                Toast.makeText(context, cardMessage, Toast.LENGTH_LONG).show();
            }
        } else {
            dismissProgress();
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
