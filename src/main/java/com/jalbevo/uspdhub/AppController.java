/*
 * Application class that keeps a static reference to itself, stores the last latitude and
 * longitude as strings, configures the shared image loader at startup and forwards profile and
 * favorite deletions to the database helper. Android creates the Application before any activity,
 * so onCreate has run before activities call getInstance or ImageLoader.
 */
package com.jalbevo.uspdhub;

import android.app.Application;
import android.content.Context;

import com.jalbevo.uspdhub.database.USPDhubDB;
import com.jalbevo.uspdhub.models.Company;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class AppController extends Application {
	public static final String TAG = AppController.class.getSimpleName();

	private static AppController mInstance;

	private String mLatitude;
	private String mLongitude;

	/**
	 * Returns an empty string rather than null until a latitude has been set; the longitude getter
	 * does the same.
	 */
	public String getmLatitude() {
		return mLatitude == null ? "" : mLatitude;
	}

	public void setmLatitude(String mLatitude) {
		this.mLatitude = mLatitude;
	}

	public String getmLongitude() {
		return mLongitude == null ? "" : mLongitude;
	}

	public void setmLongitude(String mLongitude) {
		this.mLongitude = mLongitude;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		initImageLoader(mInstance);
	}

	/**
	 * Returns null if called before onCreate has stored the instance.
	 */
	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public void initImageLoader(Context context) {

		// NORM_PRIORITY - 2 is 3 of 10, so image threads yield to the UI; LIFO loads the most
		// recently requested image first, and disk files are named by MD5 hash in an unbounded
		// cache under the app cache directory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(context)))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);
	}

	public String getAppPackageName() {
		return this.getPackageName();
	}

	public void deleteAllProfileDetails(String pids) {
		USPDhubDB mDatabase = USPDhubDB.shareInstance(this);
		mDatabase.deleteAllProfileDetails(pids);
	}

	public void deleteFavorite(Company businessModel) {
		USPDhubDB mDatabase = USPDhubDB.shareInstance(this);
		mDatabase.deleteBusiness(businessModel);
	}

}
