/*
 * Location-based fallback for deal notifications when Play services are missing. On create it
 * loads ids from the ids file, requests updates from the best enabled provider, registers a
 * receiver for "GLAMOO_ALERT_INTENT" and searches around the last known location. Each search
 * fetches a NotificationList on an AsyncTask and adds one proximity alert per unlisted, unexpired
 * notification, tracked by id in submittedIntents. An entry alert inside the notification's daily
 * time window records the id, removes the alert and posts a system notification. If Play services
 * turn up, the service stops and starts GeofenceService.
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
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import it.seat.fe.mobile.glamoodroid.R;
import it.seat.fe.mobile.glamoodroid.SplashActivity;
import it.seat.fe.mobile.glamoodroid.model.Notification;
import it.seat.fe.mobile.glamoodroid.model.NotificationList;
import it.seat.fe.mobile.glamoodroid.model.convert.TimeConverter;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NotificationService extends Service implements LocationListener {
	
	private LocationManager locationManager;

	private Context context;
	private SharedPreferences sharedP;
	
	private GlamooConnector glamooConnector;
	
	/**
	 * Start at 0,0, so the first distance check measures from that point.
	 */
	private double lastLat = 0;
	private double lastLon  = 0;
	
	/**
	 * Ids already notified or read from the ids file; searches skip them.
	 */
	private List<String> notificationIds = new ArrayList<String>();
	/**
	 * Notification id to the pending intent of its proximity alert, kept so each alert can be
	 * removed later.
	 */
	private HashMap<String, PendingIntent> submittedIntents = new HashMap<String, PendingIntent>();
	
	/**
	 * Zero makes the first onLocationChanged pass the eight-hour test, since now minus 0 far
	 * exceeds 28,800,000.
	 */
	private long lastUpdateInMs = 0;
	
	private static final String FILENAME = "NotificationIdsFile";
	private static final String STOREDIDS = "StoredIdsFile";
	
	/**
	 * Posts the system notification of a geo-notification; tapping it opens SplashActivity with
	 * its deal or category. GeofenceService posts the same one.
	 */
	static void showNotification(Context context, Notification myNotification) {
		Intent notificationIntent = new Intent(context, SplashActivity.class);

		// "notificationID" holds the fixed constant, and "notificationId", differing only in case,
		// holds the model's own id.
		notificationIntent.putExtra("notificationID", GlamooFunctions.NOTIFICATION_ID);
		notificationIntent.putExtra("dealId", myNotification.getDealID());
		notificationIntent.putExtra("category", myNotification.getCategory());
		notificationIntent.putExtra("notificationId", myNotification.getId());
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
		// extras are always this notification's.
		PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		android.app.Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.tutte_offerte_bottom_bar_on)
				.setContentTitle(context.getString(R.string.notificationTitle))
				.setContentText(myNotification.getText())
				.setContentIntent(pi)
				.getNotification();

		nm.notify(GlamooFunctions.NOTIFICATION_ID, notification);
	}

	private BroadcastReceiver proximityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			Log.e("_TAG_", "ricevuto capo");
			
			// Only entering the area counts; leaving it fires the same alert with the flag false.
			if(intent.getAction().equals("GLAMOO_ALERT_INTENT") && intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)) {
				
				Notification myNotification = (Notification)intent.getExtras().get("notification");
				
				Calendar c = Calendar.getInstance();

				// Unpadded clock time, e.g. "9:5:7" at 09:05:07, parsed by TimeConverter to
				// compare with the notification's start and end times.
				String strTime =  c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
				
				Date currentTime = new TimeConverter().toTime(strTime);
				
					// notify only within the notification's daily time window
					if (myNotification.getStartTime().getTime() <= currentTime.getTime() && 
							    myNotification.getEndTime().getTime() >= currentTime.getTime()) {
						
							// Recorded so later searches skip this id; the alert is then removed
							// so it cannot fire again.
							notificationIds.add(myNotification.getId());
							
							locationManager.removeProximityAlert(submittedIntents.get(myNotification.getId()));
							
							submittedIntents.remove(myNotification.getId());
							
							showNotification(context, myNotification);
					}
				}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		super.onStartCommand(intent, flags, startId);
		
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.e("_TAG_", "LastLocation NULLA");
		
		context = getApplicationContext();

		sharedP = getSharedPreferences(GlamooFunctions.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		glamooConnector = new GlamooConnector();
		
		notificationIds = GlamooFunctions.readDealIdsFile(FILENAME);
		
		// Acquire a reference to the system Location Manager
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
		// Only enabled providers are considered; null means none is enabled, and the service then
		// stops.
		String locationProvider = locationManager.getBestProvider(new Criteria(), true);
		
		if(sharedP.getBoolean("notify", true) && locationProvider != null){
			
			// Updates at most every 300,000 ms (five minutes), with no minimum distance.
			locationManager.requestLocationUpdates(locationProvider, 300000, 0, this);

			Location lastLocation = locationManager.getLastKnownLocation(locationProvider);				

			IntentFilter filter = new IntentFilter("GLAMOO_ALERT_INTENT");
			
			// The receiver is registered only on this path, which is why onDestroy guards its
			// unregister.
			registerReceiver(proximityReceiver, filter);
			
			if(lastLocation != null){
				
				searchNotifications(lastLocation.getLatitude(), lastLocation.getLongitude());	
			}
		} else{
			
			this.stopSelf();
		}
	}
	
	@Override
	public void onDestroy() {
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(GlamooFunctions.NOTIFICATION_ID);
		
		// Every outstanding proximity alert is withdrawn so none fires after the service is gone.
		Collection<PendingIntent> allIntents = this.submittedIntents.values();
		
		for(PendingIntent intent : allIntents){
			locationManager.removeProximityAlert(intent);
		}
		
		this.submittedIntents.clear();

		locationManager.removeUpdates(this);
		
		try
		{
		   // Throws when the receiver was never registered, as when onCreate stopped early; that
		   // case is ignored.
		   unregisterReceiver(this.proximityReceiver);
		} catch (RuntimeException r)
		{ }
		
		super.onDestroy();	
	}

	private class GetNotificationsTask
	extends AsyncTask<String, Void, NotificationList> {

		@Override
		protected NotificationList doInBackground(String... params) {
			
			Parameters parameter = new Parameters();
			
			parameter.set("lat",params[0]);
			parameter.set("lon",params[1]);
			
			// Runs off the main thread; params holds latitude then longitude as strings.
			return glamooConnector.getNotificationList(parameter);
		}

		@Override
		protected void onPostExecute(NotificationList result) {

			// the settings' "Attivazione in corso" wait ends here
			GlamooFunctions.dismissProgressDialog();
			
			// A search that got no reply changes nothing.
			if(result == null) {
				return;
			}
			
			// A reply with no error id and a result id is a success; an error with a result id
			// stops the service, and anything else changes nothing.
			if(result.getError().getId() == null && result.getId() != null) {

				long nowInMs = new Date().getTime();
				
				for(Notification myNotification : result.getNotification()) {
					
					if(!notificationIds.contains(myNotification.getId())) {
						
						// An end date two hours away gives 7,200,000 ms. One already passed gets
						// no alert.
						long diff = myNotification.getEndDate().getTime() - nowInMs;
						
						if(diff <= 0) {
							continue;
						}
						
						/* ADD PROXIMITY ALERT HERE */
						Intent intent = new Intent("GLAMOO_ALERT_INTENT");
						intent.putExtra("notification", myNotification);
						
						// The numeric id is the request code, giving each notification its own
						// pending intent; a non-numeric id would throw NumberFormatException here.
						PendingIntent pi = PendingIntent.getBroadcast(context, Integer.valueOf(myNotification.getId()), intent, PendingIntent.FLAG_CANCEL_CURRENT);
						
						// The radius is taken as kilometres and scaled, e.g. "1.5" gives 1500 m;
						// the expiry diff makes the alert lapse at the end date.
						locationManager.addProximityAlert(
								Float.valueOf(myNotification.getLatitude()), // the latitude of the central point of the alert region
								Float.valueOf(myNotification.getLongitude()), // the longitude of the central point of the alert region
								Float.valueOf(myNotification.getRadius()) * 1000.f, // the radius of the central point of the alert region, in meters
								diff, // time for this proximity alert, in milliseconds, or -1 to indicate no expiration
								pi // will be used to generate an Intent to fire when entry to or exit from the alert region is detected
								); 						
						
						submittedIntents.put(myNotification.getId(), pi);
					}
				}
				
			} else if(result.getId() != null) {
				
				NotificationService.this.stopSelf();
			}
		}
	}
	
	/**
	 * Searches only when online and Play services are missing, recording the position and time
	 * that onLocationChanged compares against. When Play services are present it hands over to
	 * GeofenceService; when offline it does nothing and leaves lastUpdateInMs unchanged.
	 */
	public void searchNotifications(double latitude, double longitude) {
		
		boolean googlePlayServices = GlamooFunctions.isGooglePlayServicesAvailable();
		
		if(this.glamooConnector.isOnline(context) && !googlePlayServices) {
			
			this.lastLat = latitude;
			this.lastLon = longitude;
			
			this.lastUpdateInMs = new Date().getTime();
			
			GetNotificationsTask task = new GetNotificationsTask();
			task.execute("" + latitude, "" + longitude);
		} else if(googlePlayServices) {
			
			this.stopSelf();
			
			startService(new Intent(context, GeofenceService.class));
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		
		long nowInMs = new Date().getTime();
		
		Log.e("_TAG_", "Locazione cambiata");
		
		// Geo.getDistance takes longitude before latitude for both points.
		boolean movedFar =  Geo.getDistance((float)lastLon,(float) lastLat, (float)location.getLongitude(), (float)location.getLatitude())  >= GlamooFunctions.MIN_DISTANCE;
		
		// refresh only after a long move or when the last search is too old
		if(!movedFar && (nowInMs - this.lastUpdateInMs < GlamooFunctions.EIGHT_HOURS_IN_MS)) {
			
			return;
		}
		
		// Old alerts are cleared before searching, so if searchNotifications does nothing because
		// the device is offline, no alerts remain.
		Collection<PendingIntent> allIntents = this.submittedIntents.values();
		
		for(PendingIntent intent : allIntents){
			locationManager.removeProximityAlert(intent);
		}
		
		this.submittedIntents.clear();
		
		searchNotifications(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
}
