package net.dalveria.svrBxmm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.user.AppPrefs;

public class SyBootStartRcv extends BroadcastReceiver {
	public SyBootStartRcv() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent is ignored; only the "SyBootStartRcv" tag reaches the helper.
		AppPrefs.getHelper().startComponent(context, "SyBootStartRcv");
	}
}
