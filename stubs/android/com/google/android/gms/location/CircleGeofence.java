// Part of the Play services geofencing stand-in: the Geofence made by Geofence.Builder, with the
// circle and expiry time that GeofenceWatcher checks.
package com.google.android.gms.location;

import android.os.SystemClock;

class CircleGeofence implements Geofence {

	final String requestId;
	final double latitude;
	final double longitude;
	final float radius;
	/** SystemClock.elapsedRealtime() after which it is dropped, or NEVER_EXPIRE. */
	final long expiresAt;
	final int transitionTypes;

	CircleGeofence(String requestId, double latitude, double longitude, float radius, long duration, int transitionTypes) {
		this.requestId = requestId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.expiresAt = duration < 0 ? NEVER_EXPIRE : SystemClock.elapsedRealtime() + duration;
		this.transitionTypes = transitionTypes;
	}

	@Override
	public String getRequestId() {
		return requestId;
	}

	boolean isExpired() {
		return expiresAt != NEVER_EXPIRE && SystemClock.elapsedRealtime() > expiresAt;
	}

	@Override
	public String toString() {
		return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + "]";
	}
}
