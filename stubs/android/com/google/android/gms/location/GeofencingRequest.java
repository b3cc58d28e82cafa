// Stand-in for Play services' GeofencingRequest: the geofences to add.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeofencingRequest {

	public static final int INITIAL_TRIGGER_ENTER = 1;

	private final List<Geofence> geofences;

	private GeofencingRequest(List<Geofence> geofences) {
		this.geofences = Collections.unmodifiableList(new ArrayList<Geofence>(geofences));
	}

	public List<Geofence> getGeofences() {
		return geofences;
	}

	public static final class Builder {

		private final List<Geofence> geofences = new ArrayList<Geofence>();

		public Builder addGeofences(List<Geofence> geofences) {
			this.geofences.addAll(geofences);
			return this;
		}

		/**
		 * Ignored here: GeofenceWatcher always checks the last known fix at once, as
		 * INITIAL_TRIGGER_ENTER would.
		 */
		public Builder setInitialTrigger(int initialTrigger) {
			return this;
		}

		public GeofencingRequest build() {
			if (geofences.isEmpty())
				throw new IllegalArgumentException("No geofence has been added to this request.");
			return new GeofencingRequest(geofences);
		}
	}
}
