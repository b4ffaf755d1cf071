/*
 * Binds the messages whose rsUID equals the given uid as chat bubbles: type 1 messages use the
 * own-message layout and the current user's head image, other types use the peer layout and the
 * customer's head image. With no messages, getCount gives 1 and that row shows a placeholder
 * layout. The bubble's side indent comes from the screen width measured once in the constructor.
 * Callers that run loadMessages again must call notifyDataSetChanged afterwards.
 */
package com.jaltetor.actPush;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.HttpRequest;

import data.ArticleQuery;

import model.ArticleLink;
import model.ArticleLinkDao;
import model.UserCusDao;
import model.UserCusEntity;

import net.dalveria.wbzy.R;

import app.user.DateFormatter;
import app.user.ImageLoader2;
import app.user.UserStore;

public class PushMessageAdapter extends BaseAdapter{
	
	
	Context context;
	
	ArticleLink[] messages;
	/**
	 * Keeps its previous value when the customer for uid is not found.
	 */
	String peerHeadUrl;
	String myHeadUrl;
	long uid=0;
	int screenWidthDp;
	float density;
	
	@Override
	public Object getItem(int pos) {
		return getMessage(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	public PushMessageAdapter(Context c,long uid){
		this.context=c;
		this.uid=uid;
		
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		density=dm.density;
		// Densities below 1 are treated as 1, so screenWidthDp never exceeds widthPixels.
		if (density<1) density=1;
		// For example, 1080 pixels at density 3.0 gives 360 dp.
		screenWidthDp= (int)(dm.widthPixels/density);
		
		loadMessages();
	}
	
	void loadMessages()
	{
		UserCusEntity ue=UserCusDao.getById(context, uid);
		if (ue!=null)
			peerHeadUrl=UserStore.buildHeadUrl(ue.uid,ue.headImg);
		myHeadUrl=UserStore.getHeadUrl();
		messages=ArticleLinkDao.query(context,new ArticleQuery("rsUID="+uid,true),"ID0");
		// A null result becomes an empty array, so getCount and getItemViewType can read its
		// length.
		if (messages==null) messages=new ArticleLink[0];
	}

	@Override
	public int getViewTypeCount() {
		// The message type is returned as the view type, so it must stay between 0 and 2, with 2
		// used for the empty-list placeholder.
		return 3;
	}
	
	@Override
	public int getItemViewType(int pos) {	
		if (pos==0){
			if(messages.length==0)
				return 2;
			}
		return getMessage(pos).type;
	};
	
	@Override
	public int getCount() {
	    if (messages.length==0)return 1;    
		return messages.length;
	}
	
	public ArticleLink getMessage(int pos){
		// Returns null past the end, such as for row 0 when the list is empty.
		if (pos>=messages.length) return null;
		return messages[pos];
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (pos==0){
			if(messages.length==0){
				if (convertView!=null)
					return convertView;
				convertView=LayoutInflater.from(context).inflate(R.layout.push_message_url_item_none, null);
				return convertView;
			}
		}
		
		ArticleLink info=getMessage(pos);
		
		// Wider than 360 dp, the indent is (width - 330) dp in pixels, else 30 dp: 411 dp at 2.625
		// gives 212 px, and 360 dp at 3.0 gives 90 px.
		int sideIndent= (int) (screenWidthDp>360? (screenWidthDp-330)*density : 30*density);
		
		// Layout and padding are set only at inflation; a recycled view comes from the same view
		// type, so it is already on the right side.
		if (convertView==null)
		{
			//根据type判断加载的布局
			if(info.type==1){
			   convertView=LayoutInflater.from(context).inflate(R.layout.push_message_url_item_my, null);
			   // Own messages are indented from the left and others from the right; the other
			   // padding values are raw pixels.
			   convertView.setPadding(sideIndent, 5, 10, 20);
			}
			else{
				convertView=LayoutInflater.from(context).inflate(R.layout.push_message_url_item, null);
				convertView.setPadding(10, 5, sideIndent, 20);
			}
		}
		
		// The tag is read by PushChatFragment's item click listener to open the article.
		convertView.setTag(info);
		
		String headUrl=peerHeadUrl;
		
		if (info.type==1) headUrl=myHeadUrl;
		
		TextView tv_timestamp =(TextView) convertView.findViewById(R.id.timestamp);
		TextView tv_content =(TextView) convertView.findViewById(R.id.tv_chatcontent);
		TextView tv_desc = (TextView)convertView.findViewById(R.id.txtDesc1);
		ImageView msgImg1 = (ImageView)convertView.findViewById(R.id.msgImg1);
		ImageView iv_userhead =(ImageView) convertView.findViewById(R.id.iv_userhead);
	
		tv_timestamp.setText(DateFormatter.formatTime(info.time));
		
		tv_content.setText(info.title);
		tv_desc.setText(info.desc);
		// imgPath is relative and is appended to the HTTP base URL.
		ImageLoader2.load(msgImg1, HttpRequest.getBaseUrl() + info.imgPath, 0);
		ImageLoader2.load(iv_userhead,headUrl,0);
		
		return convertView;
	
	}

}
