/*
 * Reports that the user shared a deal by sending session, username, dealId and a Facebook token
 * through GlamooConnector.shareBuy on a worker thread. It requests no dialog and discards the
 * call's result. It then returns null, so the caller gets neither success nor failure from this
 * task.
 */
package it.seat.fe.mobile.glamoodroid.task;

import android.content.Context;
import android.os.AsyncTask;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;

import java.util.ArrayList;
import java.util.List;

public class ShareDealonFBTask extends AsyncTask<String, Void, Void> {
	 
	private Context activityRef;
	private List<TaskListener> listeners = new ArrayList<TaskListener>();
	private String name;
	
	public ShareDealonFBTask(String name, Context activity) {
		this.name = name;
		this.activityRef = activity;
	}
	
	public void addListener(TaskListener listener) {
		this.listeners.add(listener);
	}
	
	@Override
	protected Void doInBackground(String... params) {
		Parameters parameters = new Parameters();
		parameters.set("session", params[0]);
		parameters.set("username", params[1]);
		parameters.set("dealId", params[2]);
		parameters.set("facebookToken", params[3]);
		new GlamooConnector().shareBuy(parameters);
		return null;
	}
}
