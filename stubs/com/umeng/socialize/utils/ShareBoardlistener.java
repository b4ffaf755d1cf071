/*
 * Stand-in for the Umeng share SDK's ShareBoardlistener (com.umeng.socialize.utils), which no
 * public Maven repository serves. Our own code, written from the app's callers: told which entry
 * of the share board was chosen; platform is null for a button added with ShareAction.addButton.
 */
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
	void onclick(SnsPlatform item, SHARE_MEDIA platform);
}
