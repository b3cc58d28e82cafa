// Stand-in for the Maps v2 LatLngBounds: the rectangle between two corners (ignoring the 180th
// meridian), with its Builder.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	/**
	 * The corners are not checked here; the real constructor rejects a southern latitude above the
	 * northern one.
	 */
	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLngBounds including(LatLng point) {
		return new LatLngBounds(
				new LatLng(Math.min(southwest.latitude, point.latitude), Math.min(southwest.longitude, point.longitude)),
				new LatLng(Math.max(northeast.latitude, point.latitude), Math.max(northeast.longitude, point.longitude)));
	}

	public boolean contains(LatLng point) {
		return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
				&& point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
	}

	public static final class Builder {

		private LatLngBounds bounds;

		public Builder include(LatLng point) {
			bounds = bounds == null ? new LatLngBounds(point, point) : bounds.including(point);
			return this;
		}

		public LatLngBounds build() {
			if (bounds == null)
				throw new IllegalStateException("no included points");
			return bounds;
		}
	}
}
