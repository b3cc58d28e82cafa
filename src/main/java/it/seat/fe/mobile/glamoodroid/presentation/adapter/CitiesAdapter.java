/*
 * Lists City items in a row layout and filters them by name. Each filter run replaces the
 * adapter's displayed list. A copy of the starting list, made at construction, stays fixed, so
 * every query is matched against the full set rather than the last results.
 */
package it.seat.fe.mobile.glamoodroid.presentation.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import it.seat.fe.mobile.glamoodroid.R;
import it.seat.fe.mobile.glamoodroid.model.City;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CitiesAdapter extends ArrayAdapter<City> implements Filterable { 
    
    private final List<City> DEFAULT_CITY_LIST; 
    
    private LayoutInflater inflater; 
    private Activity context; 
               
    public CitiesAdapter(Activity context, int textViewResourceId, List<City> cityList) {
    	
        super(context, textViewResourceId, cityList);
        
        this.context = context; 
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);         
        // ArrayAdapter works on the passed list itself, which clear and add change, so the copy is
        // taken before any filtering.
        this.DEFAULT_CITY_LIST = new ArrayList<City>(cityList);
    }
           
	@Override 
	public View getView(final int position, View view, final ViewGroup parent) { 
		
		if (view == null) {
			view = inflater.inflate(R.layout.city_row, null);
		}
		
		City city = getItem(position);
		// A null entry shows the all-cities label instead of a name.
		if (city != null) {
			TextView cityName = (TextView) view.findViewById(R.id.city_name);
			cityName.setText(city.getCityName());
		} else {
			TextView cityName = (TextView) view.findViewById(R.id.city_name);
			cityName.setText(R.string.userSettingsAllCities);
		}
		
		return view;
	} 
    
    public void filter(CharSequence s) {
		// A new Filter is made for each call; Filter runs performFiltering off the main thread and
		// publishResults back on it.
		new CityFilter().filter(s);
	}
    
    public class CityFilter extends Filter {

		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(final CharSequence constraint) {
			final FilterResults results = new FilterResults();
			results.values = new ArrayList<City>();
			for (final City city : DEFAULT_CITY_LIST) {
					// An empty or null query keeps every city. Otherwise matching is a
					// case-insensitive substring test under Italian lower-casing, so "rom" matches
					// "Roma".
					if (constraint == null || constraint.length() == 0 || city.getCityName().toLowerCase(Locale.ITALY).contains(constraint.toString().toLowerCase(Locale.ITALY))) {
						((List<City>) results.values).add(city);
					}
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(final CharSequence constraint, final FilterResults results) {
			notifyDataSetChanged();
			// The shown list is emptied and refilled from the results; with ArrayAdapter's default
			// settings, clear and add each notify the list view as well.
			CitiesAdapter.this.clear();
			for (final City city : (List<City>) results.values) {
				CitiesAdapter.this.add(city);
			}
		}
	}
    
}
