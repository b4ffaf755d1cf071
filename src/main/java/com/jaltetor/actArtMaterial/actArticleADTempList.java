/*
 * Web view list of ad material templates (type 5, edit mode) whose page commands open the editor,
 * either for an existing ad or for a new ad built from a section, and then close this list.
 */
package com.jaltetor.actArtMaterial;

import android.content.Intent;

import net.dalveria.wbzy.R;

import app.http.HttpRequest;

import net.dalveria.basWebView.basBasWebViewAct;
import net.dalveria.basWebView.basSYEditorAct;

public class actArticleADTempList extends basBasWebViewAct {
    @Override
    public void markLoaded() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.art_mat_art_ad_temp_list;
    }

    @Override
    public String getUrlFromIntent() {
        return HttpRequest.getBaseUrl()+"/APP/ArtMaterial.aspx?edit=1&type=5";
    }

    @Override
    public void onJsCommand(String cmd, String p0, String p1, String p2, String p3) {
        int c=-1;
        // Lower-cased command names map to 0 or 1, and anything else does nothing; both cases
        // parse p0 as a long.
        switch (cmd.toLowerCase()){
            case "editartad":
                c=0;
                break;
            case "addartadbysecid":
                c=1;
                break;
        }
        long ID=0L;
        switch (c){
            case 0:
                ID=Long.parseLong(p0);
                Intent intent=new Intent(this, basSYEditorAct.class);
                intent.putExtra("editADID",ID);
                startActivityForResult(intent,209);
                // finish() runs right after the launch, so this list is removed from the back
                // stack and going back from the editor skips it.
                finish();
                break;
            case 1:
                ID=Long.parseLong(p0);
                Intent intent2=new Intent(this, basSYEditorAct.class);
                intent2.putExtra("ArtSecID",ID);
                startActivityForResult(intent2,209);
                finish();
                break;

        }
    }
}
