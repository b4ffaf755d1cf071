/*
 * Stand-in for the Baidu Cloud Push SDK's PushManager (com.baidu.android.pushservice), which no
 * public Maven repository serves. Our own code, written from the app's callers.
 *
 * It keeps the device's push identity and the tags on the device (its own preferences file) and
 * answers each call with an ACTION_RECEIVE broadcast to the app's PushMessageReceiver, as the push
 * service would: startWork -> onBind, setTags -> onSetTags, delTags -> onDelTags,
 * listTags -> onListTags.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushManager {
	static final String PREFS_NAME = "baidu_push_standin";
	static final String KEY_CHANNEL_ID = "channel_id";
	static final String KEY_USER_ID = "user_id";
	static final String KEY_TAGS = "tags";
	/** the error code when startWork gets no API key */
	public static final int ERROR_NO_API_KEY = 1;
	/** the error code for tag calls before a successful startWork */
	public static final int ERROR_NOT_BOUND = 2;
	static int requestCount = 0;

	static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Binds the device: the channel and user ids are made on the device at the first call and kept.
	 * loginType 0 = log in with the API key.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Intent i = answer(context, PushMessageReceiver.METHOD_BIND);
		if (apiKey == null || apiKey.length() == 0) {
			i.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, ERROR_NO_API_KEY);
			i.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, "");
		} else {
			SharedPreferences p = prefs(context);
			if (p.getString(KEY_CHANNEL_ID, "").length() == 0) {
				p.edit().putString(KEY_CHANNEL_ID, newId()).putString(KEY_USER_ID, newId()).commit();
			}
			i.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, p.getString(KEY_CHANNEL_ID, ""));
			i.putExtra(PushMessageReceiver.EXTRA_USER_ID, p.getString(KEY_USER_ID, ""));
		}
		i.putExtra(PushMessageReceiver.EXTRA_APP_ID, context.getPackageName());
		context.sendBroadcast(i);
	}

	/** adds the tags; an empty tag fails. null counts as no tags. */
	public static void setTags(Context context, List<String> tags) {
		Set<String> kept = keptTags(context);
		ArrayList<String> ok = new ArrayList<String>();
		ArrayList<String> failed = new ArrayList<String>();
		boolean bound = isBound(context);
		if (tags != null) {
			for (String t : tags) {
				if (!bound || t == null || t.trim().length() == 0) {
					failed.add(t == null ? "" : t);
				} else {
					kept.add(t);
					ok.add(t);
				}
			}
		}
		saveTags(context, kept);
		sendTagAnswer(context, PushMessageReceiver.METHOD_SET_TAGS, bound, ok, failed);
	}

	/** removes the tags; a tag the device does not have fails. null counts as no tags. */
	public static void delTags(Context context, List<String> tags) {
		Set<String> kept = keptTags(context);
		ArrayList<String> ok = new ArrayList<String>();
		ArrayList<String> failed = new ArrayList<String>();
		boolean bound = isBound(context);
		if (tags != null) {
			for (String t : tags) {
				if (bound && kept.remove(t)) {
					ok.add(t);
				} else {
					failed.add(t == null ? "" : t);
				}
			}
		}
		saveTags(context, kept);
		sendTagAnswer(context, PushMessageReceiver.METHOD_DEL_TAGS, bound, ok, failed);
	}

	/** answers with the device's tags, sorted */
	public static void listTags(Context context) {
		boolean bound = isBound(context);
		ArrayList<String> tags = new ArrayList<String>();
		if (bound) {
			tags.addAll(keptTags(context));
			Collections.sort(tags);
		}
		Intent i = answer(context, PushMessageReceiver.METHOD_LIST_TAGS);
		i.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, bound ? 0 : ERROR_NOT_BOUND);
		i.putStringArrayListExtra(PushMessageReceiver.EXTRA_TAGS, tags);
		context.sendBroadcast(i);
	}

	static void sendTagAnswer(Context context, String method, boolean bound, ArrayList<String> ok,
			ArrayList<String> failed) {
		Intent i = answer(context, method);
		i.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, bound ? 0 : ERROR_NOT_BOUND);
		i.putStringArrayListExtra(PushMessageReceiver.EXTRA_SUCCESS_TAGS, ok);
		i.putStringArrayListExtra(PushMessageReceiver.EXTRA_FAIL_TAGS, failed);
		context.sendBroadcast(i);
	}

	/** a broadcast to the app's own receiver */
	static Intent answer(Context context, String method) {
		Intent i = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		i.setPackage(context.getPackageName());
		i.putExtra(PushMessageReceiver.EXTRA_METHOD, method);
		i.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, "" + System.currentTimeMillis() + "_" + (++requestCount));
		return i;
	}

	static boolean isBound(Context context) {
		return prefs(context).getString(KEY_CHANNEL_ID, "").length() > 0;
	}

	static Set<String> keptTags(Context context) {
		return new HashSet<String>(prefs(context).getStringSet(KEY_TAGS, new HashSet<String>()));
	}

	static void saveTags(Context context, Set<String> tags) {
		prefs(context).edit().putStringSet(KEY_TAGS, tags).commit();
	}

	/** a decimal id of 19 digits */
	static String newId() {
		SecureRandom r = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		sb.append(1 + r.nextInt(9));
		for (int k = 1; k < 19; k++) {
			sb.append(r.nextInt(10));
		}
		return sb.toString();
	}
}
