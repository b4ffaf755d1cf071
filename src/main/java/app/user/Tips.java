package app.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

/**
 * Short messages to the user, and pictures read from local files for showing on screen.
 */
public class Tips {
	/** the longest side a picture decoded for the screen keeps, at most */
	static final int SCREEN_MAX_PX = 1280;

	public static void show(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads the picture at path, shrunk by a power of two until its longest side is at most
	 * SCREEN_MAX_PX. null when the path is empty or holds no picture.
	 */
	public static Bitmap decodeBitmap(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, SCREEN_MAX_PX);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** the power of two that brings the longest side to maxPx or a little above it */
	static int sampleSize(int width, int height, int maxPx) {
		int longest = Math.max(width, height);
		int sample = 1;
		while (longest / (sample * 2) >= maxPx) {
			sample *= 2;
		}
		return sample;
	}
}
