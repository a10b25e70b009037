/*
 * Sets up process-wide services when the app starts: crash reporting, analytics and an image
 * loader with memory and disk caches. The class also holds the api endpoint URLs as constants.
 * Activities call sendTracking to report screen views through the single tracker made in onCreate.
 */
package mi.meiji.slidingmenu;

import android.app.Application;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

import java.io.File;

public class MeijiApplication extends Application {

	public static final String BASE_URL = "http://203.0.113.10/";
	public static final String DEV_URL = "https://dev.example/";
	/**
	 * Every endpoint is built from PROD_URL, not BASE_URL or DEV_URL. The system property
	 * "meiji.server" points it at another server; the given address is the default.
	 */
	public static final String PROD_URL = System.getProperty("meiji.server", "http://203.0.113.10/");
	/**
	 * These concatenations run once at class load, so the system property must be set before then;
	 * later changes do not reach them.
	 */
	public static final String MEIJI_NEWS = PROD_URL + "api/news";

	public static final String MEIJI_HOME = PROD_URL + "api/frontimages_tbl";
	public static final String MEIJI_VIDEO = PROD_URL + "api/meiji_video_tbl";
	public static final String MEIJI_ABOUT = PROD_URL + "api/about";
	public static final String MEIJI_DEVICE_INFO = PROD_URL + "api/deviceinfo";
	public static final String MEIJI_LEGO = PROD_URL + "api/lego";

	public static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	/**
	 * Assigned in onCreate; null before that, so an earlier sendTracking would throw at its
	 * synchronized block.
	 */
	public Tracker analyticsTracker;
	@Override
	public void onCreate() {
		super.onCreate();

		Fabric.with(this, new Crashlytics());

        File uilCache = new File(getFilesDir(), ".image");

		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

        analytics.getLogger().setLogLevel(Logger.LogLevel.ERROR);

        Log.i("MeijiApplication", BASE_URL);

		analyticsTracker = analytics.newTracker(PROPERTY_ID);

		BugSenseHandler.initAndStartSession(this, "BUGSENSE_API_KEY");

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).considerExifParams(true)
				.resetViewBeforeLoading(true).build();

		// The memory cache is limited to 20 and the disk cache to 4 * 1024 * 1024 = 4,194,304
		// bytes in the private ".image" folder, with file names made from an MD5 hash.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(options)
				.memoryCache(new UsingFreqLimitedMemoryCache(20))
				.discCache(
						new TotalSizeLimitedDiscCache(uilCache,
								new Md5FileNameGenerator(), 4 * 1024 * 1024))
				.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Every display then caches on disk, follows EXIF orientation and clears the view before
		// loading.
		imageLoader.init(config);

	}

	public void sendTracking(String url) {

		// Locking keeps setScreenName and send paired, so a hit cannot carry another thread's
		// screen name.
		synchronized (analyticsTracker) {
			analyticsTracker.setScreenName(url);
			analyticsTracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}

}
