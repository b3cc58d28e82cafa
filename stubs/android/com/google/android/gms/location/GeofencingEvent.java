// Stand-in for Play services' GeofencingEvent: reads the fill-in extras that GeofenceWatcher puts
// on the geofence's PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

	static final String EXTRA_TRANSITION = "com.google.android.gms.location.stand_in.TRANSITION";
	static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.stand_in.REQUEST_IDS";

	private final int transition;
	private final List<Geofence> geofences;

	private GeofencingEvent(int transition, List<Geofence> geofences) {
		this.transition = transition;
		this.geofences = geofences;
	}

	public static GeofencingEvent fromIntent(Intent intent) {
		if (intent == null || !intent.hasExtra(EXTRA_TRANSITION))
			return new GeofencingEvent(-1, null);
		List<Geofence> geofences = new ArrayList<Geofence>();
		ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
		if (ids != null)
			for (String id : ids)
				geofences.add(new CircleGeofence(id, 0, 0, 0, Geofence.NEVER_EXPIRE));
		return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), geofences);
	}

	public boolean hasError() {
		// hasError here means the intent lacked the transition extra; in Play services it depends
		// on a separate error-code extra instead.
		return transition == -1;
	}

	public int getGeofenceTransition() {
		return transition;
	}

	public List<Geofence> getTriggeringGeofences() {
		return geofences;
	}
}
