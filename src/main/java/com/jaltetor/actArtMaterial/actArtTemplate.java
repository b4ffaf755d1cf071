/*
 * Shows the templates a new article can start from and opens the article editor for the chosen
 * one. The inner adapter builds its items from a fixed blank template followed by the rows of
 * ArtTemplateDao. It binds each item to a reused item layout with the edit controls hidden, and on
 * tap it decides which extras reach addArticleAct. The activity registers for app messages and, on
 * onChg_ArtTemplate, has the adapter re-query and redraw.
 */
package com.jaltetor.actArtMaterial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetor.actArticleEdit.addArticleAct;

import net.dalveria.wbzy.R;

import app.http.HttpRequest;

import dao.ArtTemplateDao;
import dao.ArtTemplateEntity;

import app.user.AppPrefs;
import app.user.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

import net.dalveria.basAct.BaseActivity;

public class actArtTemplate extends BaseActivity {
    TemplateAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.art_mat_art_template);
        listView=(ListView)findViewById(R.id.listArticle);
        // The adapter loads its items in its own constructor, so the list already has content when
        // it is attached.
        adapter=new TemplateAdapter(getActivity());
        listView.setAdapter(adapter);
        registerMsgReceiver();
    }
    ListView listView;


    @Override
    public void onEvent(String type, String js, int flag) {
        // The type string is first mapped to an index and the index is then acted on. An unknown
        // type leaves -1, and nothing happens.
        int i=-1;
        switch (type){

            case "onChg_ArtTemplate":
                i=0;
                break;
        }
        switch (i){
            case 0:
                // Items are re-queried from the DAO first, then the list is told to redraw with
                // them.
                adapter.reloadItems();
                adapter.notifyDataSetChanged();
                break;
        }

    }


    @Override
    public void back(View v) {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class TemplateAdapter extends BaseAdapter {
        Activity activity;
        public TemplateAdapter(Activity context) {
            activity= context;

            // Sizes three columns separated by four 10dp gaps. For a 1080px screen at density 3,
            // the gap is 30px, giving (1080-120)/3 = 320px wide and 1.625*320 = 520px high.
            int sw= AppPrefs.getScreenWidth(activity);
            float space=10f* AppPrefs.getDensity();
            itemWidth=(int)(((float)sw - space*4f)/3);
            itemHeight=(int)(1.625*itemWidth);
            reloadItems();
        }
        /**
         * Rebuilds items as the blank template with id 0, followed by the DAO rows sorted by
         * sort01 descending. A null query result leaves only the blank entry, so items is never
         * null or empty after this, which getCount relies on.
         */
        public void reloadItems(){
            List<ArtTemplateEntity> lst=new ArrayList<>();

            // 固定的空白模板放在列表首位
            ArtTemplateEntity t0=new ArtTemplateEntity();
            t0.title="空白模板";
            t0.description="创建一篇空白文章、然后在文章中插入视频、段落、图片、保险广告等";
            t0.templateId=0;
            lst.add(t0);

            // items briefly holds the raw query result before being replaced by the combined array
            // below.
            items= ArtTemplateDao.query(activity,null,"sort01 desc");
            if(items!=null){
                for(int i=0;i<items.length;i++){
                    lst.add(items[i]);
                }
            }

            items=lst.toArray(new ArtTemplateEntity[0]);
        }
        ArtTemplateEntity[] items;
        int itemWidth;
        int itemHeight;

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return getTemplate(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        public ArtTemplateEntity getTemplate(int position){
            return items[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as it is, and bindItem resets its tag, texts and image for
            // the new position.
            if (convertView==null)
                convertView=LayoutInflater.from(activity).inflate(R.layout.ins_video_main_act_item,null);
            ArtTemplateEntity t=getTemplate(position);
            bindItem(convertView,t);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The template is read from the view's tag rather than captured in the
                    // listener, so a recycled view opens the template it currently shows.
                    ArtTemplateEntity tag= (ArtTemplateEntity) v.getTag();
                    // Id 0 is the blank template and opens the editor with isAddMyAr=1. Id 1 opens
                    // the editor with no extras, and any other id is passed along as Template.
                    if (tag.templateId==0L){
                        Intent intent=new Intent(getActivity(), addArticleAct.class);
                        intent.putExtra("isAddMyAr",1);
                        getActivity().startActivity(intent);
                    }else if(tag.templateId==1L){
                            Intent intent=new Intent(getActivity(), addArticleAct.class);
                            getActivity().startActivity(intent);

                    }else {
                        Intent intent=new Intent(getActivity(), addArticleAct.class);
                        intent.putExtra("Template",tag.templateId);
                        getActivity().startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        void bindItem(View convertView,ArtTemplateEntity t){
            TextView txtSource = convertView.findViewById(R.id.lit_item_source);
            if (txtSource!=null)
                txtSource.setVisibility(View.GONE);
            convertView.findViewById(R.id.videoIcon).setVisibility(View.GONE);
            convertView.setTag(t);
            ImageView imageView= convertView.findViewById(R.id.videoImg1);
            // Ids 0 and 1 use the bundled drawable; other templates load imagePath appended to the
            // base URL.
            if(t.templateId<2)
                imageView.setImageResource(R.drawable.art_sec_space1);
            else
                ImageLoader2.load(imageView, HttpRequest.getBaseUrl()+t.imagePath,0);
            TextView t1=convertView.findViewById(R.id.txtTitle1);
            TextView t2=convertView.findViewById(R.id.txtDesc1);
            t1.setText(t.title);
            t2.setText(t.description);
            hideEditControls(convertView);
        }
        /**
         * The reused item layout carries operation, edit, delete and move controls that this
         * picker does not offer, so each one is hidden on every bind.
         */
        void hideEditControls(View convertView){
            convertView.findViewById(R.id.rl_videoOpr).setVisibility(View.GONE);
            convertView.findViewById(R.id.btn_edit_item).setVisibility(View.GONE);
            convertView.findViewById(R.id.btn_del_item).setVisibility(View.GONE);
            convertView.findViewById(R.id.btn_up).setVisibility(View.GONE);
            convertView.findViewById(R.id.btn_down).setVisibility(View.GONE);
        }
    }
}
