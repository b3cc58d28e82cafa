// Stand-in for the Maps v2 GoogleMap: draws nothing, keeps the markers, camera update and info
// window listener so tests can look at them.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraUpdate cameraUpdate;
	private OnInfoWindowClickListener onInfoWindowClickListener;

	GoogleMap() {
	}

	/**
	 * Empty here: the map type is not kept and nothing is drawn.
	 */
	public void setMapType(int type) {
	}

	/**
	 * Empty here; the real map shows a location layer and needs location permission for it.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/** The marker ids are "m0", "m1", ... in the order they are added. */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + markers.size(), options);
		markers.add(marker);
		return marker;
	}

	/** The markers added so far (for tests). */
	public List<Marker> getMarkers() {
		return markers;
	}

	public void moveCamera(CameraUpdate update) {
		cameraUpdate = update;
	}

	/** The last CameraUpdate given to moveCamera, or null. */
	public CameraUpdate getCameraUpdate() {
		return cameraUpdate;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	/** The listener set, so tests can click an info window. */
	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return onInfoWindowClickListener;
	}
}
