package config;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.http.HttpRequest;
import app.user.AppPrefs;

/**
 * The application: gives the settings their context, sets up the image loader and tells the
 * server the app's version.
 */
public class App extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AppPrefs.setContext(this);
		HttpRequest.version = AppPrefs.getVersionCode(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static String getBaseUrl() {
		return HttpRequest.getBaseUrl();
	}
}
