/*
 * Sends the user's sharing setting through GlamooConnector.setUserSharingObj on a worker thread.
 * It extends AsyncTask directly, requests no progress dialog and returns null, so no result
 * reaches the caller.
 */
package it.seat.fe.mobile.glamoodroid.task;

import android.content.Context;
import android.os.AsyncTask;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;

import java.util.ArrayList;
import java.util.List;

public class ChangeShareTask extends AsyncTask<String, Void, Void> {
	 
	private Context activityRef;
	private List<TaskListener> listeners = new ArrayList<TaskListener>();
	private String name;
	
	public ChangeShareTask(String name, Context activity) {
		this.name = name;
		this.activityRef = activity;
	}
	
	public void addListener(TaskListener listener) {
		this.listeners.add(listener);
	}
	
	
	
	@Override
	protected Void doInBackground(String... params) {
		// params must hold session, username and the new value at indexes 0 to 2; fewer strings
		// throw ArrayIndexOutOfBoundsException on the worker thread.
		Parameters parameters = new Parameters();
		parameters.set("session", params[0]);
		parameters.set("username", params[1]);
		parameters.set("value", params[2]);
		new GlamooConnector().setUserSharingObj(parameters);
		return null;
	}
}
