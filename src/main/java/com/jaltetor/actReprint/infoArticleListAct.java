/*
 * Loads a server list of recommended articles for one type and category, shows them as rows, and
 * lets the user collect (reprint) one of them. onCreate posts request 1, and onReceiveData fills
 * articles and calls showArticles. orReprint keeps the article from the tapped button's tag in the
 * static pendingArticle and posts "reprint" under request id R.id.btn_reprint. On success,
 * collectArticle saves a local copy and broadcasts "onChg_Article", and onEvent then redraws the
 * list. pendingArticle is static, so it is shared by all instances and by outside callers of
 * collectArticle, and it must be set before the reprint reply arrives.
 */
package com.jaltetor.actReprint;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetor.actArticleEdit.ArticleListHelper;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import dao.Article;
import dao.ArticleDao;

import net.dalveria.wbzy.R;

import app.user.UserStore;

import net.dalveria.basAct.BaseActivity;

public class infoArticleListAct extends BaseActivity implements OnClickListener, ResponseListener
{	
	int type;
	Article[] articles;
	String name, category;
	TextView msgView;
	int pendingCount = 0;
	Button reprintButton = null; 
	/**
	 * Set by orReprint or by an item tap, read and cleared by collectArticle.
	 */
	static Article pendingArticle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.info_article_list_act);
		this.findViewById(R.id.btnAdd).setVisibility(View.GONE);
		msgView = findViewById(R.id.txtMsgOnDown);
		
		// type and category come from the category picker and are sent to the server as strings,
		// so a missing category goes out as "null".
		type = getIntent().getIntExtra("type", 0);
		name = getIntent().getStringExtra("name");
		category = getIntent().getStringExtra("category");
		
		TextView t = findViewById(R.id.txt_titleBarTitle);
		t.setText(name);
		
		SafeJsonObject s = new SafeJsonObject();
		s.putString("type", "" + type);
		s.putString("category", "" + category);			
		HttpRequest.post(this, this, HttpRequest.TYPE_TOKEN, 1, "getInfoByType", s, null);
		registerMsgReceiver();
	}

	@Override
	public void onReceiveData(int requestID, SafeJsonObject data, int stateCode, String message, String extData)
	{
		// Request 1 is the list load posted in onCreate; the other branch matches the id that
		// orReprint uses.
		if(requestID == 1)
		{
			if(stateCode == 1)
			{
				articles = (Article[]) data.getEntities("list", new Article());				
				showArticles();
			}
			else 
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		else if(requestID == R.id.btn_reprint)
		{
			View v = null;
			// State codes 1 and 2 both switch the button to the collected look and clear its tag,
			// so a later tap on it only shows the already-collected message; only code 1 stores a
			// local copy.
			if(stateCode == 1 || stateCode == 2)
			{
				try
				{
					reprintButton.setBackgroundResource(R.drawable.bas_btn_reprint1);					
					reprintButton.setText("已收藏");					
					reprintButton.setTag(null);
					// The view stored under R.id.tag_view, if any, gets the new local article as
					// its tag below.
					v = (View)reprintButton.getTag(R.id.tag_view);
				}
				catch(Exception ex){}
			}
			if(stateCode == 1)
			{				
				Article a = collectArticle(this, data.getLongOr("newID", 0L), "list");
				if(v != null)
					v.setTag(a);//collect article
				
				Toast.makeText(this, "收藏成功！", Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, "收藏失败:" + message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onEvent(String notification, String msg, int flag) 
	{
		switch(notification)
		{
		case "onChg_Article": showArticles(); break;
		}		
	}
		
	@Override
	public void onClick(View arg0) 
	{
		if(arg0.getId() == R.id.btnAdd)
		{
		}
	}
	
	void showArticles()
	{
		if(articles == null || articles.length < 1)
		{
			msgView.setText("无推荐文章");
			msgView.setVisibility(View.VISIBLE);
			return;
		}
		
		msgView.setVisibility(View.GONE);
		LinearLayout linearLayout = findViewById(R.id.videoList);
		 // The container is cleared first because onEvent calls this again after each change, and
		 // the rows would otherwise be doubled.
		 linearLayout.removeAllViews();
		int i = 0;				
		for(Article s : articles)
		{
			View v = ArticleListHelper.createCollectItemView(s, this, itemClickListener);
			// The first row hides its divider line, so no line shows above the list.
			if(i == 0)
				v.findViewById(R.id.viewLine).setVisibility(View.GONE);
			i++;
			linearLayout.addView(v);			
		}		
	}
	
	OnClickListener itemClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {			
			pendingArticle = (Article)v.getTag();
			ArticleListHelper.openArticle(infoArticleListAct.this, pendingArticle, true);
		}
	};
	
	/**
	 * The button's tag holds the article to collect; after a successful reprint the tag is null,
	 * which is treated as already collected.
	 */
	public void orReprint(View v)
	{		
		reprintButton = (Button)v;
		
		Object tag = v.getTag();
		if(tag == null)
		{
			Toast.makeText(this, "您已经收藏过此文章了！", Toast.LENGTH_LONG).show();
			return;
		}
		
		pendingArticle = (Article)tag;
		
		SafeJsonObject sjo = new SafeJsonObject();
		sjo.putLong("ID", pendingArticle.id);
		
		// R.id.btn_reprint is used as the request id so the response reaches the reprint branch of
		// onReceiveData.
		HttpRequest.post(this, this, HttpRequest.TYPE_TOKEN, R.id.btn_reprint, "reprint", sjo, "正在收藏！");
	}
	
	// Stores a copy of the pending article as a collected one under the new id and notifies listeners.
	public static Article collectArticle(Context context, long id, String eventSource)
	{
		Article a = null;
		if(pendingArticle != null)
		{
			a = new Article();
			Article.copy(pendingArticle, a);
			a.state = 0;
			// originId must be taken before id is replaced on the next lines, so the copy keeps a
			// link to the server article.
			a.originId  = a.id;
			a.type = 1;
			a.userId = UserStore.getUid();				
			a.id = id;
			ArticleDao.save(context, a, true);
			ArticleListHelper.openEditor(context, a.id);
			pendingArticle = null;
		}
		// The change is broadcast even when nothing was pending, in which case null is returned.
		notifyChange(context, "onChg_Article", eventSource, 0);
		return a;
	}	
}
