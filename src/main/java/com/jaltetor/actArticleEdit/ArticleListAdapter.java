/*
 * Backs an Android list of articles, showing one no-data row when the array is null or empty. In
 * select mode it tracks ticked rows. getView reuses or inflates a row, then hands it to
 * ArticleListHelper.bindItemView for text, image, buttons and the default click. It then applies
 * check state from the two id tables. In select mode it also installs its own click handler, which
 * tells itemClickListener about the tap and then toggles the row. setArticles swaps the data and
 * asks the list to redraw.
 */
package com.jaltetor.actArticleEdit;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltetor.actExpert.Category2;

import dao.Article;

import java.util.Hashtable;

import net.dalveria.basCtrl.CheckBoxSample;
import net.dalveria.wbzy.R;

public class ArticleListAdapter extends BaseAdapter {
    Article[] articles;
    public ItemClickListener itemClickListener = null;
    /**
     * checkedIds gets an entry (value 0) when a tap in select mode ticks a row. selectedIds is
     * only read and cleared here. A row shows as ticked if its id is in either table.
     */
    public Hashtable<Long, Integer> checkedIds = new Hashtable<Long, Integer>();
    public Hashtable<Long, Integer> selectedIds = new Hashtable<Long, Integer>();

    @Override
    public Object getItem(int position) {
        return getArticle(position);
    }

    Category2 sourceQuery = null;

    /**
     * notifyDataSetChanged makes the list call getCount and getView again, so the new array and
     * query take effect on the visible rows.
     */
    public void setArticles(Article[] articles, Category2 sourceQuery) {
        this.articles = articles;
        this.sourceQuery = sourceQuery;
        this.notifyDataSetChanged();

    }

    public ArticleListAdapter(Activity activity, Article[] articles, Category2 sourceQuery) {
        this.activity = activity;
        this.articles = articles;
        this.sourceQuery = sourceQuery;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 0 is an article row and type 1 is the placeholder. With getViewTypeCount returning 2,
     * the list only recycles a convertView of the same type, so a no-data view never reaches the
     * article binding below.
     */
    @Override
    public int getItemViewType(int position) {
        if (articles != null && articles.length >= 1)
            return 0;
        return 1;
    }

    /**
     * A null or empty array still reports one row, the placeholder that getView inflates.
     */
    @Override
    public int getCount() {
        if (articles == null || articles.length == 0)
            return 1;
        return articles.length;
    }

    /**
     * When the array is null or the position is past the end, this returns a blank new Article
     * instead of throwing. getItem relies on this too.
     */
    public Article getArticle(int position) {
        if (articles == null || position >= articles.length) {
            return new Article();
        }
        return articles[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, not the article's id.
        return position;
    }

    Activity activity;
    /**
     * getView reads this on every bind. bindItemView uses it to pick the buttons and the click
     * behaviour.
     */
    public int displayMode = ArticleListHelper.MODE_MANAGE; // default display mode

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (articles == null || articles.length < 1) {
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(this.activity);
                convertView = layoutInflater.inflate(R.layout.act_article_nodata, null);
            }
            return convertView;
        }
        Article article = getArticle(position);
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(this.activity);
            convertView = layoutInflater.inflate(R.layout.act_article_item, null);
        }
        // Only the top row hides its separator line. Each branch sets visibility explicitly
        // because a recycled row may come from any position.
        if (position == 0) {
            convertView.findViewById(R.id.viewLine).setVisibility(View.INVISIBLE);
        } else {
            convertView.findViewById(R.id.viewLine).setVisibility(View.VISIBLE);
        }
        String relatedType;
        int relValue;
        // Without a source query, the pair passed on is "isRecommend" and 1. These fill
        // bindItemView's relatedType and position arguments.
        if (sourceQuery == null) {
            relatedType = "isRecommend";
            relValue = 1;
        } else {
            relatedType = sourceQuery.type;
            relValue = sourceQuery.itemId;
        }
        ArticleListHelper.bindItemView(convertView, article, this.activity, displayMode, relatedType, relValue);

        CheckBoxSample checkBoxSample = (CheckBoxSample)convertView.findViewById(R.id.checkCus);
        // Check state and background are set on every bind, both ways, because a recycled row
        // still shows the previous article's state.
        if (checkedIds.containsKey(article.id) || selectedIds.containsKey(article.id)) {
            checkBoxSample.setChecked(true, false);
            convertView.setBackgroundColor(Color.parseColor("#e9fae9"));
        } else {
            checkBoxSample.setChecked(false, false);
            convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // Override click listener for SELECT mode to handle checkbox toggling
        if (displayMode == ArticleListHelper.MODE_SELECT) {
            // bindItemView sets no click listener in select mode, so this is the row's only
            // handler. It finds the article through the row tag that bindItemView set.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag == null || !(tag instanceof Article)) return;
                    Article item = (Article) tag;

                    if (itemClickListener != null) {
                        itemClickListener.onArticleClick(activity, item);
                    }

                    CheckBoxSample cbs = (CheckBoxSample) v.findViewById(R.id.checkCus);
                    // Unticking removes the id from both tables. Ticking adds it only to
                    // checkedIds, so an id first known through selectedIds that is unticked and
                    // ticked again ends up in checkedIds.
                    if (cbs.isChecked()) {
                        checkedIds.remove(item.id);
                        selectedIds.remove(item.id);
                        cbs.setChecked(false);
                        v.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    } else {
                        if (!checkedIds.containsKey(item.id)) {
                            checkedIds.put(item.id, 0);
                        }
                        cbs.setChecked(true);
                        v.setBackgroundColor(Color.parseColor("#e9fae9"));
                    }
                }
            });
        }

        return convertView;
    }

    public interface ItemClickListener {
        public void onArticleClick(Activity activity, Article entity);
    }

}
