package net.dalveria.svrBxmm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class alarmReceiver extends BroadcastReceiver {
	public alarmReceiver() {}

	@Override public void onReceive(Context context, Intent intent) {
		// onMessage has an empty body, so an alarm has no further effect.
		SvrMain.onMessage(context, "alarmReceiver");
	}//onReceive
}//alarmReceiver
