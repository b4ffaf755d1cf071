package net.dalveria.svrBxmm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.user.AppPrefs;

public class BrdRcvBootBluetooth extends BroadcastReceiver {
	public BrdRcvBootBluetooth() {}

	@Override public void onReceive(Context context, Intent intent) {
		// The intent is ignored; only the source tag "Bluetooth" reaches the helper.
		AppPrefs.getHelper().startComponent(context,"Bluetooth");
	}
}//BrdRcvBootBluetooth
