/*
 * Screen that loads notification preferences from the "UserInfo" shared preferences into toggles,
 * two seek bars and a time-range bar, and writes them back when the submit button is pressed. Each
 * control's current value is kept in a view tag, and onClick reads the tags back with casts, so
 * every listener must store the same boxed type that onCreate first stores (Integer, Float, Long).
 * The notification toggle is separate from submit: each click saves "notify" at once, starts or
 * stops the notification service and shows or hides the settings layout.
 */
package it.seat.fe.mobile.glamoodroid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import it.seat.fe.mobile.glamoodroid.model.RangeSeekbar;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

import java.sql.Time;

public class NotificationSettingsActivity extends CoreActivity  implements android.view.View.OnClickListener  {

	
	/**
	 * Shows the distance seek bar value; its tag holds that value as a Float, which onClick saves
	 * as "notificationRange".
	 */
	private TextView metersValue;
	
	//Check Box
	private  ToggleButton eat;
	private ToggleButton shopping;
	private ToggleButton health;
	private ToggleButton travel;
	private ToggleButton leisure;
	
	/**
	 * Its state is saved to "notify" on every click, without waiting for the submit button.
	 */
	private ToggleButton notifyBtn;
	
	/**
	 * Tag holds the selected count as an Integer, saved by onClick as "notificationNumber".
	 */
	private TextView quantityValue;
	private SeekBar notificationRange;
	private SeekBar quantitySeekBar;
	
	/**
	 * Text shows hours and minutes; the tag holds the java.sql.Time milliseconds as a Long, which
	 * onClick saves as "startHour" or "endHour".
	 */
	private TextView startHour;
	private TextView endHour;
	
	private SharedPreferences sharedP;
	
	//Google Analytics
	private GoogleAnalytics gaInstance;
	private Tracker tracker;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_notification_settings);
		
		// Trova l'id delle View
		metersValue =(TextView) findViewById(R.id.meters_value);
		quantityValue = (TextView)findViewById(R.id.quantity_value);
		
		startHour = (TextView)findViewById(R.id.start_hour);
		endHour = (TextView)findViewById(R.id.end_hour);
		
		quantitySeekBar = (SeekBar) findViewById(R.id.notifications_number);
		notificationRange = (SeekBar)findViewById(R.id.notificationRange);
		notifyBtn = (ToggleButton) findViewById(R.id.notifications);
		
		notificationRange = (SeekBar)findViewById(R.id.notificationRange);
		
		//Check Box
		eat = (ToggleButton)findViewById(R.id.eat);
		shopping = (ToggleButton)findViewById(R.id.shopping);
		health = (ToggleButton)findViewById(R.id.health);
		travel = (ToggleButton)findViewById(R.id.travel);
		leisure = (ToggleButton)findViewById(R.id.leisure);
		
		//Google Analytics
		gaInstance = GoogleAnalytics.getInstance(this);
		tracker = gaInstance.getTracker("UA-XXXXXXXX-X");
		
		sharedP = getSharedPreferences("UserInfo", MODE_PRIVATE);

		
		/* Setto il click listener per le notifiche: lo switch avvia o ferma il servizio di notifica */
		notifyBtn.setChecked(sharedP.getBoolean("notify", true));
		
		// The toggle's checked state is set from preferences before this listener exists, and
		// setChecked does not fire click listeners, so loading the screen never starts or stops
		// the service.
		notifyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeNotifyOption();
			}
		});
		
		((Button)findViewById(R.id.submitSettings)).setOnClickListener(this);
		
		// Default 20 when the key is missing; text and tag are both set so that onClick has an
		// Integer tag even if the bar is never moved.
		quantityValue.setText(sharedP.getInt("notificationNumber", 20)+"");
		quantityValue.setTag(sharedP.getInt("notificationNumber", 20));
		
		quantitySeekBar.setProgress(sharedP.getInt("notificationNumber", 20));
		
		quantitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			// Autoboxing stores the tag as an Integer, matching the cast in onClick.
			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
				Log.i("YOLANDA", "User selected range: meters=" + progresValue);
				quantityValue.setText(progresValue+"");
				quantityValue.setTag(progresValue);
			}
		});
		
		// The stored float is rounded only for display, e.g. 812.6 shows as "813", while the tag
		// keeps 812.6; default 800.
		metersValue.setText(Math.round(sharedP.getFloat("notificationRange", 800f)) + "");
		metersValue.setTag(sharedP.getFloat("notificationRange", 800f));
		
		notificationRange.setProgress(Math.round(sharedP.getFloat("notificationRange", 800f)));
		notificationRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
				Log.i("YOLANDA", "User selected range: meters=" + progresValue);
				metersValue.setText(progresValue + "");
				// The cast to float makes the tag a Float; an Integer tag here would make the
				// (Float) cast in onClick throw ClassCastException.
				metersValue.setTag((float) progresValue);
			}
		});
		
		// Every category defaults to checked when no preference exists.
		eat.setChecked(sharedP.getBoolean("eatCategory", true));
		shopping.setChecked(sharedP.getBoolean("shoppingCategory", true));
		health.setChecked(sharedP.getBoolean("healthCategory", true));
		travel.setChecked(sharedP.getBoolean("travelCategory", true));
		leisure.setChecked(sharedP.getBoolean("leisureCategory", true));
		
		// Bounds of the time bar are Time milliseconds for 00:00:00 and 23:59:00; saved values use
		// the same encoding, so they round-trip through new Time(...).
		long minHour = Time.valueOf("00:00:00").getTime();
		long defMaxHour = Time.valueOf("23:59:00").getTime();
		RangeSeekbar<Long> hourSeekBar = new RangeSeekbar<Long>(minHour, defMaxHour, this);
		
		Log.i("YOLANDA", "Start "+sharedP.getLong("startHour", defMaxHour)+" end "+sharedP.getLong("endHour", defMaxHour));
		Time userStart = new  Time(sharedP.getLong("startHour", Time.valueOf("00:00:00").getTime()));
		Time userEnd = new Time(sharedP.getLong("endHour", Time.valueOf("23:59:00").getTime()));
		
		// Time.toString gives "hh:mm:ss", and substring(0, 5) keeps "hh:mm", e.g. "08:30:00"
		// becomes "08:30".
		startHour.setText((userStart+"").substring(0, 5));
		startHour.setTag(sharedP.getLong("startHour", Time.valueOf("00:00:00").getTime()));
		
		endHour.setText((userEnd+"").substring(0, 5));
		endHour.setTag(sharedP.getLong("endHour", Time.valueOf("23:59:00").getTime()));
		
		hourSeekBar.setSelectedMaxValue(sharedP.getLong("endHour", Time.valueOf("23:59:00").getTime()));
		hourSeekBar.setSelectedMinValue(sharedP.getLong("startHour", Time.valueOf("00:00:00").getTime()));
		
		hourSeekBar.setOnRangeSeekbarChangeListener(new RangeSeekbar.OnRangeSeekbarChangeListener<Long>() {

			@Override
			public void onRangeSeekbarValuesChanged(RangeSeekbar<?> bar, Long minValue, Long maxValue) {
				// Both thumbs are reformatted on every change, and their Long values go into the
				// tags that onClick saves.
				Time minTmp = new Time(minValue);
				startHour.setText((minTmp+"").substring(0, 5));
				startHour.setTag(minValue);
				
				Time maxTmp = new Time(maxValue);
				endHour.setText((maxTmp+"").substring(0, 5));
				endHour.setTag(maxValue);
			}
		});
				
		// The time range bar is built in code and added to this layout at the end of onCreate.
		LinearLayout rangeLayout = (LinearLayout)findViewById(R.id.seccalo);
		
		// Settings visibility follows the toggle here on load and in changeNotifyOption on each
		// click.
		if(notifyBtn.isChecked()) 
		{
			((LinearLayout)findViewById(R.id.settings_layout)).setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.top)).requestFocus();
		}
		else
			((LinearLayout)findViewById(R.id.settings_layout)).setVisibility(View.GONE);
		
		rangeLayout.addView(hourSeekBar);
	}
	
	/**
	 * No extra state is saved; onCreate rebuilds every control from preferences.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
	}

	//SETTAGGIO DELLE IMPOSTAZIONI DAI TOGGLEBUTTONS
	private void changeNotifyOption()
	{
		Log.i("TOGGLE", "Inizio operazione");
		// The toggle has already changed state when the click arrives, so isChecked is the new
		// value.
		if(notifyBtn.isChecked())
		{
			sharedP.edit().putBoolean("notify",  true).commit();
			// The progress dialog is shown before the service is started; nothing in this class
			// dismisses it.
			GlamooFunctions.setProgressDialog(this, "Attendere", "Attivazione in corso ...", false);
			GlamooFunctions.startNotificationService(GlamooApplication.getContext());
			
			((LinearLayout)findViewById(R.id.settings_layout)).setVisibility(View.VISIBLE);
			
			((LinearLayout)findViewById(R.id.top)).requestFocus();
		}
		else
		{
			sharedP.edit().putBoolean("notify",  false).commit();
			GlamooFunctions.stopNotificationService(GlamooApplication.getContext());
			Log.i("TOGGLE", "Fine operazione");
			
			((LinearLayout)findViewById(R.id.settings_layout)).setVisibility(View.GONE);
			
		}
	}

	@Override
	public void onClick(View v) 
	{
		
		// Only the submit button is bound to this handler.
		String categories = buildCategory();
		
		// An empty string means no category is checked; then nothing is saved and a warning toast
		// is shown.
		if(categories.length()>0)
		{
			
			SharedPreferences.Editor sharedE = sharedP.edit();
			sharedE.putBoolean("eatCategory",  eat.isChecked());
			sharedE.putBoolean("shoppingCategory",  shopping.isChecked());
			sharedE.putBoolean("healthCategory",  health.isChecked());
			sharedE.putBoolean("travelCategory",  travel.isChecked());
			sharedE.putBoolean("leisureCategory",  leisure.isChecked());
			
			// These casts rely on the tag types set in onCreate and the listeners.
			sharedE.putInt("notificationNumber", (Integer)quantityValue.getTag());
			
			sharedE.putFloat("notificationRange", (Float)metersValue.getTag());
			sharedE.putLong("startHour", (Long)startHour.getTag());
			sharedE.putLong("endHour", (Long)endHour.getTag());
			
			sharedE.putString("notificationCategories", categories);
			// Set on every successful save, together with all other values, in one commit.
			sharedE.putBoolean("needsClean", true);
			sharedE.commit();
			
			// With notifications off, values are still saved but no refresh broadcast or
			// confirmation toast follows.
			if(notifyBtn.isChecked())
			{
				Intent intent = new Intent();
		    	intent.setAction("GLAMOO_REFRESH_INTENT");
		    	sendBroadcast(intent);
		    	
				Toast.makeText(this, "Impostazioni modificate correttamente", Toast.LENGTH_SHORT).show();
				
			}
		}
		else
			Toast.makeText(this, "Selezionare almeno una categoria", Toast.LENGTH_SHORT).show();
		
	}



	/**
	 * Joins the checked categories in a fixed order with ":" only between items, e.g. eat and
	 * travel checked gives "mangiare_bene:viaggi_weekend"; none checked gives "".
	 */
	private String buildCategory() {
		
		// Costruisce la stringa delle categorie da filtrare
		String categories = "";
			
		if(eat.isChecked()){
			categories += "mangiare_bene";
		}
		
		if(shopping.isChecked()){
			if(categories.length()>0){
				categories += ":";
			}
			categories += "shopping";
		}
		
		if(health.isChecked()){
			if(categories.length()>0){
				categories += ":";
			}
			categories += "salute_bellezza";
		}
		
		if(travel.isChecked()){
			if(categories.length()>0){
				categories += ":";
			}
			categories += "viaggi_weekend";
		}
		
		if(leisure.isChecked()){
			if(categories.length()>0){
				categories += ":";
			}
			categories += "tempo_libero";
		}
		
		return categories;
	}
	
}
