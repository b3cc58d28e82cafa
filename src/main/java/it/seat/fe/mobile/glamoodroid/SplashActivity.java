/*
 * Launch screen that picks a destination from how the app was opened. Without extras or a data URI
 * it searches highlight deals; from a notification it loads a deal detail or a category search,
 * appends the notification id to a file and cancels the notification; from a link it extracts a
 * numeric id parameter and loads that deal. Searches and detail loads run as async tasks with this
 * activity as listener, and onTaskCompleted uses the task name to open DetailActivity or
 * MainActivity. The page field set before a search is passed on to MainActivity, and errors go to
 * GlamooFunctions.startErrorActivity.
 */
package it.seat.fe.mobile.glamoodroid;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.Deal;
import it.seat.fe.mobile.glamoodroid.model.DealDetail;
import it.seat.fe.mobile.glamoodroid.model.DealsList;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.service.MyLocation;
import it.seat.fe.mobile.glamoodroid.task.DealDetailTask;
import it.seat.fe.mobile.glamoodroid.task.SearchDealsTask;

import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SplashActivity extends Activity implements TaskListener 
{

	/**
	 * Shared location instance; goToMain and goToNear read its coordinates at the moment they run.
	 */
	private MyLocation gps;
	/**
	 * Private app file to which notification ids are appended, separated by spaces.
	 */
	private static final String FILENAME = "NotificationIdsFile";
	/**
	 * Set to 1 for highlights and 2 for the near search before the task starts, then put into the
	 * MainActivity intent.
	 */
	private int page;
	private String dealId;
	private String origin;
	
	//Google Analytics
	private GoogleAnalytics gaInstance;
	private Tracker tracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		gaInstance = GoogleAnalytics.getInstance(this);
		tracker = gaInstance.getTracker("UA-XXXXXXXX-X");
		// The location client is built and connected here and again in onStart.
		MyLocation myloc = MyLocation.getInstance();
		myloc.buildGoogleApiClient();
		myloc.connect();

		setContentView(R.layout.splash_activity);
		Log.i("_crew_", "Crew on the boat: Sample Captain (+JaneDoe), First Mate, Second Mate, Third Mate ");
		//Prendo la posizione GPS
		gps = MyLocation.getInstance();
		
		//Faccio partire il servizio all'apertura
		GlamooFunctions.startNotificationService(GlamooApplication.getContext());
		
		Bundle bund = getIntent().getExtras();
		
		//Apro MainActivity
		if(bund == null && getIntent().getDataString() == null)
		{
			// Plain launch with neither extras nor a data URI.
			goToMain();
		}
		else
			// App aperta da notifica
			if(bund != null &&(bund.getInt("notificationID") == GlamooFunctions.NOTIFICATION_ID))
			{
				dealId = bund.getString("dealId");
				String category = bund.getString("category");
				// String extra under "notificationId", distinct from the int extra
				// "notificationID" used to recognise and cancel the notification.
				String notifId = bund.getString("notificationId");
				
				// A deal id takes precedence over a category when a notification carries both.
				if(dealId != null)
				{
					
					DealDetailTask dealAsync = new DealDetailTask("dealdetail",this);
					// Add the listener
					dealAsync.addListener(this);
					dealAsync.execute(dealId);
					
					tracker.sendEvent("Origine: " + "showDealForGeoNotification " + bund.getString("dealId"), "Deal ID: " + bund.getString("dealId"), "da notifica", null);
					
				}
				else
				if(category != null)
				{
					tracker.sendEvent("Origine: " + "showDealForGeoNotification " + bund.getString("dealId"), "ID Categoria: " + category, "da notifica", null);
					// The category is lowercased, but goToNear searches "restaurants:food" for
					// every value.
					goToNear(category.toLowerCase());
				}
				// La notifica non contiene ne' un id deal ne' una categoria
				else
				{
					tracker.sendEvent("Origine: " + "Notifica", "Errore nell'xml GeoNotification", "da notifica", null);
					// The notification has neither a deal id nor a category, so the home search
					// runs instead.
					goToMain();
				}
				
				// Salvo l'id della notifica nel file
				if(!writeDealIdsFile(notifId))
				{
					Log.e("_TAG_", "Errore nella scrittura del file");
				}
				
				
				// Elimino la notifica
				NotificationManager notManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				// Cancels by the same int id that matched GlamooFunctions.NOTIFICATION_ID above.
				notManager.cancel(bund.getInt("notificationID"));
				
					
			}
			else
			if(getIntent().getDataString() != null)
			{
				String link = getIntent().getDataString();
				// The digits may be empty. "id=" followed by a non-digit still matches and gives
				// an empty deal id. Only the key "id" itself matches, not longer keys ending in "id".
				Pattern p = Pattern.compile("[?&]id=([0-9]*)");
				// For a link ending "?x=1&id=42&fromapp=pgapp", group 1 is "42" and origin becomes
				// "fromapp=pgapp".
				Matcher m = p.matcher(link);
				Pattern program = Pattern.compile("fromapp=pgapp");
				Matcher app = program.matcher(link);
				
				if(m.find())
				{
					dealId = m.group(1);
					
					if(app.find())
					{
						origin = app.group(0);
						
					}
					else
					{
						// Links without the marker are tracked as coming from "link m-site".
						origin = "link m-site";						
					}
					
					tracker.sendEvent("Origine: " + origin, "Deal ID: " + dealId, "da link", null);
					
					DealDetailTask dealAsync = new DealDetailTask("dealdetail", this);
					// Add the listener
					dealAsync.addListener(this);
					dealAsync.execute(dealId);
				}
				// Se il link non contiene un deal ID vado in home page
				else
				{
					// A link without a matching id parameter opens the home search.
					goToMain();
				}
					
			}
			else
			{
				// Extras without the notification id and no data URI also fall back to the home
				// search.
				goToMain();
			}
	}
			
	@Override
	public void onTaskCompleted(String taskName, Object results) {
		
		// "dealdetail" is the name given to each DealDetailTask above; any other name is treated
		// as a SearchDealsTask result.
		if(taskName.equalsIgnoreCase("dealdetail"))
		{

			DealDetail dealDetail = (DealDetail)results;
			// A null error id means the detail loaded.
			if(dealDetail.getError().getId()==null)
			{
				GlamooFunctions.dismissProgressDialog();
				// Finishing before starting the next screen keeps this screen out of the back
				// stack.
				finish();
				Intent detailIntent = new Intent(this, DetailActivity.class);
				detailIntent.putExtra("dealDetail", dealDetail);
				detailIntent.putExtra("origine", "link");
				startActivity(detailIntent);
			}
			else
			{
				GlamooFunctions.startErrorActivity(this, dealDetail.getError().getId(), null);
			}	
		}
		else
		{
			DealsList dealsList = (DealsList) results; 
				if(dealsList.getError() == null){
					
					ArrayList<Deal> dealsAL = (ArrayList<Deal>) dealsList.getDeals();
					
					finish();
					Intent dealsIntent = new Intent(this, MainActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity.
					dealsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					dealsIntent.putExtra("deals", dealsAL);
					dealsIntent.putExtra("page", page);
					startActivity(dealsIntent);
				}
				else
				{
					GlamooFunctions.startErrorActivity(this, dealsList.getError().getId(), null);
				}				
		}
		
	}

	@Override
	public void onTaskFailed(String taskName) 
	{
		// Any task failure opens the error screen with no error id.
		GlamooFunctions.startErrorActivity(this, null, null);
	}

	@Override
	public void onStart() {
	  super.onStart();
	  MyLocation myloc = MyLocation.getInstance();
		myloc.buildGoogleApiClient();
		myloc.connect();
	  // A "/Splash" view is sent each time the activity starts.
	  tracker.sendView("/Splash");
	}

	private void goToMain()
	{
		// When offline, no task starts: a toast is shown and the splash finishes.
		if(new GlamooConnector().isOnline(this)){
			page = 1;
			
			float pinLat;
			float pinLng;
			
			pinLat = gps.getLatitude();
			pinLng = gps.getLongitude();
			SearchDealsTask searchDealsAsync = new SearchDealsTask("dealslist",null);
			// Add the listener
			searchDealsAsync.addListener(this);
			// Arguments are the search type, an empty category, and latitude and longitude as
			// strings.
			searchDealsAsync.execute("highlights", "", pinLat+"", pinLng+"");
			
		}else{
			Toast.makeText(this, getString(R.string.connectionError), Toast.LENGTH_LONG).show();
			finish();
		}
	
	}
	
	private void goToNear(String category)
	{
		if(new GlamooConnector().isOnline(this)){
			page = 2;

			float pinLat;
			float pinLng;
			String categoria;
			
			if (category.equalsIgnoreCase("ristoranti"))
			{
				categoria = "restaurants:food";
			}else{
				categoria = "restaurants:food";
			}
							
			pinLat = gps.getLatitude();
			pinLng = gps.getLongitude();
			
			SearchDealsTask searchDealsAsync = new  SearchDealsTask("dealslist","near",categoria,null);
			// Add the listener
			searchDealsAsync.addListener(this);
			searchDealsAsync.execute("near", categoria, pinLat+"", pinLng+"");
		}
		else
		{
			Toast.makeText(this, getString(R.string.connectionError), Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	
	// Accoda l'id della notifica al file
	public boolean writeDealIdsFile(String toWrite)
	{
		//Il file viene creato automaticamente
		try {
			
			// MODE_APPEND creates the file if missing and appends; writing "7" then "9" leaves "7
			// 9 ", and a null id is written as "null ".
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(this.openFileOutput(FILENAME, MODE_APPEND)); 
			outputStreamWriter.write(toWrite + " ");
			outputStreamWriter.close();
		}
		catch (Exception e) {
			// Any exception returns false; the caller only logs it.
			return false;
		}
		
		return true;
	}

	private void showWarningMessage()
	{
		Toast.makeText(GlamooApplication.getContext(), "Attenzione connessione di rete assente", Toast.LENGTH_SHORT).show();
	}
	
}
