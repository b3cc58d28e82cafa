// Stand-in for the Google Analytics v4 (Play services) entry point: makes Trackers that only
// remember what they were made from.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/**
	 * The XML config is not read here, unlike the real SDK, so this Tracker has no tracking id.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker(null, configResId);
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId, 0);
	}
}
