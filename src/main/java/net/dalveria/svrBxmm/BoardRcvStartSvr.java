package net.dalveria.svrBxmm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.user.AppPrefs;

public class BoardRcvStartSvr extends BroadcastReceiver {
	public BoardRcvStartSvr() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any broadcast only asks the shared helper to start components; the intent itself is
		// ignored.
		AppPrefs.getHelper().startComponent(context, "BoardRcvStartSvr");
	}
}
