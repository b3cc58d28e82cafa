/*
 * Lets the user pick a search location from the cities passed in the launching intent, with a
 * current-position entry added at the top and the list filtered as the user types. Tapping a row
 * saves that city in the "UserInfo" preferences. If the intent's "origin" extra is "registration",
 * it goes under registration keys and the activity finishes. Otherwise it becomes the main city,
 * the old one is kept as the previous city, and MainActivity is brought back. The tracker set up
 * in onCreate is used in onStart, which runs later.
 */
package it.seat.fe.mobile.glamoodroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import it.seat.fe.mobile.glamoodroid.model.City;
import it.seat.fe.mobile.glamoodroid.presentation.adapter.CitiesAdapter;

import java.util.List;

/**
 * The activity where the user can choose the desired localization
 */
public class CitySelectionActivity extends CoreActivity {
	private GoogleAnalytics gaInstance;
	private EditText inputSearch;
	private Tracker tracker;
	private TextWatcher watcher;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Configurazione Google Analytics
		gaInstance = GoogleAnalytics.getInstance(this);
		// On a new instance this field is still null, so the tracker is fetched by its id string.
		if (tracker == null) {
			tracker = gaInstance.getTracker("UA-XXXXXXXX-X");
		} else {
			tracker = gaInstance.getDefaultTracker();
		}

		setContentView(R.layout.city_list);
		inputSearch = (EditText) findViewById(R.id.search_city_box);
		ListView list = (ListView) findViewById(R.id.city_list);
		// The "cities" extra must be present and must be a list that supports add(0, ...), since
		// the next entry is inserted at its head.
		List<City> cities = (List<City>)getIntent().getSerializableExtra("cities");
		// The extra row sits at position 0 with id "-1" and coordinates 0.0, 0.0, and tapping it
		// saves exactly those values.
		City unset = new City();
		unset.setCityName("Posizione attuale");
		unset.setId("-1");
		unset.setLatitude(0.0F);
		unset.setLongitude(0.0F);
		cities.add(0, unset);
		// The adapter is final so that the text watcher below can call filter on it.
		final CitiesAdapter adapter = new CitiesAdapter(this, R.layout.city_row, cities);
		list.setAdapter(adapter);                   
		list.setTextFilterEnabled(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				City city = (City)parent.getItemAtPosition(position);
				savePreferredCity(city.getLatitude(), city.getLongitude(), city.getCityName(), city.getId());
			}
		});

		SharedPreferences userInfo = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// The header line shows the saved city only when "City" was stored earlier; otherwise its
		// container is hidden.
		if(userInfo.getString("City", null) != null){
			((TextView)findViewById(R.id.selectedCity)).setText("Luogo di ricerca: " + getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("City", null));
		}
		else{
			findViewById(R.id.selectedCityLinear).setVisibility(View.GONE);
		}
		watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filtering della lista appena si scrive una lettera
				adapter.filter(s);
			}
		};
		// The same watcher object is removed in onDestroy.
		inputSearch.addTextChangedListener(watcher);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Save the location data in the SharedPreferences
	 * Called when a city is selected from the list
	 */
	private void savePreferredCity(Float lat, Float lon, String city, String id) {
		// The intent extras must hold an "origin" value; if it is missing, the equals check below
		// fails with a NullPointerException.
		SharedPreferences settings = getSharedPreferences("UserInfo",  MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		//Il bundle permette di tenere un insieme di coppie <key-value>
		Bundle extras = getIntent().getExtras();

		//Controllo su chi ha fatto partire l'activity che decide cosa memorizzare nelle SharedPreferences
		if(extras.get("origin").equals("registration")){
			// Registration uses its own keys, so the main City, CityId and coordinates stay as
			// they were.
			editor.putFloat("registrationLatitude", lat);
			editor.putFloat("registrationLongitude", lon);
			editor.putString("registrationCity", city);
			editor.putString("registrationCityId", id);
			editor.commit();

			finish();
		}
		else {
			// The old city is read before it is overwritten, and defaults to "Tutte le città" when
			// none was stored.
			String settedCity = settings.getString("City", "Tutte le città");
			editor.putFloat("Latitude", lat);
			editor.putFloat("Longitude", lon);
			editor.putString("PreviousCity", settedCity);
			editor.putString("City", city);
			editor.putString("CityId", id);
			editor.commit();
			
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP closes the activities above an existing MainActivity instead of stacking a
			// new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		inputSearch.removeTextChangedListener(watcher);
	}

	// The action listener on the action bar items
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home case leaves this true to mark the item handled; other items defer to the
		// superclass.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go up to MainActivity
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
    @Override
    public void onStart() {
      // onStart runs each time the screen becomes visible, so a view is sent on every return.
      super.onStart();
    //Tracciamento della schermata su Google Analytics
      tracker.sendView("/CitySelection");
    }
}
