/*
 * Shows the locally stored articles of one category and type, read from ArticleDao with a filter
 * of the form category=type (for example, category "cat" and type 3 give "cat=3"). Each row
 * carries its Article as a tag. A tap opens a TagInputDialog with two listeners: the first closes
 * the dialog and finishes this screen, and the second opens the article.
 */
package com.jaltetor.actReprint;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.actArticleEdit.ArticleListHelper;

import data.ArticleQuery;

import dao.Article;
import dao.ArticleDao;

import net.dalveria.wbzy.R;

import net.dalveria.basAct.BaseActivity;
import net.dalveria.uiUtil.TagInputDialog;

public class infoArticleListActMy extends BaseActivity implements OnClickListener
{	
	int type;
	String name, category;
	TextView msgView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.info_article_list_act);
		this.findViewById(R.id.btnAdd).setVisibility(View.GONE);
		msgView = findViewById(R.id.txtMsgOnDown);
		
		type = getIntent().getIntExtra("type", 0);
		name = getIntent().getStringExtra("name");
		category = getIntent().getStringExtra("category");
		
		TextView t = findViewById(R.id.txt_titleBarTitle);
		t.setText(name);
		
		// The query is run once in onCreate, so articles saved while this screen is open do not
		// appear until it is opened again.
		Article[] articles = ArticleDao.query(this, new ArticleQuery(category + "=" + type, false), null);
		
		showArticles(articles);
	}

	@Override
	public void onClick(View arg0) 
	{
		if(arg0.getId() == R.id.btnAdd)
		{
		}
	}
	
	void showArticles(Article[] articles)
	{
		if(articles == null || articles.length < 1)
		{
			msgView.setText("此分类下无文章！");
			msgView.setVisibility(View.VISIBLE);
			return;
		}
		
		msgView.setVisibility(View.GONE);
		LinearLayout linearLayout = findViewById(R.id.videoList);
		linearLayout.removeAllViews();
		int i = 0;				
		for(Article s : articles)
		{
			// The trailing category and type passed here are the same values that were used to
			// filter the query above.
			View v = ArticleListHelper.createItemView(s, this, 1,
					category, type);
			if(i == 0)
				v.findViewById(R.id.viewLine).setVisibility(View.GONE);
			i++;
			v.setOnClickListener(itemClickListener);
			linearLayout.addView(v);
			
			// The tag is set after the click listener, and the listener reads it only when a tap
			// happens.
			v.setTag(s);
		}		
	}
	OnClickListener itemClickListener = new OnClickListener()
	{
		@Override
		public void onClick(final View v) {			
			// Each of the two buttons closes the dialog; only the second one opens the article.
			final Article a = (Article)v.getTag();
			final TagInputDialog d = new TagInputDialog(infoArticleListActMy.this);
			d.showWithButtons(1, "打开", "发送", "提示", "您要直接收藏",
					new OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						d.dismiss();
						finish();
					}	
			}
			,			
			new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					ArticleListHelper.openArticle(infoArticleListActMy.this, a, true);
					d.dismiss();
				}	
			}
			
			);
		}
	};	
}
