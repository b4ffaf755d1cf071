/*
 * Shows the pushed-message thread for one user from a PushMessageAdapter. Tapping a row opens its
 * article link, and the edit button opens UserCusAddAct for the same customer. onEvent reloads the
 * messages or the title when a matching event name arrives.
 */
package com.jaltetor.actPush;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import model.ArticleLink;
import model.UserCusDao;
import model.UserCusEntity;

import net.dalveria.wbzy.R;

import com.jaltetor.actArticleEdit.ArticleListHelper;

import net.dalveria.basAct.BaseActivity;

public class PushChatAct extends BaseActivity {
	ListView listView;
	PushMessageAdapter chatAdapter;
	long userId;
	long cusId;
	
	TextView titleText;
	Button saveButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_chat_act);
		cusId = getIntent().getLongExtra("cusID", 0);
		userId = getIntent().getLongExtra("UID", 0);
		listView = (ListView)findViewById(R.id.listVideo);
		// The adapter is keyed by the "UID" extra, while cusId comes from "cusID"; the two are
		// separate values.
		chatAdapter = new PushMessageAdapter(this, userId);
		
		listView.setAdapter(chatAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> paramAdapterView, View view, int paramInt, long paramLong) {
				Object obj = view.getTag();
				if(obj == null)
					return;
				// Rows carry their ArticleLink as the tag, and rows without one are ignored.
				ArticleLink item = (ArticleLink) obj;
				ArticleListHelper.openArticleLink(PushChatAct.this, item);
			}
		});
		saveButton = (Button) findViewById(R.id.savebtn);
		// Ids below 10000, including the default 0, hide the edit button; INVISIBLE still keeps
		// its space in the layout.
		if(cusId < 10000){
			saveButton.setVisibility(View.INVISIBLE);
		}
		titleText = (TextView) findViewById(R.id.txt_titleBarTitle);
		String cusName = getIntent().getStringExtra("userName");
		titleText.setText(cusName);
		
		registerMsgReceiver();
		scrollToBottom();
	}
	private void scrollToBottom() {
		// Posted so that it runs after the list has its items; on an empty list the position is
		// -1.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(listView.getCount() - 1);
			}
		});
	}
	@Override
	public void onEvent(String actName, String cusID, int code) {
		if(actName.equals("getPushArticle")){
			chatAdapter.loadMessages();
			chatAdapter.notifyDataSetChanged();
		}
		// "cus_up" comes from CusInfoEditAct and "onChg_UserCus" from UserCusAddAct; the title is
		// left unchanged if the customer is no longer found.
		if(actName.equals("cus_up")||actName.equals("onChg_UserCus")){
			UserCusEntity cusData = UserCusDao.find(this, cusId);
			if(cusData != null){
				String cusName = cusData.name;
				if(cusName.length() < 1){
					cusName = cusData.nickName;
				}
				titleText.setText(cusName);
			}
		}
	}
	public void editInfo(View v){
		Intent intent = new Intent(this, UserCusAddAct.class);
		intent.putExtra("cusID", cusId);
		startActivity(intent);
	}
}
