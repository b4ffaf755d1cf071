/*
 * Searches locally stored articles by title and lists the matches, and a manager can delete or
 * edit a result from the list. Searches start from the keyboard search action or a button, both
 * calling performSearch, which queries the database and then calls showResults. A delete first
 * goes to the server as request 2; only when the reply reports success is the local row removed,
 * the search rerun and an article change broadcast.
 */
package com.jaltetor.actArticleShow;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import app.user.AppPrefs;

import dao.Article;
import dao.ArticleDao;

import data.ArticleQuery;
import data.DbHelper;

import net.dalveria.wbzy.R;

import com.jaltetor.actArticleEdit.ArticleListHelper;

import net.dalveria.basAct.BaseActivity;
import net.dalveria.basCtrl.ClearEditText;

public class insVideoSearchAct extends BaseActivity implements ResponseListener {
    /**
     * Results of the last query; performSearch replaces it and showResults reads it.
     */
    Article[] results;
    LinearLayout resultList;
    ClearEditText searchBox;
    TextView hintView;
    /**
     * Read from the launching intent; it picks item view mode 2 for managers and 1 otherwise.
     */
    boolean isMgr = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ins_video_search_act);
        AppPrefs.initPrefs();

        hintView = (TextView) findViewById(R.id.txtMsgNoDown);
        resultList = (LinearLayout) findViewById(R.id.videoList);
        searchBox = (ClearEditText) findViewById(R.id.boxSearch);
        // Both the unspecified action and the search action are consumed; any other editor action
        // is passed on.
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // The soft keyboard sends no key event; a hardware Enter sends its down and up
                // events, and only the down one searches.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                        performSearch();
                    return true;
                }
                return false;
            }
        });
        isMgr = getIntent().getBooleanExtra("isMgr", false);
    }

    public void onSearchClick(View view) {
        performSearch();
    }

    /**
     * The result list is cleared before validation, so an empty query also removes earlier
     * results.
     */
    void performSearch() {
        resultList.removeAllViews();
        String content = searchBox.getText().toString();
        // Only an empty string is refused; a query made only of spaces goes on to match as
        // wildcards.
        if (content.length() < 1) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText("请输入搜索内容");
            return;
        }
        String sql = "title0 like ?";
        ArticleQuery query = new ArticleQuery(sql, true);
        // Each space becomes a wildcard, so "red car" becomes "%red%car%" and matches titles
        // containing "red" followed later by "car".
        content = content.replace(" ", "%");
        content = "%" + content + "%";
        // The pattern is bound as a parameter for the "?" rather than spliced into the SQL.
        query.addParam(content);
        DbHelper dbHelper = new DbHelper(this);
        dbHelper.open();
        results = ArticleDao.query(dbHelper, query, null);
        dbHelper.close();
        showResults();
    }

    void showResults() {
        if (results == null || results.length == 0) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText("没有您要搜索的内容！");
            return;
        }
        // This is the same view as hintView, so a search with results hides a hint left by an
        // earlier search.
        findViewById(R.id.txtMsgNoDown).setVisibility(View.GONE);

        for (int i = 0; i < results.length; i++) {
            Article article = results[i];
            // The first row hides its divider, and each row carries its Article as the view tag,
            // which the click and delete handlers read.
            View convertView = ArticleListHelper.createItemView(article, this, isMgr ? 2 : 1, null, 0);
            if (i == 0)
                convertView.findViewById(R.id.viewLine).setVisibility(View.GONE);
            convertView.setOnClickListener(itemClickListener);
            resultList.addView(convertView);

        }
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Article article = (Article) v.getTag();
            ArticleListHelper.openArticle(insVideoSearchAct.this, article, true);
        }
    };

    /**
     * Remembers the delete button of the request in flight; the reply handler reads the article
     * from its tag.
     */
    Button pendingDeleteButton;

    /**
     * Sends only the server request; the local row is removed in onReceiveData after a successful
     * reply.
     */
    public void onDelInfoClick(View view) {
        Article article = (Article) view.getTag();
        pendingDeleteButton = (Button) view;
        SafeJsonObject json = new SafeJsonObject();
        json.putLong("ID", article.id);
        HttpRequest.post(this, this, HttpRequest.TYPE_TOKEN, 2, "delInfoArticle", json, null);
    }

    public void onEditInfoClick(View view) {
        Article article = (Article) view.getTag();
        ArticleListHelper.openEditor(insVideoSearchAct.this, article.id);
    }

    @Override
    public void onReceiveData(int requestID, SafeJsonObject result, int recordCount, String errInfo, String errDesc) {
        switch (requestID) {

            case 2:
                // recordCount 1 is taken as success; any other value shows the failure toast and
                // leaves the local data unchanged.
                if (recordCount == 1) {
                    if (pendingDeleteButton != null) {
                        Article article = (Article) pendingDeleteButton.getTag();
                        DbHelper dbHelper = new DbHelper(this);
                        dbHelper.open();
                        ArticleDao.delete(dbHelper, article.id);
                        dbHelper.close();
                        // The search is rerun with the current box text, so the deleted article
                        // drops out of the visible results.
                        performSearch();
                        // The broadcast lets screens listening for onChg_Article reload, such as
                        // the video fragment's onEvent.
                        BaseActivity.notifyChange(insVideoSearchAct.this, "onChg_Article", "", 0);
                    }

                    Toast.makeText(this, "操作成功！", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "操作失败！", Toast.LENGTH_LONG).show();
                }

                break;
            default:
                break;
        }
    }
}
