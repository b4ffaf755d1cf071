/*
 * Shows a list of articles from the local database for one category column and type value, under a
 * header about the signed-in user with chat and phone actions. onCreate reads the isMgr, type and
 * category extras, then loadList builds one row per article through ArticleListHelper, passing row
 * style 2 in manager mode and 1 otherwise. onDelInfoClick and onEditInfoClick are public click
 * handlers that read the Article from the tapped view's tag. A delete posts to the server; on
 * success onReceiveData removes the local record and broadcasts "onChg_Article", and onEvent
 * answers that message by calling loadList.
 */
package com.jaltetor.actExpert;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import app.user.AppPrefs;
import app.user.UserStore;

import com.jaltetor.actArticleEdit.ArticleListHelper;
import com.jaltetor.actArticleEdit.addWebInfoAct;
import com.jaltetor.actMain.MainTabActivity;

import dao.Article;
import dao.ArticleDao;

import data.ArticleQuery;
import data.DbHelper;

import app.model.UserInfo;

import net.dalveria.basAct.BaseActivity;

import net.dalveria.wbzy.R;

//通用文章列表
public class insExperInfoListAct extends BaseActivity implements View.OnClickListener, ResponseListener {
    /**
     * Result of the last query, replaced on every loadList; rows and their tags come from it.
     */
    Article[] items;
    String category;
    int type;
    /**
     * Read from the intent; combined with UserStore.isAgent it decides the add button, and alone
     * it picks row style 2 or 1.
     */
    boolean isMgr;
    UserInfo user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ins_exper_info_list_act);
        AppPrefs.initPrefs();

        isMgr = getIntent().getBooleanExtra("isMgr", false);
        // The add button is wired only for an agent in manager mode; in every other case it is
        // hidden.
        if (UserStore.isAgent() && isMgr) {
            findViewById(R.id.btnAdd).setOnClickListener(this);
        } else {
            findViewById(R.id.btnAdd).setVisibility(View.GONE);
        }
        // type defaults to 1, and a missing or empty category falls back to "articleCategory";
        // both go into the SQL filter built in loadList.
        type = getIntent().getIntExtra("type", 1);
        category = getIntent().getStringExtra("category");
        if (category == null || category.length() < 1) category = "articleCategory";

        // Registers for the broadcasts that onEvent handles.
        registerMsgReceiver();
        loadList();
        initHeader();
    }

    void initHeader() {
        ImageView headImg = (ImageView) findViewById(R.id.my_headImg);
        // The header and the phone button both show this user's data, read once here.
        user = UserStore.getUserInfo();
        UserStore.loadHeadImage(headImg, UserStore.isAgent());
        UserStore.bindLoginClick(this, headImg, true);

        //与保险专家聊天
        findViewById(R.id.btnChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //回到主界面
                MainTabActivity.selectFirstTab();
                finish();
            }
        });

        //与保险专家电话
        findViewById(R.id.btnPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once, without a dialer screen, and needs the CALL_PHONE
                // permission.
                Uri call = Uri.parse("tel:" + user.tel);
                Intent it = new Intent(Intent.ACTION_CALL, call);
                startActivity(it);
            }
        });

        //与保险专家微信
        findViewById(R.id.btnWeiXin).setVisibility(View.INVISIBLE);

        ((TextView)findViewById(R.id.txtUName)).setText(user.uName);
        ((TextView)findViewById(R.id.txtUDesc)).setText("您身边的保险专家");

        //显示专家详细信息
        findViewById(R.id.btnShowMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onReceiveData(int classId, SafeJsonObject jResult, int retCode, String retMsg, String infoMsg) {
        // Only answers tagged with R.id.btn_del_item, the classId passed in onDelInfoClick, are
        // handled.
        if (classId == R.id.btn_del_item) {
            //删除文章
            if (retCode == 1) {
                // The id to remove comes from the server's infoID field, not from the tapped row;
                // it is 0 if the field is absent.
                long articleId = jResult.getLongOr("infoID", 0L);
                DbHelper m = new DbHelper(this);
                m.open();
                ArticleDao.delete(m, articleId);
                m.close();
                // onEvent answers onChg_Article by calling loadList, which rebuilds the rows.
                BaseActivity.notifyChange(this, "onChg_Article", "del",0);
                Toast.makeText(this, "删除成功！", Toast.LENGTH_LONG).show();
            }  else {
                Toast.makeText(this, "删除失败！", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onEvent(String msgType, String sender, int value) {
        switch (msgType) {
            case "onChg_Article":
                //刷新本地列表
                loadList();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAdd) {
            //添加咨询和公告
            Intent intent = new Intent(this, addWebInfoAct.class);
            intent.putExtra("category", category);
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }

    /**
     * Each row's tag holds its Article, set up by ArticleListHelper.createItemView.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Article a = (Article) v.getTag();
            ArticleListHelper.openArticle(insExperInfoListAct.this, a, true);
        }
    };

    /**
     * Set to the last delete button tapped in onDelInfoClick.
     */
    Button pendingDelButton ;
    void loadList(){
        TextView txtMsgNoDown = (TextView) findViewById(R.id.txtMsgNoDown);
        LinearLayout container = (LinearLayout) findViewById(R.id.videoList);
        // Old rows are removed first, so repeated reloads don't stack duplicates.
        container.removeAllViews();
        DbHelper m = new DbHelper(this);
        m.open();
        // An unknown category and type pair shows a toast, closes the database and finishes the
        // screen.
        Category2 catInfo = Category2.findCategory(category, type);
        if (catInfo==null) {
            Toast.makeText(this, "传入参数不正确！", Toast.LENGTH_LONG).show();
            m.close();
            finish();
            return;
        }
        String titleStr = catInfo.name;
        ((TextView)findViewById(R.id.txt_titleBarTitle)).setText(titleStr);
        // Builds column=value, e.g. category "articleCategory" and type 1 give
        // "articleCategory=1".
        String where = category + "=" + type;
        ArticleQuery q = new ArticleQuery(where, true);
        items = ArticleDao.query(m, q, catInfo.getSortOrder(true));
        m.close();

        // On an empty result the notice shows this text, again after a reload that emptied the list.
        if (items==null || items.length==0) {
            txtMsgNoDown.setText("此分类下无内容！");
            txtMsgNoDown.setVisibility(View.VISIBLE);
        } else {
            txtMsgNoDown.setVisibility(View.GONE);
            // This local type shadows the field: it is the row style (2 for manager, 1 otherwise),
            // while this.type is the category value.
            int type = isMgr? 2 : 1;
            for (int i=0;i<items.length;i++) {
                View convertView = ArticleListHelper.createItemView(items[i], this, type, category, this.type);
                convertView.setOnClickListener(itemClickListener);
                container.addView(convertView);
                // Only the first row hides its top divider line.
                if (i == 0) {
                    //去掉第一个视图的顶部线
                    convertView.findViewById(R.id.viewLine).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The classId R.id.btn_del_item makes the answer land in onReceiveData's delete branch; the
     * article id is sent as "ID".
     */
    public void onDelInfoClick(View view) {
        Article a = (Article) view.getTag();
        pendingDelButton = (Button) view;
        SafeJsonObject jParam = new SafeJsonObject();
        jParam.putLong("ID",a.id);
        HttpRequest.post(this, this, HttpRequest.TYPE_TOKEN, R.id.btn_del_item, "delInfoArticle", jParam, "正在删除");
    }

    public void onEditInfoClick(View view) {
        Article a = (Article) view.getTag();
        ArticleListHelper.openEditor(this, a.id);
    }
}
