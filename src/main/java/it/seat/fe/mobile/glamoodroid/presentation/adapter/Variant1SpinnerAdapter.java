/*
 * Spinner adapter over a list of Variant1 that labels each entry with its value. The label is
 * struck through when the entry's first second-level variant has the value empty and no residual
 * quantity. The closed spinner and the dropdown build their labels the same way; the dropdown also
 * adds padding.
 */
package it.seat.fe.mobile.glamoodroid.presentation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.seat.fe.mobile.glamoodroid.model.Variant1;

import java.util.ArrayList;

public class Variant1SpinnerAdapter extends ArrayAdapter<Variant1> {

	/**
	 * The list the constructor receives; getCount, getItem and both views read it directly.
	 */
	private ArrayList<Variant1> values;
	private Context context;

	public Variant1SpinnerAdapter(Context context, int textViewResourceId, ArrayList<Variant1> variant1List) {
		super(context, textViewResourceId, variant1List);
		this.context = context;
		this.values = variant1List;
	}

	public int getCount(){
		return values.size();
	}

	public Variant1 getItem(int position){
		return values.get(position);
	}

	public long getItemId(int position){
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final TextView label = new TextView(context);
		//Exploit backward compatibility
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Below Honeycomb the text is set to black explicitly.
			label.setTextColor(Color.BLACK);
		}
		label.setTextSize(16);
		label.setText(values.get(position).getValue());

		// Each entry needs at least one second-level variant, because get(0) is read. A first
		// variant with value EMPTY, in any case, and quantity 0 is struck through; quantity 3, or
		// a value such as M, is not.
		if (values.get(position).getVariants2List().getVariants().get(0).getValue().equalsIgnoreCase("empty")
				&& values.get(position).getVariants2List().getVariants().get(0).getResidualQuantity()<=0) {
			//strike on text
			label.setPaintFlags(label.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
		}		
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
		// 5 pixels of padding on each side, only in the dropdown.
		label.setPadding(5, 5, 5, 5);
		label.setText(values.get(position).getValue());

		// Same strike rule as getView, so the open list and the closed spinner agree.
		if (values.get(position).getVariants2List().getVariants().get(0).getValue().equalsIgnoreCase("empty")
				&& values.get(position).getVariants2List().getVariants().get(0).getResidualQuantity()<=0) {
			//strike on text
			label.setPaintFlags(label.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
		}

		return label;
	}
}
