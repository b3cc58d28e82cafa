// Stand-in for the Maps v2 CameraUpdate: keeps the bounds it was made with.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final LatLngBounds bounds;

	CameraUpdate(LatLngBounds bounds) {
		this.bounds = bounds;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}
}
