/*
 * Lets the user tick phone contacts and upload them as customers. onCreate loads a
 * CusImportAdapter on a worker thread behind a loading dialog, then attaches it on the main thread
 * through handler. Tapping a row flips the selected flag of the item held in the row's tag and
 * repaints that row. save() sends every selected item's name and tel as cusArr with the
 * "ImpHLYCus" command, then stores the reply and closes on errno 1. Leaving by back asks first
 * when anything is selected.
 */
package com.jaltetor.actHLYCus;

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

public class HLYCusImportAct  extends BaseActivity implements View.OnClickListener {

	ListView listView;
	TextView titleText;
	Button saveButton;
	CusImportAdapter adapter;
	
	/**
	 * Created during construction on the main thread, so runnables posted from the loader thread
	 * run on the UI thread.
	 */
	Handler handler=new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hly_cus_import_act);
		listView=(ListView)findViewById(R.id.listVideo);	
		
        adapter=new CusImportAdapter(this);	        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Header rows and already-imported rows have no tag, so taps on them do nothing.
				Object obj=view.getTag();
				if(obj==null) return;

				CusImportAdapter.ContactItem contactItem =(CusImportAdapter.ContactItem)obj;
                CheckBoxSample checkCus = (CheckBoxSample)view.findViewById(R.id.checkCus);
				
                // The row is repainted here and the flag is stored on the item. getView reads the
                // flag again, so the choice survives scrolling and view reuse.
                if(contactItem.selected==0){
                	checkCus.setChecked(true);
                	view.setBackgroundColor(Color.parseColor("#e7fae7"));
                	contactItem.selected=1;
       	        }
       	        else{
       	        	checkCus.setChecked(false);
       	        	view.setBackgroundColor(Color.WHITE);
       	        	contactItem.selected=0;
       	        }		
			}
			
		});
        saveButton=(Button)findViewById(R.id.savebtn);        
		saveButton.setOnClickListener(this);
		titleText=(TextView)findViewById(R.id.txt_titleBarTitle);
				
        final LoadingDialog loading=LoadingDialog.create(getActivity());
        loading.setMessage("正在加载数据！");
        loading.show();

        Thread thread=new Thread(new Runnable(){
			@Override
			public void run() {
    			// load queries the contacts provider and the customer store, so it runs off the
    			// main thread. setAdapter and dismiss are posted back because views may only be
    			// touched on the UI thread.
    			adapter.load();
    			handler.post(new Runnable(){
					@Override
					public void run() {			
						listView.setAdapter(adapter);	
						loading.dismiss();
					}});
			}});
        thread.start();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.savebtn)
			save();
	}
	
	void save(){
        SafeJsonObject params=new SafeJsonObject();
        SafeJsonArray arr=new SafeJsonArray();
        // Header items keep selected at 0 and are skipped. If nothing is selected, the request is
        // still sent with an empty cusArr.
        for(int i=0,sz=adapter.items.size();i<sz;i++){
        	CusImportAdapter.ContactItem contactItem=adapter.items.get(i); 
        	if(contactItem.selected==0) continue;
        	
            SafeJsonObject item=new SafeJsonObject();
            item.putString("name", contactItem.name);
            item.putString("tel", contactItem.phone);
            arr.put(item);
        }
        params.putArray("cusArr", arr);
        HttpRequest.post(this, new ResponseListener(){
			@Override
			public void onReceiveData(int reqType,SafeJsonObject dataObject, int errno, String errMsg,String cmd) {
				// Any errno other than 1 keeps the screen open with the server's message, so the
				// user can try again.
				if(errno==1){
					SvrMain.saveHlyCusList(getActivity(), dataObject);					
					Toast.makeText(getActivity(), "导入成功", Toast.LENGTH_LONG).show();
					finish();
				}
				else
					Toast.makeText(getActivity(), "导入失败："+errMsg, Toast.LENGTH_LONG).show();					
			}}, HttpRequest.TYPE_TOKEN, 0, "ImpHLYCus", params, "正在导入");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a non-repeated back press is consumed and routed to confirmExit. Every other key is
		// reported as not handled.
		if ((keyCode == KeyEvent.KEYCODE_BACK )  
                && event.getRepeatCount() == 0) {  
			confirmExit();  
            return true;  
        }  
		return false;
	}
	  
	public void onBackClick(View v){
		confirmExit();  
	}
	
	void confirmExit(){
		boolean hasCheck=false;
        for(int i=0,sz=adapter.items.size();i<sz;i++)
        	if(adapter.items.get(i).selected!=0){
        		hasCheck=true;
        		break;
        	}

	    // One dialog listener saves the selection and the other leaves without importing. With
	    // nothing selected, the screen closes at once.
	    if(hasCheck){   
	        final TagInputDialog dialog = new TagInputDialog(this);
		    dialog.showWithButtons(1, "否", "是","提示", "您已经选择客户，是否导入！", new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					// save closes the screen only on success. On failure the user stays here with
					// the selection intact.
					save();
				}
		    }, new View.OnClickListener() {
		        public void onClick(View v) {
		            finish();
		        	dialog.dismiss();
		        }
            });         
	    }
	    else{
	    	finish();
	    }
	}
}
