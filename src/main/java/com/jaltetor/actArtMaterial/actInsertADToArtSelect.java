/*
 * Presents a dialog-style chooser for where an article ad, passed in as ArtADID, should be
 * inserted. The user can pick one of their existing articles through actSelectArticle, start an
 * article that first asks for a link, or start a blank article in addArticleAct. Each choice
 * forwards the ad id and closes this screen. Tapping the surrounding layout, cancel, or any touch
 * that no child view takes just closes it.
 */
package com.jaltetor.actArtMaterial;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jaltetor.actArticleEdit.addArticleAct;
import com.jaltetor.actPush.actSelectArticle;

import net.dalveria.wbzy.R;

import net.dalveria.basAct.BaseActivity;

public class actInsertADToArtSelect  extends  BaseActivity implements  View.OnClickListener {

    private LinearLayout dialogLayout;//整个对话框内容布局
    private Button insertToMyButton, insertToLinkButton, insertToSpaceButton,cancelButton;//相关按钮
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 须在基类 onCreate 之前设置
        useBaseStatusBar=false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.art_insert_ad_to_art_select);
        bindViews();
    }
    /**
     * The buttons and the outer dialog layout all share this activity as their listener, so
     * onClick tells them apart by view id.
     */
    private void bindViews() {
        dialogLayout = findViewById(R.id.dialog_layout);
        dialogLayout.setOnClickListener(this);
        insertToMyButton = findViewById(R.id.btn_insert_to_my);
        insertToMyButton.setOnClickListener(this);
        insertToLinkButton = findViewById(R.id.btn_insert_to_link);
        insertToLinkButton.setOnClickListener(this);
        insertToSpaceButton = findViewById(R.id.btn_insert_to_space);
        insertToSpaceButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_layout) {
            finish();
        } else if (id == R.id.btn_insert_to_my) {
            Intent intent0=new Intent(getActivity(), actSelectArticle.class);
            intent0.putExtra("ForWhat","forInsertAD");
            // ArtADID is forwarded unchanged; if this intent lacks it, 0 is sent.
            intent0.putExtra("ArtADID",getIntent().getLongExtra("ArtADID",0));
            startActivity(intent0);
            finish();
        } else if (id == R.id.btn_insert_to_link) {
            // needGetLink is the only difference from the blank-article option below, which
            // forwards just the ad id.
            Intent intent1=new Intent(getActivity(),addArticleAct.class);
            intent1.putExtra("ArtADID",getIntent().getLongExtra("ArtADID",0));
            intent1.putExtra("needGetLink",true);
            getActivity().startActivity(intent1);
            getActivity().finish();
        } else if (id == R.id.btn_insert_to_space) {
            Intent intent2=new Intent(getActivity(),addArticleAct.class);
            intent2.putExtra("ArtADID",getIntent().getLongExtra("ArtADID",0));
            getActivity().startActivity(intent2);
            getActivity().finish();
        } else {
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }
}
