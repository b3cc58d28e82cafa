/*
 * Loads one deal's detail through GlamooConnector.getDealDetail. It takes the session and username
 * from the app-wide "UserInfo" shared preferences rather than from the caller, so execute needs
 * only the deal id.
 */
package it.seat.fe.mobile.glamoodroid.task;

import android.content.Context;
import android.content.SharedPreferences;

import it.seat.fe.mobile.glamoodroid.GlamooApplication;
import it.seat.fe.mobile.glamoodroid.model.DealDetail;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;

public class DealDetailTask extends AbstractGlamooTask {

	public DealDetailTask(String name, Context activity) {
		super(name, activity);
	}

	@Override
	protected DealDetail doInBackground(String... params) {
		SharedPreferences settings = GlamooApplication.getInstance()
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// A missing key yields an empty string, which is still sent as the session or username.
		String sessionID = settings.getString("session", "");
		String username = settings.getString("username", "");
		String dealID = params[0];
		Parameters parameters = new Parameters();
		parameters.set("session", sessionID);
		parameters.set("username", username);
		parameters.set("dealId", dealID);
		return new GlamooConnector().getDealDetail(parameters);

	}

}
