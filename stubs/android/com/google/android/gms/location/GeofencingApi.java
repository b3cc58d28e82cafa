// Stand-in for Play services' GeofencingApi (LocationServices.GeofencingApi); the calls return
// nothing here instead of a pending result.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public interface GeofencingApi {

	void addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent);

	void removeGeofences(GoogleApiClient client, List<String> requestIds);

	void removeGeofences(GoogleApiClient client, PendingIntent pendingIntent);
}
