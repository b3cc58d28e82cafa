// Stand-in for the Maps v2 Marker: an id ("m0", "m1", ...) and what its MarkerOptions gave.
package com.google.android.gms.maps.model;

public final class Marker {

	private final String id;
	private final String title;
	private final String snippet;
	private final LatLng position;

	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
		this.position = options.getPosition();
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLng getPosition() {
		return position;
	}
}
