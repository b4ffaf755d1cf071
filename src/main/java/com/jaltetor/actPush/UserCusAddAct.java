/*
 * Form for adding or editing a customer's name, phone and description. onCreate fills the fields
 * when the "cusID" extra matches a stored customer. save() checks the input, posts it to
 * "editUserCus" and, on success, replaces the local copy and raises "onChg_UserCus".
 */
package com.jaltetor.actPush;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.http.HttpRequest;
import app.http.ResponseListener;
import app.http.SafeJsonObject;

import model.UserCusDao;
import model.UserCusEntity;

import net.dalveria.wbzy.R;

import net.dalveria.basAct.BaseActivity;
import net.dalveria.uiUtil.ToastUtil;

public class UserCusAddAct extends BaseActivity {
	EditText nameEdit;
	EditText telEdit;
	EditText descEdit;
	long cusId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cus_add_act);
		nameEdit = (EditText) findViewById(R.id.txt_CusName);
		telEdit = (EditText) findViewById(R.id.txt_CusTel);
		descEdit = (EditText) findViewById(R.id.txt_CusDesc);
		
		cusId = getIntent().getLongExtra("cusID",0);
		UserCusEntity cusData = null;
		if(cusId > 0){
			cusData = UserCusDao.find(getActivity(), cusId);
		}
		if(cusData != null){
			TextView captionText = ((TextView)findViewById(R.id.txt_titleBarTitle));
			captionText.setText("修改客户");
			nameEdit.setText(cusData.name);
			telEdit.setText(cusData.tel);
			descEdit.setText(cusData.desc);
		} else {
			// Reset so that an unknown id is saved as a new customer, not as an edit.
			cusId = 0;
		}
		
		
	}
	@Override
	public void back(View v) {
		finish();
	}
	
	public void save(final View v){
		
		String tName = nameEdit.getText().toString();
		String tTel = telEdit.getText().toString();
		String errMsg = "";
		// The name is checked untrimmed, so two spaces pass; the phone is trimmed and must then be
		// exactly 11 characters, for example " 13800000000 " passes. Both messages can appear
		// together, joined by line breaks.
		if(tName.length() < 2){
			errMsg += "请填写姓名，至少两个字!\r\n";
		}
		tTel = tTel.trim();
		if(tTel.length() != 11){
			errMsg += "请输入11位手机号!\r\n";
		}
		if(errMsg.length() > 0){
			ToastUtil.showNearView(getActivity(), v, errMsg);
			return;
		}
		SafeJsonObject pkg = new SafeJsonObject();
		// The id is sent only when editing; without it the request creates a customer.
		if(cusId > 0)
			pkg.putLong("id", cusId);
		pkg.putString("name", tName);
		pkg.putString("tel", tTel);
		pkg.putString("desc", descEdit.getText().toString());

		HttpRequest.post(this, new ResponseListener() {

			@Override
			public void onReceiveData(int id, SafeJsonObject pkg, int code, String msg, String from) {
				if(code == 1){
					UserCusEntity objCus = new UserCusEntity();
					pkg.fillEntity("cus", objCus);
					// The returned "cus" replaces the local record by deleting it and saving it
					// again; an id of 0 or less leaves the screen open without a message.
					if(objCus.id > 0){
						UserCusDao.delete(getActivity(), objCus.id);
						UserCusDao.save(getActivity(), objCus, true);
						
						BaseActivity.notifyChange(getActivity(), "onChg_UserCus", "", 0);
						
						getActivity().finish();
					}
				}else{
					// The server message is shown near the pressed button, which is why v is
					// final.
					ToastUtil.showNearView(getActivity(), v, msg);
				}
				
			}
		}, HttpRequest.TYPE_TOKEN, 0, "editUserCus", pkg, "正在保存！");
		
	}
	
}
