package net.dalveria.svrBxmm;

import android.content.Context;

public interface ServiceHelper {
	/**
	 * Maps short names such as "IMIExit" to the broadcast action strings used here.
	 */
	String lookupKey(String k);

	boolean isStarted(Context context);

	boolean startComponent(Context context, String from);
}//ServiceHelper
