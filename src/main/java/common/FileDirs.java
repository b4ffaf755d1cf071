package common;

import android.content.Context;

import java.io.File;

import app.user.AppPrefs;

/**
 * The app's folders for downloaded files.
 */
public class FileDirs {
	/**
	 * The folder name inside the app's folder on external storage (the internal one when there is
	 * none), created when missing. The path ends with "/", so a file name can follow it directly.
	 */
	public static String getDir(String name) {
		Context ctx = AppPrefs.getContext();
		File dir = ctx.getExternalFilesDir(name);
		if (dir == null) {
			dir = new File(ctx.getFilesDir(), name);
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
