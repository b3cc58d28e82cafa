/*
 * Supplies the views of a spinner of Variant2 entries, drawing each one as a TextView built in
 * code with text size 16 and striking through the label of any entry whose residual quantity is
 * zero or less. For an entry with a positive quantity, the collapsed view builds its own unpadded
 * TextView. Any other entry reuses the padded drop-down row.
 */
package it.seat.fe.mobile.glamoodroid.presentation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.seat.fe.mobile.glamoodroid.model.Variant2;

import java.util.ArrayList;

public class Variant2SpinnerAdapter extends ArrayAdapter<Variant2> {
	 	
	private Context context;
	/**
	 * This is the same list object handed to the ArrayAdapter superclass. Count, item and row text
	 * are all read from it by index, so every position must lie in 0..size-1.
	 */
	private ArrayList<Variant2> values;
	
	public Variant2SpinnerAdapter(Context context, int textViewResourceId, ArrayList<Variant2> variant2List) {
	  super(context, textViewResourceId, variant2List);
	  this.context = context;
	  this.values = variant2List;
	 }
	
	 public int getCount(){
	  return values.size();
	 }

	 public Variant2 getItem(int position){
	  return values.get(position);
	 }

	 public long getItemId(int position){
	  // The position doubles as the id, so an id only stays tied to the same entry while the list
	  // order is unchanged.
	  return position;
	 }
	 
//	 --------------------------------------------------------------- 
//	 |   getView builds the text shown for the selected item in      |
//	 |   the collapsed spinner; items without quantity get the row   |
//	 |   of the drop-down list                                       |
//	 ---------------------------------------------------------------
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent)
	 {
		 TextView dropDownRow;
		 // With a quantity of 0 or less, the collapsed spinner shows the drop-down row instead.
		 // The cast holds because getDropDownView returns a TextView.
		 if (values.get(position).getQuantity()>0) {
			 dropDownRow = new TextView(context);
			 
			 if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				 dropDownRow.setTextColor(Color.BLACK);
			 }
	
			 dropDownRow.setTextSize(16);
			 dropDownRow.setText(values.get(position).getValue());
			 // A residual quantity of 0 or less marks the entry as sold out. OR-ing in the
			 // strike-through flag keeps the paint flags already set on the view.
			 if (values.get(position).getResidualQuantity()<=0) {
				 dropDownRow.setPaintFlags(dropDownRow.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
			 }
		 
		 }
         else dropDownRow = (TextView) getDropDownView(position, convertView, parent);
         return dropDownRow;
	 }


//	 -------------------------------------------------------------- 
//	 |   getDropDownView builds a single row of the expanded        |
//	 |   dropdown list; sold-out items are struck through           |
//	 --------------------------------------------------------------
	 @Override
	 public View getDropDownView(int position,View convertView,ViewGroup parent) {


		 TextView dropDownRow = new TextView(context);
		 //black text below Honeycomb
		 if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			 dropDownRow.setTextColor(Color.BLACK);
		 }

		 dropDownRow.setTextSize(16);
		 // Only drop-down rows get this 5-pixel padding. The collapsed view built in getView for a
		 // positive quantity has none.
		 dropDownRow.setPadding(5, 5, 5, 5);
		 dropDownRow.setText(values.get(position).getValue());
		 if (values.get(position).getResidualQuantity()<=0) {
			 dropDownRow.setPaintFlags(dropDownRow.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
			 }

		 return dropDownRow;

	 }
	}
