/*
 * Shows the account settings screen: the user's Facebook profile, card count, stored coupons, wish
 * list, friend-sharing toggle, chosen city and contact links. onCreate reads the login data from
 * the "UserInfo" preferences, wires the always-available click handlers and loads the Facebook
 * profile if a session exists or can be reopened. On each start, a logged-in user gets a broadcast
 * receiver, cached values on screen and a user-detail request to GlamooIntentService. The
 * receiver's reply refreshes and caches those values, starts the coupon search and only then
 * attaches the account-only click handlers. Background tasks report back through onTaskCompleted
 * and onTaskFailed, which pick the branch by task name.
 */
package it.seat.fe.mobile.glamoodroid;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.City;
import it.seat.fe.mobile.glamoodroid.model.Deal;
import it.seat.fe.mobile.glamoodroid.model.DealsList;
import it.seat.fe.mobile.glamoodroid.model.PerUserFeed;
import it.seat.fe.mobile.glamoodroid.model.UserDetail;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.AlertDialogBuilder;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.service.GlamooIntentService;
import it.seat.fe.mobile.glamoodroid.service.MyLocation;
import it.seat.fe.mobile.glamoodroid.task.ChangeShareTask;
import it.seat.fe.mobile.glamoodroid.task.RecoverWishListTask;
import it.seat.fe.mobile.glamoodroid.task.SearchUserDealsTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity di gestione impostazioni utente: mostra pulsanti per modificare alcune informazioni
 * utente come carta di credito, abilitazione notifiche, condivisione su wishlist.
 *
 */
public class UserSettingsActivity extends CoreActivity implements TaskListener {
	/**
	 * "UserInfo" preferences: read in onCreate and onStart, written by the receiver, the share
	 * toggle and logout.
	 */
	private SharedPreferences sharedP;
	private String username;
	/**
	 * Holds the literal string "null" when no session is stored; comparing it with "null" is this
	 * activity's logged-in test.
	 */
	private String sessionId;
	private String userId;
	private String environment;
	/**
	 * Last detail delivered by the broadcast; it stays null until the first broadcast, and a later
	 * broadcast may also set it to null.
	 */
	private UserDetail userDetail; 
	
	//UI references
	private TextView facebookUserName;
	private TextView facebookUserMail;
	private ToggleButton fbShare;
	private TextView notifyLabel;
	private ToggleButton notifyBtn;
	private ProfilePictureView facebookProfilePicture;

	/**
	 * Set by the "voucher" task result; until then the coupon frame's click does nothing.
	 */
	private PerUserFeed perUserFeed;
	private FrameLayout creditCardFrame;
	private FrameLayout wishFrame;
	private FrameLayout logoutFrame;
	private FrameLayout couponFrame;

	// Analytics variables
	private GoogleAnalytics gaInstance;
	private Tracker tracker;
	
	// Facebook variables
	private UiLifecycleHelper uiHelper;
	/**
	 * Given to UiLifecycleHelper; every Facebook state change goes to onSessionStateChange, which
	 * acts only once the session is open.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// Get an Analytics tracker.
    	this.gaInstance = GoogleAnalytics.getInstance(this);
    	
    	// Specify a custom tracker using the Analytics account.
    	this.tracker = gaInstance.getTracker("UA-XXXXXXXX-X");
	
    	// Recupero la facebook helper instance
	    uiHelper = new UiLifecycleHelper(this, callback);
	    // The helper must get the saved state in onCreate so it can restore the Facebook session
	    // across recreation.
	    uiHelper.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.user_settings);
	    
	    // Recupero le informazioni sull'utente loggato dalle SharedPreferences
	    this.sharedP = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Missing keys come back as the literal string "null", not a null reference, so the
		// equalsIgnoreCase checks below do not throw on a fresh install.
		this.sessionId = this.sharedP.getString("session", "null");
		this.username = this.sharedP.getString("username", "null");
		this.userId = this.sharedP.getString("userId", "null");
		
		// Prendo i riferimenti ai bottoni
		this.creditCardFrame = (FrameLayout)findViewById(R.id.creditCardFrame);
		this.wishFrame = (FrameLayout)findViewById(R.id.wishFrame);
		this.logoutFrame = (FrameLayout)findViewById(R.id.logoutFrame);
		this.couponFrame = (FrameLayout)findViewById(R.id.couponFrame);
		this.facebookUserName = (TextView) findViewById(R.id.selection_user_name);
		this.facebookUserMail = (TextView) findViewById(R.id.selection_user_mail);
		this.fbShare = (ToggleButton)findViewById(R.id.friends_notifications);
		this.notifyLabel = (TextView)findViewById(R.id.notifications_label);
		this.notifyLabel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Open notifications settings activity
				Intent intent = new Intent(UserSettingsActivity.this, NotificationSettingsActivity.class);
				startActivity(intent);
			}
		});
		
		FrameLayout cityFrame = (FrameLayout) findViewById(R.id.cityFrameLayout);
		cityFrame.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task is built on each click because an AsyncTask instance can be executed
				// only once.
				PerformCitiesSearchTask task = new PerformCitiesSearchTask();
				task.execute();
			}
		});

		FrameLayout emailFrame = (FrameLayout) findViewById(R.id.emailFrame);
		emailFrame.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendMail();			
			}
		});
		
		FrameLayout privacyFrame = (FrameLayout) findViewById(R.id.privacyFrame);
		privacyFrame.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSettingsActivity.this, GlamooInfo.class);
				startActivity(intent);
			}
		});

		
		FrameLayout telNumberFrame = (FrameLayout) findViewById(R.id.telNumberFrame);
		telNumberFrame.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				customerCare();
			}
		});
		
		FrameLayout glamooFanPageFrame = (FrameLayout) findViewById(R.id.glamooFanPageFrame);
		glamooFanPageFrame.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openFanpage();		
			}
		});
		
		// Called again in onResume, so a city picked in CitySelectionActivity shows up when the
		// user comes back.
		setCity();
	
		this.facebookProfilePicture = (ProfilePictureView)findViewById(R.id.selection_profile_pic); 
		facebookProfilePicture.setCropped(true); 
		// Check for an open session
	    Session session = Session.getActiveSession();
	    // Three cases: an open session loads the profile at once; a cached token reopens the
	    // session for read and loads the profile on success; otherwise, without an app session,
	    // tapping the name label opens the login screen.
	    if (session != null) {
	      if (session.isOpened()) {
	          // Get the user's data
	          makeMeRequest(session);
	      }
	      else if(session.getState() == SessionState.CREATED_TOKEN_LOADED) {
	    	  
	    	  session.openForRead(new Session.OpenRequest(this).setCallback(new StatusCallback() {
				
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					// A failed or cancelled reopen leaves the profile picture and email empty
					// without any message.
					if(state == SessionState.OPENED && exception==null){
						makeMeRequest(session);
					}
					
				}
			}));
	      }
	      else if(sessionId.equalsIgnoreCase("null")){
	    	this.facebookUserName.setOnClickListener(new OnClickListener() {
	    			public void onClick(View v) {
	    				showLogin();
	    			}	
	    	});
	      }
	    } else if (this.sessionId.equalsIgnoreCase("null")){
	    	this.facebookUserName.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				showLogin();
    			}	
	    	});
	    	findViewById(R.id.friendsshare).setVisibility(View.GONE);
	    }
	}
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    
    /**
     * The "message/rfc822" type makes the chooser offer email apps; with no such app, the catch
     * below shows a toast instead of crashing.
     */
    public void sendMail(){
    	//implicit intent
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	
    	//set destination of mail
    	intent.setType("message/rfc822");
    	String[] to = {"info@dealsapp.example"};
    	intent.putExtra(Intent.EXTRA_EMAIL, to);
    	
    	//send carbon copy
    	String[] recipients = new String[]{
    			"info.mobile@mobileteam.example"
    	};
    	intent.putExtra(Intent.EXTRA_CC, recipients);
    	
    	//Set subject
		intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.infoFromAndroidApp));
		Resources res = getResources();
    	//perform send
		try {
    		startActivity(Intent.createChooser(intent, "Send mail..."));
    	} catch (ActivityNotFoundException e) {
    		Toast.makeText(UserSettingsActivity.this, res.getString(R.string.mailClientError), Toast.LENGTH_SHORT).show();
    	}
    	
    }
    
	/**
	 * Builds a plain email intent to customer care; if no email app exists, the
	 * ActivityNotFoundException is swallowed and nothing is shown.
	 */
	private void customerCare(){
		Intent sugg = new Intent(Intent.ACTION_SEND);
		try {
			GlamooApplication.getContext().getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		sugg.setType("message/rfc822");
		String[] to = {"clienti@dealsapp.example"};
		sugg.putExtra(Intent.EXTRA_EMAIL, to);
		
		try {
		    startActivity(Intent.createChooser(sugg, "Scegli client"));
		} catch (ActivityNotFoundException ex) {
		    
		}
	}
	
	public void openFanpage(){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.facebook.com/DealsAppPage"));
		startActivity(browserIntent);
	}
    
	/**
	 * Removes every per-user key in one commit, but keeps "City" and "environment". It then clears
	 * the cached Facebook token, so the CREATED_TOKEN_LOADED branch in onCreate cannot silently
	 * reopen the session later.
	 */
	public void logoutUser(){
		Editor editor = sharedP.edit();
		editor.remove("username");
		editor.remove("password");
		editor.remove("session");
		editor.remove("userId");
		editor.remove("creditCardNumber");
		editor.remove("userNameSurname");
		editor.remove("sharingObj");
		editor.remove("facebookToken");
		editor.remove("facebookTimestamp");
		// commit writes synchronously, so the MainActivity started right after logout already
		// reads the cleared values.
		editor.commit();
		
		Session session = Session.getActiveSession();
		if(session != null)
			session.closeAndClearTokenInformation();
		Toast.makeText(this, "Logout effettuato", Toast.LENGTH_SHORT).show();
	}
	
    @Override
    public void onResume() {
        super.onResume();
        setCity();
    }
    
    private void setCity(){
    	// Without a stored city, the label shows the default text for all cities.
    	String settedCity = sharedP.getString("City","Tutte le città");
    	TextView textView = (TextView) findViewById(R.id.city);
    	textView.setText(settedCity);
    }
    
    /**
     * Sends an asynchronous Graph "me" request. The callback ignores replies for a session that is
     * no longer the active one, such as one closed by logout in the meantime.
     */
    private void makeMeRequest(final Session session) {
        // Make an API call to get user data and define a 
        // new callback to handle the response.
        Request request = Request.newMeRequest(session, 
                new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                // If the session is still the active one
                if (session == Session.getActiveSession()) {
                    // If the JSON has no "email" field, get throws JSONException, which is
                    // swallowed, leaving the email label unchanged while the picture is still set.
                    if (user != null) {
                        // Set the id for the ProfilePictureView
                        // view that in turn displays the profile picture.
                        facebookProfilePicture.setProfileId(user.getId());
                        JSONObject json = user.getInnerJSONObject();
                        try {
                            // Set the email adress from the user json object
							facebookUserMail.setText(json.get("email").toString());				
                        } catch (JSONException e) {
                            
                        }
                    }
                }
                response.getError();
            }
        });
        request.executeAsync();
    } 
    
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	    if (session != null && session.isOpened()) {
	        // Get the user's data.
	        makeMeRequest(session);
	    }
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 100 reach the Facebook helper; other results stop at the
        // superclass.
        if(requestCode == 100){
        	uiHelper.onActivityResult(requestCode, resultCode, data);
        }
    }     
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
    	super.onStop();
    	// Unregisters the receiver that onStart registers, guarded by the session-id check.
    	if(!this.sessionId.equalsIgnoreCase("null"))
    		unregisterReceiver(broadcastReceiver);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch(item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and drops every activity
			// above it, instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	public void showLogin(){	
		Intent intent = new Intent(this, LoginActivity.class);
		// The "origin" extra tells LoginActivity which screen opened it.
		intent.putExtra("origin", "UserSettingsActivity");
		startActivity(intent);		
	}

	/*
	 * utils
	 */
		
	private void searchUserDeals(String session, String user) {
		// Uses the last position held by the MyLocation singleton; the floats are passed to the
		// task as strings, e.g. 45.46 becomes "45.46".
		MyLocation gps = MyLocation.getInstance();
		float latitude = gps.getLatitude();
		float longitude = gps.getLongitude();
	
		// The name "voucher" is what onTaskCompleted and onTaskFailed switch on; the arguments go
		// as session, user, type, latitude, longitude, "id".
		SearchUserDealsTask task = new SearchUserDealsTask("voucher", null);
		task.addListener(this);
		task.execute(session, user, "voucher", latitude + "", longitude + "", "id");
	}
	
	private void recoverWishList(String session, String user) {
		MyLocation gps = MyLocation.getInstance();
		float latitude = gps.getLatitude();
		float longitude = gps.getLongitude();
	
		// Named "wishList" so its result reaches the wish-list branch in onTaskCompleted.
		RecoverWishListTask task = new RecoverWishListTask("wishList", this);
		task.addListener(this);
		task.execute(session, user, latitude + "", longitude + "");
	}
	
	/**
	 * Routes results by task name. The voucher branch treats a null error id as success, while the
	 * wish-list branch treats a null error object as success. Results of the "preferred" share
	 * task match neither branch and are ignored.
	 */
	@Override
	public void onTaskCompleted(String name, Object results) {
		if(name == "voucher"){
			this.perUserFeed = (PerUserFeed) results;
			if(this.perUserFeed.getError().getId()==null){
				TextView couponNumber = (TextView)findViewById(R.id.couponsNumber);
				// Shows the number of stored coupons, e.g. a feed of size 3 gives "3 memorizzati".
				couponNumber.setText(perUserFeed.getSize() + " memorizzati");
			} else {
				GlamooFunctions.startErrorActivity(this, this.perUserFeed.getError().getId(), null);
			}

		} else if(name == "wishList"){
			DealsList dealsList = (DealsList) results;
			if(dealsList.getError()==null){
				ArrayList<Deal> deals = (ArrayList<Deal>)dealsList.getDeals();
				Intent intent = new Intent(this, WishListActivity.class);
				// The deals list is passed as an extra, so WishListActivity gets it without a
				// second fetch.
				intent.putExtra("deals", deals);
				startActivity(intent);
			} else {
				GlamooFunctions.startErrorActivity(this, dealsList.getError().getId(), null);
			}
		}
	}
	
	@Override
	public void onTaskFailed(String taskName) {
		if(taskName.equalsIgnoreCase("voucher"))
			Toast.makeText(getApplicationContext(), "Non sono presenti coupon memorizzati", Toast.LENGTH_SHORT).show();
		else if(taskName.equalsIgnoreCase("wishList"))
			Toast.makeText(getApplicationContext(), "Lista dei desideri vuota", Toast.LENGTH_SHORT).show();
		
		GlamooFunctions.startErrorActivity(this, null, null);
	}
	
	/*
	 * BroadcastReceiver
	 */
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if(intent.getAction().equals("USERDETAIL_DOWNLOAD_COMPLETED")){
        		Bundle b = intent.getExtras();
				userDetail = (UserDetail) b.get("userDetail");
				if(userDetail != null && userDetail.getError().getId() == null){
					Editor editor = sharedP.edit();
					TextView creditCardNumber = (TextView)findViewById(R.id.creditCardNumber);
					creditCardNumber.setText(userDetail.getNumCard() + " memorizzate");
					editor.putString("creditCardNumber", userDetail.getNumCard());
					
					fbShare.setChecked(userDetail.getSharingObj());
					editor.putBoolean("sharingObj", userDetail.getSharingObj());
					
					// When both name and surname are null the concatenation gives "null null", so
					// the check below replaces it with the anonymous-user label before the name is
					// cached.
					facebookUserName.setText(userDetail.getName() + " " + userDetail.getSurname());
					if(userDetail.getName()==null && userDetail.getSurname()==null)
						facebookUserName.setText("Utente anonimo");
					editor.putString("userNameSurname", facebookUserName.getText().toString());
					editor.commit();
					
				} else if(userDetail != null && userDetail.getError().getId() != null)
					GlamooFunctions.startErrorActivity(UserSettingsActivity.this, userDetail.getError().getId(), null);

				// Runs whatever the detail outcome, even for a null detail or an error, so the
				// coupon count and the click handlers below are always set up after a broadcast.
				// Before the first broadcast these frames ignore taps.
				searchUserDeals(sessionId, username);
				
				creditCardFrame.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The environment is read at click time, so a host changed in the
						// preferences applies without restarting the activity.
						environment = sharedP.getString("environment", "m.dealsapp.example");
						// Only the username is URL-encoded; the session and user ids are appended
						// as stored.
						String url = "https://" + environment + "/index.php/carte?caller=android&sessionID=" + sessionId + "&username=" + Uri.encode(username) + "&userID=" + userId;
						Intent intent = new Intent(UserSettingsActivity.this, WebViewActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);	
					}
				});
				
				couponFrame.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Taps before the voucher search returns are ignored rather than opening
						// an empty list.
						if(perUserFeed!=null){
							Intent intent = new Intent(getApplicationContext(), UserDealsActivity.class);
							intent.putExtra("perUserFeed", perUserFeed);
							startActivity(intent);
						}
						
					}
				});

				wishFrame.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each tap fetches the wish list again; the result opens WishListActivity
						// from onTaskCompleted.
						recoverWishList(sessionId, username);
					}
				});
				
				fbShare.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						changeShareOption();
					}
				});
				
				// Clears the stored login first, then returns to MainActivity with CLEAR_TOP so
				// the screens of the signed-in user are removed from the back stack.
				logoutFrame.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						logoutUser();
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					
				});
			}
        }       
    };

    /*
     * UI
     */
    
    private void showAlertDialog(String... parameters){
		// The positive button places a phone call through ACTION_CALL, which needs the CALL_PHONE
		// permission; the negative button just cancels the dialog.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:0200000000"));
					startActivity(callIntent);
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					dialog.cancel();
				}
			}
		};
		
		// Needs at least four strings: the first two go to the builder constructor and the last
		// two label the buttons. Fewer than four throws ArrayIndexOutOfBoundsException.
		new AlertDialogBuilder(
				this, 
				android.R.drawable.sym_action_call, 
				parameters[0], 
				parameters[1]
		).setPositiveButton(parameters[2], listener)
		 .setNegativeButton(parameters[3], listener)
		 .show();
    }
    
    @Override
    public void onStart() {
    	super.onStart();
     	
     	// L'utente è loggato: recupero dettagli tramite GlamooIntentService
     	if(!this.sessionId.equalsIgnoreCase("null") && !this.username.equalsIgnoreCase("null")){
	     	IntentFilter intentFilter = new IntentFilter("USERDETAIL_DOWNLOAD_COMPLETED");
			// The receiver is registered before the service starts, so a fast reply cannot arrive
			// while nothing is listening.
			registerReceiver(broadcastReceiver, intentFilter);
			
			TextView creditCardNumber = (TextView)findViewById(R.id.creditCardNumber);
			// Cached values appear at once and are overwritten when the fresh detail arrives; a
			// first-time user sees "0 memorizzate" and an empty name.
			creditCardNumber.setText(this.sharedP.getString("creditCardNumber", "0") + " memorizzate");
			facebookUserName.setText(this.sharedP.getString("userNameSurname", ""));
			fbShare.setChecked(this.sharedP.getBoolean("sharingObj", false));
			
			Intent intentService = new Intent(getBaseContext(), GlamooIntentService.class);
			intentService.putExtra("action", "userDetail");
			intentService.putExtra("session", this.sessionId);
			intentService.putExtra("username", this.username);
			startService(intentService);
     	} else {
			// L'utente non è loggato: nascondo i pannelli riservati agli utenti loggati
			this.creditCardFrame.setVisibility(FrameLayout.GONE);
			this.couponFrame.setVisibility(FrameLayout.GONE);
			this.wishFrame.setVisibility(FrameLayout.GONE);
			// Logged-out users see only the city, contact and info rows, and the name label
			// prompts a login.
			this.facebookUserName.setText("Effettua il login");
			findViewById(R.id.friendsshare).setVisibility(View.GONE);
			this.logoutFrame.setVisibility(FrameLayout.GONE);
		}
    	
    	// Facebook share setting
    	String token = this.sharedP.getString("facebookToken", "");
		// The sharing row is hidden whenever no Facebook token is stored, even for a logged-in
		// user.
		if(token.equalsIgnoreCase(""))
			findViewById(R.id.friendsshare).setVisibility(View.GONE);
		
    	// Records a screen view on every start, including returns from other screens.
    	this.tracker.sendView("/User Settings");
    }
    
    /**
     * The toggle has already flipped when its click listener runs, so isChecked gives the new
     * value. The value is saved locally before the server call and is not rolled back if the task
     * fails.
     */
    private void changeShareOption(){
    	ChangeShareTask task = new ChangeShareTask("preferred", null);
    	task.addListener(this);
    	String param = "";
    	if(fbShare.isChecked()){
    		param = "1";
    		sharedP.edit().putBoolean("sharingObj", true).commit();
    	} else {
    		param = "0";
    		sharedP.edit().putBoolean("sharingObj", false).commit();
    	}
    	// Sends "1" to turn sharing on and "0" to turn it off, together with the session and
    	// username.
    	task.execute(this.sessionId, this.username, param);
    }
    
	/**
	 * Loads the city list in the background behind a blocking progress dialog, then opens the city
	 * picker with the list.
	 */
	private class PerformCitiesSearchTask extends AsyncTask<String, Void, ArrayList<City>> {
		@Override
		protected void onPreExecute() {
			GlamooFunctions.setProgressDialog(UserSettingsActivity.this, "Attendere", "Caricamento in corso...", false);
			super.onPreExecute();
		}
		
		@Override
		protected ArrayList<City> doInBackground(String... args) {
			Parameters params = new Parameters();
			GlamooConnector connector = new GlamooConnector();
			// Called with empty Parameters, so the request carries no filters.
			return connector.getCityList(params);
		}
		
		@Override
		protected void onPostExecute(ArrayList<City> result) {
			GlamooFunctions.dismissProgressDialog();
			// On a null result, meaning the fetch failed, the dialog closes and the user stays on
			// this screen with no message.
			if(result != null){
				Intent intent = new Intent(UserSettingsActivity.this, CitySelectionActivity.class);
				intent.putExtra("cities", result);
				intent.putExtra("origin", "userSettings");
				UserSettingsActivity.this.startActivity(intent);
			}
		}
	}
}
