package analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.user.AppPrefs;

/**
 * Usage figures kept on the device only (its own preferences file; nothing is sent anywhere):
 * the signed-in user, and per screen how often it was shown and for how long in all.
 */
public class Analytics {
	static final String PREFS_NAME = "analytics";
	static final String KEY_UID = "uid";
	static final String KEY_START = "start_";
	static final String KEY_COUNT = "count_";
	static final String KEY_TIME = "time_";

	static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** the user the following figures belong to */
	public static void onEvent(String uid) {
		prefs(AppPrefs.getContext()).edit().putString(KEY_UID, uid).apply();
	}

	/** forgets the user (logout) */
	public static void reset() {
		prefs(AppPrefs.getContext()).edit().remove(KEY_UID).apply();
	}

	/** a screen comes to the front: counts the visit and notes the time */
	public static void onResume(Activity act) {
		String name = act.getClass().getSimpleName();
		SharedPreferences p = prefs(act);
		p.edit().putLong(KEY_START + name, System.currentTimeMillis())
				.putInt(KEY_COUNT + name, p.getInt(KEY_COUNT + name, 0) + 1).apply();
	}

	/** the screen leaves the front: adds the time it was shown */
	public static void onPause(Activity act) {
		String name = act.getClass().getSimpleName();
		SharedPreferences p = prefs(act);
		long start = p.getLong(KEY_START + name, 0);
		if (start > 0) {
			long shown = System.currentTimeMillis() - start;
			p.edit().remove(KEY_START + name).putLong(KEY_TIME + name, p.getLong(KEY_TIME + name, 0) + shown).apply();
		}
	}
}
