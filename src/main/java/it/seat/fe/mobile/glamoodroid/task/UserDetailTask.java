/*
 * Fetches the user's profile using session and username at indexes 0 and 1. The base class
 * requests the loading dialog, then passes the UserDetail to each listener, or calls onTaskFailed
 * when it is null.
 */
package it.seat.fe.mobile.glamoodroid.task;

import android.content.Context;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.UserDetail;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;

import java.util.ArrayList;
import java.util.List;

public class UserDetailTask extends AbstractGlamooTask {
	
	private Context activityRef;
	private List<TaskListener> listeners = new ArrayList<TaskListener>();
	private String name;

	public UserDetailTask(String name, Context activity){
		super(name, activity);
	}
	
	@Override
	protected UserDetail doInBackground(String... params) {
		Parameters parameters = new Parameters();
		parameters.set("session", params[0]);
		parameters.set("username", params[1]);
		return new GlamooConnector().getUserDetails(parameters);
	
	}
}
