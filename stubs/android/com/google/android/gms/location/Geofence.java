// Stand-in for Play services' Geofence: a circle with a request id, built by Geofence.Builder.
package com.google.android.gms.location;

public interface Geofence {

	int GEOFENCE_TRANSITION_ENTER = 1;
	long NEVER_EXPIRE = -1L;

	String getRequestId();

	final class Builder {

		private String requestId;
		private double latitude;
		private double longitude;
		private float radius;
		private long duration = NEVER_EXPIRE;

		public Builder setRequestId(String requestId) {
			this.requestId = requestId;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radiusMeters) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radiusMeters;
			return this;
		}

		public Builder setExpirationDuration(long millis) {
			this.duration = millis;
			return this;
		}

		/**
		 * Ignored here, so only entering is ever reported; the real build() also fails when no
		 * transition types were set.
		 */
		public Builder setTransitionTypes(int transitionTypes) {
			return this;
		}

		public Geofence build() {
			if (requestId == null)
				throw new IllegalArgumentException("Request ID not set.");
			return new CircleGeofence(requestId, latitude, longitude, radius, duration);
		}
	}
}
