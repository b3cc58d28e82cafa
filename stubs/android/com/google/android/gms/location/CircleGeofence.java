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

	CircleGeofence(String requestId, double latitude, double longitude, float radius, long duration) {
		this.requestId = requestId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.expiresAt = duration < 0 ? NEVER_EXPIRE : SystemClock.elapsedRealtime() + duration;
	}

	@Override
	public String getRequestId() {
		return requestId;
	}

	boolean isExpired() {
		return expiresAt != NEVER_EXPIRE && SystemClock.elapsedRealtime() > expiresAt;
	}
}
