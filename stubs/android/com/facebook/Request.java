// Stand-in for the Facebook SDK 3.x Request: only the /me request, answered on the main looper
// with the account of account.properties.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Properties;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final GraphUserCallback callback;

	private Request(GraphUserCallback callback) {
		this.callback = callback;
	}

	/**
	 * The session is ignored, while the SDK sends the request with it.
	 */
	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(callback);
	}

	/**
	 * No network call: the SDK runs the request on a background task, while this posts the
	 * account.properties user to the main looper.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.onCompleted(new User(Session.account()), new Response(null));
			}
		});
	}

	/** The /me user, kept as the JSON object the graph would answer. */
	private static class User implements GraphUser {

		private final JSONObject json = new JSONObject();

		User(Properties account) {
			for (String key : new String[] { "id", "first_name", "last_name", "email" })
				set(key, account.getProperty(key));
		}

		private void set(String key, String value) {
			try {
				json.put(key, value);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public String getId() {
			return json.optString("id", null);
		}

		@Override
		public String getFirstName() {
			return json.optString("first_name", null);
		}

		@Override
		public String getLastName() {
			return json.optString("last_name", null);
		}

		@Override
		public void setFirstName(String firstName) {
			set("first_name", firstName);
		}

		@Override
		public void setLastName(String lastName) {
			set("last_name", lastName);
		}

		@Override
		public JSONObject getInnerJSONObject() {
			return json;
		}
	}
}
