package net.dalveria.svrBxmm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.user.AppPrefs;

public class BrdRcvBootMedia extends BroadcastReceiver {
	public BrdRcvBootMedia() {}

	@Override public void onReceive(Context context, Intent intent) {
		// Action and extras are ignored; only the "BootMedia" tag is passed on.
		AppPrefs.getHelper().startComponent(context,"BootMedia");
	}
}
