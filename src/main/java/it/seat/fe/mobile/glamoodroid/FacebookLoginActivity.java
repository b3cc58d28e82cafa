/*
 * Runs Facebook sign-in and then exchanges the Facebook token for a backend login. The SDK status
 * callback fires once the session opens. It stores the token and a millisecond timestamp in the
 * "UserInfo" preferences, then requests the user's Graph profile. With a user id,
 * FacebookLoginTask posts token and id through GlamooConnector. A success stores the backend
 * session and routes by the calling activity; an error clears the stored user keys and the
 * Facebook token and opens the error screen. The shared connecting flag blocks the back button
 * while a login step is in flight.
 */
package it.seat.fe.mobile.glamoodroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.UserSettingsFragment;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import it.seat.fe.mobile.glamoodroid.model.LoginOutput;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

import java.util.Arrays;
import java.util.Calendar;

public class FacebookLoginActivity extends CoreActivity {

	/**
	 * Read only by onBackPressed; every exit path of the callback, the profile request and the
	 * backend task resets it to false so the user is not stuck on this screen.
	 */
	private boolean connecting = false;
	private UiLifecycleHelper uiHelper;
	private String origin;
	private UserSettingsFragment userSettingsFragment;
	/**
	 * Seeded from the SDK's active session in onCreate and replaced by the opened session in the
	 * callback; the backend task later reads its token and closes it on failure.
	 */
	private Session fbUserSession;
    private GoogleAnalytics gaInstance;
    private Tracker tracker;
    /**
     * 30 days × 86400 seconds = 2592000; onCreate multiplies by 1000 because stored timestamps are
     * in milliseconds.
     */
    public static final long A_MONTH_IN_SEC = 2592000;

	/**
	 * Callback method which receives the returned response
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Set on every session callback that leaves the session open or opening, so the back
			// button stays disabled until the activity result, the /me request or the backend task
			// clears it.
			connecting = !state.isClosed();
			// Only a cleanly opened session continues to the profile request; other non-error
			// states such as OPENING just leave connecting set and wait for the next callback.
			if (state == SessionState.OPENED && exception == null) {

							//Show progressDialog
			GlamooFunctions.setProgressDialog(FacebookLoginActivity.this,
					getResources().getString(R.string.wait),
					getResources().getString(R.string.loadingUserInProgress),
					false);
			SharedPreferences   appUserInfo = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		 	SharedPreferences.Editor editor = appUserInfo.edit();
			editor.putString("facebookToken", session.getAccessToken());
			// Stored as epoch milliseconds so the expiry check in onCreate can subtract it
			// directly from the current time.
			editor.putLong("facebookTimestamp", Calendar.getInstance().getTime().getTime());
			editor.commit();
			// Save session
			fbUserSession = session;
			// Get user's data
			getUserData(session);
			} else if (exception != null) {
				Log.e("Facebook Login Error: ", "Exception: " + exception.getMessage());
				connecting = false;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fb_login_fragment_activity);

		gaInstance = GoogleAnalytics.getInstance(this);
	    tracker = gaInstance.getTracker("UA-00000000-0");
		
		// getActiveSession
		fbUserSession = Session.getActiveSession();

		// Associate the lifecycle helper
		uiHelper = new UiLifecycleHelper(this, callback);
		// The helper needs every lifecycle call forwarded (see the overrides below) so the SDK can
		// restore the session and deliver callback events.
		uiHelper.onCreate(savedInstanceState);

		// Get the calling activity
		origin = getIntent().getStringExtra("origin");

		// A missing or empty extra is treated as coming from MainActivity, which decides where a
		// successful login navigates.
		if (origin == null || origin.length() == 0)
			origin = "MainActivity";

		// client-side expiry of the stored Facebook token
		SharedPreferences   appUserInfo = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// -1 marks "no token ever saved", in which case the expiry check is skipped.
		long storedTimestamp = appUserInfo.getLong("facebookTimestamp", -1);

		if ( storedTimestamp != -1 ) {
			// Example: saved at T, now T + 31 days gives 2678400000 ms, which is at least
			// 2592000000, so the keys are removed and the session cleared; the cleared session
			// then fails the open-state check below and login starts again.
			long difference = Calendar.getInstance().getTime().getTime() - storedTimestamp;
			// timestamps are in milliseconds
			if ( difference >= A_MONTH_IN_SEC * 1000L) {
				SharedPreferences.Editor editor = appUserInfo.edit();
				editor.remove("facebookToken");
				editor.remove("facebookTimestamp");
				editor.commit();                          
				if ( fbUserSession != null )
					fbUserSession.closeAndClearTokenInformation();
			}
		}

		// Only when there is no open session is a stale session closed and the login fragment
		// prepared; an already open session leaves the fragment's permissions untouched.
		if (fbUserSession == null || (fbUserSession.getState() != SessionState.OPENED && fbUserSession.getState() != SessionState.OPENED_TOKEN_UPDATED)){
			if (fbUserSession != null)
				fbUserSession.close(); // Closing session
			userSettingsFragment = (UserSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.login_fragment);
			// Settings permissions for the connection
			Intent intent = getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
			// A launch intent exists only when that package is installed, and that choice decides
			// which read-permission list is requested.
			if (intent != null) {
				userSettingsFragment.setReadPermissions(Arrays.asList("basic_info", "email"));
			} else {
				userSettingsFragment.setReadPermissions(Arrays.asList("public_profile"));
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the SDK finish the login round trip and invoke the status
		// callback.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		connecting = false;
		if (resultCode == Activity.RESULT_CANCELED) {
			connecting = false;
		}
	}

	private void getUserData(Session session) {
		if (session != null && session.isOpened()) {
			Request.newMeRequest(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(final GraphUser user, Response response) {
							// The backend login starts only with a Facebook id. On error the back
							// button is enabled again and the progress dialog dismissed.
							if (response.getError() == null && user.getId() != null) {
								// The token comes from fbUserSession, which the callback set to
								// this same session before calling getUserData.
								FacebookLoginTask fbLoginTask = new FacebookLoginTask();
								fbLoginTask.execute(fbUserSession.getAccessToken(), user.getId());                          
								
								if(user.getFirstName() == null && user.getLastName() == null){
									user.setFirstName("Utente");
									user.setLastName("Sconosciuto");
								}

							} else {
								connecting = false;
								GlamooFunctions.dismissProgressDialog();
							}
						}
			}).executeAsync();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// app icon in action bar clicked; go home

							 Intent intentHome = new Intent(this, MainActivity.class);
				// CLEAR_TOP reuses an existing MainActivity in the back stack and finishes the
				// activities above it.
				intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentHome);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();
	    tracker.sendView("/FacebookLogin");
	}
	
	 
	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		uiHelper.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// Ignored while connecting so the user cannot leave in the middle of a login step.
		if (!connecting) {
		super.onBackPressed();
		}
	}

	//task to execute facebook login
	private class FacebookLoginTask extends AsyncTask<String, Void, LoginOutput> { 

		@Override
		protected void onPreExecute() { 
			super.onPreExecute();
		}

		@Override
		protected LoginOutput doInBackground(String... params) {
		Parameters parameters = new Parameters();

			// The task takes its arguments by position: index 0 is the Facebook token and index 1
			// the Facebook user id.
			parameters.set("facebookToken", params[0]);
			parameters.set("idSocialNetwork", params[1]);

		// Runs off the main thread; a null result is handled first in onPostExecute.
		return new GlamooConnector().facebookLogin(parameters);
		}

		@Override
		protected void onPostExecute(LoginOutput facebookLoginOutput) {                
			// A request that got no reply has already opened the error screen.
			if (facebookLoginOutput == null) {
				connecting = false;
				GlamooFunctions.dismissProgressDialog();
				return;
			}
			//success response
			if (facebookLoginOutput.getError().getId() == null) {

				// Store user's data in shared preferences
				SharedPreferences settings = getApplicationContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// The backend cookie is saved as "session" together with the user identity and the
				// sharing flag.
				editor.putString("session", facebookLoginOutput.getUser().getCookie());
				editor.putString("username", facebookLoginOutput.getUser().getUsername());
				editor.putString("userId", facebookLoginOutput.getUser().getId());
				editor.putBoolean("sharingObj", facebookLoginOutput.getUser().getSharingObj());
				editor.commit();

				// The back button is released and the dialog dismissed before navigating.
				// MainActivity and UserSettingsActivity origins both open MainActivity over a
				// cleared stack; any other origin just finishes back to its caller.
				connecting = false;
				GlamooFunctions.dismissProgressDialog();

				// Check on the calling activity
				if (origin.equalsIgnoreCase("MainActivity")) {
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if (origin.equalsIgnoreCase("UserSettingsActivity")) {
					Intent intentAccount = new Intent(getApplicationContext(), MainActivity.class);
					intentAccount.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentAccount);
				} else {
					finish();
				}

			} else {
				connecting = false;
				GlamooFunctions.dismissProgressDialog();
				
			    // A backend rejection removes every stored user key, so no partial login state
			    // survives.
			    SharedPreferences   settings = GlamooApplication.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = settings.edit();
			    editor.remove("username");
			    editor.remove("password");
			    editor.remove("session");
			    editor.remove("userId");
			    editor.remove("creditCardNumber");
			    editor.remove("userNameSurname");
			    editor.remove("sharingObj");
			    editor.commit();
			    
			    // Clearing the token means the next visit to this screen starts a fresh Facebook
			    // login.
			    fbUserSession.closeAndClearTokenInformation();
				// Show error activity
				GlamooFunctions.startErrorActivity(FacebookLoginActivity.this, facebookLoginOutput.getError().getId(), null);
			}
		}
	}

}
