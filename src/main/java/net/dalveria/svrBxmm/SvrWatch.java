package net.dalveria.svrBxmm;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import app.user.AppPrefs;

/**
 * Watchdog service. It periodically restarts components and answers the main service's exit
 * broadcast.
 */
public class SvrWatch extends Service {
	RcvSyImiSvr imiExitReceiver = null;
	Thread heartbeatThread;

	public SvrWatch() {
	}//SvrWatch

	@Override public IBinder onBind(Intent intent) {
		return null;
	}//onBind

	@Override
	public void onCreate() {
		super.onCreate();

		//注册IMI退出通知
		imiExitReceiver = new RcvSyImiSvr(this);
		this.registerReceiver(imiExitReceiver, new IntentFilter(AppPrefs.getHelper().lookupKey("IMIExit")));

		// Every 10 minutes it calls startComponent. On the fifth wake (50 minutes) it broadcasts
		// "WatchMsg" instead, and the outer loop resets the count.
		heartbeatThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while(true) {// 死循环
					int wakeup = 0;
					while(true) {// 发布通知
						wakeup++;
						try {
							Thread.sleep(10*60*1000); //10分钟
						} catch(Exception e) {
						}
						if (wakeup == 5) { //50分钟------------------------------
							Intent intent = new Intent(AppPrefs.getHelper().lookupKey("WatchMsg"));
							// Lets the broadcast reach receivers in packages that are in the
							// stopped state.
							intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
							sendBroadcast(intent);
							break;
						}//if
						AppPrefs.getHelper().startComponent(SvrWatch.this, "SvrWatch_Th");
					}//while
				}//while
			}//run
		});//heartbeatThread
		heartbeatThread.start();
	}//onCreate

	@Override public void onDestroy() {
		super.onDestroy();

		// Requests a restart first, then announces "WatchExit".
		AppPrefs.getHelper().startComponent(SvrWatch.this,"SvrWatch_Destroy");

		//通知本程序退出
		Intent intent = new Intent(AppPrefs.getHelper().lookupKey("WatchExit"));
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(intent);
	}//onDestroy

	public class RcvSyImiSvr extends BroadcastReceiver {
		Service service;
		public RcvSyImiSvr(Service srv) {
			service = srv;
		}//RcvSyImiSvr
		/**
		 * Waits 10 s on its own thread, then restarts components and broadcasts "WatchMsg".
		 */
		@Override public void onReceive(Context context, Intent intent) {
			if(service != null) {
				Thread thread = new Thread(new Runnable() {
					@Override public void run() {
						try {
							Thread.sleep(10000);
						} catch(Exception e) {
						}
						AppPrefs.getHelper().startComponent(SvrWatch.this,"Receive");
						Intent intent = new Intent(AppPrefs.getHelper().lookupKey("WatchMsg"));
						intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						service.sendBroadcast(intent);
					}//run
				});//Thread
				thread.start();
			}//if
		}//onReceive
	}//RcvSyImiSvr

}//class
