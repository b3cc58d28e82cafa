// Stand-in for the Google Analytics v4 Tracker: keeps the tracking id or the XML config
// resource id it was made from, and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {

	/** null when made from an XML config. */
	public final String trackingId;
	/** 0 when made from a tracking id. */
	public final int configResId;

	Tracker(String trackingId, int configResId) {
		this.trackingId = trackingId;
		this.configResId = configResId;
	}
}
