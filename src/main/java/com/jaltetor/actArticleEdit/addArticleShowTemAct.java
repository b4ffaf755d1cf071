/*
 * Builds a screen with a horizontal strip of three section-style tiles and a vertical list of
 * article templates read from the local ArtTemplateDao, ordered by sort01 descending. Tiles are
 * inflated up front in initViews into a LinearLayout inside a HorizontalScrollView and open
 * actShowArtSec with their materialType and title; initSections must run first, since the loop
 * reads the sections array. The template list uses a BaseAdapter that queries the database once,
 * synchronously, in its constructor. Tapping a template opens addArticleAct with extras chosen by
 * templateId: 0 sends isAddMyAr=1, 1 sends no extra, and any other id is passed as "Template". The
 * create, template and back buttons behave as on the section grid screen.
 */
package com.jaltetor.actArticleEdit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetor.actArtMaterial.actArtTemplate;
import com.jaltetor.actArtMaterial.actShowArtSec;

import app.http.HttpRequest;

import app.user.AppPrefs;
import app.user.ImageLoader2;

import dao.ArtTemplateDao;
import dao.ArtTemplateEntity;

import java.util.ArrayList;
import java.util.List;

import net.dalveria.basAct.BaseActivity;

import net.dalveria.wbzy.R;

public class addArticleShowTemAct extends BaseActivity implements View.OnClickListener {
    ArticleListAdapter listAdapter;
    ListView articleList;
    HorizontalScrollView secScroll;
    LinearLayout secList;
    /**
     * Read by the tile loop in initViews, so it must be filled before that runs.
     */
    TemplateItem[] sections;
    private Button createByTmplButton;
    private Button createButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_add_article_show_tmp_act);
        initSections();
        initViews();
        this.articleList = (ListView) findViewById(R.id.listArticle);
        // The adapter loads its templates in its constructor, so the list has its data on the
        // first layout.
        this.listAdapter = new ArticleListAdapter(getActivity());
        this.articleList.setAdapter(this.listAdapter);
    }

    public void initSections() {
        List<TemplateItem> items = new ArrayList<>(12);
        items.add(new TemplateItem("标题样式", R.drawable.art_sec_title, 3));
        items.add(new TemplateItem("图片样式", R.drawable.art_sec_pic, 1));
        items.add(new TemplateItem("段落样式", R.drawable.art_sec_sec, 2));
        this.sections = items.toArray(new TemplateItem[0]);
    }

    private void initViews() {
        this.createByTmplButton = (Button) findViewById(R.id.btnCreateByTmp);
        this.createButton = (Button) findViewById(R.id.btnCreate);
        this.secScroll = (HorizontalScrollView) findViewById(R.id.hScrollSec);
        this.secList = (LinearLayout) findViewById(R.id.llSecList);
        this.createButton.setOnClickListener(this);
        this.createByTmplButton.setOnClickListener(this);
        findViewById(R.id.backbtn).setOnClickListener(this);
        LayoutInflater li = LayoutInflater.from(getActivity());
        int lw = AppPrefs.getScreenWidth(getActivity());
        float div10 = 10.0f * AppPrefs.getDensity();
        // At 1080px and density 3: div10 = 30, width = (1080 - 90) / 3 = 330 and height =
        // (int)(330 * 1.625) = 536; each tile view is 360 x 566 with a 330 x 536 image inside.
        int width = (int) ((lw - (div10 * 3.0f)) / 3.0f);
        int height = (int) (width * 1.625d);
        // One listener is shared by all tiles; it reads the tapped tile's item from the view tag
        // set in the loop.
        View.OnClickListener cl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TemplateItem item = (TemplateItem) v.getTag();
                Intent intent1 = new Intent(addArticleShowTemAct.this.getActivity(), actShowArtSec.class);
                intent1.putExtra("MaterialType", item.materialType);
                intent1.putExtra("typeName", item.title);
                addArticleShowTemAct.this.startActivity(intent1);
            }
        };
        for (int i = 0; i < this.sections.length; i++) {
            // Inflated without a parent, so the tile's size is set explicitly on the next line.
            View view = li.inflate(R.layout.web_add_article_show_tem_item0, null);
            view.setLayoutParams(new AbsListView.LayoutParams((int) (width + div10), (int) (div10 + height)));
            TemplateItem item = this.sections[i];
            ImageView bgImg = (ImageView) view.findViewById(R.id.bgImg);
            TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            // The image's existing params are changed in place and set again so the new width and
            // height take effect.
            ViewGroup.LayoutParams lp = bgImg.getLayoutParams();
            lp.width = width;
            lp.height = height;
            bgImg.setLayoutParams(lp);
            bgImg.setImageResource(item.iconRes);
            txtTitle.setText(item.title);
            view.setTag(item);
            view.setOnClickListener(cl);
            this.secList.addView(view);
        }
    }

    @Override
    public void onClick(View view) {
        int itemID = view.getId();
        if (itemID == R.id.btnCreate) {
            Intent intent1 = new Intent(getActivity(), addArticleAct.class);
            intent1.putExtra("isAddMyAr", 1);
            startActivity(intent1);
        } else if (itemID == R.id.btnCreateByTmp) {
            Intent intent2 = new Intent(getActivity(), actArtTemplate.class);
            startActivity(intent2);
        } else if (itemID == R.id.backbtn) {
            finish();
        }
    }

    private class ArticleListAdapter extends BaseAdapter {
        /**
         * Never null after loadArticles, so getCount and getArticle can index it directly.
         */
        ArtTemplateEntity[] articles;
        Activity context;
        int itemHeight;
        int itemWidth;

        @Override
        public Object getItem(int position) {
            return getArticle(position);
        }

        public ArticleListAdapter(Activity context) {
            this.context = context;
            // Uses four 10dp gaps rather than three: at 1080px and density 3, itemWidth = (1080 -
            // 120) / 3 = 320 and itemHeight = 520.
            this.itemWidth = (int) ((AppPrefs.getScreenWidth(this.context) - AppPrefs.getDensity() * 10.0f * 4.0f) / 3.0f);
            this.itemHeight = (int) (this.itemWidth * 1.625d);
            loadArticles();
        }

        public void loadArticles() {
            // The ordering argument sorts by sort01, highest first.
            this.articles = ArtTemplateDao.query(this.context, null, "sort01 desc");
            // A null result becomes an empty array, so the list shows no rows instead of throwing
            // in getCount.
            if (this.articles == null) {
                this.articles = new ArtTemplateEntity[0];
            }
        }

        @Override
        public int getCount() {
            return this.articles.length;
        }

        /**
         * The row position is used as its id, so ids are not stable across reloads.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        public ArtTemplateEntity getArticle(int position) {
            return this.articles[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView when given; the row layout is shared with the video list, which
            // is why bindArticle hides its video and edit controls.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.ins_video_main_act_item, null);
            }
            ArtTemplateEntity item = getArticle(position);
            bindArticle(convertView, item);
            // A new listener replaces the old one on every getView call; it reads the tag set in
            // bindArticle, so a recycled row opens the template it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArtTemplateEntity item2 = (ArtTemplateEntity) v.getTag();
                    // templateId 0 and 1 get their own intents; any other id is passed as a long
                    // "Template" extra.
                    if (item2.templateId == 0L) {
                        Intent intent2 = new Intent(addArticleShowTemAct.this.getActivity(), addArticleAct.class);
                        intent2.putExtra("isAddMyAr", 1);
                        addArticleShowTemAct.this.getActivity().startActivity(intent2);
                    } else if (item2.templateId == 1L) {
                        Intent intent3 = new Intent(addArticleShowTemAct.this.getActivity(), addArticleAct.class);
                        addArticleShowTemAct.this.getActivity().startActivity(intent3);
                    } else {
                        Intent intent4 = new Intent(addArticleShowTemAct.this.getActivity(), addArticleAct.class);
                        intent4.putExtra("Template", item2.templateId);
                        addArticleShowTemAct.this.getActivity().startActivity(intent4);
                    }
                }
            });
            return convertView;
        }

        void bindArticle(View convertView, ArtTemplateEntity item) {
            TextView txt_source = (TextView) convertView.findViewById(R.id.lit_item_source);
            // Only this view is null-checked; the other lookups here and in hideEditControls
            // assume the ids exist in the row layout and would throw NullPointerException
            // otherwise.
            if (txt_source != null) {
                txt_source.setVisibility(View.GONE);
            }
            convertView.findViewById(R.id.videoIcon).setVisibility(View.GONE);
            convertView.setTag(item);
            // imagePath is appended directly to the base URL, so it must be a path relative to it.
            String imgUrl = HttpRequest.getBaseUrl() + item.imagePath;
            ImageLoader2.load((ImageView) convertView.findViewById(R.id.videoImg1), imgUrl, 0);
            TextView txtTitle1 = (TextView) convertView.findViewById(R.id.txtTitle1);
            TextView txtDesc1 = (TextView) convertView.findViewById(R.id.txtDesc1);
            txtTitle1.setText(item.title);
            txtDesc1.setText(item.description);
            hideEditControls(convertView);
        }

        /**
         * All five controls are hidden, leaving the row as a plain image, title and description
         * that only responds to taps.
         */
        void hideEditControls(View convertView) {
            convertView.findViewById(R.id.rl_videoOpr).setVisibility(View.GONE);
            convertView.findViewById(R.id.btn_edit_item).setVisibility(View.GONE);
            convertView.findViewById(R.id.btn_del_item).setVisibility(View.GONE);
            convertView.findViewById(R.id.btn_up).setVisibility(View.GONE);
            convertView.findViewById(R.id.btn_down).setVisibility(View.GONE);
        }
    }

    public class TemplateItem {
        public int iconRes;
        public int materialType;
        public String title;

        public TemplateItem(String title, int iconRes, int materialType) {
            this.title = title;
            this.materialType = materialType;
            this.iconRes = iconRes;
        }
    }
}
