// Stand-in for the Maps v2 CameraUpdate: keeps the bounds and padding it was made with.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLngBounds bounds, int padding) {
		this.bounds = bounds;
		this.padding = padding;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public int getPadding() {
		return padding;
	}
}
