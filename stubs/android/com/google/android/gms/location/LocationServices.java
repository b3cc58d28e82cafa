// Stand-in for Play services' LocationServices: the fused provider and geofencing are done here
// with the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

	public static final Api API = new Api();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
		@Override
		public Location getLastLocation(GoogleApiClient client) {
			return lastKnownLocation(client.getContext());
		}
	};

	public static final GeofencingApi GeofencingApi = new GeofenceWatcher();

	private LocationServices() {
	}

	/** The newest last known fix of the enabled providers, or null when there is none. */
	static Location lastKnownLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : lm.getProviders(true)) {
			Location location;
			try {
				location = lm.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				// A provider without permission is skipped, where the real fused API throws
				// SecurityException.
				continue;
			}
			if (location != null && (newest == null || location.getTime() > newest.getTime()))
				newest = location;
		}
		return newest;
	}
}
