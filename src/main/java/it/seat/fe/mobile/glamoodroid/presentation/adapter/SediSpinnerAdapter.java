/*
 * Spinner adapter over a list of Sede that shows each entry as plain text, its city followed by
 * its address, in both the closed spinner and its dropdown.
 */
package it.seat.fe.mobile.glamoodroid.presentation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.seat.fe.mobile.glamoodroid.model.Sede;

import java.util.ArrayList;

public class SediSpinnerAdapter extends ArrayAdapter<Sede> {

	/**
	 * The list given to the constructor; getCount, getItem and both views read it directly.
	 */
	private ArrayList<Sede> values;
	private Context context;

	public SediSpinnerAdapter(Context context, int textViewResourceId, ArrayList<Sede> sedi) {
		super(context, textViewResourceId, sedi);
		this.context = context;
		this.values = sedi;
	}

	public int getCount(){
		return values.size();
	}

	public Sede getItem(int position){
		return values.get(position);
	}

	public long getItemId(int position){
		// The id is simply the position.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a new TextView on each call and ignores convertView.
		final TextView label = new TextView(context);
		//Exploit backward compatibility
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Below Honeycomb the text is forced to black; newer versions keep the TextView's
			// default color.
			label.setTextColor(Color.BLACK);
		}
		label.setTextSize(16);
		// City and address are joined with one space, so city X and address Y give "X Y".
		label.setText(values.get(position).getCity() + " " + values.get(position).getAddress());

		return label;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		final TextView label = new TextView(context);
		//Exploit backward compatibility
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			label.setTextColor(Color.BLACK);
		}
		label.setTextSize(16);
		// Only the dropdown rows get 5 pixels of padding on each side.
		label.setPadding(5, 5, 5, 5);
		label.setText(values.get(position).getCity() + " " + values.get(position).getAddress());

		return label;
	}
}
