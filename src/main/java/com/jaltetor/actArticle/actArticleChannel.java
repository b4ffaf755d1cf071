package com.jaltetor.actArticle;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.actExpert.Category;
import com.jaltetor.actExpert.Category2;
import com.jaltetor.actExpert.CategoryItem;

import java.util.ArrayList;
import java.util.List;

import app.user.AppPrefs;
import net.dalveria.basAct.BaseActivity;
import net.dalveria.uiUtil.TagInputDialog;
import net.dalveria.wbzy.R;

/**
 * Edits the user's channels: the article channels (pref "userArtType", Category2 format, event
 * "onChg_SelArtTypes") or, with extra isArtAD, the ad categories (pref "userArtADType", Category
 * format, event "onChg_SelArtADTypes"). A tap on one of "my" channels moves it to the others and
 * back; a long tap renames an editable one. Channels that are not shown for choosing stay where
 * they are. Every change is stored at once.
 */
public class actArticleChannel extends BaseActivity {
    static final int COLUMNS = 4;

    boolean isArtAD;
    List<CategoryItem> selected = new ArrayList<>();
    List<CategoryItem> others = new ArrayList<>();
    LinearLayout selectedLayout, othersLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        autoInit = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_article_channel);
        isArtAD = getIntent().getBooleanExtra("isArtAD", false);
        ((TextView) findViewById(R.id.txt_titleBarTitle)).setText(isArtAD ? "广告分类" : "频道管理");
        selectedLayout = (LinearLayout) findViewById(R.id.llSelected);
        othersLayout = (LinearLayout) findViewById(R.id.llOthers);

        if (isArtAD) {
            List<Category> sel = new ArrayList<>();
            List<Category> oth = new ArrayList<>();
            Category.loadCategories(sel, oth);
            selected.addAll(sel);
            others.addAll(oth);
        } else {
            List<Category2> sel = new ArrayList<>();
            List<Category2> oth = new ArrayList<>();
            Category2.loadUserSelection(sel, oth);
            selected.addAll(sel);
            others.addAll(oth);
        }
        showLists();
    }

    void showLists() {
        fill(selectedLayout, selected, true);
        fill(othersLayout, others, false);
    }

    void fill(LinearLayout layout, List<CategoryItem> items, boolean mine) {
        layout.removeAllViews();
        LinearLayout row = null;
        int n = 0;
        for (final CategoryItem item : items) {
            if (!item.isVisible()) continue;
            if (n % COLUMNS == 0) {
                row = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.act_article_channel_row, layout, false);
                layout.addView(row);
            }
            TextView cell = (TextView) row.getChildAt(n % COLUMNS);
            cell.setVisibility(View.VISIBLE);
            cell.setText(item.getName());
            cell.setBackgroundResource(mine ? R.drawable.ins_video_btn_sel : R.drawable.ins_video_btn);
            cell.setTextColor(Color.parseColor(mine ? "#ff9600" : "#222222"));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    move(item);
                }
            });
            cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!item.isEditable()) return false;
                    rename(item);
                    return true;
                }
            });
            n++;
        }
    }

    void move(CategoryItem item) {
        if (selected.remove(item)) {
            others.add(item);
        } else if (others.remove(item)) {
            selected.add(item);
        }
        save();
        showLists();
    }

    void rename(final CategoryItem item) {
        final TagInputDialog dialog = new TagInputDialog(this);
        dialog.showWithButtons(2, "取消", "确定", "修改名称", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = dialog.getInput().trim();
                dialog.dismiss();
                if (name.length() < 1) return;
                item.setName(name);
                save();
                showLists();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setInputText(item.getName(), "请输入名称");
    }

    void save() {
        if (isArtAD) {
            List<Category> sel = new ArrayList<>();
            List<Category> oth = new ArrayList<>();
            for (CategoryItem c : selected) sel.add((Category) c);
            for (CategoryItem c : others) oth.add((Category) c);
            AppPrefs.putString("userArtADType", Category.buildCategoryJson(sel, oth));
            notifyChange("onChg_SelArtADTypes", "", 0);
        } else {
            List<Category2> sel = new ArrayList<>();
            List<Category2> oth = new ArrayList<>();
            for (CategoryItem c : selected) sel.add((Category2) c);
            for (CategoryItem c : others) oth.add((Category2) c);
            AppPrefs.putString("userArtType", Category2.toJsonSelection(sel, oth));
            notifyChange("onChg_SelArtTypes", "", 0);
        }
    }
}
