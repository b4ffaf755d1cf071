/*
 * Shows the messages stored for one customer, whose id comes from the "UID" argument, as a chat
 * list built by PushMessageAdapter, and opens a tapped message through ArticleListHelper. The list
 * is reloaded on the "getPushArticle" and "load_user_cus" events and on every resume after the
 * first. On resume it also asks the server to load customers when the stored day index differs
 * from today's.
 */
package com.jaltetor.actPush;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaltetor.actArticleEdit.ArticleListHelper;

import model.ArticleLink;

import net.dalveria.wbzy.R;

import app.user.AppPrefs;
import app.user.DateFormatter;

import java.util.Date;

import net.dalveria.basAct.BaseFragment;
import net.dalveria.svrBxmm.SvrMain;

/***
     页面：消息中的聊天模式页
 */


public class PushChatFragment  extends BaseFragment {
Activity activity;
View rootView;
ListView listView;
PushMessageAdapter adapter;


/**
 * Stays 0 when the fragment has no arguments.
 */
long uid=0;
boolean needRefresh=true;

    @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		// The cached view keeps its adapter and listener, so setup runs once per instance.
		if (rootView!=null) return rootView;

        pageName="PushChatFragment";
        rootView=inflater.inflate(R.layout.push_chat_act, null);
        rootView.findViewById(R.id.savebtn).setVisibility(View.GONE);
       rootView.findViewById(R.id.backbtn).setVisibility(View.GONE);

        activity = getActivity();
       
        Bundle args=getArguments();
        if (args!=null)
           uid=args.getLong("UID",0);
           
       listView = (ListView) rootView.findViewById(R.id.listVideo);
       
	   adapter=new PushMessageAdapter(activity, uid);
	   listView.setAdapter(adapter);
	   
	   listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int pos,
				long arg3) {
			// The adapter's placeholder row for an empty list has no tag, so taps on it do
			// nothing.
			Object arg=arg1.getTag();
			if (arg==null) return ;
			ArticleLink msg=(ArticleLink)arg;
			ArticleListHelper.openArticleLink(activity, msg);
		}
	});
	   
	   registerMsgReceiver();
	   
   	scrollToBottom();
        return rootView;
	}
    
    private void scrollToBottom() {
  		// Posting waits until the list has laid out its items; the count is at least 1 because the
  		// adapter shows a placeholder when empty.
  		listView.post(new Runnable() {
  			@Override
  			public void run() {
  			  listView.setSelection(listView.getCount() - 1);
  			}
  		});
  	}
    
    @Override
	public void onEvent(String evtName,String dataKey,int flag) {
		if (evtName.equals("getPushArticle")){
			 adapter.loadMessages();
		     adapter.notifyDataSetChanged();
         }
        if (evtName.equals("load_user_cus")){
            adapter.loadMessages();
            adapter.notifyDataSetChanged();
        }
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
   @Override
    public void onResume() {
    	super.onResume();

       if (AppPrefs.getIntOr("lastLoadUserCusDay",-1)!= new DateFormatter(new Date()).getDayIndex())
           SvrMain.requestLoad(activity, "load_user_cus");

   	// The first resume follows the adapter's own load in its constructor, so only later resumes
   	// reload.
   	if (!needRefresh){
   		 adapter.loadMessages();
	     adapter.notifyDataSetChanged();
   	}
   	 
   	needRefresh=false;
    }
}
