/*
 * Lists the locally stored article drafts, ordered by ID0 descending, and lets the user open or
 * delete one. Tapping a row either starts the article editor with that draft's id, when the caller
 * set isNewAct, or returns the id to the caller with result code 300. Both paths close this
 * screen. Deleting removes the draft from the database and its row from the list.
 */
package com.jaltetor.actArticleEdit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dao.ArticleDraft;
import dao.ArticleDraftDao;

import app.user.DateFormatter;

import data.DbHelper;

import net.dalveria.wbzy.R;

import net.dalveria.basAct.BaseActivity;

public class articleDraftAct extends BaseActivity {

    ArticleDraft[] drafts;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_add_article_draft_act);
        DbHelper dbHelper = new DbHelper(this);
        dbHelper.open();
        drafts = ArticleDraftDao.queryAll(dbHelper, null, "ID0 desc");
        dbHelper.close();
        populateDrafts();
    }

    void populateDrafts() {
        // With no drafts, the empty-list message stays visible and the list is left as laid out.
        if (drafts == null || drafts.length == 0) {
            return;
        }
        findViewById(R.id.txtMsgNoDown).setVisibility(View.GONE);
        LinearLayout linMsgList = (LinearLayout) findViewById(R.id.videoList);
        linMsgList.removeAllViews();
        for (int i = 0; i < drafts.length; i++) {
            ArticleDraft draft = drafts[i];
            View itemView = LayoutInflater.from(this).inflate(R.layout.web_add_article_draft_item, null);
            TextView txtDate = (TextView) itemView.findViewById(R.id.txtDateTime);
            TextView txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            Button btnDel = (Button) itemView.findViewById(R.id.btnDel);
            txtDate.setText(DateFormatter.format(draft.updateTime));
            txtTitle.setText(draft.title);
            // The delete button carries the draft as its default tag and its row under tag_view,
            // so onDelClick can delete both without searching the list.
            btnDel.setTag(draft);
            btnDel.setTag(R.id.tag_view, itemView);
            itemView.setTag(draft);
            itemView.setOnClickListener(itemClickListener);
            linMsgList.addView(itemView);
        }
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ArticleDraft item = (ArticleDraft) view.getTag();
            // isNewAct decides whether this screen opens the editor itself or only reports the
            // chosen draft back to its caller.
            if(getIntent().getBooleanExtra("isNewAct", false)){
                Intent intent = new Intent(articleDraftAct.this, addWebInfoAct.class);
                intent.putExtra("DraftID", item.id);
                articleDraftAct.this.startActivity(intent);
            }else {
                Intent intent = new Intent();
                intent.putExtra("ID", item.id);
                articleDraftAct.this.setResult(300, intent);
            }
            articleDraftAct.this.finish();

        }
    };

    /**
     * Only the row view is removed here. The drafts array keeps the deleted entry until the screen
     * is created again.
     */
    public void onDelClick(View view) {
        ArticleDraft item = (ArticleDraft) view.getTag();
        DbHelper dbHelper = new DbHelper(this);
        dbHelper.open();
        ArticleDraftDao.delete(dbHelper, item.id);
        dbHelper.close();
        LinearLayout linMsgList = (LinearLayout) findViewById(R.id.videoList);
        linMsgList.removeView((View) view.getTag(R.id.tag_view));
    }

}
