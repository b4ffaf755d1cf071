package net.dalveria.svrBxmm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.user.AppPrefs;

public class BrdRcvBootInstall extends BroadcastReceiver {
	public BrdRcvBootInstall() {}

	@Override public void onReceive(Context context, Intent intent) {
		// Action and extras are ignored; only the "BootInstall" tag is passed on.
		AppPrefs.getHelper().startComponent(context,"BootInstall");
	}
}
