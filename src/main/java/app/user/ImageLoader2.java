package app.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows web pictures in image views (Universal Image Loader, set up by config.App) and makes the
 * small JPEG copies of local pictures that get uploaded.
 */
public class ImageLoader2 {
	static int copies = 0;

	/**
	 * Shows the picture at url in view. placeholderResId (0 = none) shows while it loads, for an
	 * empty url and when loading fails.
	 */
	public static void load(ImageView view, String url, int placeholderResId) {
		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
		if (placeholderResId != 0) {
			b.showImageOnLoading(placeholderResId).showImageForEmptyUri(placeholderResId)
					.showImageOnFail(placeholderResId);
		}
		ImageLoader.getInstance().displayImage(url, view, b.build());
	}

	/**
	 * Writes a JPEG copy of the picture at path whose longest side is at most maxPx and returns
	 * the copy's path. A GIF (it would lose its animation) or a file that holds no picture is
	 * returned as it is.
	 */
	public static String encodeImage(String path, int maxPx) {
		if (path == null || path.toLowerCase().endsWith(".gif")) {
			return path;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return path;
		}
		opts.inSampleSize = Tips.sampleSize(opts.outWidth, opts.outHeight, maxPx);
		opts.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null) {
			return path;
		}
		int longest = Math.max(bmp.getWidth(), bmp.getHeight());
		if (longest > maxPx) {
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * maxPx / longest,
					bmp.getHeight() * maxPx / longest, true);
			bmp.recycle();
			bmp = scaled;
		}
		File dir = new File(AppPrefs.getContext().getFilesDir(), "upload");
		dir.mkdirs();
		File out = new File(dir, "img" + System.currentTimeMillis() + "_" + (copies++) + ".jpg");
		try {
			FileOutputStream os = new FileOutputStream(out);
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 85, os);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			return path;
		} finally {
			bmp.recycle();
		}
		return out.getAbsolutePath();
	}
}
