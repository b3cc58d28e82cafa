// Stand-in for the Google Analytics v2 Tracker: every hit is written to the log (tag "Analytics")
// and kept in Tracker.HITS instead of being sent.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {

	/** All hits of all trackers, oldest first, e.g. "view /Main" or "event Deal / buy / 12 / 5". */
	public static final List<String> HITS = Collections.synchronizedList(new ArrayList<String>());

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendView(String screenName) {
		hit("view " + screenName);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		hit("event " + category + " / " + action + " / " + label + " / " + value);
	}

	void hit(String text) {
		HITS.add(text);
		Log.i("Analytics", trackingId + ": " + text);
	}
}
