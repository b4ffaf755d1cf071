/*
 * Shows a three-column grid of three section-style tiles plus buttons to create a blank article,
 * create one from a template, or go back. Tapping a tile opens actShowArtSec with that tile's
 * materialType and title. onCreate must call initSections before initViews, because the adapter
 * attached there reads the sections array for both its count and its bindings. Each bound item is
 * stored as the item view's tag, and the click listener made once per holder reads that tag, so a
 * recycled view always opens the item it currently shows.
 */
package com.jaltetor.actArticleEdit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltetor.actArtMaterial.actArtTemplate;
import com.jaltetor.actArtMaterial.actShowArtSec;

import java.util.ArrayList;
import java.util.List;

import net.dalveria.basAct.BaseActivity;

import recycler.RecyclableHolder;

import net.dalveria.wbzy.R;

import app.user.AppPrefs;

public class addArticleShowSecAct extends BaseActivity implements View.OnClickListener {
    RecyclerView sectionList;
    /**
     * Filled by initSections; the adapter indexes it by position, so it must be set before the
     * adapter is attached.
     */
    SectionItem[] sections;
    private Button createByTmplButton;
    private Button createButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_add_article_show_sec_act);
        initSections();
        initViews();
    }

    public void initSections() {
        List<SectionItem> items = new ArrayList<>(12);
        // The third argument is the materialType forwarded to actShowArtSec; list order is tile
        // order.
        items.add(new SectionItem("标题样式", R.drawable.art_sec_title, 3));
        items.add(new SectionItem("图片样式", R.drawable.art_sec_pic, 1));
        items.add(new SectionItem("段落样式", R.drawable.art_sec_sec, 2));
        this.sections = items.toArray(new SectionItem[0]);
    }

    private void initViews() {
        this.createByTmplButton = (Button) findViewById(R.id.btnCreateByTmp);
        this.createButton = (Button) findViewById(R.id.btnCreate);
        this.sectionList = (RecyclerView) findViewById(R.id.recyView);
        this.createButton.setOnClickListener(this);
        this.createByTmplButton.setOnClickListener(this);
        findViewById(R.id.backbtn).setOnClickListener(this);
        // Three columns; getSpanSize returns 1 for every position, so each tile takes one column
        // and the three tiles fill one row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        this.sectionList.setLayoutManager(manager);
        SectionAdapter adapter = new SectionAdapter(getActivity());
        this.sectionList.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        int itemID = view.getId();
        if (itemID == R.id.btnCreate) {
            Intent intent1 = new Intent(getActivity(), addArticleAct.class);
            // The same isAddMyAr extra of 1 is sent by addArticleShowTemAct's create button and
            // its template id 0 row.
            intent1.putExtra("isAddMyAr", 1);
            startActivity(intent1);
        } else if (itemID == R.id.btnCreateByTmp) {
            Intent intent2 = new Intent(getActivity(), actArtTemplate.class);
            startActivity(intent2);
        } else if (itemID == R.id.backbtn) {
            finish();
        }
    }

    public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        int itemHeight;
        int itemWidth;

        public SectionAdapter(Activity context) {
            this.inflater = LayoutInflater.from(context);
            // Screen width minus three 10dp gaps, split three ways: at 1080px and density 3, w =
            // (1080 - 90) / 3 = 330, so itemHeight = (int)(330 * 1.625) + 10 = 546 and itemWidth =
            // 340.
            int w = (int) ((AppPrefs.getScreenWidth(context) - AppPrefs.getDensity() * 10.0f * 3.0f) / 3.0f);
            this.itemHeight = ((int) (w * 1.625d)) + 10;
            this.itemWidth = 10 + w;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout params are set here, with the width
            // matching the parent.
            View view = this.inflater.inflate(R.layout.web_add_article_show_sec_item, null);
            // Height is fixed at itemHeight, so every tile has the same height whatever its image.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.itemHeight));
            SectionHolder holder = new SectionHolder(view);
            // Attached once per holder rather than per bind; it relies on the tag set in
            // onBindViewHolder to know which item was tapped.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SectionItem item = (SectionItem) v.getTag();
                    Intent intent1 = new Intent(addArticleShowSecAct.this.getActivity(), actShowArtSec.class);
                    intent1.putExtra("MaterialType", item.materialType);
                    intent1.putExtra("typeName", item.title);
                    addArticleShowSecAct.this.startActivity(intent1);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
            SectionHolder holder = (SectionHolder) holder0;
            SectionItem item = addArticleShowSecAct.this.sections[position];
            View view = holder.itemView;
            ImageView bgImg = (ImageView) view.findViewById(R.id.bgImg);
            TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            bgImg.setImageResource(item.iconRes);
            txtTitle.setText(item.title);
            // Must be set on every bind, because the click listener reads the item from this tag.
            view.setTag(item);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return addArticleShowSecAct.this.sections.length;
        }
    }

    /**
     * reset and release are empty because the holder keeps no state beyond its item view.
     */
    class SectionHolder extends RecyclerView.ViewHolder implements RecyclableHolder {
        @Override
        public void reset() {
        }

        @Override
        public void release() {
        }

        public SectionHolder(View itemView) {
            super(itemView);
        }
    }

    public class SectionItem {
        public int iconRes;
        public int materialType;
        public String title;

        public SectionItem(String title, int iconRes, int materialType) {
            this.title = title;
            this.materialType = materialType;
            this.iconRes = iconRes;
        }
    }
}
