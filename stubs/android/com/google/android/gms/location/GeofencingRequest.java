// Stand-in for Play services' GeofencingRequest: the geofences to add and the initial trigger.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeofencingRequest {

	public static final int INITIAL_TRIGGER_ENTER = 1;

	private final List<Geofence> geofences;
	final int initialTrigger;

	private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
		this.geofences = Collections.unmodifiableList(new ArrayList<Geofence>(geofences));
		this.initialTrigger = initialTrigger;
	}

	public List<Geofence> getGeofences() {
		return geofences;
	}

	public static final class Builder {

		private final List<Geofence> geofences = new ArrayList<Geofence>();
		// as in the real API, entering is reported at once unless told otherwise
		private int initialTrigger = INITIAL_TRIGGER_ENTER;

		public Builder addGeofences(List<Geofence> geofences) {
			this.geofences.addAll(geofences);
			return this;
		}

		public Builder setInitialTrigger(int initialTrigger) {
			this.initialTrigger = initialTrigger;
			return this;
		}

		public GeofencingRequest build() {
			if (geofences.isEmpty())
				throw new IllegalArgumentException("No geofence has been added to this request.");
			return new GeofencingRequest(geofences, initialTrigger);
		}
	}
}
