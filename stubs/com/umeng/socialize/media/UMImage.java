/*
 * Stand-in for the Umeng share SDK's UMImage (com.umeng.socialize.media), which no public Maven
 * repository serves. Our own code, written from the app's callers: a picture to share, given by
 * its web address or as a bitmap.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	public final String url;
	public final Bitmap bitmap;

	public UMImage(Context context, String url) {
		this.url = url;
		this.bitmap = null;
	}

	public UMImage(Context context, Bitmap bitmap) {
		this.url = null;
		this.bitmap = bitmap;
	}
}
