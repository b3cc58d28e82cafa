package it.seat.fe.mobile.glamoodroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.Deal;
import it.seat.fe.mobile.glamoodroid.model.DealsList;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.service.MyLocation;
import it.seat.fe.mobile.glamoodroid.task.SearchDealsTask;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opened from a URL. Loads the highlighted deals for the current location and passes them to
 * MainActivity.
 */
public class DetailSplashActivity extends Activity implements TaskListener{
	
	public static final boolean SHOW_PROGRESS_DIALOG = true;
	private String dealId;
	private GoogleAnalytics gaInstance;
	private Tracker tracker;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Configurazione Google Analytics
		gaInstance = GoogleAnalytics.getInstance(this);
		tracker = gaInstance.getTracker("UA-XXXXXXXX-X");
    	
		setContentView(R.layout.splash_activity);
		
		Log.i("AppDevelopers", "Crew on the boat: Member A, Member B, Member C, Member D ");
		
		//I extract the deal id from URL
		try{
			String url = this.getIntent().getDataString();
			// Takes the digits after the first "id=", e.g. "...?id=1234&x=1" gives "1234". With no
			// URL or no match, the catch leaves dealId null.
			Pattern pat = Pattern.compile("id=([0-9]*)");
			Matcher mat = pat.matcher(url);
			mat.find();
			this.dealId = mat.group(1);
		}
		catch(Exception e){}
		
		//start the splash -> get all the deals for the current location in the higlights
		GlamooConnector conn = new GlamooConnector();
    	
        // check if the device is connected to the internet or not
    	if ( conn.isOnline(this) ) {
    		MyLocation gps = MyLocation.getInstance();
    		gps.buildGoogleApiClient();
    		gps.connect();
    		// The coordinates are read right after connect(); whether a fix exists yet depends on
    		// MyLocation.
    		float latitude = gps.getLatitude();
    		float longitude = gps.getLongitude();
    		
    		//start query for the highlighted deals at the current location
    		SearchDealsTask task = new SearchDealsTask("dealslist",null);
    		task.addListener(this);
    		// Float to text, e.g. 45.5f becomes "45.5".
    		String lat = "" + latitude;
    		String lng = "" + longitude;
    		
			String[] opt = {"highlights", "", lat, lng};
			task.execute(opt);
    	}
        else {
            // if device is not connected to the internet
            // show toast which tells error connection            
            Toast.makeText(this, getString(R.string.connectionError), Toast.LENGTH_LONG).show();
            // With no connection, no task is started and the activity closes after the toast.
            finish();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
      // Always call the superclass so it can save the view hierarchy state
      super.onSaveInstanceState(savedInstanceState);
    }
    
    /**
     * results must be a DealsList; any other type throws on the cast.
     */
    @Override
    public void onTaskCompleted(String taskName, Object results) {
    	//Stage 1: check for errors
		DealsList dealsList = (DealsList) results;
		
		if(dealsList.getError() == null)
		{
			//Stage2: I build a list to pass to the next activity
			ArrayList<Deal> allDeals = (ArrayList<Deal>) dealsList.getDeals();
			//Stage3: prepare and lunche another activity
			this.finish();
			// finish only schedules the close, so the intent below is still started. The "deals"
			// extra needs getDeals to return an ArrayList, or the cast above throws.
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("deals", allDeals);
			this.startActivity(intent);
		}else{

			// The server's error id is passed on so ErrorActivity can map it to a specific
			// message.
			GlamooFunctions.startErrorActivity(this, dealsList.getError().getId(), null);
		}
    }

	/**
	 * No error id is passed, so only a generic message can be shown.
	 */
	@Override
	public void onTaskFailed(String taskName) {
		//If the task fails send the user to the error page
        GlamooFunctions.startErrorActivity(this, null, null);
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  //Tracking of the screen on Google Analytics
	  tracker.sendView("/Splash");
	}
}
