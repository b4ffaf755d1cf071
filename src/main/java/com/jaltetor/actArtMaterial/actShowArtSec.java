/*
 * Web view page of article materials of one type, with the title bar text taken from the typeName
 * extra.
 */
package com.jaltetor.actArtMaterial;

import android.content.Intent;
import android.widget.TextView;

import net.dalveria.wbzy.R;

import app.http.HttpRequest;

import net.dalveria.basWebView.basBasWebViewAct;

public class actShowArtSec extends basBasWebViewAct {
    @Override
    public int getLayoutId() {
        return R.layout.art_mat_show_art_sec;
    }

    @Override
    public void markLoaded() {
        titleBarView=findViewById(R.id.txt_titleBarTitle);
        String txt=getIntent().getStringExtra("typeName");
        titleBarView.setText(txt);
    }
    TextView titleBarView;
    @Override
    public String getUrlFromIntent() {
        Intent intent=getIntent();
        // A missing or non-positive MaterialType falls back to type 1. For example, 0 loads
        // ArtMaterial.aspx?type=1, while 4 loads type=4.
        int type=intent.getIntExtra("MaterialType",0);
        if(type>0)
            return HttpRequest.getBaseUrl()+"APP/ArtMaterial.aspx?type="+type;
        else
            return  HttpRequest.getBaseUrl()+"APP/ArtMaterial.aspx?type=1";
    }
}
