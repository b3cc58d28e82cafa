/*
 * Loads the user's own deal feed of a given type and sort order near a location. It works like
 * AbstractGlamooTask, but is typed to PerUserFeed and uses a generic loading message. The dialog
 * is requested in onPreExecute and listeners are notified in onPostExecute. The dialog is
 * dismissed only after every listener has run.
 */
package it.seat.fe.mobile.glamoodroid.task;

import android.content.Context;
import android.os.AsyncTask;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.PerUserFeed;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

import java.util.ArrayList;
import java.util.List;

public class SearchUserDealsTask extends AsyncTask<String, Void, PerUserFeed> {
	 
	private Context activityRef;
	private List<TaskListener> listeners = new ArrayList<TaskListener>();
	private String name;
	
	public SearchUserDealsTask(String name, Context activity) {
		this.name = name;
		this.activityRef = activity;
	}
	
	public void addListener(TaskListener listener) {
		this.listeners.add(listener);
	}
	
	@Override
	protected void onPreExecute() {
		GlamooFunctions.setProgressDialog(activityRef, "Attendere", "Caricamento in corso ...", false);
		super.onPreExecute();
	}
	
	@Override
	protected PerUserFeed doInBackground(String... params) {
		// execute must pass six strings in order: session, username, type, lat, lon, sorting.
		Parameters parameters = new Parameters();
		parameters.set("session", params[0]);
		parameters.set("username", params[1]);
		parameters.set("type", params[2]);
		parameters.set("lat", params[3]);
		parameters.set("lon", params[4]);
		parameters.set("sorting", params[5]);
		return new GlamooConnector().getUserDealsList(parameters);
	}
	
	@Override
	protected void onPostExecute(PerUserFeed feed) {
		// Any non-null feed counts as completed; only null triggers onTaskFailed.
		if (feed != null) {
			for (TaskListener listener : listeners) {
				listener.onTaskCompleted(name, feed);
			}
		}else {
			for (TaskListener listener : listeners) {
				listener.onTaskFailed(name);
			}
		}
		GlamooFunctions.dismissProgressDialog();
	}
}
