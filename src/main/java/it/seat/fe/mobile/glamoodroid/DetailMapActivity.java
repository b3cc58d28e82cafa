package it.seat.fe.mobile.glamoodroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import it.seat.fe.mobile.glamoodroid.service.MyLocation;

/**
 * Expects the extras "latlong" (a LatLng), "merchant" and "description". Shows the merchant marker
 * and links to directions from the user's position.
 */
public class DetailMapActivity extends CoreActivity{
	
	private GoogleMap mappa;
	private GoogleAnalytics gaInstance;
	private Tracker tracker;
	private LatLng position;
	//Stringhe passate alla navigazione in Google Maps
	private String to;
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Configurazione Google Analytics
		gaInstance = GoogleAnalytics.getInstance(this);
		tracker = gaInstance.getTracker("UA-XXXXXXXX-X");
		
		setContentView(R.layout.map);
				
		//Bundle dell'intent: contiene posizione, nome e descrizione del merchant
		final Bundle extras = getIntent().getExtras(); 
		
		FragmentManager myFragmentManager = getSupportFragmentManager();
		SupportMapFragment mySupportMapFragment = (SupportMapFragment)myFragmentManager.findFragmentById(R.id.map);

		// With the deprecated getMap the result can be null if the map is not ready, for example
		// when Google Play services is unavailable.
		mappa = mySupportMapFragment.getMap(); //mappa di google
		mappa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mappa.setMyLocationEnabled(true);
		
		// Shared instance holding the user's location
		final MyLocation gps = MyLocation.getInstance();
		
		mappa.addMarker(new MarkerOptions()
				.position((LatLng)extras.get("latlong"))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_pointer_map)) //marker customizzato
				.title(extras.getString("merchant"))
				.snippet(extras.getString("description")));
		
		//Listener per la creazione della view della mappa
		View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
		// Fitting the bounds waits for layout because newLatLngBounds needs a map view that
		// already has a size.
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					
					// The user's position is read at layout time, not in onCreate, so it is
					// whatever MyLocation holds at that moment.
					position = new LatLng(gps.getLatitude(), gps.getLongitude());
			
					
					//I due punti, in base alla viewport, si piazzano in cima 
					//e in fondo nella mappa.
					LatLngBounds bounds = new LatLngBounds.Builder()
					.include((LatLng)extras.get("latlong"))
					.include(position).build();
					
					// 50 is the padding in pixels kept around the two points. Only the first layout
					// pass (from still null) fits the camera, so later ones keep the user's pan and zoom.
					if (from == null)
						mappa.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
					// from and to are filled only here and stay null until the first layout pass.
					// The listener stays registered, so they are filled again on every layout, e.g.
					// from becomes "45.4642,9.19".
					from = gps.getLatitude() + "," + gps.getLongitude();
					LatLng arrivo = (LatLng)extras.get("latlong");
					to = arrivo.latitude + "," + arrivo.longitude;

				}
				});
			}
	}
	
	  @Override
	  public void onSaveInstanceState(Bundle savedInstanceState) {
	    //Salvataggio dello stato dell'istanza
	    super.onSaveInstanceState(savedInstanceState);
	  }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.map_detail_menu, menu);
		return true;
	}
	
	
	// The action listener on the action bar items
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go up to MainActivity
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			// CLEAR_TOP together with SINGLE_TOP reuses the existing MainActivity and hands it the
			// intent through onNewIntent instead of recreating it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		case R.id.locator:
			// saddr is the start and daddr the destination, both in "lat,lng" form.
			Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + from + 
					"&daddr=" + to));
			startActivity(intent2);
			
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  //Tracciamento della schermata su Google Analytics
	  tracker.sendView("/DetailMap");
	}

}
