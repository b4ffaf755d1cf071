package net.dalveria.svrBxmm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.user.AppPrefs;

public class BroadRcvSyWatchSvr extends BroadcastReceiver {
	public BroadRcvSyWatchSvr() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The tag passed is "BroadSyWatchSvr", not the class name; match that string.
		AppPrefs.getHelper().startComponent(context, "BroadSyWatchSvr");
	}
}
