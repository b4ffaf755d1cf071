/*
 * Splash screen held for splashDelay ms. If the starting intent has isFromMain set to true, it
 * just closes. Otherwise it opens MainTabActivity and closes. showIntroIfNewVersion compares the
 * installed versionCode with the one stored under "ShowStartView_AppVer" in AppPrefs. It opens the
 * intro screen once per newer version and the main screen otherwise.
 */
package com.jaltetor.actLogin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import app.user.AppPrefs;

import com.jaltetor.actMain.MainTabActivity;

import net.dalveria.wbzy.R;

import net.dalveria.basAct.BaseActivity;

public class Act_ShowStartView extends  BaseActivity {
    
	/**
	 * Delay in milliseconds, passed to postDelayed.
	 */
	int splashDelay=300;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate ( savedInstanceState);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  	  
	    setContentView(R.layout.login_show_start_view);
	    new Handler().postDelayed(new Runnable(){		
			@Override
			public void run() {
				Intent it=getIntent();
				boolean isFromMain=it.getBooleanExtra("isFromMain", false);
				if(isFromMain)
					finish();
				else{
					Intent intent=new Intent(Act_ShowStartView.this,MainTabActivity.class);
					startActivity(intent);
					finish();
				}
			}		
		},splashDelay);
	}
	
	private void showIntroIfNewVersion(){
		PackageInfo packageInfo=null;
		try {
			packageInfo = getPackageManager().getPackageInfo("net.dalveria.wbzy" , 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup fails, it goes straight to the main screen and skips the version
		// check.
		if (packageInfo==null){
			startActivity(new Intent(Act_ShowStartView.this, MainTabActivity.class));
			finish();
			return;
		}
		int vc=packageInfo.versionCode;
		int lastViewCode= AppPrefs.getIntOr("ShowStartView_AppVer", 0);
		// The new code is saved before the intro starts, so each version shows it once. A stored 0
		// with installed 12 shows it and saves 12; the next start compares 12 > 12 and opens the
		// main screen.
		if(vc>lastViewCode){	
			AppPrefs.putInt("ShowStartView_AppVer", vc);
			Intent intent=new Intent();
            intent.setClass(Act_ShowStartView.this, Act_Login_Introduce.class);				
            Act_ShowStartView.this.startActivity(intent);
		}
		else{
			Intent intent=new Intent(Act_ShowStartView.this, MainTabActivity.class);				
            Act_ShowStartView.this.startActivity(intent);
		}			
		finish();
	}
}
