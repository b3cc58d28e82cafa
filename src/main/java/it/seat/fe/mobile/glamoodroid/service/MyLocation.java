/*
 * Keeps the user's last known position in the "UserInfo" preferences. One lazily created instance
 * builds a Google API client for the fused location provider. After connect() succeeds,
 * onConnected stores the last location as floats under "UserCurrentLat" and "UserCurrentLon", and
 * the getters read those back, falling back to a fixed default point. buildGoogleApiClient must
 * run before connect or disconnect, since both use the client it creates.
 */
package it.seat.fe.mobile.glamoodroid.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import it.seat.fe.mobile.glamoodroid.GlamooApplication;

public class MyLocation implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	public static final Float DEFAULT_LAT = 41.890f;
	public static final Float DEFAULT_LON = 12.460f;
	/**
	 * Evaluates to "41.89,12.46", the same form getLatLon returns.
	 */
	public static final String LATLON = DEFAULT_LAT + "," + DEFAULT_LON;
	public static final String CACHED_POSITION = "CACHED_POSITION";
	
	private static MyLocation singleton = null;
	
	protected GoogleApiClient mGoogleApiClient;
	protected Location mLastLocation;
		
	private MyLocation(){
	}
	
	public static MyLocation getInstance(){
		if(singleton == null)
			singleton= new MyLocation();
			
		return singleton;
	}	
	
	public static boolean isEnabled(){
		LocationManager lm = (LocationManager) GlamooApplication.getContext().getSystemService(Context.LOCATION_SERVICE); 
		boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER); 
		boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// True when either the GPS or the network provider is enabled.
		return gps_enabled||network_enabled;
	}
	
	public synchronized void buildGoogleApiClient(){
		mGoogleApiClient = new GoogleApiClient.Builder(GlamooApplication.getContext())
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(LocationServices.API).build();
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {

			// Can be null when no fix exists yet; the previously stored coordinates then stay as
			// they are.
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
					mGoogleApiClient);
			if (mLastLocation != null) {
				
				SharedPreferences settings = GlamooApplication.getContext().getSharedPreferences(GlamooFunctions.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				editor.putFloat("UserCurrentLat", (float) mLastLocation.getLatitude());
				editor.putFloat("UserCurrentLon", (float) mLastLocation.getLongitude());
				
				editor.commit();
			}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onConnectionSuspended(int cause) {
		// After a suspension the client is asked to connect again, and onConnected stores a fresh
		// position.
		mGoogleApiClient.connect();
	}
	
	public Float getLongitude() {
		
		SharedPreferences settings = GlamooApplication.getContext().getSharedPreferences(GlamooFunctions.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		// The default is used until onConnected has stored a position once.
		return settings.getFloat("UserCurrentLon",DEFAULT_LON);
	}
	
	public Float getLatitude() {
		
		SharedPreferences settings = GlamooApplication.getContext().getSharedPreferences(GlamooFunctions.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return settings.getFloat("UserCurrentLat",DEFAULT_LAT);
	}	
	public void connect(){
		mGoogleApiClient.connect();
	}
	public void disconnect(){
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}
	/**
	 * Latitude first, e.g. "41.89,12.46" before any position is stored.
	 */
	public String getLatLon() {
		
		return this.getLatitude()+","+this.getLongitude();
	}

}
