/*
 * Application subclass that keeps a static reference to itself and sets up shared services at
 * process start. onCreate stores the instance first so getContext works while the global image
 * loader is configured, with a 50 MB instead of 10 MB disc cache when external storage is mounted.
 * Analytics trackers are created lazily per TrackerName and cached for reuse.
 */
package it.seat.fe.mobile.glamoodroid;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

public class GlamooApplication extends Application {

	private static final String TAG = "DealsApp";
    
    // general consts
    private static GlamooApplication application;
    /**
     * A single process-wide loader; it is usable only after onCreate has called init on it.
     */
    public static final ImageLoader imageloader = ImageLoader.getInstance();
	public static final boolean SHOW_PROGRESS_DIALOG = true;
	/**
	 * Filled by getTracker; each key maps to one tracker for the life of the process.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	// GA property id
	private static final String PROPERTY_ID = "UA-00000000-0";
 
	public static int GENERAL_TRACKER = 0;
	
	/** Identifies the tracker to use; each tracker is created once and cached in mTrackers. */
	public static enum TrackerName {
		APP_TRACKER, // Tracker used only in this app. 
		GLOBAL_TRACKER, }
		
    
    // ImageLoader parameter
    private ImageLoaderConfiguration imgLoaderConfig;
    
	/**
	 * Synchronized so two threads asking for the same name cannot both create a tracker;
	 * APP_TRACKER is built from the XML resource, any other name from PROPERTY_ID.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = (trackerId == TrackerName.APP_TRACKER)? analytics	.newTracker(R.xml.app_tracker) : analytics.newTracker(PROPERTY_ID);
			
			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}
        
    public static GlamooApplication getInstance() {
        return application;
    }
    
    /**
     * Valid only after onCreate has set application; before that it throws a NullPointerException.
     */
    public static Context getContext() {
        return application.getApplicationContext();
    }
    
    @Override
    public void onCreate() {
        // Assigned before anything else because the builder below calls getContext.
        application = this;
        super.onCreate();
        
        // Memory managing for the app
        Runtime.getRuntime().gc();
        // Asks the runtime to collect garbage and run pending finalizers before image caches are
        // allocated.
        Runtime.getRuntime().runFinalization();
        
         //Initialize ImageLoaderConfiguration
        imgLoaderConfig = new ImageLoaderConfiguration.Builder(GlamooApplication.getContext())
           .threadPoolSize(5)
           .memoryCache(new WeakMemoryCache())
           .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
           .memoryCacheSize(2 * 1024 * 1024)
           .discCacheSize(10 * 1024 * 1024)
           .discCacheFileCount(100)
           .build();
        // Larger disc cache when the external storage is mounted
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
             //Initialize ImageLoaderConfiguration
            imgLoaderConfig = new ImageLoaderConfiguration.Builder(GlamooApplication.getContext())
                    .threadPoolSize(5)
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .memoryCacheSize(2 * 1024 * 1024)
                    .discCacheSize(50 * 1024 * 1024)
                    .discCacheFileCount(100)
                    .build();
        }
        
        // initialize ImageLoader
        imageloader.init(imgLoaderConfig);
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Memory managing for the app (lowMemory)
        Runtime.getRuntime().gc();
        // Repeats the collection when the system reports low memory.
        Runtime.getRuntime().runFinalization();
        
    }
    
    
}
