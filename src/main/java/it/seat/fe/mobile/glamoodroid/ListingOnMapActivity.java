/*
 * Puts up to 50 deals from the intent's "deals" extra on a Google map as markers, and keeps a
 * marker-id-to-deal map so a tapped info window can be traced back to its deal. Once the map view
 * is laid out, the camera is fitted around the user's current location plus the same capped set of
 * deals. Tapping an info window starts a deal detail task with this activity as its listener. The
 * task's result opens the detail screen on success and the error screen otherwise. Each start of
 * the activity records a "/Listing on map" analytics view.
 */
package it.seat.fe.mobile.glamoodroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.Deal;
import it.seat.fe.mobile.glamoodroid.model.DealDetail;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.service.MyLocation;
import it.seat.fe.mobile.glamoodroid.task.DealDetailTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListingOnMapActivity extends CoreActivity implements
		GoogleMap.OnInfoWindowClickListener, TaskListener {

	private GoogleMap mappa;
	private LatLng position;
	/**
	 * Filled in onCreate and read in onInfoWindowClick. Only deals that have both latitude and
	 * longitude get an entry, so every marker on the map has a deal here.
	 */
	private Map<String, Deal> markerIds;
	private GoogleAnalytics gaInstance;
	/**
	 * Obtained in onCreate before anything else, because onStart reads it to send the screen view.
	 */
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gaInstance = GoogleAnalytics.getInstance(this);
		tracker = gaInstance.getTracker("UA-XXXXXXXX-X");
		setContentView(R.layout.map);

		SupportMapFragment mySupportMapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mappa = mySupportMapFragment.getMap();
		// Any exception from setting the map type is swallowed so that the rest of the map setup
		// still runs.
		try {
			mappa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} catch (Exception e) {
		}
		mappa.setMyLocationEnabled(true);

		mappa.setOnInfoWindowClickListener(this);

		final MyLocation gps = MyLocation.getInstance();
		@SuppressWarnings("unchecked")
		final List<Deal> deals = (List<Deal>) getIntent()
				.getSerializableExtra("deals");

		markerIds = new HashMap<String, Deal>();
		// Caps the markers at the first 50 deals. With 120 deals, max is 50 and a toast warns
		// about the limit. With 30 deals, max is 30. With exactly 50 deals, all are shown and no
		// toast appears, because the toast needs more than 50.
		int max = (deals.size() < 50) ? deals.size() : 50;
		if (deals.size() > 50)
			Toast.makeText(this, getResources().getString(R.string.maxMarker), Toast.LENGTH_SHORT).show();
		for (int i = 0; i < max; i++) {
			Deal deal = deals.get(i);
			Float lon = deal.getLongitude();
			Float lat = deal.getLatitude();
			// A deal missing either coordinate gets no marker and no markerIds entry, so it cannot
			// be opened from the map.
			if ((lat != null) && (lon != null)) {
				LatLng latlon = new LatLng(lat, lon);
				Marker marker = mappa.addMarker(new MarkerOptions()
						.position(latlon)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ico_pointer_map))
						.title(deal.getMerchantName())
						.snippet(deal.getDealTitle()));

				// The marker id returned by addMarker is the key that onInfoWindowClick receives
				// back, which is how a tap finds its deal.
				markerIds.put(marker.getId(), deal);
			}
		}

		View mapView = getSupportFragmentManager().findFragmentById(R.id.map)
				.getView();
		// The layout listener is only added while the observer is alive. Without it the camera is
		// left where the map starts.
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						// Fit the camera to the user position and the shown deals once the map is laid out
						@Override
						public void onGlobalLayout() {

							// The location is read from the singleton when layout happens, not
							// when onCreate runs.
							position = new LatLng(gps.getLatitude(), gps
									.getLongitude());
							// Starting the bounds from the user's position means the builder
							// always has one point, even when no deal has coordinates.
							LatLngBounds bounds = new LatLngBounds.Builder()
						    .include(position)
						    .build();
						    
							// Uses the same 50 cap and the same null-coordinate skip as the marker
							// loop, so the bounds cover exactly the marked deals.
							int max = (deals.size() < 50) ? deals.size() : 50;
							for (int i = 0; i < max; i++) {
								Deal deal = deals.get(i);
								Float lon = deal.getLongitude();
								Float lat = deal.getLatitude();
								if ((lat != null) && (lon != null)) {
									LatLng latlon = new LatLng(lat, lon);
									bounds = bounds.including(latlon);
								}
							}
							// newLatLngBounds with 50 pixels of padding needs the map to have a
							// size, which is why this runs in a layout callback. The listener
							// stays registered, so later layout passes refit the camera as well.
							mappa.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
						}
					});
		}
	}

	/**
	 * Looks up the deal by marker id and fetches its detail through a task named "dealdetail". The
	 * result comes back in onTaskCompleted or onTaskFailed.
	 */
	public void onInfoWindowClick(Marker marker) {
		Deal deal = markerIds.get(marker.getId());
		DealDetailTask task = new DealDetailTask("dealdetail",this);
		task.addListener(this);
		task.execute(deal.getId());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity below this one, clears
			// the activities above it, and delivers the intent to onNewIntent instead of creating
			// a new instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onTaskCompleted(final String taskName, final Object results) {
		// A detail whose error has a null id counts as a success. Any id is passed on to the error
		// screen.
		DealDetail dealDetail = (DealDetail) results;
		if (dealDetail.getError().getId() == null) {
			Intent intent = new Intent(this, DetailActivity.class);
			intent.putExtra("dealDetail", dealDetail);
			startActivity(intent);
		} else
			GlamooFunctions.startErrorActivity(this, dealDetail.getError()
					.getId(), null);
	}

	@Override
	public void onTaskFailed(final String taskName) {
		// A failed task has no error id, so the error screen is opened with nulls.
		GlamooFunctions.startErrorActivity(this, null, null);
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  tracker.sendView("/Listing on map");
	}
}
