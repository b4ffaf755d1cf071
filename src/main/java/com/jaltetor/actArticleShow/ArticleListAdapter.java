/*
 * Backs a list whose first two rows are fixed views and whose remaining rows are articles.
 * Positions 0 and 1 return the given header and footer layouts. With articles, position p shows
 * articles[p-2]; with none, a single no-data row follows. setArticles swaps the array and
 * refreshes the list.
 */
package com.jaltetor.actArticleShow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import net.dalveria.wbzy.R;

import dao.Article;

import com.jaltetor.actArticleEdit.ArticleListHelper;

public class ArticleListAdapter extends BaseAdapter {

	Activity activity;
	LinearLayout headerView, footerView;
	Article[] articles;

	public Object getItem(int position) {
		return this.getArticle(position);
	}

	public ArticleListAdapter(Activity a, LinearLayout hv, LinearLayout fv, Article[] arts) {
		activity = a;
		headerView = hv;
		footerView = fv;
		articles = arts;
	}

	void setArticles(Article[] arts) {
		this.articles = arts;
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else if (position == 1) {
			return 3;
		} else {
			if (articles != null && articles.length >= 1) {
				return 1;
			} else {
				return 2;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getCount() {
		// A null or empty array shows the header, the footer and one no-data row. For example, 5
		// articles give 7 rows, with articles at positions 2 to 6.
		if (articles == null || articles.length == 0) {
			return 3;
		} else {
			return articles.length + 2;
		}
	}

	public Article getArticle(int position) {
		if (position == 0 || position == 1) {
			return null;
		}

		int index = position - 2;
		if (articles != null && index < articles.length) {
			return articles[index];
		}

		// Positions past the array yield a blank Article rather than null.
		return new Article();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return headerView;
		} else if (position == 1) {
			return footerView;
		} else {
			if (articles != null && articles.length >= 1) {
				Article art = getArticle(position);

				// Recycled views come from the same view type, so a non-null convertView is
				// already an article row.
				if (convertView == null) {
					convertView = LayoutInflater.from(activity).inflate(R.layout.act_article_item, null);
				}

				ArticleListHelper.bindItemView(convertView, art, activity, 0, "isRecommend", 1);
				return convertView;
			} else {
				if (convertView == null) {
					convertView = LayoutInflater.from(activity).inflate(R.layout.act_article_nodata, null);
				}

				return convertView;
			}
		}
	}
}
