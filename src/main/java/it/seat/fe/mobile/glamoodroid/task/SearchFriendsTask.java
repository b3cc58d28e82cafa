/*
 * Fetches the user's friend list using session and username at indexes 0 and 1. The base class
 * passes the FriendList to each listener, or calls onTaskFailed when it is null.
 */
package it.seat.fe.mobile.glamoodroid.task;

import android.content.Context;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.FriendList;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendsTask extends AbstractGlamooTask {

	private Context activityRef;
	private List<TaskListener> listeners = new ArrayList<TaskListener>();
	private String name;

	public SearchFriendsTask(String name, Context activity) {
		super(name, activity);
	}

	@Override
	protected FriendList doInBackground(String... params) {
		Parameters parameters = new Parameters();
		parameters.set("session", params[0]);
		parameters.set("username", params[1]);
		return new GlamooConnector().getFriendsList(parameters);
	}
}
