// Part of the Play services geofencing stand-in: LocationServices.GeofencingApi. While geofences
// are registered it listens to LocationManager and sends a geofence's PendingIntent when a fix enters it.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GeofenceWatcher implements GeofencingApi, LocationListener {

	private static class Entry {
		CircleGeofence geofence;
		PendingIntent pendingIntent;
		/** Whether the last fix was inside, so only entering is reported. */
		boolean inside;
	}

	private final List<Entry> entries = new ArrayList<Entry>();
	private Context context;
	private boolean watching;

	@Override
	public void addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
		context = client.getContext().getApplicationContext() != null ? client.getContext().getApplicationContext() : client.getContext();
		for (Geofence geofence : request.getGeofences()) {
			remove(geofence.getRequestId(), null);
			Entry entry = new Entry();
			entry.geofence = (CircleGeofence) geofence;
			entry.pendingIntent = pendingIntent;
			entries.add(entry);
		}
		startWatching();
		// The last known fix is checked at once, as INITIAL_TRIGGER_ENTER would do, whatever
		// trigger the request asked for.
		Location last = LocationServices.lastKnownLocation(context);
		if (last == null)
			return;
		check(last);
	}

	@Override
	public void removeGeofences(GoogleApiClient client, List<String> requestIds) {
		for (String id : requestIds)
			remove(id, null);
		if (entries.isEmpty())
			stopWatching();
	}

	@Override
	public void removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
		remove(null, pendingIntent);
		if (entries.isEmpty())
			stopWatching();
	}

	private void remove(String requestId, PendingIntent pendingIntent) {
		for (Iterator<Entry> it = entries.iterator(); it.hasNext();) {
			Entry entry = it.next();
			if (entry.geofence.requestId.equals(requestId) || entry.pendingIntent.equals(pendingIntent))
				it.remove();
		}
	}

	private static boolean contains(CircleGeofence geofence, Location location) {
		float[] distance = new float[1];
		Location.distanceBetween(location.getLatitude(), location.getLongitude(), geofence.latitude, geofence.longitude, distance);
		return distance[0] <= geofence.radius;
	}

	/** Drops expired geofences, then sends each PendingIntent once with the geofences just entered. */
	private void check(Location location) {
		Map<PendingIntent, ArrayList<String>> entered = new LinkedHashMap<PendingIntent, ArrayList<String>>();
		for (Iterator<Entry> it = entries.iterator(); it.hasNext();) {
			Entry entry = it.next();
			if (entry.geofence.isExpired()) {
				it.remove();
				continue;
			}
			boolean inside = contains(entry.geofence, location);
			// Only entering is reported, when a fix goes from outside to inside; dwell and exit
			// transitions are never sent, unlike Play services.
			if (inside && !entry.inside) {
				if (!entered.containsKey(entry.pendingIntent))
					entered.put(entry.pendingIntent, new ArrayList<String>());
				entered.get(entry.pendingIntent).add(entry.geofence.requestId);
			}
			entry.inside = inside;
		}
		for (Map.Entry<PendingIntent, ArrayList<String>> e : entered.entrySet()) {
			Intent fillIn = new Intent();
			fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER);
			fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, e.getValue());
			try {
				e.getKey().send(context, 0, fillIn);
			} catch (PendingIntent.CanceledException ex) {
				Log.w("Geofencing", "PendingIntent cancelled, its geofences are removed");
				remove(null, e.getKey());
			}
		}
		if (entries.isEmpty())
			stopWatching();
	}

	private void startWatching() {
		if (watching)
			return;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getProviders(true)) {
			try {
				// Every enabled provider is asked for every fix, with no minimum time or distance,
				// instead of the batched fused provider.
				lm.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
			} catch (SecurityException e) {
				Log.w("Geofencing", "no permission for " + provider);
			}
		}
		watching = true;
	}

	private void stopWatching() {
		if (!watching)
			return;
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		watching = false;
	}

	@Override
	public void onLocationChanged(Location location) {
		check(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
