/*
 * Downloads user details on the IntentService worker thread. For an intent whose "action" extra is
 * "userDetail", it passes the "session" and "username" extras to GlamooConnector.getUserDetails
 * and broadcasts the result as "USERDETAIL_DOWNLOAD_COMPLETED" with a "userDetail" extra; other
 * actions are ignored.
 */
package it.seat.fe.mobile.glamoodroid.service;

import android.app.IntentService;
import android.content.Intent;

import it.seat.fe.mobile.glamoodroid.model.UserDetail;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;

public class GlamooIntentService extends IntentService{
	
	/**
	 * The no-argument constructor lets the system create the service; the name is used for its
	 * worker thread.
	 */
	public GlamooIntentService() {
		
		this("userDetail");
	}

	public GlamooIntentService(String name) {
		
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
			
		// Callers must supply extras with an "action" string, or this line throws.
		if (intent.getExtras().getString("action").equals("userDetail")) {
			
			Parameters params = new Parameters();
			
		    params.set("session", intent.getExtras().getString("session"));
		    params.set("username",intent.getExtras().getString("username"));
			
		    GlamooConnector connector = new GlamooConnector();
			
			UserDetail userDetail = connector.getUserDetails(params);
			
			Intent userDetailIntent = new Intent("USERDETAIL_DOWNLOAD_COMPLETED");
			userDetailIntent.putExtra("userDetail", userDetail);
			
			this.getBaseContext().sendBroadcast(userDetailIntent);
		}
	}
}
