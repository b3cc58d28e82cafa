// Stand-in for the Google Analytics v2 SDK entry point: hands out Trackers that log their hits
// instead of sending them.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	private Tracker defaultTracker;

	private GoogleAnalytics() {
	}

	/**
	 * The context is ignored in this stub; the real SDK uses it to reach the app's storage and
	 * network.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/** One tracker per id; the first one made becomes the default tracker. */
	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			trackers.put(trackingId, tracker);
			if (defaultTracker == null)
				defaultTracker = tracker;
		}
		return tracker;
	}

	public synchronized Tracker getDefaultTracker() {
		if (defaultTracker == null)
			defaultTracker = new Tracker(null);
		return defaultTracker;
	}
}
