/*
 * Saves a free deal through GlamooConnector.freeDealSave, keeping its own dialog handling and
 * listener list rather than AbstractGlamooTask's. Success depends on the result string of the
 * returned GetFreeGpassResult, not on the object being non-null. The dialog is requested in
 * onPreExecute and dismissed at the start of onPostExecute.
 */
package it.seat.fe.mobile.glamoodroid.task;

import android.content.Context;
import android.os.AsyncTask;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.GetFreeGpassResult;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

import java.util.ArrayList;
import java.util.List;

public class DealSaveTask extends AsyncTask<String, Void, GetFreeGpassResult> {

	private Context activityRef;
	private List<TaskListener> listeners = new ArrayList<TaskListener>();
	private String name;

	public DealSaveTask(String name, Context activity) {
		this.name = name;
		this.activityRef = activity;
	}

	public void addListener(TaskListener listener) {
		this.listeners.add(listener);
	}

	@Override
	protected void onPreExecute() {
		GlamooFunctions.setProgressDialog(activityRef, "Attendere",
				"Salvataggio deal in corso ...", false);
		super.onPreExecute();
	}

	@Override
	protected GetFreeGpassResult doInBackground(String... params) {

		Parameters parameters = new Parameters();
		parameters.set("id", params[0]);
		parameters.set("idVariant", params[1]);
		parameters.set("email", params[2]);
		parameters.set("session", params[3]);
		parameters.set("idSede", params[4]);
		// Gift fields are read as a pair. With exactly six strings, params[6] throws
		// ArrayIndexOutOfBoundsException, so execute takes either five strings or at least seven.
		if(params.length>5) {
			parameters.set("gift_recipient", params[5]);	
			parameters.set("gift_message", params[6]);
		}
		
		

		return new GlamooConnector().freeDealSave(parameters);
	}

	@Override
	protected void onPostExecute(GetFreeGpassResult response) {
		// The dialog is dismissed before the listeners run, whereas the base class dismisses it
		// after them.
		GlamooFunctions.dismissProgressDialog();
		// The match ignores case, so "ok" or "Ok" count as success; any other value, such as "KO",
		// calls onTaskFailed on each listener.
		if (response.getResult().equalsIgnoreCase("OK")) {
			for (TaskListener listener : listeners) {
				listener.onTaskCompleted(name, response);
			}
		} else {
			for (TaskListener listener : listeners) {
				listener.onTaskFailed(name);
			}
		}

	}

}
