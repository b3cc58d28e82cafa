// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: makes the active session and registers the
// activity's callback; the other lifecycle calls do nothing.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session session = Session.getActiveSession();
		if (session == null || session.getState().isClosed())
			Session.setActiveSession(new Session(activity));
		if (callback != null && !Session.helperCallbacks.contains(callback))
			Session.helperCallbacks.add(callback);
	}

	public void onResume() {
	}

	/**
	 * Does nothing, while the SDK passes the result to the active session to finish a login.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
		Session.helperCallbacks.remove(callback);
	}
}
