/*
 * Base class for the app's network tasks that each return one object. A subclass builds a request
 * in doInBackground, which runs on a worker thread. Around that work, this class requests a
 * loading dialog on the UI thread and routes the result to listeners. onPostExecute passes a
 * non-null result to each listener's onTaskCompleted with the task name. When the result is null
 * it calls onTaskFailed on each listener instead, and only then dismisses the dialog.
 */
package it.seat.fe.mobile.glamoodroid.task;

import android.content.Context;
import android.os.AsyncTask;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractGlamooTask extends AsyncTask<String, Void, Object> {
	 
	private Context activityRef;
	/**
	 * Listeners are read only in onPostExecute, so they must be added before execute to be called.
	 */
	private List<TaskListener> listeners = new ArrayList<TaskListener>();
	private String name;
	private String action;
	private String categories;
	
	public AbstractGlamooTask(String name, Context activity) {
		this.name = name;
		this.activityRef = activity;
	}
	
	public AbstractGlamooTask(String name, String action, String categories, Context activity) {
		this.name = name;
		this.action = action;
		this.categories = categories;
		this.activityRef = activity;
	}
	
	public void addListener(TaskListener listener) {
		this.listeners.add(listener);
	}
	
	@Override
	protected void onPreExecute() {
		GlamooFunctions.setProgressDialog(activityRef, "Attendere", "Caricamento deal in corso ...", false);
		super.onPreExecute();
	}
    
    @Override
	protected void onPostExecute(Object response) {
    	// Null is the only failure signal, so a subclass reports failure by returning null from
    	// doInBackground.
    	if (response != null) {
    		for (TaskListener listener : listeners) {
    			listener.onTaskCompleted(name, response);
    		}
    	}else {
    		for (TaskListener listener : listeners) {
    			listener.onTaskFailed(name);
    		}
    	}
		GlamooFunctions.dismissProgressDialog();
	}
}
