/*
 * Lists the device contacts so the user can mark some and import them as customers. A
 * ContactAdapter loads on a worker thread and is attached on the main thread through the handler.
 * A tap toggles an item's selected flag, and save() posts the marked items to "ImpCusAgent". The
 * back key and the back button both go through confirmExit(), which offers to import before
 * leaving if anything is marked.
 */
package com.jaltetor.actPush;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonArray;
import app.http.SafeJsonObject;

import net.dalveria.wbzy.R;

import net.dalveria.basAct.BaseActivity;
import net.dalveria.basCtrl.CheckBoxSample;
import net.dalveria.svrBxmm.SvrMain;
import net.dalveria.uiUtil.LoadingDialog;
import net.dalveria.uiUtil.TagInputDialog;

public class CusImportFirendAct extends BaseActivity implements View.OnClickListener {
	ListView listView;
	ContactAdapter adapter;
	TextView titleText;
	Button saveButton;
	/**
	 * Created with the activity, so its posts run on the main thread; the loader thread uses it to
	 * touch views.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cus_import_firend_act);

		listView = (ListView) findViewById(R.id.listVideo);
		adapter = new ContactAdapter(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's tag holds its ContactItem, and rows without a tag are ignored.
				Object obj = view.getTag();
				if (obj == null)
					return;
				ContactAdapter.ContactItem item = (ContactAdapter.ContactItem) obj;
				CheckBoxSample chk = (CheckBoxSample) view.findViewById(R.id.checkCus);
				// selected only ever holds 0 or 1; the checkbox and the row background are set to
				// match it on each tap.
				if(item.selected == 0){
					chk.setChecked(true);
					view.setBackgroundColor(Color.parseColor("#e7fae7"));
					item.selected = 1;
				}else{
					chk.setChecked(false);
					view.setBackgroundColor(Color.WHITE);
					item.selected = 0;
				}
			}
		});
		saveButton = (Button) findViewById(R.id.savebtn);
		saveButton.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.txt_titleBarTitle);
		final LoadingDialog dialog = LoadingDialog.create(getActivity());
		dialog.setMessage("正在加载数据！");
		dialog.show();
		
		// load() runs off the main thread, and the adapter is attached only after it returns, so
		// the list stays empty until the loading dialog closes.
		new Thread(new Runnable() {

			@Override
			public void run() {
				adapter.load();
				handler.post(new Runnable() {

					@Override
					public void run() {
						listView.setAdapter(adapter);
						dialog.dismiss();
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.savebtn:
			save();
			break;
		}
	}

	/**
	 * Sends {"cusArr":[{"name","tel","type"}]} for marked items only, with type always 1; with
	 * nothing marked, an empty array is still posted.
	 */
	void save() {
		SafeJsonObject pkg = new SafeJsonObject();
		SafeJsonArray cusArr = new SafeJsonArray();
		for(int i = 0; i < adapter.items.size(); i++){
			ContactAdapter.ContactItem item = adapter.items.get(i);
			if(item.selected == 0)
				continue;
			SafeJsonObject itemPkg = new SafeJsonObject();
			itemPkg.putString("name", item.name);
			itemPkg.putString("tel", item.phone);
			itemPkg.putInt("type", item.selected);
			
			cusArr.put(itemPkg);
		}
		pkg.putArray("cusArr", cusArr);

		HttpRequest.post(this, new ResponseListener() {

			@Override
			public void onReceiveData(int id, SafeJsonObject pkg, int code,
					String msg, String from) {
				// Only code 1 counts as success; the server's reply is handed to
				// SvrMain.saveUserCusList before the screen closes, and on failure the screen
				// stays open.
				if (code == 1) {
					SvrMain.saveUserCusList(getActivity(), pkg);
					
					Toast.makeText(getActivity(), "导入成功", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(getActivity(), "导入失败：" + msg, Toast.LENGTH_LONG)
							.show();
				}

			}
		}, HttpRequest.TYPE_TOKEN, 0, "ImpCusAgent", pkg, "正在导入");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, and repeats are ignored; other keys return false
		// without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 按下的如果是BACK，同时没有重复
			confirmExit();
			return true;
		}
		return false;
	}
	public void onBackClick(View v) {
		confirmExit();
	}
	
	/**
	 * Scans for any marked item and stops at the first one found.
	 */
	void confirmExit() {
		boolean anySelected = false;
		for(int i = 0; i < adapter.items.size(); i++){
			ContactAdapter.ContactItem item = adapter.items.get(i);
			if(item.selected != 0){
				anySelected = true;
				break;
			}
		}
		if(anySelected){
			final TagInputDialog dialog = new TagInputDialog(this);
			// The first listener saves, and the screen then closes only if the import succeeds;
			// the second leaves without saving.
			dialog.showWithButtons(1, "否", "是", "提示", "您已经选择客户，是否导入！", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					save();
				}
			}, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					dialog.dismiss();
				}
			});
		}else{
			finish();
		}
	}
}
