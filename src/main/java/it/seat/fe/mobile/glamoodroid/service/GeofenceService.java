/*
 * Keeps one geofence for each nearby notification not yet shown, and posts that notification when
 * the device enters its geofence during the notification's daily window. searchNotifications
 * clears every geofence and starts GetNotificationsTask for MyLocation's coordinates. Its
 * onPostExecute turns the result into geofences in pendingGeofences. addGeofences registers them
 * at once if the GoogleApiClient is connected, or later from onConnected. An entry restarts this
 * service through geofenceIntent with ACTION_GEOFENCE_EVENT, and onGeofenceEvent finds the
 * notification in submittedNotifications, shows it, records its id and removes that one geofence.
 * All the shared lists are touched only from main-thread callbacks: onStartCommand, onPostExecute,
 * onConnected and the receiver.
 */
package it.seat.fe.mobile.glamoodroid.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import it.seat.fe.mobile.glamoodroid.model.Notification;
import it.seat.fe.mobile.glamoodroid.model.NotificationList;
import it.seat.fe.mobile.glamoodroid.model.convert.TimeConverter;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Play services branch of the location notifications (NotificationService is the fallback). It
 * fetches the notifications near the stored position and registers one geofence per notification
 * not shown yet. When a geofence is entered within the notification's daily window, it posts the
 * same system notification as NotificationService.
 */
public class GeofenceService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Action of the intent the geofences start this service with.
	 */
	public static final String ACTION_GEOFENCE_EVENT = "it.seat.fe.mobile.glamoodroid.GEOFENCE_EVENT";
	/**
	 * File name handed to GlamooFunctions.readDealIdsFile in onCreate to load the ids shown
	 * earlier.
	 */
	private static final String FILENAME = "NotificationIdsFile";

	private Context context;
	private SharedPreferences sharedP;
	private GlamooConnector glamooConnector;
	private GoogleApiClient googleApiClient;
	private PendingIntent geofenceIntent;

	/**
	 * Ids already shown. Loaded from FILENAME in onCreate and added to when a geofence fires.
	 */
	private List<String> notificationIds = new ArrayList<String>();
	/**
	 * Notification id (the geofence request id) to its notification, for the registered geofences.
	 */
	private HashMap<String, Notification> submittedNotifications = new HashMap<String, Notification>();
	/**
	 * Geofences built while the client was not connected yet; onConnected registers them.
	 */
	private List<Geofence> pendingGeofences = new ArrayList<Geofence>();

	/**
	 * NotificationSettingsActivity sends GLAMOO_REFRESH_INTENT after the settings change.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh rebuilds the geofences, so a changed "notificationNumber" applies at once,
			// since onPostExecute reads it anew.
			if ("GLAMOO_REFRESH_INTENT".equals(intent.getAction()))
				searchNotifications();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();
		// Holds the "notify" switch read on each start and the "notificationNumber" cap read after
		// each fetch.
		sharedP = getSharedPreferences(GlamooFunctions.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		glamooConnector = new GlamooConnector();
		// Replaces the empty list the field starts with, so onPostExecute skips ids shown in
		// earlier runs.
		notificationIds = GlamooFunctions.readDealIdsFile(FILENAME);

		Intent intent = new Intent(context, GeofenceService.class);
		intent.setAction(ACTION_GEOFENCE_EVENT);
		// The same action and request code 0 give the same PendingIntent every time, and it serves
		// both to add geofences and, in removeAllGeofences, to remove all of them at once.
		geofenceIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		googleApiClient = new GoogleApiClient.Builder(context)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
		// connect() returns before the connection is up, so geofences built in the meantime wait
		// in pendingGeofences for onConnected.
		googleApiClient.connect();

		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(refreshReceiver, new IntentFilter("GLAMOO_REFRESH_INTENT"));
	}

	/**
	 * A geofence event is handled; any other start refreshes the geofences.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// With notifications switched off ("notify" false; default true) the service stops and
		// asks not to be restarted; onDestroy then removes its geofences.
		if (!sharedP.getBoolean("notify", true)) {
			stopSelf();
			return START_NOT_STICKY;
		}

		// A START_STICKY restart delivers a null intent, which is treated as a plain start and
		// refreshes the geofences.
		if (intent != null && ACTION_GEOFENCE_EVENT.equals(intent.getAction()))
			onGeofenceEvent(intent);
		else
			searchNotifications();

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the system notification posted with GlamooFunctions.NOTIFICATION_ID.
		mNotificationManager.cancel(GlamooFunctions.NOTIFICATION_ID);

		// Geofences are removed before disconnecting, because removal needs a connected client; if
		// the client never connected, only the local lists are cleared.
		removeAllGeofences();
		googleApiClient.disconnect();

		unregisterReceiver(refreshReceiver);

		super.onDestroy();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Sends whatever onPostExecute queued before the connection; with nothing queued it does
		// nothing.
		addGeofences();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	/**
	 * Replaces all the geofences with those of the notifications around the stored position.
	 */
	public void searchNotifications() {
		// Clearing submittedNotifications here means an event from a replaced geofence finds no
		// entry and is ignored.
		removeAllGeofences();

		// Offline, nothing is fetched and no geofences stay until the next start or refresh.
		if (glamooConnector.isOnline(context)) {
			MyLocation gps = MyLocation.getInstance();
			GetNotificationsTask task = new GetNotificationsTask();
			// Parameters take text, so the coordinates go as strings, e.g. "41.8933".
			task.execute("" + gps.getLatitude(), "" + gps.getLongitude());
		}
	}

	private class GetNotificationsTask extends AsyncTask<String, Void, NotificationList> {

		@Override
		protected NotificationList doInBackground(String... params) {
			Parameters parameter = new Parameters();
			parameter.set("lat", params[0]);
			parameter.set("lon", params[1]);
			// Runs off the main thread; a null result is handled in onPostExecute.
			return glamooConnector.getNotificationList(parameter);
		}

		@Override
		protected void onPostExecute(NotificationList result) {
			// Same rule as NotificationService: geofences only with no error id and a response
			// id; an error with an id stops the service. The settings' "Attivazione in corso" wait
			// ends here.
			GlamooFunctions.dismissProgressDialog();
			// A null result registers nothing, but the progress dialog has already been dismissed
			// above.
			if (result == null)
				return;
			if (result.getError().getId() == null && result.getId() != null) {
				long nowInMs = new Date().getTime();
				// Cap on geofences, 20 by default: with 30 new notifications only the first 20 in
				// list order get one.
				int max = sharedP.getInt("notificationNumber", 20);

				for (Notification myNotification : result.getNotification()) {
					if (submittedNotifications.size() >= max)
						break;
					// Skips ids already shown and ids already listed twice in the same response.
					if (notificationIds.contains(myNotification.getId()) || submittedNotifications.containsKey(myNotification.getId()))
						continue;
					// The geofence expires at the notification's end date; an ended one is skipped.
					long duration = Geofence.NEVER_EXPIRE;
					if (myNotification.getEndDate() != null) {
						// E.g. an end date two hours ahead gives 7200000 ms of life.
						duration = myNotification.getEndDate().getTime() - nowInMs;
						if (duration <= 0)
							continue;
					}

					// Geofence radii are in metres, so the radius is scaled by 1000; 0.5 gives 500
					// m. Only entry transitions are asked for.
					pendingGeofences.add(new Geofence.Builder()
							.setRequestId(myNotification.getId())
							.setCircularRegion(Float.valueOf(myNotification.getLatitude()), Float.valueOf(myNotification.getLongitude()),
									Float.valueOf(myNotification.getRadius()) * 1000.f)
							.setExpirationDuration(duration)
							.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
							.build());
					// Keyed by the request id so onGeofenceEvent can map a triggering geofence
					// back to its notification.
					submittedNotifications.put(myNotification.getId(), myNotification);
				}
				// Sent at once if connected; otherwise onConnected sends it.
				addGeofences();
			} else if (result.getId() != null) {
				// stopSelf leads to onDestroy, which removes the geofences and unregisters the
				// receiver.
				GeofenceService.this.stopSelf();
			}
		}
	}

	/**
	 * Registers the pending geofences once the client is connected.
	 */
	private void addGeofences() {
		// While disconnected the queue is kept, so geofences pile up until onConnected; an empty
		// queue sends no request.
		if (pendingGeofences.isEmpty() || !googleApiClient.isConnected())
			return;
		GeofencingRequest request = new GeofencingRequest.Builder()
				.addGeofences(new ArrayList<Geofence>(pendingGeofences))
				.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER).build();
		LocationServices.GeofencingApi.addGeofences(googleApiClient, request, geofenceIntent);
		pendingGeofences.clear();
	}

	private void removeAllGeofences() {
		// Without a connection only the local lists are cleared.
		if (googleApiClient.isConnected())
			LocationServices.GeofencingApi.removeGeofences(googleApiClient, geofenceIntent);
		pendingGeofences.clear();
		submittedNotifications.clear();
	}

	private void onGeofenceEvent(Intent intent) {
		GeofencingEvent event = GeofencingEvent.fromIntent(intent);
		// Errors, missing events and transitions other than entry are ignored.
		if (event == null || event.hasError() || event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER)
			return;

		// Only the time of day counts, as in NotificationService (e.g. "9:5:7").
		Calendar c = Calendar.getInstance();
		String strTime = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
		// TimeConverter parses the time-of-day string into a Date, compared below with the
		// notification's start and end times.
		Date currentTime = new TimeConverter().toTime(strTime);

		for (Geofence geofence : event.getTriggeringGeofences()) {
			Notification myNotification = submittedNotifications.get(geofence.getRequestId());
			// Unknown ids belong to geofences of an earlier instance, already replaced.
			if (myNotification == null)
				continue;
			// Both ends of the window count: with 10:00–18:00, an entry at 18:00:00 shows the
			// notification, at 18:00:01 it does not.
			if (myNotification.getStartTime().getTime() <= currentTime.getTime()
					&& myNotification.getEndTime().getTime() >= currentTime.getTime()) {
				NotificationService.showNotification(context, myNotification);
				// Recorded so later fetches skip it; outside the window nothing is recorded, the
				// geofence stays, and a later entry can still show it.
				notificationIds.add(myNotification.getId());
				submittedNotifications.remove(myNotification.getId());
				if (googleApiClient.isConnected())
					LocationServices.GeofencingApi.removeGeofences(googleApiClient, Collections.singletonList(myNotification.getId()));
			}
		}
	}
}
