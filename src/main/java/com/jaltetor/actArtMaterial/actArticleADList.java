/*
 * Lists the user's article ads in a web view, filtered by a row of category tabs. The tabs come
 * from the selected categories, with a fixed latest tab of id 0 in front. Tapping a tab highlights
 * it, stores its id in selectedType and loads UserArtAD1.aspx for that type. Commands from the
 * page open the editor or the insert-target chooser with request code 209, and a result that is
 * not cancelled returns the screen to the latest tab. App messages either reset the screen to the
 * latest tab or rebuild the tabs after the category selection changes.
 */
package com.jaltetor.actArtMaterial;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.actArticle.actArticleChannel;
import com.jaltetor.actExpert.Category;

import net.dalveria.wbzy.R;

import app.http.HttpRequest;

import java.util.Date;
import java.util.List;

import net.dalveria.basWebView.basBasWebViewAct;
import net.dalveria.basWebView.basSYEditorAct;

public class actArticleADList extends basBasWebViewAct  implements  View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.art_mat_art_ad_list;
    }
    LinearLayout typeContainer;
    @Override
    public void markLoaded(){
        // The add-ad entry opens the ad template list.
        findViewById(R.id.ll_addArtAD).setOnClickListener(this);
        typeContainer=(LinearLayout)findViewById(R.id.llTypeView);

        registerMsgReceiver();
        loadTypeTabs();
    }
    void loadTypeTabs(){

        // The add button opens actArticleChannel with isArtAD set. Tabs are rebuilt only when
        // onChg_SelArtADTypes arrives.
        Button btnAdd=findViewById(R.id.btnTypeAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), actArticleChannel.class);
                intent.putExtra("isArtAD",true);
                startActivity(intent);
            }
        });
        View.OnClickListener listener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTypeClick(v);

            }
        };
        // The loaded list gets a latest tab with id 0 at index 0. That is also the starting value
        // of selectedType, so the first build highlights that tab.
        List<Category> types=Category.loadSelectedCategories();
        types.add(0,new Category("最新",0,false,false));
        LinearLayout layout=(LinearLayout)findViewById(R.id.llArtTypeH);
        // Old tabs are removed first, so calling this again replaces the row rather than appending
        // to it.
        layout.removeAllViews();
        for (int i=0;i<types.size();i++){
            Category t=types.get(i);
            View itemView= LayoutInflater.from(getActivity()).inflate(R.layout.act_article_type_item,null);
            itemView.setOnClickListener(listener);
            itemView.setTag(t);
            ((TextView)itemView.findViewById(R.id.txtTitle)).setText(t.name);
            // firstView keeps the latest tab so that events and activity results can reset to it
            // later.
            if(i==0) firstView=itemView;

            View viewLine=itemView.findViewById(R.id.viewLine);
            // The tab whose id equals selectedType is drawn in dark text with its underline shown.
            // The other tabs are grey, and their underline is INVISIBLE, so it still takes up
            // space.
            if(t.id==selectedType) {
                selectedView=itemView;
                TextView title=itemView.findViewById(R.id.txtTitle);
                title.setTextColor(Color.parseColor("#333333"));

                viewLine.setVisibility(View.VISIBLE);
            }
            else{
                viewLine.setVisibility(View.INVISIBLE);
                TextView title =itemView.findViewById(R.id.txtTitle);
                title.setTextColor(Color.parseColor("#888888"));
            }
            layout.addView(itemView);
        }

    }
    @Override
    public void onEvent(String type, String json, int flag) {
        switch (type){

            case "onChg_ArtAD":
                // A change to the ads resets the screen to the latest tab and reloads its page.
                onTypeClick(firstView);
                break;
            case "onChg_SelArtADTypes":
                loadTypeTabs();
                break;
        }
    }
    View selectedView=null;
    View firstView=null;
    /**
     * Id of the category whose ads are shown; 0 is the latest tab.
     */
    int selectedType =0;
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.ll_addArtAD){
            Intent intent=new Intent(getActivity(), actArticleADTempList.class);
            getActivity().startActivity(intent);
        }
    }


    /**
     * Greys out the previous tab, highlights v, records its category id and loads that category's
     * ad page. v must carry a Category tag.
     */
    void onTypeClick(View v){
        Category t=(Category)v.getTag();
        if (selectedView!=null) {
            TextView title = selectedView.findViewById(R.id.txtTitle);

            selectedView.findViewById(R.id.viewLine).setVisibility(View.INVISIBLE);
            title.setTextColor(Color.parseColor("#888888"));
        }
        selectedView=v;
        TextView title=selectedView.findViewById(R.id.txtTitle);
        title.setTextColor(Color.parseColor("#333333"));
        selectedView.findViewById(R.id.viewLine).setVisibility(View.VISIBLE);
        selectedType =t.id;

        // The t parameter is the current time in milliseconds, so a repeated click on the same tab
        // still produces a different URL.
        loadUrl(HttpRequest.getBaseUrl()+"/APP/UserArtAD1.aspx?type="+t.id+"&t="+new Date().getTime());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Only request code 209, which every launch in onJsCommand
        // uses, shows the tab row again and reloads the latest tab.
        if(resultCode==RESULT_CANCELED)
            return;

        if(requestCode==209){
            typeContainer.setVisibility(View.VISIBLE);
            onTypeClick(firstView);
        }
    }

    @Override
    public String getUrlFromIntent() {
        // Used for the first page, when selectedType is still 0 and so matches the latest tab;
        // unlike onTypeClick, no time parameter is added.
        return HttpRequest.getBaseUrl()+"/APP/UserArtAD1.aspx?type="+selectedType;
    }

    @Override
    public void onJsCommand(String cmd, String p0, String p1, String p2, String p3) {
        // Commands are matched in lower case, mapped to an index and then run; unknown commands
        // leave -1 and do nothing. Each case parses p0 as a long id, so a non-numeric p0 throws
        // NumberFormatException.
        int c=-1;
        switch (cmd.toLowerCase()){
            case "editartad":
                c=0;
                break;
            case "insertadtoart":
                c=1;
                break;
            case "addartadbysecid":
                c=2;
                break;
        }
        long ID=0l;
        switch (c){
            case 0:
                ID=Long.parseLong(p0);
                Intent intent=new Intent(this, basSYEditorAct.class);
                intent.putExtra("editADID",ID);
                startActivityForResult(intent,209);
                break;
            // insertadtoart passes the ad id to the chooser that picks where to insert it.
            case 1:
                ID=Long.parseLong(p0);
                Intent intent1=new Intent(this, actInsertADToArtSelect.class);
                intent1.putExtra("ArtADID",ID);
                startActivityForResult(intent1,209);
                break;
            case 2:
                ID=Long.parseLong(p0);
                Intent intent2=new Intent(this, basSYEditorAct.class);
                intent2.putExtra("ArtSecID",ID);
                startActivityForResult(intent2,209);
                break;

        }
    }
}
