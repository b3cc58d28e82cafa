/*
 * Lets the user pick a deal variant through one or two dependent spinners, then buy it or gift it
 * through a payment page opened in WebViewActivity. The deal id, its VariantsList, subject and
 * claim come in as intent extras. Choosing a first-level variant rebuilds the second spinner from
 * that variant's own list, and the selected Variant2's residual quantity shows or hides the buy
 * button and the consent checkbox. Buying and gifting both need the checkbox ticked, or a yes/no
 * dialog offers to tick it. Gifting also needs a stored session and username, fetches friends once
 * through SearchFriendsTask, caches them in friendList and builds the gift URL from the chosen
 * friend.
 */
package it.seat.fe.mobile.glamoodroid;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.Friend;
import it.seat.fe.mobile.glamoodroid.model.FriendList;
import it.seat.fe.mobile.glamoodroid.model.Variant1;
import it.seat.fe.mobile.glamoodroid.model.Variant2;
import it.seat.fe.mobile.glamoodroid.model.VariantsList;
import it.seat.fe.mobile.glamoodroid.presentation.adapter.Variant1SpinnerAdapter;
import it.seat.fe.mobile.glamoodroid.presentation.adapter.Variant2SpinnerAdapter;
import it.seat.fe.mobile.glamoodroid.service.AlertDialogBuilder;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.service.MyLocation;
import it.seat.fe.mobile.glamoodroid.task.SearchFriendsTask;

import java.util.ArrayList;

public class VariantActivity extends CoreActivity implements TaskListener {
	private SharedPreferences sharedP;
	private Variant2SpinnerAdapter variant2SpinnerAdapter;
	private ArrayList<Variant1> variant1List;
	private ArrayList<Variant2> variant2List;
	private TextView  privacy,variant1Label,variant2Label,variantSubject,variantClaim;
	private TextView terms;
	private Spinner variant1Spin,variant2Spin;
	private Button buy;
	private Variant1SpinnerAdapter adapter;
	/**
	 * Current first-level selection, set by the first spinner's listener and read again by the buy
	 * button when the second spinner is hidden.
	 */
	private Variant1 variante1;
	private String environment;
	private VariantsList variants;
	/**
	 * Current second-level selection, shared by both spinner listeners, the buy button, the gift
	 * menu item and giftDeal.
	 */
	private Variant2 variante2;
	private String dealId;
	private String sedeId;
	private String variantId;
	/**
	 * Stays null until the first "friends" task completes; after that the gift menu item reuses it
	 * instead of starting another task.
	 */
	private FriendList friendList;
	private Tracker tracker;
	private GoogleAnalytics gaInstance;

	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		gaInstance = GoogleAnalytics.getInstance(this);
	    tracker = gaInstance.getTracker("UA-00000000-0");

		
		setContentView(R.layout.variants);
		terms = (TextView) findViewById(R.id.terms);
		privacy = (TextView) findViewById(R.id.privacy);
		variant1Label = (TextView) findViewById(R.id.variant1Label);
		variant2Label = (TextView) findViewById(R.id.variant2Label);

		// These preferences hold session, username and environment; the string "null" is the
		// default that marks a missing value.
		sharedP = getSharedPreferences("UserInfo", MODE_PRIVATE);
	
		variantSubject = (TextView)findViewById(R.id.variantSubject);
		variantSubject.setText(getIntent().getExtras().getString("variantSubject"));

		variantClaim = (TextView)findViewById(R.id.variantClaim);
		variantClaim.setText(getIntent().getExtras().getString("variantClaim"));
		
		// The extra is read as a plain object and cast, so a different type stored under
		// "variants" fails here with a ClassCastException.
		variants=  (VariantsList) getIntent().getExtras().get("variants");
		dealId = getIntent().getExtras().getString("dealId");


		variant1List = (ArrayList<Variant1>) variants.getVariants();
		// i dati vengono recuperati dall'intent
		variant1Spin = (Spinner) findViewById(R.id.variant1);
		buy = (Button) findViewById(R.id.buy_button);
		// facciamo l'aggancio dell'adapter con i dati ed anche le specifiche per la modalita di come devono essere presentati i dati
		// con il relativo indice del dato selezionato
		adapter = new Variant1SpinnerAdapter(this, android.R.layout.simple_spinner_item, variant1List);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The label joins a fixed prefix with the variant type, e.g. a type of "Taglia" gives
		// "Scelta Taglia:".
		variant1Label.setText("Scelta " + variants.getVariantType1() + ":");

		// facciamo l'aggancio del nostro spinner con il relativo adapter 
		variant1Spin.setAdapter(adapter);
		variant1Spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Android also calls this for the spinner's initial selection, so the second level
				// is prepared for the first Variant1 without any tap.
				variante1 = (Variant1) parent.getItemAtPosition(position);
				variant2List = (ArrayList<Variant2>) variante1.getVariants2List().getVariants();
				// The first Variant2 of the chosen Variant1 decides the layout. A value of "empty"
				// (any case) means this Variant1 has no second choice, so the second label and
				// spinner are hidden.
				variante2  = variant2List.get(0);
				// The buy handler reads variant2Spin, so the field is only set once the first
				// selection has arrived.
				variant2Spin = (Spinner) findViewById(R.id.variant2);

				if (!variante2.getValue().equalsIgnoreCase("empty"))
				{
					variant2Label.setText("Scelta " + variants.getVariantType2() + ":");
					variant2Label.setVisibility(View.VISIBLE);
					variant2Spin.setVisibility(View.VISIBLE);
					// A new adapter over the current Variant1's list means the second spinner only
					// offers that variant's options; setting it resets the selection to the first
					// item and fires the inner listener.
					variant2SpinnerAdapter = new Variant2SpinnerAdapter(getApplicationContext() , android.R.layout.simple_spinner_item,variant2List);
					variant2Spin=(Spinner)findViewById(R.id.variant2);
					variant2Spin.setAdapter(variant2SpinnerAdapter);
				}
				else
				{
					variant2Label.setVisibility(View.GONE);
					variant2Spin.setVisibility(View.GONE);
				}

				// The inner listener is replaced on every first-level change and writes the chosen
				// Variant2 back into variante2.
				variant2Spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{

					}

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						variante2 = (Variant2) parent.getItemAtPosition(position);
						// A residual quantity of 0 or less counts as sold out: with 0 the buy
						// button and checkbox are hidden, with 3 they are shown.
						if (variante2.getResidualQuantity() <=0){
							buy.setVisibility(View.GONE);
							findViewById(R.id.checkInformativa).setVisibility(View.GONE);
						}							
						else{
							buy.setVisibility(View.VISIBLE);
							findViewById(R.id.checkInformativa).setVisibility(View.VISIBLE);
						}
						
					}
				});
				
				// The same stock check runs at once on the first Variant2, because when the second
				// spinner is hidden no second-level selection event arrives.
				if (variante2.getResidualQuantity() <=0){
					buy.setVisibility(View.GONE);
					findViewById(R.id.checkInformativa).setVisibility(View.GONE);
				}					
				else{
					buy.setVisibility(View.VISIBLE);
					findViewById(R.id.checkInformativa).setVisibility(View.VISIBLE);
				}

			}
		});

		// Both links open fixed pages in WebViewActivity, passing the address in the "url" extra.
		terms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://www.dealsite.example/it/mobile/cond";
				Intent intent = new Intent(VariantActivity.this, WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});

		privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://www.dealsite.example/it/mobile/terms";
				Intent intent = new Intent(VariantActivity.this, WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		
		buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((CheckBox)findViewById(R.id.checkInformativa)).isChecked()){
					// With the second spinner hidden, variante2 is reset to the first Variant2 of
					// the current Variant1, the "empty" placeholder, and its id is what gets
					// bought.
					if (variant2Spin.getVisibility() == View.GONE)
					{
						variant2List = (ArrayList<Variant2>) variante1.getVariants2List().getVariants();
						variante2  = variant2List.get(0);
					}
					variantId=variante2.getId();
					// The sede id is always sent empty from this screen.
					buyDeal(variantId,"");
				}else{
					// Arguments go in the order showAlertDialog expects: title, message, positive
					// label, negative label.
					showAlertDialog(getString(R.string.warning),  getString(R.string.doYouAcceptGlamooConditions), getString(R.string.yes), getString(R.string.no));

				}
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{ //creo il menu
       MenuInflater inflater = getMenuInflater();
       inflater.inflate(R.menu.gift_menu, menu);
       return true;
	} 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.gift: //action bar
			// Activity associata
			if (variante2.getResidualQuantity() > 0){
				// Both session and username must differ from the "null" marker (compared ignoring
				// case); otherwise the login screen opens.
				if (!sharedP.getString("session", "null").equalsIgnoreCase("null") && !sharedP.getString("username", "null").equalsIgnoreCase("null"))
				{
					if (!((CheckBox)findViewById(R.id.checkInformativa)).isChecked()){
						showAlertDialog(getString(R.string.warning),  getString(R.string.doYouAcceptGlamooConditions), getString(R.string.yes), getString(R.string.no));
					}else{

						// The first tap starts the task and the list arrives later in
						// onTaskCompleted under the name "friends"; later taps show the cached
						// list.
						if (friendList == null )
							{
								SearchFriendsTask task = new SearchFriendsTask("friends", this);
								task.addListener(this);
								task.execute(new String[] { sharedP.getString("session", "null"), sharedP.getString("username", "null") });
								
							}	
							else
								showFriendList();
					}
			    }
				else showLogin();

			}
			return true;
        // CLEAR_TOP removes the activities above an existing MainActivity and SINGLE_TOP reuses
        // that instance instead of creating a new one.
        case android.R.id.home:
	        Intent upIntent = new Intent(getApplicationContext(), MainActivity.class);
	        upIntent.setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP |Intent. FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(upIntent);
	        return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void showLogin() {
		Intent intent = new Intent (this, LoginActivity.class);	
		intent.putExtra("origin", "DetailActivity");
		startActivity(intent);
	}
	
	public void giftDeal(String sessionId, String username, String recipientEmailAddress)
	{
		// These locals shadow the fields of the same name, so the fields stay unchanged; a missing
		// environment preference falls back to the default host.
		String sedeId = "";
		String environment = sharedP.getString("environment", "m.dealsite.example");
		variantId=variante2.getId();
		MyLocation gps=MyLocation.getInstance();
		float latitude=gps.getLatitude();
		float longitude=gps.getLongitude();

		// Session, username and recipient are URI-encoded, while deal, sede and variant ids go in
		// as they are; latitude 45.07 and longitude 7.68 give "&location=45.07,7.68".
		String url = "https://" + environment + "/index.php/pagamento?action=gift&caller=android&" + "dealID="+ dealId + "&sessionID=" + Uri.encode(sessionId) + "&username=" + Uri.encode(username) + "&location=" + latitude + "," + longitude + "&sedeID=" + sedeId + "&variantID=" + variantId + "&recipientEmailAddress=" + Uri.encode(recipientEmailAddress);
		// The event value is the price extra cast to long, so 19.9 is sent as 19.
		tracker.sendEvent("Action : Regala Variante", variantId, "Categoria :" + getIntent().getExtras().getString("category")+" Provincia : "+getIntent().getExtras().getString("city"), (long) getIntent().getExtras().getFloat("price"));
		Intent intent = new Intent (getApplicationContext(), WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("dealId", dealId);
		startActivity(intent);
	}
	
	/**
	 * Unlike giftDeal, the deal id is read straight from the intent extra, and the environment is
	 * stored in the field.
	 */
	public void buyDeal(String variantId,String sedeId)
	{
		SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
		String sessionId = settings.getString("session", "null");
		String username = settings.getString("username", "null");
		MyLocation gps=MyLocation.getInstance();
		float latitude=gps.getLatitude();
		float longitude=gps.getLongitude();
		environment = settings.getString("environment", "m.dealsite.example");
		String url = "https://" + environment + "/index.php/pagamento?action=index&caller=android&" + "dealID="+ getIntent().getExtras().getString("dealId") + "&sessionID=" + Uri.encode(sessionId) + "&username=" + Uri.encode(username) 
				+ "&location=" + latitude + "," + longitude + "&sedeID=" + sedeId + "&variantID=" + variantId;
		tracker.sendEvent("Action : Acquista Variante", variantId, "Categoria :" + getIntent().getExtras().getString("category")+" Provincia : "+getIntent().getExtras().getString("city"), (long) getIntent().getExtras().getFloat("price"));
		Intent intent = new Intent (VariantActivity.this, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("dealId", dealId);
		startActivity(intent);
	}
	
	public void showFriendList() {
		// A missing or empty friend list shows a warning with only an OK button.
		if (friendList.getFriends() == null || friendList.getFriends().size() == 0)
			new AlertDialogBuilder(this, R.drawable.tutte_offerte_bottom_bar_on, getString(R.string.warning), getString(R.string.noFacebookFriendUsingGlamoo)).setPositiveButton("OK").show();
	    else {
	    	// The two arrays run in parallel, so the dialog's index selects both the shown name
	    	// and the matching recipient.
	    	String[] friendNames = new String[friendList.getFriends().size()];
	    	final String[] friendEmail = new String[friendList.getFriends().size()];
	    	
	    	for (int i=0;i < friendList.getFriends().size();i++){
	    		Friend friend = friendList.getFriends().get(i);
	    		// Name and surname are joined only when the surname is not null; a null or blank
	    		// name is then replaced by a fixed anonymous label whatever the surname.
	    		friendNames[i]=friend.getSnName()+(friend.getSnSurname()!=null ? " "+friend.getSnSurname() : "");
                if(friend.getSnName() == null || friend.getSnName().equalsIgnoreCase(""))
                	friendNames[i] = "Utente Anonimo";
                // The friend's getSnUsername value is what giftDeal receives as the recipient
                // email address.
                friendEmail[i] = friend.getSnUsername();
	    	}
                
	        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	        	 
                @Override
                public void onClick(DialogInterface dialog, int which) {
					giftDeal(sharedP.getString("session", "null"), sharedP.getString("username", "null"), friendEmail[which]);
                }
            };
            
            new AlertDialogBuilder(this, R.drawable.tutte_offerte_bottom_bar_on, getString(R.string.friend), friendNames, listener).show();   
	    }
	}
	
	/**
	 * Needs at least four strings: title, message, positive label and negative label.
	 */
	private void showAlertDialog(String... parameters) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		// Yes only ticks the consent box; the user must tap buy or gift again to go on.
        		if (which == DialogInterface.BUTTON_POSITIVE)
					((CheckBox) findViewById(R.id.checkInformativa)).setChecked(true);
				else if (which == DialogInterface.BUTTON_NEGATIVE) dialog.cancel();
			}
		};
        
        new AlertDialogBuilder(this, android.R.drawable.ic_dialog_alert, parameters[0], parameters[1])
        .setPositiveButton(parameters[2], listener)
        .setNegativeButton(parameters[3], listener)
        .show();
    }
	
	@Override
	public void onStart() {
	    super.onStart();
		// A screen view is sent on every start, including a return from the web view.
		tracker.sendView("/Variants");
	}

	@Override
	public void onTaskCompleted(String taskName, Object results)
	{
			if(taskName == "friends")
			{
				// A null error id means success; any other id opens the error screen with that id.
				friendList = (FriendList) results;
				if(friendList.getError().getId() == null)
					showFriendList();
				else
					GlamooFunctions.startErrorActivity(this, friendList.getError().getId(), null);
			}
	}

	@Override
	public void onTaskFailed(String taskName)
	{
		// Any task failure opens the error screen with no error id.
		GlamooFunctions.startErrorActivity(this, null, null);
	}
	
}
