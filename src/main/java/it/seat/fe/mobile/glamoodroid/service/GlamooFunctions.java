/*
 * Static helpers shared by the app's screens and services. They cover one shared progress dialog,
 * opening the error screen, checks for Play services and screen density, reading space-separated
 * ids from a private file, and choosing between the geofence-based and the location-based
 * notification service. The dialog lives in one static field, so setProgressDialog and
 * dismissProgressDialog must be paired; a set call while a dialog exists does nothing.
 * startNotificationService checks the "notify" preference (default true) and Play services.
 * stopNotificationService chooses its service by the same Play services test, and
 * restartNotificationService calls stop then start.
 */
package it.seat.fe.mobile.glamoodroid.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import it.seat.fe.mobile.glamoodroid.ErrorActivity;
import it.seat.fe.mobile.glamoodroid.GlamooApplication;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GlamooFunctions {

	/**
	 * The dialog currently shown; non-null until dismissProgressDialog runs, and while non-null no
	 * new dialog is created.
	 */
	private static ProgressDialog progressDialog;
	
	/**
	 * Threshold compared with Geo.getDistance in NotificationService.onLocationChanged; a move at
	 * or beyond it triggers a new search.
	 */
	public static final int MIN_DISTANCE = 50000;
	public static final long A_SECOND_IN_MS = 1000;
	public static final long A_MINUTE_IN_MS = A_SECOND_IN_MS * 60;
	
	public static final long THIRTY_MINUTES_IN_MS = A_MINUTE_IN_MS * 30;
	/**
	 * Derived values: thirty minutes is 1,800,000 ms, one hour 3,600,000, two hours 7,200,000,
	 * twelve hours 43,200,000 and eight hours 28,800,000.
	 */
	public static final long ONE_HOUR_IN_MS = THIRTY_MINUTES_IN_MS * 2;
	public static final long TWO_HOURS_IN_MS = ONE_HOUR_IN_MS * 2;
	public static final long TWELVE_HOURS_IN_MS = TWO_HOURS_IN_MS * 6;
	public static final long EIGHT_HOURS_IN_MS = ONE_HOUR_IN_MS * 8;
	
	/**
	 * One fixed id for every posted notification, so a new one replaces the previous one and
	 * onDestroy can cancel it by this id.
	 */
	public static final int NOTIFICATION_ID = 271417;
	private static final String FILENAME = "NotificationIdsFile";
	private static final String STOREDIDS = "StoredIdsFile";
	
	public static final String START_SERVICE = "startService";
	public static final String ORIGIN_ACTIVITY = "origin";
	
	public static final String GLAMOO_DEFAULT_ENVIRONMENT = "m.glamoo.com";
	
	/**
	 * Name of the private preferences file; the keys below, plus "notify" and the stored
	 * coordinates, live in it.
	 */
	public static final String SHARED_PREFERENCES_NAME = "UserInfo";
	public static final String SHARED_PREFERENCES_USERNAME = "username";
	public static final String SHARED_PREFERENCES_PASSWORD = "password";
	public static final String SHARED_PREFERENCES_ENVIRONMENT = "environment";
	public static final String SHARED_PREFERENCES_SESSION = "cookie";

	/**
	 * Shows nothing when context is null or a dialog already exists; context must be able to host
	 * a dialog, such as an Activity.
	 */
	public static void setProgressDialog(Context context, String title, String message, boolean cancel){
		
        if(context!=null && progressDialog==null) {
			
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(cancel);
			progressDialog.show();
		}
    }
	
	public static void dismissProgressDialog() {
	    if(progressDialog!=null) {
			
            progressDialog.dismiss();
		}
		
		// Cleared even when already null, so the next setProgressDialog can create a fresh dialog.
		progressDialog = null;
	}
	
	/**
	 * With no context, the application context is used, and FLAG_ACTIVITY_NEW_TASK is needed to
	 * start an activity from outside an Activity. Otherwise the context must be an Activity, since
	 * it is cast and finished before the error screen opens.
	 */
	public static void startErrorActivity(Context context, String id, String result) {
		
	    Intent intent;
		
	   	if(context == null) {
	   		
            context = GlamooApplication.getContext();
	   		intent = new Intent(context, ErrorActivity.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
	   	} else {
	   		
			intent = new Intent(context, ErrorActivity.class);
			((Activity) context).finish();
	   	}
		
		// Each extra is added only when given, so ErrorActivity sees a missing key rather than a
		// null value.
		if(id != null) {
			
		    intent.putExtra("errorId", id);
		}
		
		if(result != null) 	{
			
            intent.putExtra("message", result);
		}
		
		context.startActivity(intent);
	}

	/**
	 * Unlike startErrorActivity, the caller is left running, and context must be non-null.
	 */
	public static void startErrorActivityFromLogin(Context context, String id, String result) {
		
	    Intent intent = new Intent(context, ErrorActivity.class);
		
	    if(id != null) {
	    	
	        intent.putExtra("errorId", id);
		}
		
		if(result != null) {
			
            intent.putExtra("message", result);
		}
		
		context.startActivity(intent);
	}

	public static boolean isGooglePlayServicesAvailable() {
	
		Context context = GlamooApplication.getContext();
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		
		// Any status other than SUCCESS counts as unavailable.
		if(result != ConnectionResult.SUCCESS) {
			
            return false;
        }
		
		return true;
	}
	
	/**
	 * True only below DENSITY_HIGH (240 dpi): an mdpi screen at 160 counts as small, an hdpi
	 * screen at 240 does not.
	 */
	public static boolean isSmallScreen() {
		
	    Boolean small = false;
		
		float density = GlamooApplication.getContext().getResources().getDisplayMetrics().densityDpi;
		
		if (density < DisplayMetrics.DENSITY_HIGH) {
			
            small = true;
		}
		
		return small;
	}
	
	/**
	 * Each line is split on single spaces and every token is added, so "12 34" gives "12" and
	 * "34", and two spaces in a row add an empty string. A missing file returns an empty list; a
	 * read error returns what was read so far.
	 */
	public static List<String> readDealIdsFile(String filename) {
	    
		List<String> result = new ArrayList<String>();
	    
	    try {
			
	    	FileInputStream fstream = GlamooApplication.getContext().openFileInput(filename);
		
			DataInputStream in = new DataInputStream(fstream);
			
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			
			String line;
			
			String[] inputs = null;
			
			while((line = br.readLine()) != null) {
			
				inputs = line.split(" ");
				
				for(int i=0; i<inputs.length; i++) {
					
		    		result.add(inputs[i]);
				}
			}
			
			br.close();
			
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			
		}
		
		return result;
	}
	
	public static void startNotificationService(Context context) {
		
		Log.i("NotificationSvc", "start service"); 
		SharedPreferences sharedP = GlamooApplication.getContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		// Notifications are on unless the user has stored false under "notify".
		Boolean notify = sharedP.getBoolean("notify", true);
		
		if(notify) {
			
			Intent notificationIntent;
			
			if(GlamooFunctions.isGooglePlayServicesAvailable()) {
				
				ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

				// the geofence service replaces the location based one, so stop it if running
				for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				    // The running location-based service is stopped by class name before the
				    // geofence service starts.
				    if ("it.seat.fe.mobile.glamoodroid.service.NotificationService".equals(service.service.getClassName())) {
				        
				    	Intent mService = new Intent(context, NotificationService.class);
				    	context.stopService(mService);
				    }
				}
				
				notificationIntent = new Intent(context, GeofenceService.class);			
			} else {
				
				notificationIntent = new Intent(context, NotificationService.class);
			}
			
			context.startService(notificationIntent);
		}
	}
	
	/**
	 * The service to stop is chosen by the current Play services state, so it matches the one
	 * startNotificationService would start now.
	 */
	public static void stopNotificationService(Context context) {

		Log.i("NotificationSvc", "stop service"); 
		Intent notificationIntent;
		
		if(GlamooFunctions.isGooglePlayServicesAvailable()) {
			
			notificationIntent = new Intent(context, GeofenceService.class);
		} else {
			
			notificationIntent = new Intent(context, NotificationService.class);
		}
		
		context.stopService(notificationIntent);
	}
	
	public static void restartNotificationService(Context context) {
		
		stopNotificationService(context);
		startNotificationService(context);
	}
	
	/** Deletes a file, or a folder with all it holds. */
	public static boolean deleteDir(File dir) {
		// listFiles gives null for a plain file, which ends the recursion. Children are deleted
		// first because a folder must be empty to delete, and only the top delete's result is
		// returned.
		File[] files = dir.listFiles();
		if (files != null) for (File file : files) deleteDir(file);
		return dir.delete();
	}
}
