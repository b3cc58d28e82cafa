// Stand-in for the Facebook SDK 3.x Session: no sign-in service, opening signs in at once as the
// account of account.properties; the token is kept in the "fb_stand_in" preferences.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class OpenRequest {

		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	static final String PREFERENCES = "fb_stand_in";
	private static final String KEY_TOKEN = "token";

	private static Session activeSession;
	/** The callbacks of the UiLifecycleHelpers, told about the active session. */
	static final List<StatusCallback> helperCallbacks = new ArrayList<StatusCallback>();

	private final SharedPreferences preferences;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state;
	private String accessToken;

	/** CREATED_TOKEN_LOADED when a token was stored by an earlier session, CREATED otherwise. */
	public Session(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		accessToken = preferences.getString(KEY_TOKEN, null);
		state = accessToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	/** Moves to OPENING now, and to OPENED on the main looper, then calls the callbacks. */
	public void openForRead(OpenRequest request) {
		if (request != null) {
			if (request.callback != null && !callbacks.contains(request.callback))
				callbacks.add(request.callback);
		}
		state = SessionState.OPENING;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (state != SessionState.OPENING)
					return; // closed meanwhile
				accessToken = account().getProperty("token");
				preferences.edit().putString(KEY_TOKEN, accessToken).commit();
				state = SessionState.OPENED;
				List<StatusCallback> all = new ArrayList<StatusCallback>(callbacks);
				if (Session.this == activeSession)
					all.addAll(helperCallbacks);
				for (StatusCallback callback : all)
					callback.call(Session.this, state, null);
			}
		});
	}

	/** Closes; the stored token stays for a later session. */
	public void close() {
		state = state.isOpened() ? SessionState.CLOSED : SessionState.CLOSED_LOGIN_FAILED;
	}

	/** Closes and forgets the token. */
	public void closeAndClearTokenInformation() {
		close();
		accessToken = null;
		preferences.edit().remove(KEY_TOKEN).commit();
	}

	/** The stand-in account: token, id, first_name, last_name, email. */
	static Properties account() {
		Properties account = new Properties();
		InputStream in = Session.class.getResourceAsStream("account.properties");
		if (in != null) {
			try {
				account.load(in);
				in.close();
			} catch (IOException e) {
				// an empty account
			}
		}
		return account;
	}
}
