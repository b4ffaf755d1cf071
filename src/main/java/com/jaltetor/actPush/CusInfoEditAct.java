/*
 * Edits or adds a customer through a local HTML form. onCreate reads the customer from UserCusDao,
 * packs its fields as JSON and loads cusEdit.html in the WebView with that data. onSave asks the
 * page to run onBtnSave(). The page answers through onJsCommand, which hands off to
 * handleSaveResult on the main thread to store the result locally and notify listeners.
 */
package com.jaltetor.actPush;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResponseListener;
import app.http.SafeJsonObject;

import model.UserCusDao;
import model.UserCusEntity;
import model.UserCusRequest;

import net.dalveria.wbzy.R;

import net.dalveria.basAct.BaseActivity;
import net.dalveria.basWebView.WebViewCallback;
import net.dalveria.basWebView.WebViewLoader;

public class CusInfoEditAct extends BaseActivity implements ResponseListener, WebViewCallback {
	WebView webView;
	TextView titleText;
	UserCusEntity cusData;
	Button saveButton;
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cus_info_eidt_act);
		saveButton = (Button) findViewById(R.id.savebtn);
		webView = (WebView) findViewById(R.id.webView_for_bas);
		titleText = (TextView) findViewById(R.id.txt_titleBarTitle);
		// A missing or zero cusID, or an id that find() does not return, leaves cusData as a new
		// entity titled for adding.
		long cusID = getIntent().getLongExtra("cusID", 0);
		if(cusID > 0){
			cusData = UserCusDao.find(this, cusID);
		}
		if(cusData == null){
			cusData = new UserCusEntity();
			titleText.setText("添加客户");
		}
		// Falls back to the nick name when the name is empty.
		String cusName = cusData.name;
		if(cusName.length() < 1){
			cusName = cusData.nickName;
		}
		SafeJsonObject pkg = new SafeJsonObject();
		pkg.putString("ID", "" + cusData.id);
		pkg.putString("name", cusName);
		pkg.putString("tel", cusData.tel);
		pkg.putInt("cusType", cusData.cusType);
		pkg.putString("desc", cusData.desc);
		
		String cusDataPkg = pkg.toString();
		new WebViewLoader().loadUrl(webView, this, this, "cusEdit.html", cusDataPkg);
		
	}
	public void backClick(View v){
		finish();
	}
	public void closeClick(View v){
		finish();
	}
	public void onSave(View v){
		// Stays disabled until the page answers through onJsCommand, since handleSaveResult turns
		// it back on; if the page never answers, it stays off.
		saveButton.setEnabled(false);
		// evaluateJavascript exists from API 19 (KITKAT); older versions run the script through a
		// javascript: URL.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript("javascript:onBtnSave();", null);
		} else {
			webView.loadUrl("javascript:onBtnSave();");
		}
	}
	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public WebView getWebView() {
		return webView;
	}

	@Override
	public void onLoadProgress(WebView view, int progress) {

	}

	@Override
	public void onUrlChanged(String url) {
		// Any URL change reported by the loader is loaded again in the same WebView.
		webView.loadUrl(url);
	}

	@Override
	public void onTitleChanged(String title) {
		
	}
	@Override
	public void onJsCommand(final String cmdLine, final String pkgInfo, final String cusID, final String args2, final String args3) {
		// Posted to the handler so the views and the toasts are touched on the main thread.
		handler.post(new Runnable() {
			public void run() {
				// pkgInfo carries the saved fields as JSON and cusID the customer id.
				handleSaveResult(cmdLine, pkgInfo, cusID);
			}
		});
	}

	public void handleSaveResult(String cmdLine, String pkgInfo, String cusID){
		saveButton.setEnabled(true);
		String actName = "添加";
		// The wording depends on whether an existing customer (id 1 or more) was being edited.
		if(cusData != null && cusData.id >= 1){
			actName = "修改";
		}
		switch (cmdLine) {
		case "saveCusOK":{
			SafeJsonObject pkg = SafeJsonObject.parse(pkgInfo);
			String tName = "" + pkg.getStringOrEmpty("name");
			String tTel = "" + pkg.getStringOrEmpty("tel");
			String tDesc = "" + pkg.getStringOrEmpty("desc");
			int tType = pkg.getIntOr("cusType", 0);
			try {
				// An empty cusID from the page stores an add request carrying the local id;
				// otherwise the entity is saved under the parsed id, and a non-numeric id throws
				// NumberFormatException, which shows the failure toast and keeps the screen open.
				if(cusID.length() == 0){
					UserCusRequest obj = new UserCusRequest();
					obj.id = cusData.id;
					obj.tel = tTel;
					obj.name = tName;
					obj.desc = tDesc;
					obj.cusType = tType;
					UserCusDao.addRequest(this, obj);
				} else {
					UserCusEntity obj = new UserCusEntity();
					obj.id = Long.parseLong(cusID);
					obj.tel = tTel;
					obj.name = tName;
					obj.desc = tDesc;
					obj.cusType = tType;
					UserCusDao.save(this, obj, true);
				}
				// Raises "cus_up", which PushChatAct.onEvent uses to refresh its title.
				notifyChange("cus_up", "", 1);
			} catch (Exception e) {
				Toast.makeText(this, actName + "失败！", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(this, actName + "成功！", Toast.LENGTH_LONG).show();
			finish();
			break;}
		// The two error commands only show a toast, and the screen stays open for another try.
		case "saveCusErr":
			Toast.makeText(this, actName + "修改失败，网络错误！", Toast.LENGTH_LONG).show();
			break;
		case "saveCusOnOK":
			Toast.makeText(this, actName + "失败！", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the screen without saving.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onReceiveData(int id, SafeJsonObject pkg, int code, String msg, String from) {
		
	}
}
