// Stand-in for Play services' GeofencingEvent: reads the fill-in extras that GeofenceWatcher puts
// on the geofence's PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

	static final String EXTRA_TRANSITION = "com.google.android.gms.location.stand_in.TRANSITION";
	static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.stand_in.REQUEST_IDS";
	static final String EXTRA_LOCATION = "com.google.android.gms.location.stand_in.LOCATION";

	private final int transition;
	private final List<Geofence> geofences;
	private final Location location;

	private GeofencingEvent(int transition, List<Geofence> geofences, Location location) {
		this.transition = transition;
		this.geofences = geofences;
		this.location = location;
	}

	public static GeofencingEvent fromIntent(Intent intent) {
		if (intent == null || !intent.hasExtra(EXTRA_TRANSITION))
			return new GeofencingEvent(-1, null, null);
		List<Geofence> geofences = new ArrayList<Geofence>();
		ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
		if (ids != null)
			for (String id : ids)
				geofences.add(new CircleGeofence(id, 0, 0, 0, Geofence.NEVER_EXPIRE, 0));
		return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), geofences,
				(Location) intent.getParcelableExtra(EXTRA_LOCATION));
	}

	public boolean hasError() {
		return transition == -1;
	}

	public int getGeofenceTransition() {
		return transition;
	}

	public List<Geofence> getTriggeringGeofences() {
		return geofences;
	}

	public Location getTriggeringLocation() {
		return location;
	}
}
