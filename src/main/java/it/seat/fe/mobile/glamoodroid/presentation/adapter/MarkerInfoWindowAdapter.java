/*
 * Fills a single inflated layout with a map marker's title and snippet, to be shown inside that
 * marker's info window.
 */
package it.seat.fe.mobile.glamoodroid.presentation.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import it.seat.fe.mobile.glamoodroid.R;

public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	/**
	 * Inflated once and reused for every marker, so each call overwrites the texts from the
	 * previous marker.
	 */
	private final View markerView;

	public MarkerInfoWindowAdapter(Activity activity) {
		markerView = activity.getLayoutInflater().inflate(R.layout.custom_marker_layout, null);
	}

	@Override
	// does nothing
	public View getInfoWindow(Marker marker) {
		// Returning null lets the map draw its default frame and then ask getInfoContents for the
		// inside.
		return null;
	}

	@Override
	// set title and snippet on custom view
	public View getInfoContents(Marker marker) {
		TextView title = (TextView) markerView.findViewById(R.id.markerMerchantName);
		title.setText(marker.getTitle());

		TextView snippet = (TextView) markerView.findViewById(R.id.markerDealDescription);
		snippet.setText(marker.getSnippet());

		return markerView;
	}

}
