/*
 * Stand-in for the Umeng share SDK's ShareAction (com.umeng.socialize), which no public Maven
 * repository serves. Our own code, written from the app's callers.
 *
 * open() shows the share board as a plain list dialog (the platforms, then the added buttons) and
 * reports the choice to the board listener; without one, a platform choice is shared at once.
 * share() hands the text and link to the system's share sheet (the platforms' own SDKs are not
 * here) and reports to the UMShareListener: onStart, then onResult once the sheet is open, or
 * onError when the device has nothing to share with.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
	final Activity activity;
	SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	SHARE_MEDIA platform;
	UMShareListener callback;
	String text = "";
	UMWeb web;
	ShareBoardlistener boardListener;
	final List<SnsPlatform> buttons = new ArrayList<SnsPlatform>();

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		this.web = web;
		return this;
	}

	/** a board button of the app's own; icon is a drawable's name (grayIcon is not used) */
	public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
		int iconId = activity.getResources().getIdentifier(icon, "drawable", activity.getPackageName());
		buttons.add(new SnsPlatform(keyword, showWord, iconId));
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		boardListener = listener;
		return this;
	}

	/** shows the share board */
	public void open() {
		final List<SnsPlatform> entries = new ArrayList<SnsPlatform>();
		for (SHARE_MEDIA m : displayList) {
			entries.add(new SnsPlatform(m.name().toLowerCase(), m.showWord, 0));
		}
		entries.addAll(buttons);
		ArrayAdapter<SnsPlatform> adapter = new ArrayAdapter<SnsPlatform>(activity,
				android.R.layout.select_dialog_item, entries) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				SnsPlatform e = entries.get(position);
				v.setText(e.showWord);
				v.setCompoundDrawablesWithIntrinsicBounds(e.icon, 0, 0, 0);
				return v;
			}
		};
		new AlertDialog.Builder(activity).setTitle("分享到").setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SHARE_MEDIA chosen = which < displayList.length ? displayList[which] : null;
				if (boardListener != null) {
					boardListener.onclick(entries.get(which), chosen);
				} else if (chosen != null) {
					setPlatform(chosen).share();
				}
			}
		}).setNegativeButton("取消", null).show();
	}

	/** shares the text and link to the chosen platform */
	public void share() {
		if (callback != null) {
			callback.onStart(platform);
		}
		StringBuilder sb = new StringBuilder();
		if (web != null) {
			sb.append(web.getTitle()).append('\n');
			if (web.getDescription().trim().length() > 0) {
				sb.append(web.getDescription()).append('\n');
			}
			sb.append(web.toUrl());
		} else {
			sb.append(text);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, sb.toString());
		if (web != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
		}
		String title = "分享到" + (platform == null ? "" : platform.showWord);
		try {
			activity.startActivity(Intent.createChooser(send, title));
		} catch (ActivityNotFoundException e) {
			if (callback != null) {
				callback.onError(platform, e);
			}
			return;
		}
		if (callback != null) {
			callback.onResult(platform);
		}
	}
}
