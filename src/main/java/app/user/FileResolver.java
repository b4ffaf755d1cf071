package app.user;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The local file path behind a picked item's Uri.
 */
public class FileResolver {
	/**
	 * A file: Uri or a bare path gives its path; a content: Uri gives the media store's file path,
	 * or else a copy of its content in the cache folder. null when it cannot be read.
	 */
	public static String getPath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		if (scheme == null || "file".equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if (!"content".equalsIgnoreCase(scheme)) {
			return null;
		}
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (c != null && c.moveToFirst()) {
				String path = c.getString(0);
				if (path != null && new File(path).canRead()) {
					return path;
				}
			}
		} catch (RuntimeException e) {
			// no DATA column from this provider: copy the content instead
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return copyToCache(context, uri);
	}

	static String copyToCache(Context context, Uri uri) {
		File dir = new File(context.getCacheDir(), "picked");
		dir.mkdirs();
		File out = new File(dir, "pick" + System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()));
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			OutputStream os = new FileOutputStream(out);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					os.write(buf, 0, n);
				}
			} finally {
				in.close();
				os.close();
			}
			return out.getAbsolutePath();
		} catch (IOException e) {
			return null;
		}
	}
}
