/*
 * Fetches the user's wish list near a location through GlamooConnector.getWishList. The base class
 * requests the loading dialog and delivers the DealsList, or reports failure when it is null.
 */
package it.seat.fe.mobile.glamoodroid.task;

import android.content.Context;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.DealsList;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;

import java.util.ArrayList;
import java.util.List;

public class RecoverWishListTask extends AbstractGlamooTask{

	private Context activityRef;
	private List<TaskListener> listeners = new ArrayList<TaskListener>();
	private String name;

	/**
	 * Only the name and context passed to super drive the dialog and callbacks; listeners register
	 * through the inherited addListener.
	 */
	public RecoverWishListTask(String name, Context activity) {
		super(name, activity);
	}
	

	@Override
	protected DealsList doInBackground(String... params) {

		Parameters parameters = new Parameters();
		// execute must pass session, username, lat and lon at indexes 0 to 3.
		parameters.set("session", params[0]);
		parameters.set("username", params[1]);
		parameters.set("lat", params[2]);
		parameters.set("lon", params[3]);
		return new GlamooConnector().getWishList(parameters);

	}

}
